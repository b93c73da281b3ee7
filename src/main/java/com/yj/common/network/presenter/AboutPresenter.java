/*
 * Fetches the version list for a package type through ApiDao and hands the outcome to the view.
 * The subscription's Disposable goes to addDisposable, the tracking hook declared in
 * BasePresenter. The view used in both callbacks is inherited from BasePresenterImpl.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.AboutContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Presenter for the about screen. Its only call fetches versions for a package type and passes the
 * result or the error to the view.
 */
public class AboutPresenter extends BasePresenterImpl<AboutContract.View> implements AboutContract.Presenter {
    /**
     * Built once per presenter in the constructor and not reassigned.
     */
    private ApiDao apiDao;

    public AboutPresenter(AboutContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void versionUpdate(String token, int type) {
        addDisposable(apiDao.getVersions(token, type)
                .subscribe(new Consumer<Response<List<com.yj.common.network.bean.Package>>>() {
                    @Override
                    public void accept(Response<List<com.yj.common.network.bean.Package>> listResponse) throws Exception {
                        view.onVersionUpdate(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // requestFail runs before the trace is printed, so if requestFail throws,
                        // no trace is printed.
                        view.requestFail(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }
}
