/*
 * Runs sign-in, account registration and password reset in one screen, switching between them by
 * changing widget visibility and the `state` field that the main button's handler dispatches on.
 * On creation it measures the screen into the static `Constants`, builds the views, then restores
 * a saved session from `SpUtil`; a valid session goes straight to `DeviceActivity`. Otherwise the
 * phone and password fields are prefilled from saved preferences. Each button validates input,
 * shows `Loading` and calls the presenter, whose `LoginContract.View` callbacks hide the loader,
 * report the message and move to the next mode. A captcha countdown shares `countdown` and `timer`
 * with the mode switches and success callbacks, which stop it.
 */
package com.yj.livestream.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.UserInfo;
import com.yj.common.network.contract.LoginContract;
import com.yj.common.network.presenter.LoginPresenter;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.device.DeviceActivity;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.enums.State;
import com.yj.livestream.util.view.Loading;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BasePresenterActivity<LoginContract.Presenter> implements LoginContract.View, PopupDialog.OnPopupClick {

    private TextView title;
    private TextView find_pwd;
    private TextView term_switch;
    private LinearLayout phone_layout;
    private LinearLayout captcha_layout;
    private LinearLayout pwd_layout;
    private LinearLayout pwd_confirm_layout;
    private LinearLayout activate_layout;
    private EditText activate_input;
    private LinearLayout login_layout;
    private EditText phone_input;
    private EditText captcha_input;
    private EditText pwd_input;
    private EditText pwd_confirm_input;
    private ImageView scan;
    private Button login_btn;
    private LinearLayout login_row;
    private CheckBox remember_pwd;
    /**
     * Mirrors the remember-password checkbox through its listener; `onLogin` reads it to decide
     * whether the password is persisted.
     */
    private boolean save_pwd = false;

    private TextView error_text;
    private TextView send_captcha;
    private ImageView action_succ;
    private TextView succ_title;
    private TextView succ_hint;
    /**
     * Policy consent flag cached from the "granted" preference: 0 until the dialog is confirmed,
     * then 1.
     */
    private int granted;
    /**
     * Created on the main thread in `onCreate`, so runnables posted from the timer thread touch
     * views on the UI thread.
     */
    private Handler handler;

    /**
     * Selects what `login_btn` does; every mode switch and success callback must update it
     * together with the visible widgets.
     */
    private State state = State.login;
    /**
     * 60 means no countdown is running; the send-captcha click is ignored for any other value.
     */
    private int countdown = 60;
    private Timer timer;

    /**
     * Cancels any running timer first, then schedules ticks with no initial delay and a one-second
     * period, so the first decrement happens at once: 60 becomes 59, and after 60 ticks the value
     * hits 0, the label reverts and `countdown` goes back to 60.
     */
    void startCountDown() {
        stopCountDown();
        Timer current = timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick runs on the UI thread, as stopCountDown does, and only while its timer
                // is still the current one.
                handler.post(() -> {
                    // `current` was captured when this timer was created; a tick already posted
                    // when the timer was stopped or replaced sees a different `timer` and does
                    // nothing.
                    if (timer != current) return;
                    countdown--;
                    send_captcha.setText(countdown == 0 ? getString(R.string.send_captcha) : String.format(getString(R.string.countdown), countdown));
                    if (countdown == 0) {
                        //倒计时结束
                        countdown = 60;
                        timer.cancel();
                        timer = null;
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stopping before `super.onDestroy()` prevents further ticks from being scheduled once the
        // activity is torn down.
        stopCountDown();
        super.onDestroy();
    }

    /**
     * Does nothing when no timer is running, so every mode switch and callback can call it
     * unconditionally; a countdown that ended by itself has already reset its state.
     */
    void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // let a new captcha be requested after an interrupted countdown
            countdown = 60;
            send_captcha.setText(getString(R.string.send_captcha));
        }
    }

    @Override
    protected LoginContract.Presenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        handler = new Handler();

        // These metrics must be stored before `initView`, which sizes `login_layout` from
        // `Constants.screenWidth`.
        Constants.screenWidth = ScreenUtils.getInstance().getWidth(this);
        Constants.statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        Constants.navBarHeight = ImmersionBar.getNavigationBarHeight(this);
        initView();
        initEvent();
        initData();
    }

    /**
     * A non-empty "userInfo" preference is parsed into `Constants.userInfo`;
     * `Utils.checkUserInfo()` returning true marks it unusable, leaving the user on this screen
     * with a toast. Otherwise the token is restored and `DeviceActivity` is started.
     */
    void initData() {
        Constants.screenHeight = ScreenUtils.getInstance().getHeight(this);
        String userInfoStr = SpUtil.getInstance(this).getString("userInfo", "");
        if (!userInfoStr.isEmpty()) {
            Constants.userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);
            if (Utils.checkUserInfo()) {
                Utils.showToast(this, R.string.wrong_userInfo);
                return;
            }
            Constants.token = Constants.userInfo.getToken();
            startActivity(new Intent(this, DeviceActivity.class));
            // Runs off the UI thread and reads preferences only; no view is touched here. Example:
            // a 1080 px wide screen where `dp2px` gives 60 for 20 dp and 42 for 14 dp yields (1080
            // - 60) / 4 + 42 = 297.
            new Thread(() -> {
                Constants.meihu_on = SpUtil.getInstance(this).getInt("meihu_on", 0) != 0;
                Constants.commonItemHeight = (Constants.screenWidth - ScreenUtils.getInstance().dp2px(this, 20)) / 4 + ScreenUtils.getInstance().dp2px(this, 14);
                LogUtils.e("commonHeight " + Constants.commonItemHeight);
                LogUtils.e("meihu_on " + Constants.meihu_on);

                // `false` leaves the remember-password checkbox alone, which matters because this
                // call runs on a background thread.
                initPersonalInfo(false);
            }).start();

        } else {
            // Fills `Constants.mobile`, `Constants.savePwd` and possibly `Constants.pwd`;
            // `onResume` then calls `setData`, which copies them into the inputs.
            initPersonalInfo(true);
        }

    }

    /**
     * The saved password is loaded only when "savePwd" is 1; otherwise `Constants.pwd` keeps its
     * current value. With `isLogOut` true, checking the box also fires its listener, setting
     * `save_pwd`.
     */
    void initPersonalInfo(boolean isLogOut) {
        Constants.savePwd = SpUtil.getInstance(this).getInt("savePwd", 0);
        Constants.mobile = SpUtil.getInstance(this).getString("mobile", "");
        if (Constants.savePwd == 1) {
            if (isLogOut)
                remember_pwd.setChecked(true);
            Constants.pwd = SpUtil.getInstance(this).getString("pwd", "");
        }

    }

    @Override
    protected void initView() {
        title = findViewById(R.id.title);
        find_pwd = findViewById(R.id.find_pwd);
        term_switch = findViewById(R.id.term_switch);
        phone_layout = findViewById(R.id.phone_layout);
        captcha_layout = findViewById(R.id.captcha_layout);
        pwd_layout = findViewById(R.id.pwd_layout);
        pwd_confirm_layout = findViewById(R.id.pwd_confirm_layout);
        phone_input = findViewById(R.id.phone_input);
        captcha_input = findViewById(R.id.captcha_input);
        pwd_input = findViewById(R.id.pwd_input);
        pwd_confirm_input = findViewById(R.id.pwd_confirm_input);
        login_btn = findViewById(R.id.login_btn);
        login_row = findViewById(R.id.login_row);
        remember_pwd = findViewById(R.id.remember_pwd);
        error_text = findViewById(R.id.error_text);
        action_succ = findViewById(R.id.action_succ);
        succ_title = findViewById(R.id.succ_title);
        succ_hint = findViewById(R.id.succ_hint);
        login_layout = findViewById(R.id.login_layout);
        send_captcha = findViewById(R.id.send_captcha);
        activate_layout = findViewById(R.id.activate_layout);
        activate_input = findViewById(R.id.activate_input);

        ViewGroup.LayoutParams lp = login_layout.getLayoutParams();
        // The form takes 90% of the screen width, truncated to an int: 1080 px gives 972 px.
        lp.width = (int) (Constants.screenWidth * 0.90);
        login_layout.setLayoutParams(lp);

        scan = findViewById(R.id.scan);

        setData();
    }

    /**
     * Called from `initView` and again on every resume. The `save_pwd` guard checks the box at
     * most once, so a user who unchecked it is not overridden. Inputs are only filled, never
     * cleared, when the stored values are empty.
     */
    void setData() {

        if (Constants.savePwd == 1 && !save_pwd) {
            save_pwd = true;
            remember_pwd.setChecked(true);
        }

        if (!Constants.mobile.isEmpty()) {
            phone_input.setText(Constants.mobile);
        }

        if (!Constants.pwd.isEmpty()) {
            pwd_input.setText(Constants.pwd);
        }

    }

    /**
     * Returns true when consent is still missing and the policy dialog has just been shown, so the
     * caller aborts its action; this activity receives the dialog's `confirm`/`cancel`.
     */
    boolean checkPermission() {
        granted = SpUtil.getInstance(this).getInt("granted", 0);
        if (granted == 0) {
            PopupDialog dialog = PopupDialog.newInstance(R.layout.dialog_popup,
                    getString(R.string.policy1), getString(R.string.policy_popup),
                    this, false, true);
            dialog.show(getSupportFragmentManager(), getString(R.string.policy1));
            return true;
        }
        return false;
    }

    @Override
    protected void initEvent() {

        // Each `Utils.check*` helper returns true for invalid input, so a true result aborts the
        // action. The countdown starts as soon as the request is sent, not when the response
        // arrives.
        send_captcha.setOnClickListener(v -> {
            if (countdown != 60)
                return;
            String phone = phone_input.getText().toString();
            if (Utils.checkPhone(LoginActivity.this, phone))
                return;
            Loading.showLoading(this);
            // Reset mode asks for a password-reset captcha; any other mode asks for a registration
            // captcha.
            if (state == State.reset_pwd)
                presenter.resetCaptcha(phone);
            else
                presenter.registerCaptcha(phone);
            startCountDown();
        });

        remember_pwd.setOnCheckedChangeListener((buttonView, isChecked) ->
                save_pwd = isChecked);

        // From login this switches to registration; from any other mode (register, reset, success)
        // it restores the login layout and stops a running countdown.
        term_switch.setOnClickListener(v -> {
            if (state == State.login) {
                login_row.setVisibility(View.GONE);
                title.setText(getString(R.string.user_register));
                captcha_layout.setVisibility(View.VISIBLE);
                login_btn.setText(getString(R.string.register));
                term_switch.setText(getString(R.string.login));
                activate_layout.setVisibility(View.VISIBLE);
                state = State.register;
            } else {
                activate_layout.setVisibility(View.GONE);
                login_row.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.welcome));
                phone_layout.setVisibility(View.VISIBLE);
                captcha_layout.setVisibility(View.GONE);
                pwd_confirm_layout.setVisibility(View.GONE);
                pwd_layout.setVisibility(View.VISIBLE);
                login_btn.setText(getString(R.string.login));
                term_switch.setText(getString(R.string.register));

                state = State.login;
                stopCountDown();
            }
        });
        // After this, `term_switch` reads "login", so its next tap takes the non-login branch back
        // to the login layout.
        find_pwd.setOnClickListener(v -> {
            login_row.setVisibility(View.GONE);
            title.setText(getString(R.string.reset_pwd));
            captcha_layout.setVisibility(View.VISIBLE);
            login_btn.setText(getString(R.string.change_now));
            term_switch.setText(getString(R.string.login));
            pwd_layout.setVisibility(View.VISIBLE);
            pwd_confirm_layout.setVisibility(View.VISIBLE);
            state = State.reset_pwd;
        });
        // The `||` chains short-circuit, so only the first failing field reports its error.
        login_btn.setOnClickListener(v -> {

            String phone, captcha, pwd, pwdConfirmPwd, activate;
            switch (state) {

                case login:
                    // Policy consent is required before a login request; the dialog is shown
                    // instead and the tap does nothing else.
                    if (checkPermission())
                        break;
                    phone = phone_input.getText().toString();
                    pwd = pwd_input.getText().toString();
                    if (Utils.checkPhone(LoginActivity.this, phone)
                            || Utils.checkPassword(LoginActivity.this, pwd)) {
                        break;
                    }
                    Loading.showLoading(this);
                    presenter.login(phone, pwd);
                    break;

                case register:
                    phone = phone_input.getText().toString();
                    captcha = captcha_input.getText().toString();
                    pwd = pwd_input.getText().toString();
                    activate = activate_input.getText().toString();
                    if (Utils.checkPhone(LoginActivity.this, phone) ||
                            Utils.checkCaptcha(LoginActivity.this, captcha) ||
                            Utils.checkPassword(LoginActivity.this, pwd) ||
                            Utils.checkActivate(LoginActivity.this, activate))
                        break;
                    Loading.showLoading(this);
                    presenter.register(phone, captcha, pwd, activate);
                    break;

                case reset_pwd:
                    phone = phone_input.getText().toString();
                    captcha = captcha_input.getText().toString();
                    pwd = pwd_input.getText().toString();
                    pwdConfirmPwd = pwd_confirm_input.getText().toString();
                    if (Utils.checkPhone(LoginActivity.this, phone) ||
                            Utils.checkCaptcha(LoginActivity.this, captcha) ||
                            Utils.checkPassword(LoginActivity.this, pwd) ||
                            Utils.checkPassword(LoginActivity.this, pwdConfirmPwd))
                        break;

                    // Runs only after both passwords passed format validation; a mismatch is shown
                    // both as a toast and in `error_text`.
                    if (!pwd.equals(pwdConfirmPwd)) {
                        String s = getString(R.string.different_pwd);
                        Utils.showToast(this, s);
                        error_text.setText(s);
                        break;
                    }
                    Loading.showLoading(this);
                    presenter.resetPwd(pwd, captcha, phone);
                    break;

                // Leaves the success screen for the login layout locally; no request is made.
                case action_succ:
                    action_succ.setVisibility(View.GONE);
                    succ_title.setVisibility(View.GONE);
                    succ_hint.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.welcome));
                    phone_layout.setVisibility(View.VISIBLE);
                    pwd_layout.setVisibility(View.VISIBLE);
                    login_row.setVisibility(View.VISIBLE);
                    term_switch.setVisibility(View.VISIBLE);
                    term_switch.setText(getString(R.string.register));
                    state = State.login;
                    break;
            }

        });

        scan.setOnClickListener(v -> goScan());

    }

    /**
     * On camera permission the scanner is started with request code 11, which `onActivityResult`
     * matches; a refusal does nothing.
     */
    private void goScan() {
        requestPermissions("需要相机权限", new BaseActivity.Callback() {
            @Override
            public void success() {
                Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 11);
            }

            @Override
            public void fail() {

            }
        }, Manifest.permission.CAMERA);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan with data is used; its "result" extra becomes the activation code
        // for registration.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            LogUtils.e("result " + result);
            activate_input.setText(result);
        }
    }

    /**
     * Replaces the form with the success views and sets `action_succ`, so the next button tap
     * returns to login. The captcha input is cleared and the countdown stopped, so a new captcha
     * can be requested right away.
     */
    @Override
    public void onRegister(Response<Object> response) {
        Loading.hideLoading();
        activate_layout.setVisibility(View.GONE);
        Utils.showToast(this, response.getMsg());
        captcha_input.setText(null);
        title.setVisibility(View.GONE);
        phone_layout.setVisibility(View.GONE);
        captcha_layout.setVisibility(View.GONE);
        pwd_layout.setVisibility(View.GONE);
        term_switch.setVisibility(View.GONE);
        action_succ.setVisibility(View.VISIBLE);
        succ_title.setVisibility(View.VISIBLE);
        succ_title.setText(getString(R.string.register_succ));
        succ_hint.setVisibility(View.VISIBLE);
        login_btn.setText(getString(R.string.confirm));
        error_text.setText(null);
        state = State.action_succ;
        stopCountDown();
    }

    @Override
    public void onRegisterCaptcha(Response<Object> response) {
        Loading.hideLoading();
        Utils.showToast(this, response.getMsg());
    }

    @Override
    public void onResetPwd(Response<Object> response) {
        Loading.hideLoading();
        Utils.showToast(this, response.getMsg());
        title.setVisibility(View.GONE);
        phone_layout.setVisibility(View.GONE);
        captcha_layout.setVisibility(View.GONE);
        pwd_layout.setVisibility(View.GONE);
        pwd_confirm_layout.setVisibility(View.GONE);
        term_switch.setVisibility(View.GONE);
        action_succ.setVisibility(View.VISIBLE);
        succ_title.setVisibility(View.VISIBLE);
        succ_title.setText(getString(R.string.pwd_set_succ));
        succ_hint.setVisibility(View.VISIBLE);
        login_btn.setText(getString(R.string.confirm));
        error_text.setText(null);
        state = State.action_succ;
        stopCountDown();
    }

    @Override
    public void onResetCaptcha(Response<Object> response) {
        Loading.hideLoading();
        Utils.showToast(this, response.getMsg());

    }

    @Override
    public void onLogin(Response<UserInfo> response) {
        if (response.getMsg() != null && !response.getMsg().isEmpty())
            Utils.showToast(this, response.getMsg());


        String mobile = phone_input.getText().toString();
        String pwd = pwd_input.getText().toString();
        SpUtil.getInstance(this).setString("userInfo", new Gson().toJson(response.getData(), UserInfo.class));
        SpUtil.getInstance(this).setString("mobile", mobile);
        SpUtil.getInstance(this).setInt("savePwd", save_pwd ? 1 : 0);
        if (save_pwd)
            SpUtil.getInstance(this).setString("pwd", pwd);
        Constants.savePwd = save_pwd ? 1 : 0;
        Constants.pwd = save_pwd ? pwd : "";

        Constants.userInfo = response.getData();
        // Invalid user data stops here with a toast, before the token is set and before `apply()`.
        if (Utils.checkUserInfo()) {
            Utils.showToast(this, R.string.wrong_userInfo);
            Loading.hideLoading();
            return;
        }
        Constants.token = Constants.userInfo.getToken();

        // Runs only on the valid-user path, after all values above have been set.
        SpUtil.getInstance(this).apply();


        // Same row-height formula as the restored-session path in `initData`, so both entry routes
        // leave the value set before `DeviceActivity` starts.
        Constants.commonItemHeight = (Constants.screenWidth - ScreenUtils.getInstance().dp2px(this, 20)) / 4 + ScreenUtils.getInstance().dp2px(this, 14);
        LogUtils.e("commonHeight " + Constants.commonItemHeight);

        Loading.hideLoading();
        startActivity(new Intent(this, DeviceActivity.class));
    }

    @Override
    public void requestFail(Throwable e) {
        Loading.hideLoading();
        Utils.showToast(this, e.getMessage());
        error_text.setText(e.getMessage());
    }

    @Override
    protected void onResume() {
        setData();
        super.onResume();

        checkPermission();
    }

    @Override
    public void cancel(PopupDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void confirm(PopupDialog dialog) {
        granted = 1;
        SpUtil.getInstance(this).setInt("granted", granted);
        SpUtil.getInstance(this).apply();
        dialog.dismiss();

    }
}
