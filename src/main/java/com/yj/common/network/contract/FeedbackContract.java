/*
 * Pairs one feedback request, made of token, userId and content Strings, with an onFeedback
 * callback that gets Response<Object>.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

public interface FeedbackContract {

    interface View extends BaseView {

        void onFeedback(Response<Object> bean);
    }

    interface Presenter extends BasePresenter {
        void feedback(String token, String userId, String content);
    }
}
