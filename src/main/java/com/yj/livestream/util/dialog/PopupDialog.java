/*
 * Builds a confirm/cancel dialog with a title prompt and an optional scrollable body text. The
 * static factories store the prompt, body, flags and click callback in fields, and initView reads
 * them, so they must be set before the view is built. In policy mode, one substring of the body
 * becomes a tinted link that opens PolicyActivity. Otherwise the prompt is hidden and the body is
 * centred. onStart sizes the window, making it taller in policy mode.
 */
package com.yj.livestream.util.dialog;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.ui.policy.PolicyActivity;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.enums.Policy;

public class PopupDialog extends BaseDialog {
    private TextView popup_prompt;
    private String prompt;
    private String content;
    private Button btn_cancel, btn_confirm;
    private TextView popup_content;
    private boolean isPolicy;
    private NestedScrollView content_layout;
    private OnPopupClick onPopupClick;
    /**
     * When true, initView hides the cancel button and leaves only confirm.
     */
    private boolean showTrueOnly = false;
    /**
     * Both callbacks receive the dialog itself, because the dialog never dismisses itself on a
     * button press; the handler has to do it.
     */
    public interface OnPopupClick{
        void confirm(PopupDialog popupDialog);
        void cancel(PopupDialog popupDialog);
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPolicy(boolean isPolicy) {
        this.isPolicy = isPolicy;
    }

    public void setOnPopupClick(OnPopupClick onPopupClick) {
        this.onPopupClick = onPopupClick;
    }

    public void setShowTrueOnly(boolean showTrueOnly) {
        this.showTrueOnly = showTrueOnly;
    }

    /**
     * The overloads differ only in which fields they fill. A factory without content leaves it
     * null, so initView skips the whole body block and the content area keeps whatever visibility
     * the layout gives it.
     */
    public static PopupDialog newInstance(int layout, String prompt, OnPopupClick onPopupClick){
        PopupDialog instance = new PopupDialog();
        instance.setLayout(layout);
        instance.setPrompt(prompt);
        instance.setOnPopupClick(onPopupClick);
        return instance;
    }

    public static PopupDialog newInstance(int layout, String prompt, OnPopupClick onPopupClick, boolean showTrueOnly){
        PopupDialog instance = new PopupDialog();
        instance.setLayout(layout);
        instance.setPrompt(prompt);
        instance.setOnPopupClick(onPopupClick);
        instance.setShowTrueOnly(showTrueOnly);
        return instance;
    }

    public static PopupDialog newInstance(int layout, String prompt, String content, OnPopupClick onPopupClick, boolean showTrueOnly){
        PopupDialog instance = new PopupDialog();
        instance.setLayout(layout);
        instance.setPrompt(prompt);
        instance.setContent(content);
        instance.setOnPopupClick(onPopupClick);
        instance.setShowTrueOnly(showTrueOnly);
        return instance;
    }

    public static PopupDialog newInstance(int layout, String prompt, String content, OnPopupClick onPopupClick, boolean showTrueOnly, boolean isPolicy){
        PopupDialog instance = new PopupDialog();
        instance.setLayout(layout);
        instance.setPrompt(prompt);
        instance.setContent(content);
        instance.setPolicy(isPolicy);
        instance.setOnPopupClick(onPopupClick);
        instance.setShowTrueOnly(showTrueOnly);
        return instance;
    }

    @Override
    void initData() {

    }

    @Override
    void initView() {
        popup_prompt = root.findViewById(R.id.popup_prompt);
        btn_cancel = root.findViewById(R.id.btn_cancel);
        btn_confirm = root.findViewById(R.id.btn_confirm);
        popup_content = root.findViewById(R.id.popup_content);
        content_layout = root.findViewById(R.id.content_layout);
        // A null or empty body skips everything below, and the prompt stays visible.
        if (content != null && !content.isEmpty()){
            content_layout.setVisibility(View.VISIBLE);
            if (isPolicy){
                popup_content.setMovementMethod(LinkMovementMethod.getInstance());
                popup_content.setHighlightColor(getLifecycleActivity().getColor(R.color.transparent));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
                String usePolicy = getString(R.string.policy1);
                // The span runs from one character before this index to one character after the
                // match, so the body must contain the policy1 text with at least one character on
                // each side. For example, a 6-character match at index 10 gives a span over 9 to
                // 17.
                int start = content.indexOf(usePolicy);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link in the teal colour without the default underline. The
                        // transparent highlight set above removes the tap flash.
                        ds.setColor(getLifecycleActivity().getColor(R.color.teal_200));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the policy screen with the title and URL of Policy.policy1. The
                        // title is resolved through the dialog's own getString.
                        startActivity(new Intent(getLifecycleActivity(), PolicyActivity.class)
                                .putExtra("title", PopupDialog.this.getString(Policy.policy1.getTitle()))
                                .putExtra("url", Policy.policy1.getUrl())
                        );
                    }
                };
                spannableStringBuilder.setSpan(clickableSpan, start-1, start+usePolicy.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int padding = ScreenUtils.getInstance().dp2px(getLifecycleActivity(), 15);
                popup_content.setPadding(padding, 0, padding, 0);
                popup_content.setText(spannableStringBuilder);
            }else{
                popup_prompt.setVisibility(View.GONE);
                int padding = ScreenUtils.getInstance().dp2px(getLifecycleActivity(), 15);
                popup_content.setPadding(padding, 0, padding, 0);
                // Copies the existing layout params so the size from the layout file is kept, then
                // adds centre gravity.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(popup_content.getLayoutParams());
                lp.gravity = Gravity.CENTER;
                popup_content.setLayoutParams(lp);
                popup_content.setText(content);
            }
        }
        if (showTrueOnly){
            btn_cancel.setVisibility(View.GONE);
        }
        popup_prompt.setText(prompt);
        // With no callback, both buttons stay without listeners and do nothing.
        if (onPopupClick != null){
            btn_confirm.setOnClickListener(view -> onPopupClick.confirm(PopupDialog.this));
            btn_cancel.setOnClickListener(view -> onPopupClick.cancel(PopupDialog.this));
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Width is 80% of Constants.screenWidth; height is 50% of screenHeight in policy mode,
        // otherwise 25%. On a 1080×1920 screen that gives 864 wide and 960 or 480 high.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_round);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (Constants.screenWidth * 0.8);
        attributes.height = (int) (Constants.screenHeight * (isPolicy ? 0.5 : 0.25));
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation1);
    }
}
