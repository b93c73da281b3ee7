/*
 * Builds a subtitle editing panel: a horizontal tab strip switches a four-page ViewPager2 of child
 * fragments (subtitle list, fonts, styles, animations), with a text input and a save button beside
 * them. Each child's callbacks are passed on to the one OnChange listener set by the host, so the
 * host sees every edit through a single interface. The editing state lives in static fields of
 * Constants: the selected subtitle index (-1 when none is selected), an unsaved draft text, and
 * the current style values. Saving copies those style values into the selected SubtitleSetItem or
 * a new one, stores the whole list as JSON in preferences, and asks MainActivity to select it.
 * initView's pager and page callback read the fragments list that initData fills.
 */
package com.yj.livestream.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.yj.common.network.bean.SubtitleSetItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.adapter.SubtitleAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.subtitle_left.AnimateFragment;
import com.yj.livestream.fragment.subtitle_left.StyleFragment;
import com.yj.livestream.fragment.subtitle_left.SwitchFragment;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleLeftFragment extends BaseFragment {
    /**
     * Optional host listener. Every forward checks it for null, so with no listener set, child
     * events only update the input box.
     */
    private OnChange onChange;

    public SubtitleLeftFragment(String title) {
        super(title);
    }

    private RecyclerView subtitle_left_tabs;
    private ViewPager2 subtitle_left_list;
    private EditText subtitle_input;
    private TextView subtitle_save;

    private TabAdapter tabAdapter;
    /**
     * Tab labels, in the same order as fragments, so a tab's position is also its page position.
     */
    private List<String> tabs = new ArrayList<>();
    /**
     * Pages in tab order. onPageSelected also looks them up by position to refresh the shown page.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPageAdapter fragmentPageAdapter;
    /**
     * Kept as a field so that saving and refreshSwitchFragment can push data to the subtitle list
     * page.
     */
    private SwitchFragment switchFragment;
    private CommonFragment commonFragment;

    public static SubtitleLeftFragment newInstance(String title, int layout) {
        SubtitleLeftFragment subtitleLeftFragment = new SubtitleLeftFragment(title);
        subtitleLeftFragment.setLayout(layout);
        return subtitleLeftFragment;
    }

    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    @Override
    protected void initData() {
        // Four labels, one for each page added below. Both lists must keep the same length and
        // order.
        tabs.add("字幕");
        tabs.add("字体");
        tabs.add("样式");
        tabs.add("动画");

        switchFragment = SwitchFragment.newInstance("字幕 fragment", R.layout.fragment_switch);
        // Forwards first, then, when switched on, loads the entry at
        // Constants.currentSubtitleIndex into the input. That index must point into
        // subtitleSetItems whenever on is true.
        switchFragment.setOnClick(new SubtitleAdapter.OnClick() {
            @Override
            public void onSwitch(int position, boolean on) {
                if (onChange != null)
                    onChange.onSwitch(position, on);
                if (on) {
                    String subtitle = Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getSubtitle();
                    subtitle_input.setText(subtitle);
                    // Puts the cursor after the last character, so typing goes on at the end of
                    // the loaded text.
                    subtitle_input.setSelection(subtitle.length());
                }
            }

            @Override
            public void onClick() {
                // The host is notified before the index is read, so a selection change made by the
                // host is already in place when the text below is chosen.
                if (onChange != null)
                    onChange.onClick();
                // With a saved subtitle selected, its text is shown. Otherwise the unsaved draft
                // kept in currentSubtitleTemp by the text watcher is restored.
                if (Constants.currentSubtitleIndex != -1) {
                    String subtitle = Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getSubtitle();
                    subtitle_input.setText(subtitle);
                    subtitle_input.setSelection(subtitle.length());
                } else {
                    subtitle_input.setText(Constants.currentSubtitleTemp);
                    subtitle_input.setSelection(Constants.currentSubtitleTemp.length());
                }
            }

            @Override
            public void onDel(int position) {
                // Deletion is only forwarded; the input box keeps whatever text it holds.
                if (onChange != null)
                    onChange.onSubtitleDel(position);
            }
        });
        fragments.add(switchFragment);

        commonFragment = CommonFragment.newInstance("字体 fragment", R.layout.fragment_common, true);
        commonFragment.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                if (onChange != null)
                    onChange.onFontChange(position);
            }
        });
        fragments.add(commonFragment);
        // Each style event maps to exactly one OnChange method, and its value is passed through
        // unchanged.
        StyleFragment styleFragment = StyleFragment.newInstance("样式 fragment", R.layout.fragment_style);
        styleFragment.setOnStyle(new StyleFragment.OnStyle() {
            @Override
            public void onColor(int position) {
                if (onChange != null)
                    onChange.onColorChange(position);
            }

            @Override
            public void onFontSize(int fontSize) {
                if (onChange != null)
                    onChange.onFontSizeChange(fontSize);
            }

            @Override
            public void onAlpha(float alpha) {
                if (onChange != null)
                    onChange.onAlphaChange(alpha);
            }

            @Override
            public void onStroke(int position) {
                if (onChange != null)
                    onChange.onStrokeChanged(position);
            }

            @Override
            public void onBg(int position) {
                if (onChange != null)
                    onChange.onBgChanged(position);
            }

            @Override
            public void onCombine(int position) {
                if (onChange != null)
                    onChange.onCombineChanged(position);
            }
        });
        fragments.add(styleFragment);

        // Animation choice and duration are forwarded the same way as the style events.
        AnimateFragment animateFragment = AnimateFragment.newInstance("动画 fragment", R.layout.fragment_animate);
        animateFragment.setOnChanged(new AnimateFragment.OnChanged() {
            @Override
            public void onAnimate(int position) {
                if (onChange != null)
                    onChange.onAnimateChanged(position);
            }

            @Override
            public void onDuration(int duration) {
                if (onChange != null)
                    onChange.onDurationChanged(duration);
            }
        });
        fragments.add(animateFragment);
    }

    @Override
    protected void initView() {
        subtitle_left_tabs = root.findViewById(R.id.subtitle_left_tabs);
        subtitle_left_list = root.findViewById(R.id.subtitle_left_list);
        subtitle_input = root.findViewById(R.id.subtitle_input);
        subtitle_save = root.findViewById(R.id.subtitle_save);

        // Prefills the input only when a subtitle is selected. With index -1 the box starts empty,
        // and the draft is not restored here.
        if (Constants.currentSubtitleIndex != -1)
            subtitle_input.setText(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getSubtitle());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        subtitle_left_tabs.setLayoutManager(linearLayoutManager);
        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                // Passing false jumps straight to the page without the swipe animation.
                subtitle_left_list.setCurrentItem(position, false);
            }
        });
        subtitle_left_tabs.setAdapter(tabAdapter);

        // Pages are added through this fragment's own fragment manager and follow its lifecycle,
        // so they go when this fragment goes.
        fragmentPageAdapter = new FragmentPageAdapter(getChildFragmentManager(), getLifecycle(), fragments);
        subtitle_left_list.setAdapter(fragmentPageAdapter);
        subtitle_left_list.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Calls refresh on the page that has just become visible, so it picks up changes
                // made on other pages. The cast means every entry in fragments must extend
                // BaseFragment.
                super.onPageSelected(position);
                ((BaseFragment) fragments.get(position)).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Swiping is turned off, so pages change only through the tab strip.
        subtitle_left_list.setUserInputEnabled(false);

        subtitle_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every change, including setText from the switch and click callbacks.
                // When no subtitle is selected, the text is also kept as the draft that onClick
                // restores. The draft is only recorded while a listener is set.
                if (onChange != null) {
                    onChange.onInput(s.toString());
                    if (Constants.currentSubtitleIndex == -1)
                        Constants.currentSubtitleTemp = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        subtitle_save.setOnClickListener(v -> {
            String content = subtitle_input.getText().toString();
            // Only an empty string is rejected with a hint toast. Text made only of spaces passes.
            if (content.isEmpty()) {
                Utils.showToast(getLifecycleActivity(), R.string.subtitle_hint);
                return;
            }

            // A selected entry is updated in place with the current style values from Constants.
            // is_on is set to 0 before the list is serialised.
            if (Constants.currentSubtitleIndex != -1) {
                SubtitleSetItem subtitleSetItem = Constants.subtitleSetItems.get(Constants.currentSubtitleIndex);
                subtitleSetItem.setSubtitle(content);
                subtitleSetItem.setIs_on(0);
                subtitleSetItem.setFont_index(Constants.currentSubtitleFontIndex);
                subtitleSetItem.setColor_index(Constants.currentSubtitleColorIndex);
                subtitleSetItem.setFont_size(Constants.currentSubtitleFontSize);
                subtitleSetItem.setAlpha(Constants.currentSubtitleAlpha);
                subtitleSetItem.setCombine_index(Constants.currentSubtitleCombineIndex);
                subtitleSetItem.setStroke_index(Constants.currentSubtitleStrokeIndex);
                subtitleSetItem.setBg_index(Constants.currentSubtitleBgIndex);
                subtitleSetItem.setAnimate_index(Constants.currentSubtitleAnimateIndex);
                subtitleSetItem.setAnimate_duration(Constants.currentSubtitleAnimateDuration);
            } else {
                // A new entry uses the current time in milliseconds as its first argument and is
                // appended to the list. The selection then moves to it; for example, with 3 items
                // the new one gets index 3.
                SubtitleSetItem subtitleSetItem = new SubtitleSetItem(System.currentTimeMillis(), content, 0, Constants.currentSubtitleFontIndex, Constants.currentSubtitleColorIndex, Constants.currentSubtitleFontSize, Constants.currentSubtitleAlpha, Constants.currentSubtitleCombineIndex, Constants.currentSubtitleStrokeIndex, Constants.currentSubtitleBgIndex, Constants.currentSubtitleAnimateIndex, Constants.currentSubtitleAnimateDuration);
                Constants.subtitleSetItems.add(subtitleSetItem);
                Constants.currentSubtitleIndex = Constants.subtitleSetItems.size() - 1;
            }
            // The whole list, not just the edited entry, is written as JSON under the "subtitles"
            // key, followed by apply.
            Gson gson = new Gson();
            String json = gson.toJson(Constants.subtitleSetItems);
            LogUtils.e(json);
            SpUtil.getInstance(getLifecycleActivity()).setString("subtitles", json);
            SpUtil.getInstance(getLifecycleActivity()).apply();
            // is_on becomes 1 only after the JSON has been built, so the stored copy keeps 0 for
            // this entry while the in-memory entry has 1.
            Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).setIs_on(1);
            if (switchFragment != null)
                switchFragment.updateData(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex));
            Utils.showToast(getLifecycleActivity(), getString(R.string.save_succ));

            ((MainActivity) getLifecycleActivity()).chooseIt(Constants.currentSubtitleIndex);
        });
    }

    /**
     * One method for each child event. Position arguments are list indexes coming from the child
     * adapters.
     */
    public interface OnChange {
        void onSwitch(int position, boolean on);

        void onSubtitleDel(int position);

        void onClick();

        void onInput(String subtitle);

        void onFontChange(int position);

        void onColorChange(int position);

        void onFontSizeChange(int fontSize);

        void onAlphaChange(float alpha);

        void onStrokeChanged(int position);

        void onBgChanged(int position);

        void onCombineChanged(int position);

        void onAnimateChanged(int position);

        void onDurationChanged(int duration);
    }

    /**
     * Delegates to the subtitle list page. It does nothing before initData has created that page.
     */
    public void refreshSwitchFragment() {
        if (switchFragment != null)
            switchFragment.removeData();
    }
}
