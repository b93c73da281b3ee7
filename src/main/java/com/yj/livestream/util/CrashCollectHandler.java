/*
 * Becomes the process-wide handler for uncaught exceptions once init has run, and turns a crash
 * into a saved and uploaded report. For a non-null throwable, handleException fills one shared
 * buffer in a fixed order: package details, then Build and Build.VERSION fields, then the stack
 * traces. It then writes the buffer to a timestamped file and starts a thread that shows a toast
 * and uploads that file. After this, uncaughtException waits two seconds, finishes all tracked
 * activities and kills the process. init must run before any crash, because the context, apiDao
 * and compositeDisposable it sets are all used on the crash path.
 */
package com.yj.livestream.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.yj.common.network.bean.Response;
import com.yj.common.network.dao.ApiDao;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Describe : 捕获App运行过程中错误信息的工具类
 */
public class CrashCollectHandler
        implements Thread.UncaughtExceptionHandler {

    /**
     * Separator written between the sections of a report.
     */
    private static final String SINGLE_LINE = "--------------------------------";
    private static final String SINGLE_RETURN = "\n";

    private Context context;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private static CrashCollectHandler crashCollectHandler;
    /**
     * Holds one report at a time. collectDeviceInfo empties it at the start of each crash.
     */
    private StringBuffer mErrorLogBuffer = new StringBuffer();

    /**
     * Set by saveErrorLog and read by the upload thread. If storage is not mounted when a crash is
     * saved, it keeps its previous value, which is null if no report was ever saved.
     */
    private File file;
    private ApiDao apiDao;
    /**
     * Disposed as soon as the upload answers, either way. init makes a new one if the current one
     * is missing or disposed.
     */
    private CompositeDisposable compositeDisposable;

    private CrashCollectHandler() {

    }

    /*
     * Describe : 单例模式
     */
    public static CrashCollectHandler getInstance() {
        if (null == crashCollectHandler) {
            synchronized (CrashCollectHandler.class) {
                crashCollectHandler = new CrashCollectHandler();
            }
        }
        return crashCollectHandler;
    }

    /*
     * Describe : 初始化
     * @ param context 上下文
     */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is kept before this instance replaces it, so
        // uncaughtException can still pass crashes on to it.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();

        apiDao = new ApiDao();
    }

    /*
     * Describe : 当发生异常时调回调这个方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so a real exception always
        // takes the custom path below. With no previous handler, a null throwable also falls
        // through to the exit steps.
        if (!handleException(ex) && uncaughtExceptionHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            uncaughtExceptionHandler.uncaughtException(thread, ex);
            return;
        }

        try {
            // The two-second pause gives the toast and upload thread time to run, but nothing
            // waits for the upload to finish.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 退出
        ActivityUtil.getInstance().finishAllActivity();
        // The process is killed right after all activities are finished; System.exit follows in
        // case it is still running.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /*
     * Describe : 自定义异常处理, 收集异常信息并上传错误日志到服务器
     * @ param e 异常信息
     */
    boolean handleException(Throwable e) {
        // A null throwable produces no report and tells the caller to use the default handler.
        if (e == null) {
            return false;
        }

        // The order matters: collectDeviceInfo clears the buffer first, collectCrashInfo appends
        // to it, and saveErrorLog writes it and sets file for the upload.
        e.printStackTrace();// 打印出错误信息
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 收集错误信息
        collectCrashInfo(e);
        // 保存日志文件
        saveErrorLog();

        // 发送错误日志到服务器 , 并显示Toast提示用户
        new Thread(() -> {
            // A thread needs its own Looper before it can make a Toast. Looper.loop at the end
            // keeps this thread busy until the process is killed.
            Looper.prepare();

            Toast.makeText(context, "很抱歉,程序出现异常,即将退出", Toast.LENGTH_SHORT).show();

            compositeDisposable.add(apiDao.logUpload(file).subscribe(new Consumer<Response<Object>>() {
                @Override
                public void accept(Response<Object> response) throws Exception {
                    if (compositeDisposable != null) compositeDisposable.dispose();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (compositeDisposable != null) compositeDisposable.dispose();
                }
            }));

            Looper.loop();
        }).start();
        // Returns true as soon as the upload thread starts, without waiting for the upload.
        return true;
    }

    /*
     * Describe : 保存错误信息到文件中
     */
    private void saveErrorLog() {
        // The file is written only when the external storage state is MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Hyphens replace colons in the time part, giving names in the form yyyy-MM-dd
            // HH-mm-ss.txt. Two crashes in the same second would write to the same file name.
            String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date());
            String fileName = time + ".txt";
            String filePath = Utils.getCacheDir(context) + "/.log/";
            File lFile = new File(filePath);
            // mkdirs also creates any missing parent folders of the .log folder.
            if (!lFile.exists()) lFile.mkdirs();

            this.file = new File(filePath + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(this.file);
                // getBytes uses the platform default charset.
                fos.write(mErrorLogBuffer.toString().getBytes());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case where it was opened, even if the write
                // failed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * Describe : 收集错误信息
     * @ param throwable
     */
    private void collectCrashInfo(Throwable throwable) {
        // The main trace is printed first, and then each cause in the chain is printed again on
        // its own, from the nearest cause to the deepest.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // The trace is appended with an empty key, so the text starts with ":".
        String result = writer.toString();
        printWriter.close();
        // 使用StringBuffer保存异常的信息
        append("", result);
        mErrorLogBuffer.append(SINGLE_LINE + SINGLE_RETURN);
    }

    /*
     * Describe : 收集设备参数信息
     * @ param ctx 上下文
     */
    private void collectDeviceInfo(Context ctx) {
        // Emptying the buffer here keeps a report from carrying text from an earlier crash, which
        // is why this step must run before collectCrashInfo.
        mErrorLogBuffer.setLength(0);// 清空数据
        // 在缓存中加入一些换行符 , 最后一起写入文件
        mErrorLogBuffer.append(SINGLE_RETURN + SINGLE_LINE + SINGLE_RETURN);
        // 获取PackageManager对象
        PackageManager lPackageManager = ctx.getPackageManager();
        try {
            // 获取到PackageInfo对象
            PackageInfo lPackageInfo = lPackageManager
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (lPackageInfo != null) {
                // 使用Append方法保存数据
                append("versionCode", lPackageInfo.versionCode);
                // Each pair becomes one "key:value" line, for example versionName 1.0 gives
                // "versionName:1.0".
                append("versionName", lPackageInfo.versionName);
                append("packageName", lPackageInfo.packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mErrorLogBuffer.append(SINGLE_LINE + SINGLE_RETURN);
        // 通过反射获取所有需要的信息
        getDeviceInfoByReflection(Build.class.getDeclaredFields());
        // Build.VERSION adds fields such as SDK_INT and RELEASE after the fields of Build itself.
        getDeviceInfoByReflection(Build.VERSION.class.getDeclaredFields());
        mErrorLogBuffer.append(SINGLE_LINE + SINGLE_RETURN);
    }

    /*
     * Describe : 通过反射去获取所有信息
     * @ param fields 参数信息内容
     */
    private void getDeviceInfoByReflection(Field[] fields) {
        for (Field lField : fields) {
            try {
                // get(null) reads static fields. A field that fails with either caught exception
                // is printed and left out of the report.
                lField.setAccessible(true);
                append(lField.getName(), lField.get(null)); // 使用Append方法保存数据
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Describe : 追加错误信息
     * @ param key
     * @ param value
     */
    private void append(String key,
                        Object value) {
        // 换行保存数据
        mErrorLogBuffer.append(key + ":" + value + SINGLE_RETURN);
    }
}
