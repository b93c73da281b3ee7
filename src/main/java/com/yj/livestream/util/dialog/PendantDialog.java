/*
 * Bottom-sheet dialog for picking a pendant effect, with a horizontal tab strip above a pager that
 * holds one CommonFragment per tab. Tab 0 is a local customize list from Constants.localPendant,
 * and the other tabs are the subclasses of class id 3, installed by onTab. Selecting a page resets
 * paging and loads its effects through onEffects. Reaching the bottom of a fragment calls loadMore
 * for the next server page. A tapped item's file url goes to the OnPendant listener.
 */
package com.yj.livestream.util.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PendantDialog extends BaseDialog implements CommonAdapter.OnClick, CommonFragment.OnBottom {

    private RecyclerView pendant_tabs;
    private ViewPager2 pendant_list;
    private List<String> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabAdapter tabAdapter;
    private FragmentPageAdapter fragmentPageAdapter;
    private OnPendant onPendant;
    /**
     * Effects of the current tab in display order, so a click position indexes straight into this
     * list.
     */
    private List<Effect> effects = new ArrayList<>();
    /**
     * Set when a later page comes back empty; it stops loadMore until refreshEffect resets it.
     */
    private boolean loadedDone = false;
    private Clazz clazz;
    /**
     * children[0] is the customize entry with no id, followed by the subclasses of class 3. Each
     * index matches the pager position.
     */
    private List<Clazz> children;
    /**
     * A 1-based page number sent with requests. It is rolled back when a later page brings
     * nothing.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    public void setOnPendant(OnPendant onPendant) {
        this.onPendant = onPendant;
    }

    @Override
    public void click(int position) {
        if(onPendant != null){
            // Position -1 is ignored; otherwise the effect at that position in the current tab's
            // list supplies the url.
            if(position == -1){
                return;
            }
            onPendant.click(effects.get(position).getFileUrl());
        }
    }

    @Override
    public void loadMore() {
        // The local customize tab (tab 0) comes in one piece. Otherwise a first page with fewer
        // than pageSize items, or an earlier empty page, ends loading.
        if(pendant_list.getCurrentItem() == 0 || pageNum == 1 && effects.size() < pageSize || loadedDone){
            return;
        }
        // The page number is raised before the request, and onEffects lowers it again if that page
        // is null or empty.
        pageNum++;
        // The pager position is used as an index into children, the customize tab first.
        requestEffects(String.valueOf(children.get(pendant_list.getCurrentItem()).getId()));
    }

    public interface OnPendant{
        void click(String url);
    }

    public static PendantDialog newInstance(int layout){
        PendantDialog instance = new PendantDialog();
        instance.setLayout(layout);
        return instance;
    }

    public void onEffects(List<Effect> effects){
        // Replies while pageNum is above 1 are appended to the current tab. With 10 per page, a
        // third page of 4 items grows effects from 20 to 24. A null or empty reply undoes the
        // increase, and only an empty one ends loading.
        if(pageNum> 1) {
            if(effects == null || effects.isEmpty()){
                if(effects != null && effects.isEmpty()){
                    loadedDone = true;
                }
                pageNum -= 1;
                return;
            }
            this.effects.addAll(effects);
            (( CommonFragment )fragments.get(pendant_list.getCurrentItem())).plusEffectData(effects);
        } else {
            // A null first page is ignored. An empty one shows a toast and is still passed on to
            // the fragment. A first page replaces the list, also when an earlier tab's reply came
            // first.
            if(effects == null){
                return;
            }
            if(effects.isEmpty()){
                Utils.showToast(getLifecycleActivity(), R.string.no_pendant);
            }
            this.effects.clear();
            this.effects.addAll(effects);
            (( CommonFragment )fragments.get(pendant_list.getCurrentItem())).setEffectData(effects);
        }
    }

    public void onTab(List<Clazz> categories) {
        tabAdapter.notifyItemRangeRemoved(0, tabs.size());
        tabs.clear();
        fragments.clear();
        // categories must contain class id 3, otherwise get() throws. Its children become the
        // tabs after the customize tab.
        clazz = categories.stream().filter(category -> category.getId() == 3).findFirst().get();
        children = new ArrayList<>();
        Clazz customize = new Clazz();
        customize.setName(getString(R.string.customize));
        children.add(customize);
        children.addAll(clazz.getChildren());
        children.forEach(category -> {
            tabs.add(category.getName());
            CommonFragment cf= CommonFragment.newInstance(category.getName() + " fragment", R.layout.fragment_common);
            cf.setOnClick(this);
            cf.setOnBottom(this);
            fragments.add(cf);
        });
        // The old tabs are reported removed and the new ones inserted; update does the same for
        // the pages.
        fragmentPageAdapter.update(fragments);
        tabAdapter.notifyItemRangeInserted(0, tabs.size());
        refreshEffect();
    }

    /**
     * Queries the effects of one class, passing empty strings for the other filters along with the
     * current pageNum and pageSize. The host must be a MainActivity.
     */
    void requestEffects(String clazzId){
        ((MainActivity)getLifecycleActivity()).getPresenter().getQueryList(Constants.token, "", "", "", clazzId, String.valueOf(pageNum), String.valueOf(pageSize), Constants.userInfo.getId());
    }

    void requestTab(){
        ((MainActivity)getLifecycleActivity()).getPresenter().getAllClasses(Constants.token);
    }

    /**
     * Starts with only the customize tab and page, so the pager has content before onTab arrives.
     */
    @Override
    void initData() {
        tabs.add(getString(R.string.customize));
        CommonFragment cf= CommonFragment.newInstance(getString(R.string.customize) + " fragment", R.layout.fragment_common);
        cf.setOnClick(this);
        cf.setOnBottom(this);
        fragments.add(cf);
    }

    @Override
    void initView() {
        pendant_tabs = root.findViewById(R.id.pendant_tabs);
        pendant_list = root.findViewById(R.id.pendant_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pendant_tabs.setLayoutManager(layoutManager);
        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                LogUtils.e("tab position " + position);
                // Tab taps jump without animation; onPageSelected then reloads that page.
                pendant_list.setCurrentItem(position,false);
            }
        });
        pendant_tabs.setAdapter(tabAdapter);
        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(),
                getLifecycle(), fragments);
        pendant_list.setAdapter(fragmentPageAdapter);
        pendant_list.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Every page change reloads its effects from page 1.
                refreshEffect();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Clears the list and paging state before loading, so a new tab never appends to the old one.
     */
    void refreshEffect(){
        effects.clear();
        pageNum = 1;
        loadedDone = false;
        // Tab 0 goes to the local list, so children[0], which has no id, is never used for a
        // request.
        if(pendant_list.getCurrentItem() == 0){
            // 查找本地特效
            onEffects(Constants.localPendant);
            return;
        }
        requestEffects(String.valueOf(children.get(pendant_list.getCurrentItem()).getId()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs are requested again on every resume, after the superclass call.
        requestTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.mask_round);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Constants.screenWidth;
        // Half the screen height, truncated by the cast: 1081 gives 540.
        lp.height = (int) (Constants.screenHeight * 0.5);
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.DialogAnimation);//动画效果
    }
}
