/*
 * Lifecycle contract for presenters: starting, detaching, and tracking or releasing Rx
 * Disposables.
 */
package com.yj.common.network.presenter;

import io.reactivex.disposables.Disposable;

public interface BasePresenter {
    void start();

    void detach();

    void addDisposable(Disposable disposable);

    void UnDisposable();
}
