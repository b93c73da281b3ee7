/*
 * Sets up app-wide services once, when the process starts in onCreate. In order, it starts the
 * beauty SDK, installs crash log collection, configures the HTTP client, creates the
 * shared-preferences helper and installs a 128 MB HTTP response cache. It then enables SVGA
 * logging and file caching, starts the SVGA player and starts crash reporting. It keeps the
 * application context in a static field for code that has no context of its own.
 */
package com.yj.livestream;

import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;

import com.meihu.beautylibrary.MHSDK;
import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.utils.log.SVGALogger;
import com.tencent.bugly.crashreport.CrashReport;
import com.yj.common.network.HttpApi;
import com.yj.common.network.HttpUtils;
import com.yj.common.network.NetWorkConfiguration;
import com.yj.common.util.LogUtils;
import com.yj.livestream.util.CrashCollectHandler;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.svga.SvgaPlayer;

import java.io.File;

public class LiveStreamApplication extends Application {

    /**
     * Static, so it outlives any activity; it holds the application context, not an activity.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so getContext is non-null for any code those
        // steps run.
        context = getApplicationContext();
        initSdk();
        //安装错误日志收集
        CrashCollectHandler.getInstance().init(this);
        //安装网络请求封装
        initNet();
        SpUtil.getInstance(this);
        initHttpResponseCache();

        //配置svga
        SVGALogger.INSTANCE.setLogEnabled(true);
        SVGACache.INSTANCE.onCreate(this, SVGACache.Type.FILE);
        SvgaPlayer.getInstance().init(this);

        String appId = "YOUR_BUGLY_APP_ID"; // Bugly的AppId
        boolean isDebug = false; // true代表App处于调试阶段，false代表App发布阶段
        CrashReport.initCrashReport(getApplicationContext(), appId, isDebug);
    }

    void initSdk(){
        MHSDK.init(this, "YOUR_MHSDK_APP_KEY", "YOUR_MHSDK_APP_SECRET");
    }

    void initNet(){
        // Two base URLs, memory and disk caching turned off, and a connect timeout of 60.
        NetWorkConfiguration configuration=new NetWorkConfiguration(this)
                .baseUrl(HttpApi.mainURL,HttpApi.logURL)
                .isCache(false)
                .isDiskCache(false)
                .connectTimeOut(60)
                .isMemoryCache(false);
        // The configuration is set before getInstance is first called here, so the instance is
        // built with it.
        HttpUtils.setConfiguration(configuration);
        HttpUtils.getInstance(this);
    }

    void initHttpResponseCache() {
        // The cache lives in a ".http" folder under the app's cache directory, which is created if
        // missing.
        File cacheDir = new File(Utils.getCacheDir(this), ".http");
        LogUtils.e(cacheDir.getAbsolutePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        try {
            // 1024 * 1024 * 128 = 134,217,728 bytes. On failure the error is only printed, and the
            // app runs without a response cache.
            HttpResponseCache.install(cacheDir, 1024 * 1024 * 128);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
