/*
 * Shows one shared, non-cancelable loading dialog through static state, so all callers see the
 * same dialog and flag. showLoading does nothing while the flag is set, and only hideLoading
 * clears it. A second dialog can only appear after hideLoading has run.
 */
package com.yj.livestream.util.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.yj.livestream.R;

public class Loading {

    static Dialog dialog;

    static boolean isShow = false;

    /**
     * 显示 lodaing
     */
    public static void showLoading(Context context) {
        // Repeated calls while showing are ignored, so a second dialog is never stacked over the
        // first.
        if (isShow) {
            return;
        }
        isShow = true;
        dialog = new Dialog(context, R.style.DialogThemeTransparent);
        View view = View.inflate(context, R.layout.dialog_loading, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // Sizes the window to 90% of the screen width and half its height: on a 1080x1920 screen
        // that is 972x960 pixels.
        window.setLayout(9 * w / 10, h / 2);
        dialog.show();
    }

    /**
     * 关闭 loading
     */
    public static void hideLoading() {
        // The flag is cleared even if dismiss throws, so a later showLoading can still open a new
        // dialog.
        if (dialog != null && isShow) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isShow = false;
        }
    }

    public static boolean isShowing() {
        return isShow;
    }
}
