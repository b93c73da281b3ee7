/*
 * Shows a QR code image read from a file path passed in the launching intent, lets the user save
 * it to the photo store once, and then passes the saved picture on to a scan flow. The image is
 * decoded on a background thread after the views are set up, and the result is posted back to the
 * UI thread before either button can rely on it. The save button works only after that decode
 * succeeded, and the pay button only after a save has produced a path, so the user must go in that
 * order. On destroy the decoded bitmap is released and the source file is removed on the same
 * background thread.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class QrcodeActivity extends BaseActivity {

    private ImageView qr_code;
    private Button btn_save, btn_wechat_pay;

    private String path;
    private Bitmap bitmap;
    /**
     * One worker thread, so the first decode and the later file deletion run one after the other,
     * never at the same time.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until a save returns a path; both buttons check whether it is non-null to tell
     * whether the save step has happened.
     */
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initParams();
        initView();
        initEvent();
        initData();
    }

    void initParams() {
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.wechat_pay));
        qr_code = findViewById(R.id.qr_code);
        btn_save = findViewById(R.id.btn_save);
        btn_wechat_pay = findViewById(R.id.btn_wechat_pay);

        int margin_top = ScreenUtils.getInstance().dp2px(this, 25);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(btn_save.getLayoutParams());
        params1.width = (int) (Constants.screenWidth * 0.8);
        params1.topMargin = margin_top;
        btn_save.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(btn_wechat_pay.getLayoutParams());
        params2.width = (int) (Constants.screenWidth * 0.8);
        params2.topMargin = margin_top;
        btn_wechat_pay.setLayoutParams(params2);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btn_save.setOnClickListener((view) -> {
            // A non-null bitmap means the background decode finished and succeeded; the file is
            // then decoded again and saved on the UI thread, between the loading indicator calls.
            if (bitmap != null && savePath == null) {
                Loading.showLoading(this);
                Bitmap bm = BitmapFactory.decodeFile(path);
                savePath = Utils.save2photo(bm);
                Utils.showToast(this, R.string.save_succ);
                Loading.hideLoading();
            } else if (savePath != null) {
                Utils.showToast(this, R.string.already_saved);
            } else {
                Utils.showToast(this, R.string.wrong_bitmap);
            }
        });

        btn_wechat_pay.setOnClickListener((view) -> {
            if (savePath != null) {
                // The saved path, not the original one, is what gets passed on, which is why the
                // save step must come first.
                Utils.scanPhoto(this, savePath);
                Utils.toWechatScan(this);
            } else {
                Utils.showToast(this, R.string.not_save_yet);
            }
        });
    }

    void initData() {
        executor.execute(() -> {
            try {
                // Written on the worker thread and read by the click handlers on the UI thread;
                // until it is set, the save button reports a wrong bitmap.
                bitmap = BitmapFactory.decodeFile(path);
                runOnUiThread(() -> {
                    qr_code.setImageBitmap(bitmap);
                    // decodeFile gives null for a missing or unreadable picture
                    if (bitmap == null) {
                        Utils.showToast(this, R.string.wrong_bitmap);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A null bitmap means the decode failed or had not finished; in that case the file is left
        // in place.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            // the QR code image is a temporary file
            executor.execute(() -> Utils.deleteFile(path));
        }
        super.onDestroy();
    }
}
