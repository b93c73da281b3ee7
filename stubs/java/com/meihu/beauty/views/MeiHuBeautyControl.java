// Stand-in for the MeiHu beauty SDK's MeiHuBeautyControl: a beauty on/off switch and a close control.
package com.meihu.beauty.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.meihu.beauty.constant.Constants;

public class MeiHuBeautyControl extends LinearLayout {

    public interface VisibleListener {
        void onVisibleChanged(boolean visible);
    }

    public interface SwitchCallback {
        void onSwitch(boolean on);
    }

    private final Switch beautySwitch;
    private VisibleListener visibleListener;
    private SwitchCallback switchCallback;

    public MeiHuBeautyControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        beautySwitch = new Switch(context);
        beautySwitch.setText("美颜");
        beautySwitch.setChecked(Constants.meihu_on);
        beautySwitch.setOnCheckedChangeListener((button, checked) -> {
            Constants.meihu_on = checked;
            if (switchCallback != null) {
                switchCallback.onSwitch(checked);
            }
        });
        addView(beautySwitch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setPadding(pad, 0, 0, 0);
        close.setOnClickListener(v -> {
            if (visibleListener != null) {
                visibleListener.onVisibleChanged(false);
            }
        });
        addView(close);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (beautySwitch != null && visibility == VISIBLE && beautySwitch.isChecked() != Constants.meihu_on) {
            SwitchCallback cb = switchCallback;
            switchCallback = null;
            beautySwitch.setChecked(Constants.meihu_on);
            switchCallback = cb;
        }
    }

    public void setVisibleListener(VisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    public void setSwitchCallback(SwitchCallback switchCallback) {
        this.switchCallback = switchCallback;
    }
}
