/*
 * Runs five account flows: requesting a registration captcha, registering, requesting a reset
 * captcha, resetting the password, and logging in. Each method starts one ApiDao call, registers
 * its Disposable through addDisposable and routes the result to a matching view callback. Every
 * failure goes to the shared requestFail. The methods share no state besides apiDao and the view,
 * so nothing here makes a captcha request come before register or resetPwd; that order is left to
 * the caller.
 */
package com.yj.common.network.presenter;

import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.UserInfo;
import com.yj.common.network.contract.LoginContract;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.network.presenter.impl.BasePresenterImpl;

import io.reactivex.functions.Consumer;

public class LoginPresenter extends BasePresenterImpl<LoginContract.View>
        implements LoginContract.Presenter {

    /**
     * One ApiDao per presenter, created in the constructor and used by all five calls.
     */
    private ApiDao apiDao;

    public LoginPresenter(LoginContract.View view) {
        super(view);
        apiDao = new ApiDao();
    }

    @Override
    public void register(String phone, String captcha, String pwd, String inviteCode) {
        // phone, captcha, pwd and inviteCode go to ApiDao unchecked, so an empty inviteCode is not
        // filtered here.
        addDisposable(apiDao.register(phone, captcha, pwd, inviteCode)
                .subscribe(new Consumer<Response<Object>>() {
                    @Override
                    public void accept(Response<Object> listResponse) throws Exception {
                        view.onRegister(listResponse);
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
    public void registerCaptcha(String phone) {
        // The Response is forwarded whole, and this presenter does not inspect it.
        addDisposable(apiDao.register_captcha(phone)
                .subscribe(new Consumer<Response<Object>>() {
                    @Override
                    public void accept(Response<Object> listResponse) throws Exception {
                        view.onRegisterCaptcha(listResponse);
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
    public void resetPwd(String newPwd, String captcha, String phone) {
        // The argument order here is newPwd, captcha, phone, the reverse of the phone-first order
        // in register. Callers must match it, since all three are Strings and a swap still
        // compiles.
        addDisposable(apiDao.reset_pwd(newPwd, captcha, phone)
                .subscribe(new Consumer<Response<Object>>() {
                    @Override
                    public void accept(Response<Object> listResponse) throws Exception {
                        view.onResetPwd(listResponse);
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
    public void resetCaptcha(String phone) {
        // resetCaptcha and registerCaptcha differ only in the ApiDao method and the view callback
        // they use.
        addDisposable(apiDao.reset_captcha(phone)
                .subscribe(new Consumer<Response<Object>>() {
                    @Override
                    public void accept(Response<Object> listResponse) throws Exception {
                        view.onResetCaptcha(listResponse);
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
    public void login(String phone, String pwd) {
        // The password goes to ApiDao as given, with no hashing or trimming in this presenter.
        addDisposable(apiDao.login(phone, pwd)
                .subscribe(new Consumer<Response<UserInfo>>() {
                    @Override
                    public void accept(Response<UserInfo> listResponse) throws Exception {
                        // Only login yields a typed payload, Response<UserInfo>; the other four
                        // flows forward Response<Object>.
                        view.onLogin(listResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As on every error path here, requestFail runs before printStackTrace.
                        view.requestFail(throwable);
                        throwable.printStackTrace();
                    }
                }));
    }
}
