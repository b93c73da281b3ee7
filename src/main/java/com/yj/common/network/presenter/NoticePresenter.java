/*
 * Fetches a user's latest notices through ApiDao and forwards the Response to onNoticeLatest or
 * the error to requestFail. It registers the subscription through addDisposable. It repeats
 * MinePresenter.getNoticeLatest against a narrower view.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.NoticeContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

public class NoticePresenter extends BasePresenterImpl<NoticeContract.View> implements NoticeContract.Presenter {
    /**
     * Built once in the constructor, for this presenter alone.
     */
    private ApiDao apiDao;

    public NoticePresenter(NoticeContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void getNoticeLatest(String token, String userId) {
        // token and userId are forwarded unchecked, so a null userId is not caught here.
        addDisposable(apiDao.getNoticeLatest(token, userId).subscribe(new Consumer<Response<List<Notice>>>() {
            @Override
            public void accept(Response<List<Notice>> objectResponse) throws Exception {
                view.onNoticeLatest(objectResponse);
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
