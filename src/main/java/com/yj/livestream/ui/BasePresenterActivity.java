/*
 * Adds a presenter to BaseActivity: it is created through the subclass's initPresenter after the
 * base onCreate, and it is detached and cleared in onDestroy before the base class unregisters the
 * activity.
 */
package com.yj.livestream.ui;

import android.os.Bundle;

import com.yj.common.network.presenter.BasePresenter;

public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        super.onDestroy();
    }

    protected abstract P initPresenter();
}
