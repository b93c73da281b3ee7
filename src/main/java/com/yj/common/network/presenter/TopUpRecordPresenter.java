/*
 * Fetches one user's top-up records through ApiDao and hands the Response to view.onTopUpRecords,
 * or any Throwable to view.requestFail. The subscription is registered with addDisposable from the
 * base presenter. The only field is the ApiDao built in the constructor.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.TopUpRecord;
import com.yj.common.network.contract.TopUpRecordContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

import java.util.List;

public class TopUpRecordPresenter extends BasePresenterImpl<TopUpRecordContract.View> implements TopUpRecordContract.Presenter {
    /**
     * Created in the constructor and used only by getTopUpRecords.
     */
    private ApiDao apiDao;

    public TopUpRecordPresenter(TopUpRecordContract.View view) {
        super(view);
        apiDao=new ApiDao();
    }

    @Override
    public void getTopUpRecords(String token, String userId) {
        // No paging state is kept, so each call is a fresh request whose result goes straight to
        // onTopUpRecords.
        addDisposable(apiDao.getTopUpRecords(token, userId).subscribe(new Consumer<Response<List<TopUpRecord>>>() {
            @Override
            public void accept(Response<List<TopUpRecord>> response) throws Exception {
                view.onTopUpRecords(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Errors are reported to the view and printed, and are not passed on.
                view.requestFail(e);
                e.printStackTrace();
            }
        }));
    }
}
