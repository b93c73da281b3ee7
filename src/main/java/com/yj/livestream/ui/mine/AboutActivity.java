/*
 * Shows the app's version name and a three-row menu whose row positions open a version check, the
 * policy page or the error-log list. Only the version check goes through the presenter. Before the
 * request, a loading indicator is shown, and both `onVersionUpdate` and `requestFail` hide it. A
 * successful check shows an update dialog built from the first returned package. A server error
 * with code 401 or 501 clears the stored `userInfo`, closes every activity through `ActivityUtil`
 * and opens the login screen.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.AboutContract;
import com.yj.common.network.presenter.AboutPresenter;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.AboutAdapter;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.ui.policy.PolicyActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.UpdateDialog;
import com.yj.livestream.util.enums.Policy;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BasePresenterActivity<AboutContract.Presenter> implements AboutContract.View {

    private TextView version;
    private RecyclerView about_list;

    private AboutAdapter aboutAdapter;

    /**
     * Row labels for the menu. Their order must match the positions handled in the click switch: 0
     * is version update, 1 is policy, 2 is error log.
     */
    private List<String> strings = new ArrayList<>();

    @Override
    protected AboutContract.Presenter initPresenter() {
        return new AboutPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // `initData` must run before `initView`, because `initView` hands this list to the
        // adapter.
        initData();
        initView();
        initEvent();
    }

    void initData() {
        strings.add(getString(R.string.version_update));
        strings.add(getString(R.string.policy));
        strings.add(getString(R.string.error_log));
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.about_us));
        about_list = findViewById(R.id.about_list);
        version = findViewById(R.id.version);
        try {
            // Flags 0 asks for basic package info only. If the lookup throws, the version text is
            // left as the layout defines it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version string resource is used as a format pattern whose placeholder receives
            // `versionName`.
            version.setText(String.format(getString(R.string.version), packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        about_list.setLayoutManager(linearLayoutManager);
        aboutAdapter = new AboutAdapter(this, R.layout.item_about, strings);
        aboutAdapter.setOnClick(new AboutAdapter.OnClick() {
            @Override
            public void click(int i) {
                // i is the row position.
                switch (i) {
                    // Position 0 shows the loading indicator before the request. It is hidden
                    // again in `onVersionUpdate` or `requestFail`, whichever the presenter calls.
                    case 0:
                        Loading.showLoading(AboutActivity.this);
                        presenter.versionUpdate(Constants.token, Constants.packageType);
                        break;
                    case 1:
                        // Position 1 passes the `policy2` title, resolved from its string
                        // resource, and its url as extras for `PolicyActivity`.
                        startActivity(new Intent(AboutActivity.this, PolicyActivity.class)
                                .putExtra("title", getString(Policy.policy2.getTitle()))
                                .putExtra("url", Policy.policy2.getUrl()));
                        break;
                    case 2:
                        startActivity(new Intent(AboutActivity.this, LogActivity.class));
                        break;
                }
            }
        });
        about_list.setAdapter(aboutAdapter);
        about_list.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
    }

    @Override
    public void onVersionUpdate(Response<List<com.yj.common.network.bean.Package>> packages) {
        Loading.hideLoading();
        UpdateDialog updateDialog = UpdateDialog.newInstance(R.layout.dialog_update);
        // Only the first entry of the returned list feeds the dialog. An empty list makes `get(0)`
        // throw.
        com.yj.common.network.bean.Package mPackage = packages.getData().get(0);
        updateDialog.setDesc(mPackage.getDescribe());
        updateDialog.setVersion(mPackage.getVersion());
        updateDialog.setUrl(mPackage.getUpdateUrl());
        updateDialog.show(getSupportFragmentManager(), "update");
    }

    @Override
    public void requestFail(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            // If the throwable is not a `ServerThrowable`, this cast throws `ClassCastException`.
            // The catch below absorbs it, so only the toast is shown. Codes 401 and 501 remove
            // `userInfo`, commit the change, close all activities and start login.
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
