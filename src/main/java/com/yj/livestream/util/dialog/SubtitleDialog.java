/*
 * The left and right listeners are handed to their fragments when initData runs, so they must be
 * set before that point. Tab clicks move the pager without animation, and page selection updates
 * the highlighted tab. Swiping is disabled, so the tabs are the only way to change page.
 * updateSubtitleFragment forwards a refresh to the left fragment once it exists.
 */
package com.yj.livestream.util.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.SubtitleLeftFragment;
import com.yj.livestream.fragment.SubtitleRightFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel with a tab row above a ViewPager2. tabs and fragments are parallel lists, so tab i
 * selects page i: the subtitle editor, then live speech subtitles.
 */
public class SubtitleDialog extends BaseDialog {
    private RecyclerView subtitle_tabs;
    private ViewPager2 subtitle_page;
    private TabAdapter tabAdapter;
    private FragmentPageAdapter fragmentPageAdapter;
    private List<String> tabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Passed to the fragments by value in initData; setting a listener afterwards does not reach
     * the fragment already created.
     */
    private SubtitleRightFragment.OnChange onRightChange;
    private SubtitleLeftFragment.OnChange onLeftChange;
    private SubtitleLeftFragment subtitleLeftFragment;

    public void setOnRightChange(SubtitleRightFragment.OnChange onRightChange) {
        this.onRightChange = onRightChange;
    }

    public void setOnLeftChange(SubtitleLeftFragment.OnChange onLeftChange) {
        this.onLeftChange = onLeftChange;
    }

    public static SubtitleDialog newInstance(int layout){
        SubtitleDialog instance = new SubtitleDialog();
        instance.setLayout(layout);
        return instance;
    }

    /**
     * subtitleLeftFragment is null until initData runs, so calling this earlier does nothing.
     */
    public void updateSubtitleFragment(){
        if (subtitleLeftFragment != null){
            subtitleLeftFragment.refreshSwitchFragment();
        }
    }
    @Override
    void initData() {
        // Each tab title is added next to its fragment so both lists stay aligned by index.
        tabs.add(getString(R.string.subtitle_pendant));
        subtitleLeftFragment = SubtitleLeftFragment.newInstance("subtitle left", R.layout.fragment_subtitle_left);
        subtitleLeftFragment.setOnChange(onLeftChange);
        fragments.add(subtitleLeftFragment);
        tabs.add(getString(R.string.real_time_subtitle));
        SubtitleRightFragment subtitleRightFragment = SubtitleRightFragment.newInstance("subtitle right", R.layout.fragment_subtitle_right);
        subtitleRightFragment.setOnChange(onRightChange);
        fragments.add(subtitleRightFragment);
    }

    @Override
    void initView() {
        subtitle_tabs = root.findViewById(R.id.subtitle_tabs);
        subtitle_page = root.findViewById(R.id.subtitle_page);
        //设置RecyclerView布局和方向Orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        subtitle_tabs.setLayoutManager(layoutManager);
        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                LogUtils.e("tab position " + position);
                // false jumps straight to the page with no scroll animation.
                subtitle_page.setCurrentItem(position, false);
            }
        });
        subtitle_tabs.setAdapter(tabAdapter);
        // Pages are hosted through the activity's fragment manager but are tied to this dialog's
        // lifecycle.
        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(), getLifecycle(), fragments);
        subtitle_page.setAdapter(fragmentPageAdapter);
        subtitle_page.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Runs for page changes started by a tab click, so the highlighted tab always
                // follows the current page.
                tabAdapter.setCurrentSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Turns off swiping between pages.
        subtitle_page.setUserInputEnabled(false);
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.mask_round);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Constants.screenWidth;
        // Full width and half the screen height, anchored to the bottom with no dimming behind.
        attributes.height = (int) (Constants.screenHeight * 0.5);
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.0f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

}
