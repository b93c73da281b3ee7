/*
 * Collects free-text feedback and submits it through the toolbar action. `click` rejects blank
 * text, shows loading and sends the token, the current user's id and the trimmed text to the
 * presenter. The presenter answers through `onFeedback`, which shows a dialog with the server
 * message, or through `requestFail`. Confirming the dialog closes the screen. A 401 or 501 server
 * code clears the stored user and restarts at login.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.FeedbackContract;
import com.yj.common.network.presenter.FeedbackPresenter;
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

public class FeedbackActivity extends BasePresenterActivity<FeedbackContract.Presenter> implements BaseActivity.OnActionClick, FeedbackContract.View {

    private EditText feedback;

    @Override
    protected FeedbackContract.Presenter initPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        super.initView();
        feedback = findViewById(R.id.feedback);
        setTitle(getString(R.string.issue_feedback));
        setAction(getString(R.string.submit));
        // The action listener is registered in `initView`, so `initEvent` only defers to the base
        // class.
        setOnActionClick(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    public void click() {
        // Trimming makes whitespace-only input count as empty.
        String feedback_content = feedback.getText().toString().trim();
        if (feedback_content.isEmpty()) {
            Utils.showToast(this, R.string.feedback_hint);
            return;
        }
        Loading.showLoading(this);
        // Reads the id from `Constants.userInfo`, so a logged-in user must be present when
        // submitting.
        presenter.feedback(Constants.token, Constants.userInfo.getId(), feedback_content);
    }

    @Override
    public void onFeedback(Response<Object> response) {
        Loading.hideLoading();
        // The server's message text is the dialog content and is also used as the fragment tag
        // when showing it.
        PopupDialog popupDialog = PopupDialog.newInstance(R.layout.dialog_popup, response.getMsg(), new PopupDialog.OnPopupClick() {
            @Override
            public void cancel(PopupDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirm(PopupDialog dialog) {
                dialog.dismiss();
                // Only confirm closes the screen. Cancel just dismisses the dialog.
                finish();
            }
        }, true);
        popupDialog.show(getSupportFragmentManager(), response.getMsg());
    }

    @Override
    public void requestFail(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            // A non-`ServerThrowable` fails this cast and is caught. Codes 401 and 501 remove
            // `userInfo`, commit, close all activities and start login.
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
