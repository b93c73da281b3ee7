/*
 * Shows the effect preview screen: one EffectFragment placed in preview_content, and a view for
 * the preview presenter. Presenter results for class tabs, keywords, added keywords and latest
 * effects go straight to that fragment, each behind a null check. A failed request hides the
 * loading indicator and shows the error text. For server codes 401 or 501 it also clears the
 * stored login, calls finishAllActivity and opens LoginActivity.
 */
package com.yj.livestream.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.PreviewContract;
import com.yj.common.network.presenter.PreviewPresenter;
import com.yj.livestream.R;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.ui.mine.fragment.EffectFragment;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.util.List;

public class PreviewActivity extends BasePresenterActivity<PreviewContract.Presenter> implements PreviewContract.View {

    private FrameLayout preview_content;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private EffectFragment effectFragment;

    @Override
    protected PreviewContract.Presenter initPresenter() {
        return new PreviewPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not handed on: the fragments it would restore (EffectFragment and its
        // pages) keep their layout outside it, so a recreated activity adds its one EffectFragment
        // afresh, as on a first start.
        super.onCreate(null);
        setContentView(R.layout.activity_preview);
        initView();
        initEvent();
        // Runs last, after setContentView has made preview_content available as the fragment's
        // container.
        initFragment();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.preview));
        preview_content = findViewById(R.id.preview_content);
    }

    void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // The field is set before the transaction is committed, so presenter callbacks from this
        // point on reach the same fragment that gets added.
        effectFragment = EffectFragment.newInstance("effect fragment", R.layout.fragment_effect);
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.preview_content, effectFragment);
            // Unlike commit, this does not throw if the activity state was already saved. The
            // fragment manager carries out the add later, not inside this call.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAllClasses(Response<List<Clazz>> data) {
        if (effectFragment != null)
            effectFragment.onTab(data.getData());
    }

    @Override
    public void onKeywords(Response<List<Keyword>> data) {
        if (effectFragment != null)
            effectFragment.onKeywords(data.getData());
    }

    @Override
    public void onAddKeyword(Response<Object> response) {
        Loading.hideLoading();
        // The server's message is shown as sent, then the fragment is told a keyword was added.
        Utils.showToast(this, response.getMsg());
        if (effectFragment != null)
            effectFragment.onAddKeyword();
    }

    @Override
    public void onGetLatestAll(Response<List<Effect>> data) {
        if (effectFragment != null)
            effectFragment.onEffects(data.getData());
    }

    @Override
    public void requestFail(Throwable e) {
        Loading.hideLoading();
        Utils.showToast(this, e.getMessage());
        try {
            // A throwable of any other type fails this cast; the catch prints it and no logout
            // happens.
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
}
