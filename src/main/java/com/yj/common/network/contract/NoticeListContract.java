package com.yj.common.network.contract;

import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface NoticeListContract {

    interface View extends BaseView {
        /**
         * The notices of one type arrive as a plain List, not a Pager as in getQueryList.
         */
        void onNoticeList(Response<List<Notice>> bean);

    }

    interface Presenter extends BasePresenter {
        void getNoticeList(String token, String userId, String type);

    }
}
