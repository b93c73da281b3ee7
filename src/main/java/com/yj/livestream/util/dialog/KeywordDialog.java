/*
 * Shows a bottom sheet of keyword tabs, each a CommonFragment page listing the effects bound to
 * that keyword, and lets the user rebind a slot of one of their own keywords to another effect.
 * onResume and the search button ask MainActivity's presenter for keywords matching the trimmed
 * input. onTabs rebuilds the tabs and pages and requests the first keyword's effects, and
 * onPageSelected requests the effects of each page moved to. onEffectList shows those effects and
 * keeps them in keyword_effects. A tap on a slot opens a class chooser leading to the effect
 * dialog, after which update writes the chosen effect into that slot and sends the keyword's whole
 * effect list to the presenter.
 */
package com.yj.livestream.util.dialog;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yj.common.network.bean.CommonItem;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.network.bean.EffectVO;
import com.yj.common.network.bean.Keyword;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every page fragment it creates reports slot taps back here.
 */
public class KeywordDialog extends BaseDialog implements CommonAdapter.OnClick {

    private SwitchCompat keyword_switch, loop_switch;
    private EditText keyword_input;
    private Button keyword_search;
    private RecyclerView keyword_tabs;
    private ViewPager2 keyword_list;
    private List<String> tabs = new ArrayList<>();
    private TabAdapter tabAdapter;
    private FragmentPageAdapter fragmentPageAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Effects of the page last loaded, kept as received; update edits this list in place.
     */
    private List<Effect> keyword_effects;
    /**
     * The list behind the tabs, indexed by pager position.
     */
    private List<Keyword> keywords;
    /**
     * The two class names offered by the chooser in click, filled in initData.
     */
    private String[] clazz;

    public static KeywordDialog newInstance(int layout) {
        KeywordDialog keywordDialog = new KeywordDialog();
        keywordDialog.setLayout(layout);
        return keywordDialog;
    }

    @Override
    void initData() {
        clazz = new String[]{
                getString(R.string.animate_effect),
                getString(R.string.audio_effect)
        };
    }

    public void update(EffectItem item) {
        // Does nothing unless click has recorded a slot.
        if (Constants.currentKeywordIndex == -1) return;
        CommonItem commonItem = new CommonItem();
        commonItem.setUrl(item.getCover());
        commonItem.setName(item.getName());
        CommonFragment commonFragment = (CommonFragment) fragments.get(keyword_list.getCurrentItem());
        // Replaces the cell shown at that slot and the effect at the slot index; a slot past the
        // keyword's effects (an "add effect" cell) appends.
        commonFragment.updateData(Constants.currentKeywordIndex, commonItem);
        // Only the id of the chosen effect is stored, taken from Constants.currentCommonItemTempId
        // as the effect dialog's confirm button leaves it.
        Effect effect = new Effect();
        effect.setId(Constants.currentCommonItemTempId);
        // Example: with three effects, slot 1 is replaced and three entries are sent; slot 3 is
        // appended and four are sent.
        if (Constants.currentKeywordIndex < keyword_effects.size()) {
            keyword_effects.set(Constants.currentKeywordIndex, effect);
        } else {
            keyword_effects.add(effect);
        }
        // Each entry carries the current keyword id and the user id, so the keyword's whole list
        // is sent, not only the changed slot.
        List<EffectVO> vos = new ArrayList<>();
        String id = keywords.get(keyword_list.getCurrentItem()).getId();
        keyword_effects.forEach(keywordEffect -> {
            EffectVO effectVO = new EffectVO();
            effectVO.setTermId(id);
            effectVO.setFileCloudId(String.valueOf(keywordEffect.getId()));
            effectVO.setUserId(Constants.userInfo.getId());
            vos.add(effectVO);
        });
        ((MainActivity) getLifecycleActivity()).getPresenter().updateKeywordEffect(Constants.token, vos);
    }

    public void onTabs(List<Keyword> keywords) {
        this.keywords = keywords;
        // The old tabs are reported removed before the new ones are added; update does the same
        // for the pages.
        tabAdapter.notifyItemRangeRemoved(0, tabs.size());
        tabs.clear();
        fragments.clear();
        keywords.forEach(keyword -> {
            tabs.add(keyword.getKeyTerm());
            CommonFragment commonFragment = CommonFragment.newInstance(keyword.getKeyTerm() + " fragment", R.layout.fragment_common);
            commonFragment.setOnClick(this);
            commonFragment.setShowIndex(true);
            fragments.add(commonFragment);
        });
        fragmentPageAdapter.update(fragments);
        tabAdapter.notifyItemRangeInserted(0, tabs.size());
        // The first keyword's effects are requested here directly: a pager that already stood on
        // page 0 selects no page. With an empty result there is nothing to load.
        if (keywords.isEmpty()) return;
        requestList(keywords.get(0).getId());
    }

