/*
 * Shows a four-tab panel of effects, audio, pendants and voice keywords: each of the first three
 * tabs splits its items over up to three pages of a ViewPager2, and the keyword tab shows one
 * editable page. Data moves by request and reply through the host PreviewActivity's presenter:
 * onResume asks for the classes while none are stored, onTab stores them and asks for the first
 * category, and onEffects and onKeywords feed changeFragment. changeFragment rebuilds the pages
 * for whichever tab is selected at that moment. Selecting a tab sets the title and the action
 * button and sends the next request, while the page indicator follows swipes. On the keyword tab
 * in edit mode, the action button checks the typed keyword and asks for confirmation before
 * sending it.
 */
package com.yj.livestream.ui.mine.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordVO;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.fragment.BaseFragment;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.home.PreviewActivity;
import com.yj.livestream.ui.mine.effect.MoreActivity;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.view.Loading;
import com.yj.livestream.util.view.MyIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request casts getLifecycleActivity() to PreviewActivity, so the fragment must be hosted by
 * that activity or the cast throws ClassCastException.
 */
public class EffectFragment extends BaseFragment {

    private TabLayout effect_tabs;
    private ViewPager2 effect_list;
    private TabLayoutMediator mediator;
    /**
     * This is the list given to the adapter's constructor. Later page sets are passed in through
     * update() with pageFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] titles;
    private String[] more_titles;
    private String[] tabs;
    private TextView effect_title, effect_more;
    private List<Clazz> clazzes;
    private FragmentPageAdapter fragmentPageAdapter;
    /**
     * These are ARGB colours: opaque white for the selected tab label and white at alpha 0x66 for
     * the other labels.
     */
    private int activeColor = Color.parseColor("#ffffffff");
    private int normalColor = Color.parseColor("#66ffffff");
    /**
     * Sizes are in sp, because TextView.setTextSize(float) uses scaled pixels.
     */
    private int activeSize = 18;
    private MyIndicator myIndicator;
    private MyObserver myObserver;
    private int normalSize = 14;
    public EffectFragment(String tag) {
        super(tag);
    }

    public static EffectFragment newInstance(String tag, int layout) {
        EffectFragment effectFragment = new EffectFragment(tag);
        effectFragment.setLayout(layout);
        return effectFragment;
    }


    /**
     * The list is stored because the keyword page, the duplicate check in popSaveDialog and later
     * refreshes all read this field rather than a parameter.
     */
    public void onKeywords(List<Keyword> keywords) {
        this.keywords = keywords;
        // Keywords that arrive after another tab was picked are kept but not shown there.
        if (effect_tabs.getSelectedTabPosition() == tabs.length - 1) {
            changeFragment(null);
        }
    }

    /**
     * changeFragment reads the currently selected tab, so results are laid out for whichever tab
     * is selected when they arrive, not the tab that asked for them.
     */
    public void onEffects(List<Effect> effects) {
        changeFragment(effects);
    }

