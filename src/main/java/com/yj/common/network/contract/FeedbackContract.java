package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

public interface FeedbackContract {

    interface View extends BaseView {

        void onFeedback(Response<Object> bean);
    }

    interface Presenter extends BasePresenter {
        /**
         * Unlike most presenters here, this takes no token; only userId is sent.
         */
        void feedback(String userId,String question,String telephone);
    }
}
