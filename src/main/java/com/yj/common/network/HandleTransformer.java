/*
 * Checks each emitted item and turns a Response whose code is not 200 into a ServerException. Any
 * upstream error, or that exception, is then replaced by ExceptionHandle's mapped Throwable.
 * BaseTransformer applies it between its thread switches.
 */
package com.yj.common.network;

import com.yj.common.network.bean.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 描述:对转换完成后的泛型数据进行处理
 */
public class HandleTransformer<T> implements ObservableTransformer<T, T> {
    private static HandleTransformer instance;

    private HandleTransformer() {
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, T>() {
            @Override
            public T apply(T t) throws Exception {
                // The class names must match exactly, so subclasses of Response and other types
                // pass through unchecked. For example, code 500 throws ServerException(500, msg),
                // while 200 returns t unchanged.
                if (t.getClass().getName().equals(Response.class.getName())) {
                    Response response = (Response) t;
                    if (response.getCode() != 200) {
                        throw new ServerException(response.getCode(), response.getMsg());
                    }
                }
                return t;
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Throwable throwable) throws Exception {
                return Observable.error(ExceptionHandle.handleException(throwable));
            }
        });
    }

    /**
     * One raw instance is lazily created and shared across all T.
     */
    public static <T> HandleTransformer<T> getInstance() {
        if (instance == null) {
            synchronized (HandleTransformer.class) {
                if (instance == null) {
                    instance = new HandleTransformer<T>();
                }
            }
        }
        return instance;
    }
}
