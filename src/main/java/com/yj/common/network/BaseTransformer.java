/*
 * Moves an Observable's subscription onto the IO scheduler, runs HandleTransformer's response
 * check and error mapping on a new thread, and then delivers items and errors on the Android main
 * thread.
 */
package com.yj.common.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述:用来完成线程间的调度
 */
public class BaseTransformer<T> implements ObservableTransformer<T, T> {
    /**
     * One raw instance is created lazily and returned for every element type T.
     */
    private static BaseTransformer instance;

    public static <T> BaseTransformer<T> getInstance() {
        if (instance == null) {
            synchronized (BaseTransformer.class) {
                if (instance == null) {
                    instance = new BaseTransformer<T>();
                }
            }
        }
        return instance;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // The last observeOn comes after compose, so subscribers receive even the mapped errors on
        // the main thread.
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .compose(HandleTransformer.getInstance())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
