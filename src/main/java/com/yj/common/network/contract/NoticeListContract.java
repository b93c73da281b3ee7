package com.yj.common.network.contract;

import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface NoticeListContract {

    interface View extends BaseView {
        /**
         * The whole page arrives as a plain List, not a Pager as in getQueryList.
         */
        void onNoticeList(Response<List<Notice>> bean);

    }

    interface Presenter extends BasePresenter {
        /**
         * The paging values pageNo and pageSize are Strings, not ints.
         */
        void getNoticeList(String token, String pageNo, String pageSize);

    }
}
