/*
 * Shows effects under two rows of tabs: a class row, which is a local class placed before at most
 * 12 classes from the server, and a row of four sub-tabs bound to four CommonFragment pages.
 * Classes arrive through MorePresenter into onAllClasses, which builds both tab rows and the
 * pages. Any change of class or page calls refreshEffect, which either shows a shared Constants
 * list or asks the server for the selected class child. Both paths end in onData, which keeps
 * effects in step with what the current page shows. Pages call loadMore at the end of a list, and
 * pageNum, maxPage and loadedDone carry the paging state between those calls.
 */
package com.yj.livestream.ui.mine.effect;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.MoreContract;
import com.yj.common.network.presenter.MorePresenter;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BasePresenterActivity<MoreContract.Presenter> implements CommonAdapter.OnClick, MoreContract.View, CommonFragment.OnBottom {
    /**
     * more_clazz is the class row, and more_tabs labels the four pages of more_page.
     */
    private TabLayout more_tabs, more_clazz;
    private ViewPager2 more_page;
    private FragmentPageAdapter fragmentPageAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<Clazz> children;
    private List<Effect> effects = new ArrayList<>();
    private List<Clazz> clazzes;
    /**
     * pageNum counts server pages from 1, and pageSize is sent as the page size. currentClazz is
     * the last class tab handled, where 0 is the local class.
     */
    private int pageNum = 1, pageSize = 10, maxPage = 0, currentClazz = 0;
    private String[] tabTitles;
    /**
     * init turns true on the first page-1 load with a non-null list, and loadedDone marks that a
     * later page came back empty.
     */
    private boolean init = false, loadedDone = false;
    /**
     * beforeSize is the size of effects after the last load that brought data, and checkSize
     * compares against it.
     */
    private int beforeSize, classId;
    private TabLayoutMediator mediator;

    @Override
    protected MoreContract.Presenter initPresenter() {
        return new MorePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // initEvent uses the views that initView finds, so these three calls must run in this
        // order.
        initData();
        initView();
        initEvent();
    }

    void initData() {
        tabTitles = new String[]{getString(R.string.animate_effect), getString(R.string.fullscreen_effect), getString(R.string.audio_effect), getString(R.string.pendant)};
        // classId is the class tab to open: EffectFragment sends its tab position plus 1, the tab
        // its class takes here behind the local one.
        classId = getIntent().getIntExtra("classId", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        more_tabs = findViewById(R.id.more_tabs);
        more_page = findViewById(R.id.more_page);
        more_clazz = findViewById(R.id.more_clazz);
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The adapter starts on the still empty fragments list, and pages appear only once
        // onAllClasses fills it.
        fragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        more_page.setAdapter(fragmentPageAdapter);
        more_page.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                LogUtils.e("more page current position "+position);
                // Every page change restarts paging at page 1 for the selected class.
                refreshEffect();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Swiping is off, so pages change only when a sub-tab is chosen.
        more_page.setUserInputEnabled(false);
        more_clazz.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Reselecting the class already handled does nothing; only a change relabels the
                // sub-tabs and reloads.
                if (position != currentClazz) {
                    currentClazz = position;
                    // The local class has all four pages, so the fullscreen and pendant labels are
                    // put back.
                    if (position == 0) {
                        more_tabs.getTabAt(1).setText(getString(R.string.fullscreen_effect));
                        more_tabs.getTabAt(3).setText(R.string.pendant);
                    }
                    else {
                        // Under a server class, tab 3 gets the empty label. If page 3 is showing,
                        // the view moves to page 0 and page 3's list is cleared.
                        if (more_tabs.getSelectedTabPosition() == 3) {
                            more_tabs.getTabAt(0).select();
                            ((CommonFragment) fragments.get(3)).setEffectData(Constants.emptyList);
                        }
                        if (!more_tabs.getTabAt(1).getText().toString().equals(getString(R.string.animate_effect_big))) {
                            more_tabs.getTabAt(1).setText(getString(R.string.animate_effect_big));
                        }
                        if (!more_tabs.getTabAt(3).getText().toString().equals(R.string.empty)) {
                            more_tabs.getTabAt(3).setText(R.string.empty);
                        }
                    }
                    refreshEffect();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        more_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (currentClazz != 0) {
                    // Under a server class, tab 3 still becomes the selected tab, but its tab view
                    // is drawn as unselected.
                    if (tab.getPosition() == 3) {
                        tab.view.setSelected(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    void refreshEffect() {
        // Clearing effects and resetting pageNum and loadedDone makes the next onData replace the
        // page instead of appending to it.
        effects.clear();
        pageNum = 1;
        loadedDone = false;
        int position = more_clazz.getSelectedTabPosition();
        int tabIndex = more_page.getCurrentItem();
        if (position == 0) {
            fromLocal(tabIndex);
        } else {
            // This assigns children, which loadMore reuses. A class with fewer children than the
            // sub-tab index empties that page and returns here without a request.
            if (tabIndex >= (children = clazzes.get(position).getChildren()).size()) {
                ((CommonFragment) fragments.get(tabIndex)).setEffectData(Constants.emptyList);
                return;
            }
            // onQueryList or queryListFailed hides this spinner again.
            Loading.showLoading(this);
            // Example: class tab 2 on page 1 requests child 1 of clazzes.get(2) with page "1" and
            // size "10".
            presenter.getQueryList(Constants.token, "", "", "", String.valueOf(children.get(tabIndex).getId()), String.valueOf(pageNum), String.valueOf(pageSize), Constants.userInfo.getId());
        }
    }

    /**
     * The order (effect, fullscreen, music, pendant) matches the labels in tabTitles.
     * UploadedActivity.getList swaps indexes 2 and 3.
     */
    List<Effect> getLocalDataSource(int tabIndex) {
        // Indexes outside 0 to 3 give null.
        switch (tabIndex) {
            case 0:
                return Constants.localEffect;
            case 1:
                return Constants.localFullscreen;
            case 2:
                return Constants.localMusic;
            case 3:
                return Constants.localPendant;
        }
        return null;
    }

    void fromLocal(int tabIndex) {
        // maxPage is the count of pages of size 10, so 23 effects give 3. loadMore returns early
        // on the local class, so the whole list is shown at once.
        onData(getLocalDataSource(tabIndex), (int) Math.ceil((double) getLocalDataSource(tabIndex).size() / pageSize));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Classes are requested on each resume until a response has set clazzes.
        if (clazzes == null) {
            presenter.getAllClasses(Constants.token);
        }
        // checkSize runs only after a first load, once the pages exist.
        if (init) {
            checkSize();
        }
    }

    void checkSize() {
        // Only the local class is rechecked. If the shared list for the current page changed size
        // while this screen was paused, the page is redrawn from it.
        if (currentClazz == 0) {
            int i = more_page.getCurrentItem();
            // This local shadows the field effects, and onData refills the field. On the local
            // class pageNum is 1, so onData replaces the list instead of appending.
            List<Effect> effects = getLocalDataSource(i);
            if (effects != null && effects.size() != beforeSize) {
                onData(effects, (int) Math.ceil((double) effects.size() / pageSize));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void click(int position) {
        // A position of -1 carries no item and is ignored.
        if (position == -1) {
            return;
        }
        // effects holds the current page's list in order, so the adapter position indexes it.
        Effect effect = effects.get(position);
        LogUtils.e("temp "+new Gson().toJson(effect, Effect.class));
        int clazzIndex = more_clazz.getSelectedTabPosition();
        int pageIndex = more_page.getCurrentItem();
        // del is 0 only for the first item of page 0 or 1 in the local class. On the local class,
        // page 1, position 0 gives 0 and position 1 gives 1. classId passes the class tab index.
        startActivity(new Intent(this, EffectPreviewActivity.class).putExtra("url", effect.getFileUrl()).putExtra("audio_url", effect.getAudioFileUrl()).putExtra("position", position).putExtra("pageIndex", pageIndex).putExtra("classId", clazzIndex).putExtra("millSec", effect.getMilliSecond()).putExtra("del", clazzIndex == 0 && (pageIndex == 0 || pageIndex == 1) && position == 0 ? 0 : 1));
    }

    @Override
    public void onAllClasses(Response<List<Clazz>> response) {
        // Pages are rebuilt from scratch. A null or empty result adds no tabs or pages.
        fragments.clear();
        clazzes = response.getData();
        if (clazzes == null || clazzes.isEmpty()) {
            Utils.showToast(this, R.string.no_clazz);
            return;
        }
        // At most 12 server classes are kept. addLocal then puts the local class at tab 0, so
        // server class i sits at tab i + 1, for up to 13 tabs.
        clazzes = clazzes.subList(0, Math.min(12, clazzes.size()));
        addLocal();
        clazzes.forEach(clazz -> more_clazz.addTab(more_clazz.newTab().setText(clazz.getName())));
        // One page per title gives four pages, whatever the class count.
        for (String s : tabTitles) {
            more_tabs.addTab(more_tabs.newTab());
            fragments.add(CommonFragment.newInstance((s + " fragment"), R.layout.fragment_common, R.color.black));
        }
        // Each page reports item taps to click and the end of its list to loadMore through this
        // activity.
        fragments.forEach(fragment -> {
            ((CommonFragment) fragment).setOnClick(MoreActivity.this);
            ((CommonFragment) fragment).setOnBottom(MoreActivity.this);
        });
        // The adapter is filled with the four pages before the mediator attaches. The mediator
        // then labels the tabs from tabTitles by position.
        fragmentPageAdapter.update(fragments);
        fragmentPageAdapter.notifyItemRangeChanged(0, fragments.size());
        mediator = new TabLayoutMediator(more_tabs, more_page, (tab, position) -> {
            tab.setText(tabTitles[position]);
        });
        mediator.attach();
        // Selecting the requested class tab fires the class listener, which loads data when the
        // index is not 0.
        more_clazz.getTabAt(classId).select();
    }

    void addLocal() {
        // The local class carries only a name; refreshEffect never reads children for tab 0.
        Clazz temp = new Clazz();
        temp.setName(getString(R.string.customize));
        clazzes.add(0, temp);
    }

    /**
     * When pageNum > 1, the data is appended. An empty page marks the end, and both empty and null
     * step pageNum back. When pageNum is 1, the data replaces the list, and null leaves effects
     * and the page empty.
     */
    void onData(List<Effect> data, int maxPage) {
        // maxPage is stored even when the data is empty or null.
        this.maxPage = maxPage;
        if (pageNum > 1) {
            if (data == null || data.isEmpty()) {
                // Example: if pageNum 3 returns an empty list, loadedDone turns true and pageNum
                // goes back to 2.
                if (data != null && data.isEmpty()) {
                    loadedDone = true;
                }
                pageNum--;
                return;
            }
            effects.addAll(data);
            ((CommonFragment) fragments.get(more_page.getCurrentItem())).plusEffectData(data);
            // beforeSize follows each load that adds data, for checkSize.
            beforeSize = effects.size();
        } else {
            effects.clear();
            if (data == null) {
                ((CommonFragment) fragments.get(more_page.getCurrentItem())).setEffectData(Constants.emptyList);
                return;
            }
            effects.addAll(data);
            ((CommonFragment) fragments.get(more_page.getCurrentItem())).setEffectData(data);
            beforeSize = effects.size();
            if (!init) {
                init = true;
            }
        }
    }

    @Override
    public void onQueryList(Response<Pager> response) {
        Loading.hideLoading();
        // Pager supplies both the list and the total page count that loadMore checks against.
        onData(response.getData().getList(), response.getData().getPages());
    }

    @Override
    public void queryListFailed(Throwable error) {
        Loading.hideLoading();
        Utils.showToast(this, error.getMessage());
        // Passing null with maxPage 0 rolls back or empties the current page and stops loadMore
        // until a later successful load.
        onData(null, 0);
        try {
            // An error that is not a ServerThrowable fails this cast and ends in the catch, so
            // only server codes 401 and 501 lead to the logout.
            ServerThrowable serverThrowable = (ServerThrowable) error;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                // The logout removes the saved userInfo, commits it, calls ActivityUtil's
                // finishAllActivity and opens the login screen.
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFail(Throwable error) {
        // Unlike queryListFailed, this leaves effects and the paging state as they are.
        Loading.hideLoading();
        Utils.showToast(this, error.getMessage());
        try {
            ServerThrowable serverThrowable = (ServerThrowable) error;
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

    @Override
    public void loadMore() {
        // Stops on the local class, whose lists come in one piece, when the next page would pass
        // maxPage, when the first page came back shorter than pageSize, or after an empty page.
        if (currentClazz == 0 || pageNum + 1 > maxPage || (pageNum == 1 && effects.size() < pageSize) || loadedDone) {
            return;
        }
        // pageNum moves forward before the response arrives, and onData steps it back if that page
        // is empty or fails. Example: with maxPage 3, pageNum 2 requests page 3, and the next call
        // stops because 4 > 3.
        pageNum++;
        // children is the list that refreshEffect set for the current class.
        presenter.getQueryList(Constants.token, "", "", "", String.valueOf(children.get(more_page.getCurrentItem()).getId()), String.valueOf(pageNum), String.valueOf(pageSize), Constants.userInfo.getId());
    }
}
