/*
 * Loads the notices of one type for a user through ApiDao. The subscription's Disposable goes to
 * addDisposable from BasePresenterImpl.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.NoticeListContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Presenter for the list of one type of notice. Its one call forwards the Response to onNoticeList
 * and any error to requestFail.
 */
public class NoticeListPresenter extends BasePresenterImpl<NoticeListContract.View>
        implements NoticeListContract.Presenter {

    /**
     * Created in the constructor, one instance per presenter.
     */
    private ApiDao apiDao;

    public NoticeListPresenter(NoticeListContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void getNoticeList(String token, String userId, String type) {
        // type is a String here and is passed on unchecked, while other presenters take an int
        // type.
        addDisposable(apiDao.getNoticeList(token, userId, type).subscribe(new Consumer<Response<List<Notice>>>() {
            @Override
            public void accept(Response<List<Notice>> objectResponse) throws Exception {
                // The notice list is forwarded inside its Response with no filtering or sorting.
                view.onNoticeList(objectResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                // The trace is printed only after requestFail returns.
                throwable.printStackTrace();
            }
        }));
    }
}
