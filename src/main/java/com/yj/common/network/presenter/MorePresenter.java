/*
 * Serves two requests, the full class list and a paged, filtered file query, each started through
 * ApiDao with its Disposable handed to addDisposable. Class-list results and errors go to
 * onAllClasses and requestFail. Query results go to onQueryList and query errors to the separate
 * queryListFailed. The two calls share no state besides apiDao and the view, so they may be issued
 * in either order or together.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.MoreContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MorePresenter extends BasePresenterImpl<MoreContract.View> implements MoreContract.Presenter {
    /**
     * Built once in the constructor and never reassigned.
     */
    private ApiDao apiDao;

    public MorePresenter(MoreContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void getAllClasses(String token) {
        // Only the token is sent, and the returned Clazz list is forwarded whole.
        addDisposable(apiDao.getAllClasses(token).subscribe(new Consumer<Response<List<Clazz>>>() {
            @Override
            public void accept(Response<List<Clazz>> listResponse) throws Exception {
                view.onAllClasses(listResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.requestFail(throwable);
                throwable.printStackTrace();
            }
        }));
    }

    @Override
    public void getQueryList(String token, String fileName, String status, String type,
                             String classifyId, String pageNum, String pageSize, String userId) {
        // pageNum and pageSize are strings and reach ApiDao unparsed. An empty or non-numeric value
        // is not rejected here.
        addDisposable(apiDao.getQueryList(token, fileName, status, type, classifyId,
                pageNum, pageSize, userId)
                .subscribe(new Consumer<Response<Pager>>() {
                    @Override
                    public void accept(Response<Pager> listResponse) throws Exception {
                        // The Pager is forwarded as is, so tracking the next pageNum is up to the
                        // caller.
                        view.onQueryList(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The trace is printed after queryListFailed returns, so a throwing
                        // callback skips it.
                        view.queryListFailed(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }
}
