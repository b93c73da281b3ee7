/*
 * Lets the user submit a cooperation request with phone, WeChat, QQ and message fields, using the
 * toolbar action as the submit button. `click` requires only the phone and message fields and
 * sends all four values trimmed to the presenter while a loading indicator is shown. The presenter
 * answers through `onCooperate`, which pops a dialog showing the response data text, or through
 * `requestFail`. Confirming the dialog closes this screen. A 401 or 501 server code clears stored
 * user info and restarts at the login screen.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.CoopContract;
import com.yj.common.network.presenter.CoopPresenter;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.view.Loading;

public class CoopActivity extends BasePresenterActivity<CoopContract.Presenter> implements BaseActivity.OnActionClick, CoopContract.View {

    private EditText phone_num, wechat_num, qq_num, coop_content;

    @Override
    protected CoopContract.Presenter initPresenter() {
        return new CoopPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coop);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.coop));
        // The action text set here becomes the submit control whose taps reach `click` once the
        // listener is registered in `initEvent`.
        setAction(getString(R.string.submit));
        phone_num = findViewById(R.id.phone_num);
        wechat_num = findViewById(R.id.wechat_num);
        qq_num = findViewById(R.id.qq_num);
        coop_content = findViewById(R.id.coop_content);
    }

    @Override
    protected void initEvent() {
        setOnActionClick(this);
        super.initEvent();
    }

    @Override
    public void click() {
        // The checks run in order, so an empty phone is reported first even when the message is
        // also empty. Whitespace-only input counts as empty because of `trim`.
        if (phone_num.getText().toString().trim().isEmpty()) {
            Utils.showToast(this, R.string.phone_num_hint);
            return;
        }
        if (coop_content.getText().toString().trim().isEmpty()) {
            Utils.showToast(this, R.string.coop_content);
            return;
        }
        Loading.showLoading(this);
        // The WeChat and QQ fields are optional and are sent as trimmed strings, possibly empty.
        presenter.cooperate(Constants.token, phone_num.getText().toString().trim(), wechat_num.getText().toString().trim(), qq_num.getText().toString().trim(), coop_content.getText().toString().trim());
    }

    @Override
    public void onCooperate(Response<Object> response) {
        Loading.hideLoading();
        // The response data's `toString()` is both the dialog message and, below, the fragment
        // tag. A null data field would throw here.
        PopupDialog popupDialog = PopupDialog.newInstance(R.layout.dialog_popup, response.getData().toString(), new PopupDialog.OnPopupClick() {
            @Override
            public void cancel(PopupDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirm(PopupDialog dialog) {
                // Confirm dismisses the dialog and finishes the activity. Cancel only dismisses
                // it, leaving the form open.
                dialog.dismiss();
                finish();
            }
        }, true);
        popupDialog.show(getSupportFragmentManager(), response.getData().toString());
    }

    @Override
    public void requestFail(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            // A non-`ServerThrowable` fails this cast and is caught below. Codes 401 and 501
            // remove `userInfo`, commit, close all activities and start login.
            ServerThrowable serverThrowable = (ServerThrowable) throwable;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
