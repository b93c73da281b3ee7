/*
 * Collects network settings through chainable setters that each store a value and return this. One
 * expression can therefore set the URLs, cache flags and timeout before the object goes to
 * HttpUtils.setConfiguration. Only the URLs, the disk cache flag, the timeout and the cache
 * directory can be read back.
 */
package com.yj.common.network;

import android.content.Context;

import java.io.File;

public class NetWorkConfiguration {
    private final Context context;
    private String mainUrl;
    private String logUrl;
    private boolean cache;
    private boolean diskCache;
    private boolean memoryCache;
    /**
     * The timeout is 10 seconds when connectTimeOut is never called.
     */
    private int connectTimeOut = 10;

    public NetWorkConfiguration(Context context) {
        // Keeps the application context, so a configuration built from an Activity does not hold
        // on to that Activity.
        this.context = context.getApplicationContext();
    }

    public NetWorkConfiguration baseUrl(String mainUrl, String logUrl) {
        this.mainUrl = mainUrl;
        this.logUrl = logUrl;
        return this;
    }

    public NetWorkConfiguration isCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public NetWorkConfiguration isDiskCache(boolean diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public NetWorkConfiguration isMemoryCache(boolean memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    /**
     * In seconds; used for the connect, read and write timeouts.
     */
    public NetWorkConfiguration connectTimeOut(int seconds) {
        this.connectTimeOut = seconds;
        return this;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public boolean isDiskCache() {
        return diskCache;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public File getDiskCacheDir() {
        // Returns a new File under the app's internal cache directory on each call.
        return new File(context.getCacheDir(), "okhttp");
    }
}
