/*
 * Shows a bottom sheet of effects in pages, one CommonFragment per tab in a ViewPager2, and passes
 * the picked effect on. The effect goes to an OnEffect listener or, in choose mode, into Constants
 * through the confirm button. onResume asks MainActivity's presenter for the classes, and onTab
 * rebuilds the tabs and pages from them. Each page selection runs refreshEffect, which resets
 * paging and either feeds a local list into onEffects or requests one filtered server page;
 * onEffects fills or extends the current page's fragment and the shared effects list. loadMore,
 * called when a fragment reaches its bottom, requests the next page, and with doubleRow a category
 * row sits above three fixed tabs.
 */
package com.yj.livestream.util.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.enums.SoundCardType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the click callback and the bottom-reached callback of every page fragment it
 * creates.
 */
public class EffectDialog extends BaseDialog implements CommonAdapter.OnClick, CommonFragment.OnBottom {

    /**
     * Sent as the status query value of every server request; 0 unless set.
     */
    private int status = 0;
    private OnEffect onEffect;

    private RecyclerView effect_tabs, effect_clazz;
    private ViewPager2 effect_list;
    private TextView effect_title;
    private Button btn_confirm;
    private List<String> tabs = new ArrayList<>(), clazzes = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Effects of the current page in display order; click and the confirm button index into it
     * with positions reported by the fragment, so it is cleared and refilled together with the
     * fragment's data.
     */
    private List<Effect> effects = new ArrayList<>();
    private TabAdapter tabAdapter, clazzAdapter;
    private FragmentPageAdapter fragmentPageAdapter;
    /**
     * isChoose shows the confirm button and picks the window background; doubleRow switches to the
     * category-plus-tab layout. Both are read in initData, initView and onStart, so they must be
     * set before the dialog is shown, as the newInstance overloads do.
     */
    private boolean isChoose = false, doubleRow = false;
    /**
     * Page count from the latest reply; loadMore asks for nothing once pageNum reaches it.
     */
    private int maxPage;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOnEffect(OnEffect onEffect) {
        this.onEffect = onEffect;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setDoubleRow(boolean doubleRow) {
        this.doubleRow = doubleRow;
    }

    public static EffectDialog newInstance(int layout) {
        EffectDialog effectDialog = new EffectDialog();
        effectDialog.setLayout(layout);
        return effectDialog;
    }

    public static EffectDialog newInstance(int layout, int status, boolean isChoose) {
        EffectDialog effectDialog = new EffectDialog();
        effectDialog.setLayout(layout);
        effectDialog.setStatus(status);
        effectDialog.setChoose(isChoose);
        return effectDialog;
    }

    public static EffectDialog newInstance(int layout, int status, boolean isChoose, boolean doubleRow) {
        EffectDialog effectDialog = new EffectDialog();
        effectDialog.setLayout(layout);
        effectDialog.setStatus(status);
        effectDialog.setChoose(isChoose);
        effectDialog.setDoubleRow(doubleRow);
        return effectDialog;
    }

    /**
     * Classes behind the tabs in single-row mode, or behind the category row with doubleRow;
     * refreshEffect and loadMore index it by the selected tab or category.
     */
    private List<Clazz> children;
    private Clazz clazz;

    /**
     * pageNum tells whether the reply is a first page or a later one, so it must still hold the
     * value the request was sent with.
     */
    public void onEffects(List<Effect> effects, int maxPage) {
        this.maxPage = maxPage;
        if (pageNum > 1) {
            if (effects == null || effects.isEmpty()) {
                // Only an empty later page marks the end; a null one just undoes the increment so
                // the same page can be asked for again.
                if (effects != null && effects.isEmpty()) {
                    loadedDone = true;
                }
                pageNum--;
                return;
            }
            // Example: with 20 effects shown, page 2 brings 5, so effects grows to 25 and the
            // fragment is given only the 5 new ones.
            this.effects.addAll(effects);
            CommonFragment commonFragment = (CommonFragment) fragments.get(effect_list.getCurrentItem());
            commonFragment.plusEffectData(effects);
        } else {
            // First page: this replaces the list rather than extending it, also when an earlier
            // tab's reply came first.
            if (effects == null) return;
            this.effects.clear();
            this.effects.addAll(effects);
            CommonFragment commonFragment = (CommonFragment) fragments.get(effect_list.getCurrentItem());
            commonFragment.setEffectData(effects);
        }
    }

    public void onTab(List<Clazz> clazzs) {
        if (doubleRow) {
            // Removals are reported before the lists are cleared, so the adapters see the old
            // sizes.
            clazzAdapter.notifyItemRangeRemoved(0, clazzes.size());
            clazzes.clear();
        } else {
            tabAdapter.notifyItemRangeRemoved(0, tabs.size());
            tabs.clear();
        }
        fragments.clear();
        children = new ArrayList<>();
        // A class id of -1 leaves children empty, so no tabs and no pages are built.
        if (Constants.currentEffectClazzId != -1) {
            // Slots below 4 get one local tab named after the slot; slots 4 and 5 get a customize
            // entry followed by server classes; from 6 on only server classes are used.
            if (Constants.currentMultiEffectIndex < 4) {
                addLocal();
            } else {
                try {
                    if (Constants.currentMultiEffectIndex < 6) {
                        Clazz clazz = new Clazz();
                        clazz.setName(getLifecycleActivity().getString(R.string.customize));
                        children.add(clazz);
                    }
                    if (doubleRow) {
                        // Example: 20 classes with slot 4 give 13 categories, customize plus the
                        // first 12.
                        children.addAll(clazzs.subList(0, Math.min(12, clazzs.size())));
                    } else {
                        // Single row takes the children of the class whose id equals
                        // currentEffectClazzId.
                        children.addAll(clazzs.stream().filter(clazz -> clazz.getId() == Constants.currentEffectClazzId).findFirst().get().getChildren());
                    }
                } catch (Exception e) {
                    // A null list or a class id with no match throws inside the try; children
                    // keeps whatever was added before, such as the customize entry.
                    e.printStackTrace();
                }
            }
        }
        if (doubleRow) {
            children.forEach(clazz -> {
                clazzes.add(clazz.getName());
            });
            // With doubleRow the pages come from the three fixed tabs of initData, not from the
            // classes, so the tab row is not rebuilt.
            tabs.forEach(tab -> {
                CommonFragment commonFragment = CommonFragment.newInstance(tab + " fragment", R.layout.fragment_common);
                commonFragment.setOnClick(this);
                commonFragment.setOnBottom(this);
                fragments.add(commonFragment);
            });
        } else {
            children.forEach(clazz -> {
                tabs.add(clazz.getName());
                CommonFragment commonFragment = CommonFragment.newInstance(clazz.getName() + " fragment", R.layout.fragment_common);
                commonFragment.setOnClick(this);
                commonFragment.setOnBottom(this);
                fragments.add(commonFragment);
            });
        }
        // update reports the old pages removed and the new ones inserted.
        fragmentPageAdapter.update(fragments);
        if (doubleRow) {
            clazzAdapter.notifyItemRangeInserted(0, clazzes.size());
        } else {
            tabAdapter.notifyItemRangeInserted(0, tabs.size());
        }
    }

    /**
     * Needs currentMultiEffectIndex to be a valid SoundCardType ordinal.
     */
    void addLocal() {
        Clazz clazz = new Clazz();
        clazz.setName(getLifecycleActivity().getString(SoundCardType.values()[Constants.currentMultiEffectIndex].getType()));
        children.add(clazz);
    }

    /**
     * Requests page pageNum of pageSize effects for the given class id filter with the dialog's
     * status; the other string arguments are sent empty.
     */
    void requestEffects(String filter) {
        ((MainActivity) getLifecycleActivity()).getPresenter().getQueryList(Constants.token, "", String.valueOf(status), "", filter, String.valueOf(pageNum), String.valueOf(pageSize), Constants.userInfo.getId());
    }

    void requestTab() {
        ((MainActivity) getLifecycleActivity()).getPresenter().getAllClasses(Constants.token);
    }

    @Override
    void initData() {
        if (doubleRow) {
            tabs.add(getString(R.string.animate_effect));
            tabs.add(getString(R.string.animate_effect_big));
            tabs.add(getString(R.string.audio_effect));
        }
    }

    @Override
    void initView() {
        effect_tabs = root.findViewById(R.id.effect_tabs);
        effect_list = root.findViewById(R.id.effect_list);
        effect_title = root.findViewById(R.id.effect_title);
        btn_confirm = root.findViewById(R.id.btn_confirm);
        effect_clazz = root.findViewById(R.id.effect_clazz);

        // The category row exists only with doubleRow; a category tap reloads the current page
        // under the new category without moving the pager.
        if (doubleRow) {
            effect_clazz.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            effect_clazz.setLayoutManager(layoutManager);

            clazzAdapter = new TabAdapter(getContext(), R.layout.item_tab, clazzes);
            clazzAdapter.setOnClick(new TabAdapter.OnClick() {
                @Override
                public void click(int position) {
                    LogUtils.e("clazz position " + position);
                    refreshEffect();
                }
            });
            effect_clazz.setAdapter(clazzAdapter);
        }

        if (isChoose) {
            btn_confirm.setVisibility(View.VISIBLE);
        }

        // Titled by the sound-card slot; -1 (not opened from the sound-card remote) has no title.
        if (Constants.currentMultiEffectIndex != -1) {
            effect_title.setText(SoundCardType.values()[Constants.currentMultiEffectIndex].getType());
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        effect_tabs.setLayoutManager(layoutManager);

        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                LogUtils.e("tab position " + position);
                // A tap on a different tab changes the page and so reaches onPageSelected, which
                // does the loading.
                effect_list.setCurrentItem(position, false);
            }
        });
        effect_tabs.setAdapter(tabAdapter);

