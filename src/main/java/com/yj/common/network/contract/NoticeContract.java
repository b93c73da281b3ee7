/*
 * Pairs getNoticeLatest, which takes a token and userId, with onNoticeLatest, which receives a
 * Response of Notice beans. Both signatures match those in MineContract.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

import java.util.List;

public interface NoticeContract {

    interface View extends BaseView {
        void onNoticeLatest(Response<List<Notice>> bean);

    }

    interface Presenter extends BasePresenter {
        void getNoticeLatest(String token, String userId);

    }
}
