/*
 * Each of the five Presenter requests has a View callback named after it. Only onLogin gets a
 * typed body, UserInfo; the other four get Response<Object>.
 */
package com.yj.common.network.contract;

import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.UserInfo;
import com.yj.common.network.interfaces.BaseView;
import com.yj.common.network.presenter.BasePresenter;

public interface LoginContract {

    interface View extends BaseView {
        void onLogin(Response<UserInfo> bean);

        void onRegisterCaptcha(Response<Object> bean);

        void onRegister(Response<Object> bean);

        void onResetCaptcha(Response<Object> bean);

        void onResetPwd(Response<Object> bean);
    }

    interface Presenter extends BasePresenter {
        /**
         * No request in this contract takes a token, unlike the requests in the other contracts.
         */
        void login(String phone, String pwd);

        void registerCaptcha(String phone);

        /**
         * inviteCode is the last of four String parameters, so it sits after the password.
         */
        void register(String phone, String captcha, String pwd, String inviteCode);

        void resetCaptcha(String phone);

        /**
         * The order differs from register: the new password comes first and the phone last.
         */
        void resetPwd(String newPwd, String captcha, String phone);
    }
}
