/*
 * Base screen: each instance adds itself to the ActivityUtil registry in onCreate and removes
 * itself in onDestroy. Subclasses call initView before setTitle, setAction or initEvent, because
 * the title-bar fields are null until then. requestPermissions checks the permissions and reports
 * through a Callback, synchronously when all are already granted and otherwise from
 * onRequestPermissionsResult. A permission that is permanently denied leads to a dialog that opens
 * the app's system settings page.
 */
package com.yj.livestream.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.yj.livestream.R;
import com.yj.livestream.util.ActivityUtil;

public class BaseActivity extends AppCompatActivity {
    private TextView page_action, page_title;
    private LinearLayout page_back;
    /**
     * Stored per request along with desc; a newer request replaces both.
     */
    private Callback callback;
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private OnActionClick onActionClick;

    public void setOnActionClick(OnActionClick onActionClick) {
        this.onActionClick = onActionClick;
    }

    protected void setTitle(String title) {
        page_title.setText(title);
    }

    protected void setAction(String action) {
        page_action.setText(action);
    }

    protected void initView() {
        page_action = findViewById(R.id.page_action);
        page_title = findViewById(R.id.page_title);
        page_back = findViewById(R.id.page_back);
    }

    /**
     * The action listener is attached only if onActionClick was set before this call; setting it
     * later has no effect.
     */
    protected void initEvent() {
        page_back.setOnClickListener(view -> {
            finish();
        });
        if (onActionClick != null)
            page_action.setOnClickListener(view -> onActionClick.click());
    }

    public interface OnActionClick {
        void click();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initImmersion() {
        ImmersionBar.with(this).init();
    }

    /**
     * Hides the status and navigation bars, lets a swipe show them briefly (sticky immersive), and
     * keeps the screen on.
     */
    public void requestFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Hide the toggles in flags below
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public interface Callback {
        void success();

        void fail();
    }

    private String desc;

    /**
     * An empty permission list passes the check, so success fires at once.
     */
    public void requestPermissions(String desc, Callback callback, String... permissions) {
        this.desc = desc;
        this.callback = callback;
        if (checkSelfPermissions(permissions)) {
            if (callback != null)
                callback.success();
        } else
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    private boolean checkSelfPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            int i = 0;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        showDialog();
                    else if (callback != null)
                        callback.fail();
                    return;
                }
                i++;
            }
            if (callback != null)
                callback.success();
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its button, which opens settings; desc
     * from the last request is the message.
     */
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("权限申请").setMessage(desc).setCancelable(false).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toAppSetting();
                dialog.dismiss();
            }
        }).show();
    }

    private void toAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Opens the settings screen in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
