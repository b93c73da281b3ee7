/*
 * Builds the app's HTTP stack once per process. One OkHttpClient uses the configured number of
 * seconds for its connect, read and write timeouts, and gets a disk cache when that is enabled.
 * Two RetrofitClients share it and differ only in base URL. Each RetrofitClient turns the
 * ApiService interface into a Retrofit proxy that parses bodies with Gson and returns RxJava 2
 * types. Callers go through getInstance, then getMainClient or getLogClient, then getApiService.
 */
package com.yj.common.network;

import android.content.Context;

import com.yj.common.network.interfaces.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one OkHttp client and two Retrofit clients: the main API and the log upload host.
 * setConfiguration must be called before the first getInstance.
 */
public class HttpUtils {
    /**
     * Disk cache limit: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Only the constructor reads this, so changing it after the instance exists has no effect.
     */
    private static NetWorkConfiguration configuration;
    private static volatile HttpUtils instance;

    private final RetrofitClient mainClient;
    private final RetrofitClient logClient;

    private HttpUtils() {
        // If setConfiguration was never called, this line throws NullPointerException.
        int timeout = configuration.getConnectTimeOut();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        if (configuration.isDiskCache()) {
            builder.cache(new Cache(configuration.getDiskCacheDir(), DISK_CACHE_SIZE));
        }
        // Both hosts use this one client, so they share its connection pool, timeouts and cache.
        OkHttpClient client = builder.build();
        mainClient = new RetrofitClient(client, configuration.getMainUrl());
        logClient = new RetrofitClient(client, configuration.getLogUrl());
    }

    public static void setConfiguration(NetWorkConfiguration configuration) {
        HttpUtils.configuration = configuration;
    }

    public static HttpUtils getInstance(Context context) {
        // Double-checked locking: volatile lets the unlocked check see a fully built instance, and
        // the second check inside the lock stops two threads from building two.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance made by getInstance(Context).
     */
    public static HttpUtils getInstance() {
        // Builds nothing, so this returns null until getInstance(Context) has been called once.
        return instance;
    }

    public RetrofitClient getMainClient() {
        return mainClient;
    }

    public RetrofitClient getLogClient() {
        return logClient;
    }

    public static class RetrofitClient {
        private final ApiService apiService;

        RetrofitClient(OkHttpClient client, String baseUrl) {
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        public ApiService getApiService() {
            return apiService;
        }
    }
}