        // Pages are built from the shared fragments list, which onTab replaces through update.
        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(), getLifecycle(), fragments);
        effect_list.setAdapter(fragmentPageAdapter);
        effect_list.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                LogUtils.e("effect list current position " + position);
                // Every page change restarts paging for the new page.
                refreshEffect();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        btn_confirm.setOnClickListener(v -> {
            // The fragment's selected index points into effects; -1 means nothing is selected, and
            // the button then does nothing.
            int index = ((CommonFragment) fragments.get(effect_list.getCurrentItem())).getCurrentIndex();
            LogUtils.e("index " + index);
            if (index == -1) return;
            Effect effect = effects.get(index);
            // Null URLs become empty strings before the item is built; a missing cover also warns
            // the user.
            if (effect.getCoverUrl() == null) {
                effect.setCoverUrl("");
                Utils.showToast(getLifecycleActivity(), R.string.non_cover);
            }
            if (effect.getFileUrl() == null) {
                effect.setFileUrl("");
            }
            LogUtils.e("effect " + new Gson().toJson(effect, Effect.class));
            // KeywordDialog.update reads this id to bind the choice to a keyword slot.
            Constants.currentCommonItemTempId = effect.getId();
            Constants.currentCommonItemTemp = new EffectItem<>(effect.getCoverUrl(), effect.getFileUrl(), effect.getAudioFileUrl(),
                    effect.getFileName(), effect.getMilliSecond(), effect.getAxis(), effect.getStatus());
            dismiss();
        });
    }

    /**
     * Clears effects and resets paging before any load, so onEffects treats the next reply as a
     * first page and loadMore starts over.
     */
    void refreshEffect() {
        int currentItem = effect_list.getCurrentItem();
        // The tab highlight always follows the pager position, even with doubleRow, where
        // currentItem is then reused for the category.
        tabAdapter.setCurrentSelected(currentItem);
        effect_tabs.smoothScrollToPosition(currentItem);

        effects.clear();
        pageNum = 1;
        loadedDone = false;
        if (doubleRow) {
            // From here currentItem is the selected category; category 0 is the local or customize
            // entry that onTab adds first.
            currentItem = clazzAdapter.getCurrentSelected();
            if (currentItem == 0) {
                fromLocal(effect_list.getCurrentItem());
                return;
            }
            if (currentItem >= children.size()) {
                Utils.showToast(getLifecycleActivity(), R.string.no_clazz);
                return;
            }
            // Example: category 2 with two children and the pager on position 2 has no class to
            // filter by, so a toast is shown instead of a request.
            if (effect_list.getCurrentItem() >= children.get(currentItem).getChildren().size()) {
                Utils.showToast(getLifecycleActivity(), R.string.no_clazz);
                return;
            }
            requestEffects(String.valueOf(children.get(currentItem).getChildren().get(effect_list.getCurrentItem()).getId()));
        } else {
            // Below slot 6 every page is served by fromLocal with the pager position.
            if (Constants.currentMultiEffectIndex < 6) {
                fromLocal(effect_list.getCurrentItem());
                return;
            }
            // In single row the pager position is also the index into children.
            if (currentItem >= children.size()) {
                Utils.showToast(getLifecycleActivity(), R.string.no_clazz);
                return;
            }
            requestEffects(String.valueOf(children.get(currentItem).getId()));
        }
    }

    /**
     * Local data goes through onEffects like a server page. The whole local list is shown at once,
     * so maxPage is 1 and the bottom loads nothing more. Positions other than 0 to 2 load nothing.
     */
    void fromLocal(int position) {
        // Slots below 4 have one local tab, so the position is not used.
        if (Constants.currentMultiEffectIndex < 4) {
            onEffects(Constants.localFullscreen, 1);
        } else {
            switch (position) {
                case 0:
                    onEffects(Constants.localEffect, 1);
                    break;
                case 1:
                    onEffects(Constants.emptyList, 1);
                    break;
                case 2:
                    onEffects(Constants.localMusic, 1);
                    break;
            }
        }
    }

    /**
     * showBtn and hideBtn only swap the confirm button's background; the click listener stays the
     * same either way.
     */
    public void showBtn() {
        btn_confirm.setBackgroundResource(R.drawable.teal_200_round);
    }

    public void hideBtn() {
        btn_confirm.setBackgroundResource(R.drawable.gray_round);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Classes are asked for each time the dialog resumes, so the tabs can be rebuilt on every
        // return.
        requestTab();
    }

    /**
     * Reports the tapped effect's fields to onEffect; position -1 reports empty strings and status
     * -1. Other positions index effects, so they rely on the fragment showing exactly this list.
     */
    @Override
    public void click(int position) {
        if (onEffect != null) {
            if (position == -1) {
                onEffect.click("", "", "", "", -1);
                return;
            }
            Effect effect = effects.get(position);
            LogUtils.e(new Gson().toJson(effect, Effect.class));
            onEffect.click(effect.getFileUrl(), effect.getMilliSecond(), effect.getAudioFileUrl(), effect.getAxis(), effect.getStatus());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to full screen width and half screen height, for example 960 pixels on
        // a 1920-pixel screen, pinned to the bottom with no dimming; the background depends on
        // isChoose.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(isChoose ? R.drawable.black_mask_round : R.drawable.mask_round);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Constants.screenWidth;
        attributes.height = (int) (Constants.screenHeight * 0.5);
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    public interface OnEffect {
        void click(String url, String milliSecond, String audioUrl, String axis, int status);
    }

    /**
     * Set when a later page comes back empty; refreshEffect clears it.
     */
    private boolean loadedDone = false;
    /**
     * pageNum is the page last requested, starting at 1; pageSize is also the first-page size
     * below which no more pages are asked for.
     */
    private int pageNum = 1, pageSize = 20;

    @Override
    public void loadMore() {
        // Example: with maxPage 3 and a first page of 20, pageNum goes to 2 and page 2 is
        // requested; a first page of 12 asks for nothing more.
        if (pageNum + 1 > maxPage) return;
        if (pageNum == 1 && effects.size() < pageSize) return;
        if (loadedDone) return;
        // With two rows, category 0 is local and comes in one piece.
        if (doubleRow && clazzAdapter.getCurrentSelected() == 0) return;
        // The page number is raised before the request, and onEffects lowers it again if that page
        // comes back empty or null.
        pageNum++;
        // The pages are the children, or with two rows the chosen category's children, as in
        // refreshEffect; the filter is the one at the pager position.
        List<Clazz> pages = doubleRow ? children.get(clazzAdapter.getCurrentSelected()).getChildren() : children;
        if (effect_list.getCurrentItem() >= pages.size()) {
            Utils.showToast(getLifecycleActivity(), R.string.no_clazz);
            return;
        }
        requestEffects(String.valueOf(pages.get(effect_list.getCurrentItem()).getId()));
    }
}
