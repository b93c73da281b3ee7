/*
 * Submits a feedback message for a user through ApiDao and passes the server's Response to
 * onFeedback or the failure to requestFail. The call's Disposable is handed to addDisposable so
 * the base presenter can track it.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.FeedbackContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

public class FeedbackPresenter extends BasePresenterImpl<FeedbackContract.View> implements FeedbackContract.Presenter {
    private ApiDao apiDao;

    public FeedbackPresenter(FeedbackContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void feedback(String token, String userId, String content) {
        // token, userId and content are forwarded as given, so an empty content string is not
        // rejected here.
        addDisposable(apiDao.feedback(token, userId, content).subscribe(new Consumer<Response<Object>>() {
            @Override
            public void accept(Response<Object> listResponse) throws Exception {
                view.onFeedback(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }
}
