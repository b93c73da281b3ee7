/*
 * Static helpers for the app: toasts, input checks, a version comparison, copying assets and
 * clearing folders, and telling picture, video, audio and svga files apart by extension. It also
 * saves bitmaps as PNG and opens another app's scanner screen. Paths and URLs are plain Strings
 * throughout. Most file failures are logged or turned into a null return rather than thrown.
 */
package com.yj.livestream.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.yj.common.util.Constants;
import com.yj.livestream.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Entries must stay lowercase, since extension lowercases the text before the lookup.
     */
    private static final List<String> PIC = Arrays.asList("png", "jpg", "jpeg", "gif", "webp", "bmp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr");

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // The check* methods return true when the input is wrong, after toasting why.
    public static boolean checkPhone(Context context, String phone) {
        // matches covers the whole string: 12345678901 passes, while 1234567890 (ten digits) or a
        // number with spaces fails.
        if (phone == null || !phone.matches("1\\d{10}")) {
            showToast(context, R.string.phone_num_hint);
            return true;
        }
        return false;
    }

    public static boolean checkPassword(Context context, String pwd) {
        return checkEmpty(context, pwd, "请输入密码");
    }

    public static boolean checkCaptcha(Context context, String captcha) {
        return checkEmpty(context, captcha, "请输入验证码");
    }

    public static boolean checkActivate(Context context, String activate) {
        return checkEmpty(context, activate, "请输入激活码");
    }

    private static boolean checkEmpty(Context context, String value, String hint) {
        // isEmpty is true for null and "", but a value of only spaces counts as filled in.
        if (TextUtils.isEmpty(value)) {
            showToast(context, hint);
            return true;
        }
        return false;
    }

    // True when the logged-in user is missing or lacks an id or token.
    public static boolean checkUserInfo() {
        return Constants.userInfo == null || TextUtils.isEmpty(Constants.userInfo.getId())
                || TextUtils.isEmpty(Constants.userInfo.getToken());
    }

    // True when version is newer than installed, comparing the dot-separated parts as numbers
    // (1.10 is newer than 1.9); a missing part counts as 0, a part that is no number as text.
    public static boolean isNewerVersion(String version, String installed) {
        // split takes a regex, hence the escaped dot; a version with no dot yields one part.
        String[] a = version.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The shorter list is padded with "0": 2.0 against 2 compares 2 with 2, then 0 with 0,
            // and returns false.
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // BigInteger compares digit runs of any length as numbers. If either part has another
            // character, String order is used instead: 1b beats 1a, but 10a loses to 9a because
            // '1' sorts before '9'.
            int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) return c > 0;
        }
        return false;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads a with zeros up to the total length, and b then fills the tail: {1, 2} and
        // {3} give {1, 2, 3}.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static String getCacheDir(Context context) {
        // Uses the external cache only when storage is mounted and getExternalCacheDir returns a
        // folder; otherwise it uses the internal cache.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : null;
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    // Copies an asset file, or an asset folder recursively, to destPath.
    public static void copyAssetsFiles(Context context, String assetDir, String destPath) {
        try {
            // A folder lists its children. A file lists none and falls through to be copied, while
            // a missing path throws at open.
            String[] names = context.getAssets().list(assetDir);
            if (names != null && names.length > 0) {
                // The folder is made before the recursion so each child has a parent to write
                // into.
                new File(destPath).mkdirs();
                for (String name : names)
                    copyAssetsFiles(context, assetDir + "/" + name, destPath + "/" + name);
                return;
            }
            try (InputStream in = context.getAssets().open(assetDir);
                 OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // Each recursive call has its own try, so a file that fails is only logged and its
            // siblings are still copied.
            e.printStackTrace();
        }
    }

    // Deletes everything inside dir, keeping dir itself.
    public static void deleteDirectoryFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable folder, which ends the call.
        if (files == null)
            return;
        for (File file : files) {
            // Subfolders are emptied first because File.delete fails on a non-empty folder.
            if (file.isDirectory())
                deleteDirectoryFiles(file);
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        if (path != null)
            new File(path).delete();
    }

    public static boolean isFromLocal(String url) {
        return url != null && url.startsWith("local:");
    }

    public static boolean isFromNet(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isPic(String url) {
        return PIC.contains(extension(url));
    }

    public static boolean isVideo(String url) {
        return VIDEO.contains(extension(url));
    }

    public static boolean isAudio(String url) {
        return AUDIO.contains(extension(url));
    }

    public static boolean isSvga(String url) {
        return "svga".equals(extension(url));
    }

    private static String extension(String url) {
        if (url == null || url.lastIndexOf('.') < 0)
            return "";
        // Takes the text after the last dot, lowercased. a/b.PNG gives png; v.mp4?t=1 gives
        // mp4?t=1, which no list holds; a path with no dot gives "".
        return url.substring(url.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    public static String save2cache(Context context, Bitmap bitmap) {
        // "/" makes the target the cache folder itself.
        return save2cache(context, bitmap, "/");
    }

    // Writes the bitmap as PNG into the cache dir's sub folder dir; null on failure.
    public static String save2cache(Context context, Bitmap bitmap, String dir) {
        // dir is joined to the path as text, so it needs a leading slash, as in "/poster".
        return savePng(bitmap, new File(getCacheDir(context) + dir));
    }

    public static String save2photo(Bitmap bitmap) {
        // Saves to the shared Pictures folder of external storage rather than the app cache.
        return savePng(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    private static String savePng(Bitmap bitmap, File dir) {
        // A null bitmap returns null before any folder is made.
        if (bitmap == null)
            return null;
        dir.mkdirs();
        // Each file is named by System.currentTimeMillis plus .png, so names sort in save order.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scanPhoto(Context context, String path) {
        // Asks the media scanner to index the file so galleries list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void toWechatScan(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Names a fixed package and activity. When that app is not installed, startActivity
            // throws and the catch shows a toast instead.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK lets a non-Activity context start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "未安装微信");
        }
    }
}
