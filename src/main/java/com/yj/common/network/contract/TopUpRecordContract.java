/*
 * Pairs getTopUpRecords, which takes a token and userId, with onTopUpRecords, which receives a
 * Response of TopUpRecord beans.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.TopUpRecord;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface TopUpRecordContract {

    interface View extends BaseView {

        void onTopUpRecords(Response<List<TopUpRecord>> bean);
    }

    interface Presenter extends BasePresenter {
        void getTopUpRecords(String token, String userId);
    }
}
