/*
 * Base for presenters that hold a view of type V and gather their RxJava subscriptions in one
 * CompositeDisposable. Subclasses register each subscription with addDisposable, and detach clears
 * the view and cancels them all.
 */
package com.yj.common.network.presenter.impl;

import com.yj.common.network.presenter.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenterImpl<V> implements BasePresenter {
    protected V view;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenterImpl(V view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    /**
     * Drops the view and cancels every pending request, so no result reaches a destroyed view.
     */
    @Override
    public void detach() {
        view = null;
        UnDisposable();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void UnDisposable() {
        // Uses clear, not dispose, so the container stays open and disposables added after
        // UnDisposable are kept rather than disposed at once.
        compositeDisposable.clear();
    }
}