    public void onEffectList(List<Effect> effects) {
        // A reply that lands after a search emptied the tabs has no page to go to.
        if (keyword_list.getCurrentItem() >= keywords.size()) return;
        keyword_effects = effects;
        LogUtils.e("fragments' len " + fragments.size());
        LogUtils.e("currentItem " + keyword_list.getCurrentItem());
        // A keyword whose userId is not "0" belongs to the user and is shown as editable; click
        // ignores taps on the others.
        boolean isCustomize = !keywords.get(keyword_list.getCurrentItem()).getUserId().equals("0");
        CommonFragment commonFragment = (CommonFragment) fragments.get(keyword_list.getCurrentItem());
        commonFragment.setEffectData(effects, isCustomize);
    }

    public void requestTab(String term) {
        ((MainActivity) getLifecycleActivity()).getPresenter().getKeywords(Constants.token, Constants.userInfo.getId(), term);
    }

    /**
     * The reply is shown on whichever page is current when onEffectList runs, checked against
     * keywords first.
     */
    public void requestList(String keywordId) {
        ((MainActivity) getLifecycleActivity()).getPresenter().getKeywordEffect(Constants.token, Constants.userInfo.getId(), keywordId, Constants.type);
    }

    @Override
    void initView() {
        keyword_switch = root.findViewById(R.id.keyword_switch);
        loop_switch = root.findViewById(R.id.loop_switch);
        keyword_input = root.findViewById(R.id.keyword_input);
        keyword_search = root.findViewById(R.id.keyword_search);
        keyword_tabs = root.findViewById(R.id.keyword_tabs);
        keyword_list = root.findViewById(R.id.keyword_list);

        // The switches start from the Constants flags and write every change straight back to
        // them.
        keyword_switch.setChecked(Constants.keywordResponse);
        loop_switch.setChecked(Constants.keywordEffectCircular);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        keyword_tabs.setLayoutManager(layoutManager);

        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                LogUtils.e("tab position " + position);
                keyword_list.setCurrentItem(position, false);
            }
        });
        keyword_tabs.setAdapter(tabAdapter);

        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(), getLifecycle(), fragments);
        keyword_list.setAdapter(fragmentPageAdapter);
        keyword_list.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the tab highlight and scroll in step with the pager and loads the page's
            // keyword effects. An empty search result, selected as page 0, has none to load.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tabAdapter.setCurrentSelected(position);
                keyword_tabs.scrollToPosition(position);
                if (position < keywords.size()) requestList(keywords.get(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Search replaces the tabs with keywords matching the trimmed text.
        keyword_search.setOnClickListener(v -> requestTab(keyword_input.getText().toString().trim()));
        keyword_switch.setOnCheckedChangeListener((buttonView, isChecked) -> Constants.keywordResponse = isChecked);
        loop_switch.setOnCheckedChangeListener((buttonView, isChecked) -> Constants.keywordEffectCircular = isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming repeats the current search text, so the tabs are refreshed on every return.
        requestTab(keyword_input.getText().toString().trim());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same bottom-pinned, half-height, undimmed window as the effect dialog, with a fixed
        // background.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.mask_round);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Constants.screenWidth;
        attributes.height = (int) (Constants.screenHeight * 0.5);
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public void click(int index) {
        // Taps on shared keywords, whose userId is "0", are ignored.
        if (keywords.get(keyword_list.getCurrentItem()).getUserId().equals("0")) return;
        // The slot index is kept in Constants because update runs later, after the effect dialog
        // has been used.
        Constants.currentKeywordIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("请选择分类")
                .setItems(clazz, (dialog, which) -> {
                    // The chooser is the general effect slot's, as a tap on that remote slot sets
                    // it: the customize tab and every class, in two rows.
                    Constants.currentMultiEffectIndex = 4;
                    Constants.currentEffectClazzId = 0;
                    ((MainActivity) getLifecycleActivity()).showEffectDialog(which);
                    dialog.dismiss();
                });
        builder.create().show();
    }
}
