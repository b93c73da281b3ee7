/*
 * Hosts the account screen: a ViewPager2 of fragments driven by a bottom navigation bar, and a
 * view for the mine presenter whose results it forwards to the fragments. initData builds the page
 * list, initView wires the pager and keeps the bar in step with it, and initEvent maps bar taps
 * back to pages. Presenter callbacks hand their data to mineFragment or effectFragment, and
 * several also hide the loading indicator. Failures show the error text and, for server codes 401
 * or 501, clear the stored login and open LoginActivity.
 */
package com.yj.livestream.ui.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.MineContract;
import com.yj.common.network.presenter.MinePresenter;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.ui.mine.fragment.EffectFragment;
import com.yj.livestream.ui.mine.fragment.MineFragment;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.UpdateDialog;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class MineActivity extends BasePresenterActivity<MineContract.Presenter> implements MineContract.View {

    private ViewPager2 mine_page;
    private BottomNavigationView mine_nav;

    private FragmentPageAdapter fragmentPageAdapter;
    private MineFragment mineFragment;
    private EffectFragment effectFragment;
    private Menu menu;
    /**
     * Menu size read once in initView; the tap handler searches only this many items.
     */
    private int menuLen;
    /**
     * Pages for the pager, matched by index to the bottom bar: page i goes with menu item i in
     * both directions.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected MineContract.Presenter initPresenter() {
        return new MinePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initData();
        initView();
        initEvent();
    }

    void initData() {
        // mineFragment is the only page added. It must exist before initView, because the pager
        // adapter is built over this list.
        mineFragment = MineFragment.newInstance("mine fragment", R.layout.fragment_mine);
        fragments.add(mineFragment);
    }

    @Override
    protected void initView() {
        mine_page = findViewById(R.id.mine_page);
        mine_nav = findViewById(R.id.mine_nav);
        menu = mine_nav.getMenu();
        menuLen = menu.size();
        fragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        mine_page.setAdapter(fragmentPageAdapter);
        mine_page.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the bottom bar in step with the pager: selecting page 0 selects the first
                // menu item.
                mine_nav.setSelectedItemId(menu.getItem(position).getItemId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Swiping is turned off, so in this class the page changes only through setCurrentItem in
        // the bar's listener.
        mine_page.setUserInputEnabled(false);
    }

    @Override
    protected void initEvent() {
        mine_nav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Finds the tapped item's index in the menu and shows the page at that index
                // without animation; tapping the third item shows page 2. Returning true keeps the
                // item displayed as selected.
                for (int i = 0; i < menuLen; i ++) {
                    if (menu.getItem(i).equals(item)) {
                        mine_page.setCurrentItem(i, false);
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onQueryGoods(Response<List<GoodsItem>> data) {
        Loading.hideLoading();
        mineFragment.onData(data.getData());
    }

    @Override
    public void queryListFailed(Throwable e) {
        Loading.hideLoading();
        Utils.showToast(this, e.getMessage());
        try {
            // If e is not a ServerThrowable, the cast throws and the catch only prints the trace,
            // so the user stays logged in. Only codes 401 and 501 lead to logout.
            ServerThrowable serverThrowable = (ServerThrowable) e;

            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                // Logout order: drop the stored userInfo and commit that, call finishAllActivity,
                // then open LoginActivity.
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached after a logout too, so on every failure the effect page is given null in place
        // of a list.
        if (effectFragment != null)
            effectFragment.onEffects(null);
    }

    @Override
    public void onVersionUpdate(Response<List<com.yj.common.network.bean.Package>> response) {
        Loading.hideLoading();
        // Stays false unless the first package is newer. Its final value goes to
        // mineFragment.onUpdateRequest either way.
        boolean isUpdate = false;
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The installed versionName is what gets compared. If the package lookup fails,
            // versionName keeps its initial value.
            versionName = String.valueOf(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.e("versionName " + versionName);
        // Only the first package is checked. Versions are compared part by part as numbers:
        // "1.10.0" counts as newer than "1.9.0".
        if (response.getData() != null && !response.getData().isEmpty()
                && Utils.isNewerVersion(response.getData().get(0).getVersion(), versionName)) {
            com.yj.common.network.bean.Package pack = response.getData().get(0);
            isUpdate = true;

            // When mineFragment.updateRequest is set, neither the dialog nor the latest-version
            // toast appears; only onUpdateRequest learns the result.
            if (!mineFragment.updateRequest) {
                // The dialog gets the package's description, version and download URL, and is
                // shown under the tag "update".
                UpdateDialog updateDialog = UpdateDialog.newInstance(R.layout.dialog_update);
                updateDialog.setDesc(pack.getDescribe());
                updateDialog.setVersion(pack.getVersion());
                updateDialog.setUrl(pack.getUpdateUrl());
                updateDialog.show(getSupportFragmentManager(), "update");
            }
        } else {
            if (!mineFragment.updateRequest)
                Utils.showToast(MineActivity.this, R.string.is_latest);
        }

        mineFragment.onUpdateRequest(isUpdate);
    }

    @Override
    public void onAllClasses(Response<List<Clazz>> data) {
        if (effectFragment != null)
            effectFragment.onTab(data.getData());
    }

    @Override
    public void onQueryList(Response<Pager> data) {
        if (effectFragment != null)
            effectFragment.onEffects(data.getData().getList());
    }

    @Override
    public void onKeywords(Response<List<Keyword>> data) {
        if (effectFragment != null)
            effectFragment.onKeywords(data.getData());
    }

    @Override
    public void onUpload(Response<Object> response) {
        Loading.hideLoading();
        // A null message counts as success and shows the fixed upload-success text; any other
        // message is shown as the server sent it.
        if (response.getMsg() == null)
            Utils.showToast(this, R.string.upload_succ);
        else
            Utils.showToast(this, response.getMsg());
    }

    @Override
    public void onInfo(Response<List<InfoItem>> response) {
        mineFragment.onInfo(response.getData());
    }

    @Override
    public void onNoticeLatest(Response<List<Notice>> response) {
        Loading.hideLoading();
        if (mineFragment != null)
            mineFragment.onNotice(response.getData());
    }

    @Override
    public void onAddKeyword(Response<Object> response) {
        Loading.hideLoading();
        Utils.showToast(this, response.getMsg());
        if (effectFragment != null)
            effectFragment.onAddKeyword();
    }

    @Override
    public void requestFail(Throwable e) {
        // Same handling as queryListFailed, without passing null to the effect page.
        Loading.hideLoading();
        Utils.showToast(this, e.getMessage());
        try {
            ServerThrowable serverThrowable = (ServerThrowable) e;

            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onWechatPay(ResponseBody data) {
        try {
            // Reads the whole body into memory and decodes it as an image. decodeByteArray returns
            // null for bytes it cannot decode, and that null still goes to mineFragment. A read
            // failure lands in the catch, and nothing is forwarded.
            byte[] res = data.bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
            if (mineFragment != null)
                mineFragment.onWechatPay(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetLatestAll(Response<List<Effect>> data) {
        if (effectFragment != null)
            effectFragment.onEffects(data.getData());
    }
}
