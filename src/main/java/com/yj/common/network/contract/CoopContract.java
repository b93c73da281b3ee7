/*
 * Pairs a single cooperate request with its onCooperate callback, which gets an untyped
 * Response<Object> result.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

public interface CoopContract {

    interface View extends BaseView {

        void onCooperate(Response<Object> bean);
    }

    interface Presenter extends BasePresenter {
        /**
         * All five parameters are Strings, ordered token, phone, WeChat, QQ, then content, so the
         * compiler cannot catch swapped arguments.
         */
        void cooperate(String token, String phoneNumber, String wechatNumber, String qqNumber, String content);
    }
}
