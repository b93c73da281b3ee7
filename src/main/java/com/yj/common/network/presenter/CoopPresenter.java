/*
 * Sends a cooperation request with contact numbers and a message through ApiDao and reports the
 * outcome to the view. The subscription's Disposable is registered through addDisposable. Success
 * goes to onCooperate and any error to requestFail.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.CoopContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

public class CoopPresenter extends BasePresenterImpl<CoopContract.View> implements CoopContract.Presenter {
    private ApiDao apiDao;

    public CoopPresenter(CoopContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void cooperate(String token, String phoneNumber, String wechatNumber, String qqNumber, String content) {
        // All five strings reach ApiDao unchecked, so null or empty numbers are not filtered here.
        addDisposable(apiDao.cooperate(token, phoneNumber, wechatNumber, qqNumber, content).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> listResponse) throws Exception {
                view.onCooperate(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The trace prints only after requestFail returns.
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }
}