    /**
     * Tab 0 is selected when the tabs are built, but the selection listener is attached afterwards
     * and does not fire for it, so this call to requestEffect(0) is what loads the first tab.
     */
    public void onTab(List<Clazz> clazzes) {
        this.clazzes = clazzes;
        requestEffect(0);
        try {
            // For each of the top-level classes with ids 1, 2 and 3, this finds the child whose
            // name equals the customize string and stores its id. If any class or child is
            // missing, get() throws NoSuchElementException, which is caught, so the ids after that
            // point are not assigned by this call.
            Constants.gifUploadId = clazzes.stream().filter(clazz -> clazz.getId() == 1).findFirst().get()
                    .getChildren().stream().filter(clazz -> clazz.getName().equals(getString(R.string.customize))).findFirst().get().getId();

            Constants.audioUploadId = clazzes.stream().filter(clazz -> clazz.getId() == 2).findFirst().get()
                    .getChildren().stream().filter(clazz -> clazz.getName().equals(getString(R.string.customize))).findFirst().get().getId();

            Constants.imgUploadId = clazzes.stream().filter(clazz -> clazz.getId() == 3).findFirst().get()
                    .getChildren().stream().filter(clazz -> clazz.getName().equals(getString(R.string.customize))).findFirst().get().getId();

            LogUtils.e("gif "+Constants.gifUploadId+" audio "+Constants.audioUploadId+ " img "+ Constants.imgUploadId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created on the first keyword refresh and reused after that, so its mode callback is
     * registered only once.
     */
    private CommonFragment keywordFragment;

    void requestKeyword() {
        ((PreviewActivity) getLifecycleActivity()).getPresenter().getKeywords(Constants.token, Constants.userInfo.getId(), "");
    }

    /**
     * The tab index is used as an index into clazzes, and positions with no class are skipped.
     * Nothing is requested before onTab has set clazzes.
     */
    void requestEffect(int index) {
        if (clazzes != null && !clazzes.isEmpty() && index < clazzes.size()) {
            ((PreviewActivity) getLifecycleActivity()).getPresenter().getLatestAll(Constants.token, String.valueOf(clazzes.get(index).getId()));
        }
    }

    /**
     * Sent from onResume on each resume until onTab has stored the classes.
     */
    void requestTab() {
        ((PreviewActivity) getLifecycleActivity()).getPresenter().getAllClasses(Constants.token);
    }

    private int currentTab;
    List<Keyword> keywords;

    private int[] ids = new int[3];
    private List<Effect> effects = new ArrayList<>();
    private int pageNum = 1;
    private int pageSize = 10;
    @Override
    protected void initData() {
        // There are four titles, and the last index, 3, marks the keyword tab in onTabSelected.
        // more_titles has only three entries and is indexed only from effect tabs 0–2.
        titles = new String[]{getString(R.string.animate_effect), getString(R.string.audio_effect), getString(R.string.pendant),getString(R.string.voice_keyword)};
        more_titles = new String[]{getString(R.string.more_effect), getString(R.string.more_audio), getString(R.string.more_pendant)};
        tabs = new String[]{getString(R.string.effect), getString(R.string.audio), getString(R.string.pendant), getString(R.string.keyword)};
    }

    private int current;
    /**
     * Mirrors the keyword page's edit mode through its callback, and decides whether the action
     * button saves.
     */
    private boolean edit_mode = false;
    /**
     * The number of pages after the last rebuild. It is zero before the first fill, which lets tab
     * 0 move focus only once.
     */
    private int prevSize;

    /**
     * Page counts for tabs 0–2, each from 0 to 3. onPageSelected reads them to decide whether the
     * indicator should move.
     */
    private int[] pages = new int[3];

    void changeFragment(List<Effect> effects) {

        // pageFragments is handed to the adapter through update(), which reports the old pages
        // removed and the new ones inserted.
        pageFragments.clear();
        // The layout follows the current selection, so effects is read only on tabs 0–2. On tab 3
        // it is ignored, which is why onKeywords can pass null.
        int tab = effect_tabs.getSelectedTabPosition();
        if (tab == 0) {
            int total = effects.size();

            // 16 items per page, at most 3 pages
            pages[0] = (int) Math.ceil(total / 16.0);
            pages[0] = Math.min(pages[0], 3);
            myIndicator.setDots(pages[0]);
            for (int i = 0; i < pages[0]; i++) {
                CommonFragment commonFragment = CommonFragment.newInstance("特效"+i+" fragment", R.layout.fragment_common_round, R.color.black);
                // Page i takes items from i*16 up to but not including min((i+1)*16, total). For
                // 37 items, page 2 gets items 32 to 36. subList returns a view backed by effects.
                commonFragment.setCommonDataByEffectData(effects.subList(i * 16, Math.min((i + 1) * 16, total)));
                pageFragments.add(i, commonFragment);
            }

            // With no items, a single blank page is shown so the pager is not empty, and the
            // indicator has zero dots.
            if(pages[0] == 0)
                pageFragments.add(CommonFragment.newInstance("empty 0 fragment", R.layout.fragment_common_round, R.color.black));

            fragmentPageAdapter.update(pageFragments);

            if(prevSize == 0) {
                LogUtils.e("request Focus");
                effect_more.requestFocus();
            }

            // Remembered so that only the first fill moves focus.
            prevSize = pageFragments.size();

        } else if (tab == 1) {
            // Paged the same way as tab 0, with the count kept in pages[1]. Focus is not moved
            // here.
            int total = effects.size();

            pages[1] = (int) Math.ceil(total / 16.0);
            pages[1] = Math.min(pages[1], 3);
            myIndicator.setDots(pages[1]);
            for (int i = 0; i < pages[1]; i++) {
                CommonFragment commonFragment = CommonFragment.newInstance("音频"+i+" fragment" , R.layout.fragment_common_round, R.color.black);
                commonFragment.setCommonDataByEffectData(effects.subList(i * 16, Math.min((i + 1) * 16, total)));
                pageFragments.add(i, commonFragment);
            }

            if(pages[1] == 0)
                pageFragments.add(CommonFragment.newInstance("empty 1 fragment" , R.layout.fragment_common_round, R.color.black));

            fragmentPageAdapter.update(pageFragments);
            prevSize = pageFragments.size();
        } else if (tab == 2) {
            // Paged the same way as tab 0, with the count kept in pages[2].
            int total = effects.size();

            pages[2] = (int) Math.ceil(total / 16.0);
            pages[2] = Math.min(pages[2], 3);
            myIndicator.setDots(pages[2]);
            for (int i = 0; i < pages[2]; i++) {
                CommonFragment commonFragment = CommonFragment.newInstance("挂件"+i+" fragment" , R.layout.fragment_common_round, R.color.black);
                commonFragment.setCommonDataByEffectData(effects.subList(i * 16, Math.min((i + 1) * 16, total)));
                pageFragments.add(i, commonFragment);
            }

            if(pages[2] == 0)
                pageFragments.add(CommonFragment.newInstance("empty 2 fragment" , R.layout.fragment_common_round, R.color.black));

            fragmentPageAdapter.update(pageFragments);
            prevSize = pageFragments.size();
        } else if (tab == 3) {

            // The extra true argument creates the page in its keyword form.
            if (keywordFragment == null) {
                keywordFragment = CommonFragment.newInstance("关键字 fragment", true, R.layout.fragment_common_round);

                // Flipping edit mode turns the action button into a save label or clears it. The
                // keyword-tab branch of onTabSelected restores the same label from edit_mode when
                // the tab is selected again.
                keywordFragment.setOnModeChanged(new CommonAdapter.OnModeChanged() {
                    @Override
                    public void modeChanged(boolean editMode) {
                        edit_mode = editMode;

                        if (edit_mode) {
                            effect_more.setText(getString(R.string.save));
                        } else {
                            effect_more.setText(null);
                        }
                    }
                });
            }

            // The data is reset on every refresh, even though the page object is reused.
            keywordFragment.setKeywordData(keywords, true);

            pageFragments.add(keywordFragment);

            fragmentPageAdapter.update(pageFragments);
            prevSize = pageFragments.size();

        }
    }

    private List<Fragment> pageFragments = new ArrayList<>();

    @Override
    protected void initView() {
        effect_tabs = root.findViewById(R.id.effect_tabs);
        effect_list = root.findViewById(R.id.effect_list);
        effect_title = root.findViewById(R.id.effect_title);
        effect_more = root.findViewById(R.id.effect_more);
        myIndicator = root.findViewById(R.id.my_indicator);
        // The pages are hosted through the activity's fragment manager but tied to this fragment's
        // lifecycle.
        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(), getLifecycle(), fragments);

        // The observer only logs range changes. It is removed again in onDestroy.
        myObserver = new MyObserver();
        fragmentPageAdapter.registerAdapterDataObserver(myObserver);

        effect_list.setAdapter(fragmentPageAdapter);

        effect_list.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int current_tab = effect_tabs.getSelectedTabPosition();

                LogUtils.e("position " + position + " current " + current);
                // current holds the last selected page, so selecting the same position again
                // leaves the indicator where it is.
                if (position == current) return;

                if (current_tab == 0) {
                    // A tab with zero pages shows only the blank page and has no dots, so the
                    // indicator is not moved.
                    if (pages[0] != 0) {
                        // The indicator moves one step per selection, by the sign of the change:
                        // going from page 0 to page 1 calls next(), and going from 1 to 0 calls
                        // previous().
                        if (position > current) {
                            myIndicator.next();
                        } else {
                            myIndicator.previous();
                        }
                    }
                } else if (current_tab == 1) {
                    if (pages[1] != 0) {
                        if (position > current) {
                            myIndicator.next();
                        } else {
                            myIndicator.previous();
                        }
                    }
                } else if (current_tab == 2) {
                    if (pages[2] != 0) {
                        if (position > current) {
                            myIndicator.next();
                        } else {
                            myIndicator.previous();
                        }
                    }
                }
                // Updated on every tab, including the keyword tab, so the next comparison starts
                // from this page.
                current = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Each tab gets its own TextView so that its colour and size can follow the selection.
        for (int i = 0; i < tabs.length; i++) {
            TextView textView = new TextView(getLifecycleActivity());

            // ColorStateList uses the first state set that matches, so the selected set comes
            // first. The empty set matches everything and acts as the fallback.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };


            int[] colors = new int[]{
                    activeColor,
                    normalColor
            };

            ColorStateList colorList = new ColorStateList(states, colors);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabs[i]);
            // Only the first tab starts large, because TabLayout selects the first tab added and
            // onTabSelected has not been attached yet to resize it.
            if (i == 0) {
                textView.setTextSize(activeSize);
            } else {
                textView.setTextSize(normalSize);
            }

            textView.setTextColor(colorList);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            effect_tabs.addTab(effect_tabs.newTab().setCustomView(textView));
        }

        effect_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                effect_title.setText(titles[tab.getPosition()]);

                // titles.length - 1 is 3, the keyword tab. It has no more-items page, so the
                // button shows only a save label while editing.
                if (tab.getPosition() == titles.length - 1) {
                    if(edit_mode) {
                        effect_more.setText(getString(R.string.save));
                    }else{
                        effect_more.setText(null);
                    }
                    requestKeyword();
                } else {
                    // On effect tabs the button takes focus, which lets the more-items screen be
                    // reached straight away.
                    effect_more.setText(getString(R.string.see_more));
                    effect_more.requestFocus();
                    requestEffect(tab.getPosition());
                }

                // The cast holds because every tab got a TextView custom view in the loop above.
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextSize(activeSize);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextSize(normalSize);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Gaining focus opens the save dialog as well, under the same edit-mode and keyword-tab
        // checks that a click uses.
        effect_more.setOnFocusChangeListener((view, b) -> {
            if(b) {
                if(edit_mode && effect_tabs.getSelectedTabPosition() == tabs.length -1) {
                    popSaveDialog();
                }
            }
        });
        effect_more.setOnClickListener(view -> {
            // The keyword tab has no more page: the button saves in edit mode and does nothing
            // otherwise.
            if(effect_tabs.getSelectedTabPosition() == tabs.length -1){
                if(edit_mode) {
                    popSaveDialog();
                }
                return;
            }

            // classId is the tab position plus one, so tabs 0, 1 and 2 send 1, 2 and 3, the same
            // ids that onTab searches among the top-level classes.
            startActivity(new Intent(getLifecycleActivity(), MoreActivity.class)
                    .putExtra("title", more_titles[effect_tabs.getSelectedTabPosition()])
                    .putExtra("classId", effect_tabs.getSelectedTabPosition() + 1));
        });
    }

    /**
     * Depends on keywordFragment already existing, which means the keyword tab has been filled at
     * least once.
     */
    public void onAddKeyword() {
        effect_more.setText(null);
        String newKeyword = keywordFragment.getCurrentKeyword().trim();
        keywordFragment.resetEditMode(newKeyword);
    }

    /**
     * Checks run in this order: blank input shows a toast, a duplicate shows a notice, too little
     * remaining quota shows a notice, and only then does a confirmation dialog send the keyword.
     * Each failed check returns early.
     */
    void popSaveDialog(){
        String newKeyword = keywordFragment.getCurrentKeyword();
        LogUtils.e(newKeyword);

        if(newKeyword == null || newKeyword.trim().isEmpty()) {
            Utils.showToast(getLifecycleActivity(),R.string.add_keyword_hint);
            return;
        }
        String finalNewKeyword = newKeyword.trim();

        // The match is exact and case-sensitive against the trimmed text, and it needs keywords to
        // have been loaded.
        boolean have_one = keywords.stream().anyMatch(keyword -> keyword.getKeyTerm().equals(finalNewKeyword));

        if(have_one){
            PopupDialog.newInstance(R.layout.dialog_popup,getString(R.string.already_have_that_one),new PopupDialog.OnPopupClick(){

                @Override
                public void cancel(PopupDialog dialogFragment) {
                    dialogFragment.dismiss();
                }

                @Override
                public void confirm(PopupDialog dialogFragment) {
                    dialogFragment.dismiss();
                }
            }, true).show(getLifecycleActivity().getSupportFragmentManager(), "popup");
            return;
        }

        // A value of -1 skips the quota check. Otherwise the remaining count is compared with the
        // character count: a remaining count of 3 rejects a four-character keyword.
        if (Constants.restKeywordNum != -1) {
            if (Constants.restKeywordNum < finalNewKeyword.length()) {

                PopupDialog popupDialog;

                popupDialog = PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.rest_keyword_num_not_enough), new PopupDialog.OnPopupClick() {
                    @Override
                    public void cancel(PopupDialog dialogFragment) {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void confirm(PopupDialog dialogFragment) {
                        dialogFragment.dismiss();
                    }
                }, true);

                popupDialog.show(getLifecycleActivity().getSupportFragmentManager(), "popup");

                return;
            }
        }

        // String.format places the trimmed keyword into the message. Only confirm sends the
        // request, and cancel just closes the dialog.
        PopupDialog popupDialog = PopupDialog.newInstance(R.layout.dialog_popup, String.format(getString(R.string.add_keyword),finalNewKeyword), new PopupDialog.OnPopupClick() {
            @Override
            public void cancel(PopupDialog dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void confirm(PopupDialog dialogFragment) {
                requestAddKeyword(finalNewKeyword);
                dialogFragment.dismiss();
            }
        });

        popupDialog.show(getLifecycleActivity().getSupportFragmentManager(), "popup");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Classes are requested again on each resume until a reply has stored them, so a failed
        // first load is retried.
        if (clazzes == null) {
            requestTab();
        }
    }

    /**
     * The request holds one keyword with an empty file cloud id and the current user's id. The
     * loading view is shown before the presenter call.
     */
    void requestAddKeyword(String finalNewKeyword) {
        List<KeywordVO> keywordVOS = new ArrayList<>();
        KeywordVO keywordVO = new KeywordVO();
        keywordVO.setKeyTerm(finalNewKeyword);
        keywordVO.setFileCloudId("");
        keywordVO.setUserId(Constants.userInfo.getId());
        keywordVOS.add(keywordVO);

        Loading.showLoading(getLifecycleActivity());
        ((PreviewActivity) getLifecycleActivity()).getPresenter().addKeyword(Constants.token, keywordVOS);
    }

    @Override
    public void onDestroy() {

        // The null checks cover a fragment destroyed before initView created the adapter and the
        // observer.
        if (myObserver != null && fragmentPageAdapter != null)
            fragmentPageAdapter.unregisterAdapterDataObserver(myObserver);
        super.onDestroy();
    }


    /**
     * Static, so it holds no reference to the fragment. It only logs range changes on top of the
     * default behaviour.
     */
    static class MyObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            LogUtils.e("onItemRangeChanged");
        }
    }
}
