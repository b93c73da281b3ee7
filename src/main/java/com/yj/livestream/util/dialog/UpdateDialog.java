/*
 * Shows an app update prompt with a version string and an HTML description. The caller fills
 * these, along with a download URL, through setters before the view is built. The update button
 * opens the URL through an ACTION_VIEW intent, and the close icon dismisses the dialog.
 */
package com.yj.livestream.util.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yj.common.util.Constants;
import com.yj.livestream.R;

public class UpdateDialog extends BaseDialog{
    private TextView update_version, update_desc;
    private Button btn_update;
    private ImageView update_close;
    /**
     * Empty defaults mean setText and url.contains work when a setter was never called.
     */
    private String version = "", desc = "", url = "";

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public static UpdateDialog newInstance(int layout){
        UpdateDialog instance = new UpdateDialog();
        instance.setLayout(layout);
        return instance;
    }

    @Override
    void initView() {
        update_version = root.findViewById(R.id.update_version);
        update_desc = root.findViewById(R.id.update_desc);
        btn_update = root.findViewById(R.id.btn_update);
        update_close = root.findViewById(R.id.update_close);

        update_version.setText(version);
        // The description is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        update_desc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
        // Copies the layout's button params, then sets the width to half the screen and applies
        // Constants.dp20 as top and bottom margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btn_update.getLayoutParams());
        layoutParams.width = (int) (Constants.screenWidth * 0.5);
        layoutParams.topMargin = Constants.dp20;
        layoutParams.bottomMargin = Constants.dp20;

        btn_update.setLayoutParams(layoutParams);
        update_close.setOnClickListener(view -> {
            dismiss();
        });
        btn_update.setOnClickListener(view -> {
            //激活系统浏览器
            Intent intent = new Intent();
            //设置action
            intent.setAction(Intent.ACTION_VIEW);
            if (!url.contains("http")){
                url = "https://download.example/app";
            }
            Uri uri = Uri.parse(url);
            //设置intent的data
            intent.setData(uri);
            //跳转
            startActivity(intent);
        });
    }

    @Override
    void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.transparent_bg);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (Constants.screenWidth * 0.8);
        // Height follows the content; the transparent background lets the layout's own shape show.
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);
    }
}
