/*
 * Edits subtitle style through three controls: a text/stroke/background tab row that decides what
 * the shared colour row applies to, a row of preset combinations, and seek bars for opacity and
 * font size. Each change is reported to an OnStyle listener. The current selections live in static
 * Constants fields. refresh and updateColorAdapter copy those fields into the adapters and bars,
 * and picking a combination writes the text and stroke colour indexes there before
 * re-highlighting. Because one colour adapter serves all three tabs, its highlight must be
 * recomputed whenever the tab or the Constants indexes change.
 */
package com.yj.livestream.fragment.subtitle_left;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.StyleItemAdapter;
import com.yj.livestream.adapter.TabAdapter;
import com.yj.livestream.fragment.BaseFragment;
import com.yj.livestream.util.enums.Color;
import com.yj.livestream.util.enums.Combine;

import java.util.ArrayList;
import java.util.List;

public class StyleFragment extends BaseFragment {
    private OnStyle onStyle;
    private List<String> tabs = new ArrayList<>();
    private List<Integer> fonts = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    private SeekBar font_size_bar;
    private SeekBar opacity_bar;
    private TextView font_size;
    private TextView opacity;

    private RecyclerView font_items;
    private RecyclerView style_tabs;
    private RecyclerView color_items;
    private StyleItemAdapter fontAdapter;
    private StyleItemAdapter colorAdapter;
    private TabAdapter tabAdapter;

    /**
     * Read when an event fires, so it may be set at any time.
     */
    public void setOnStyle(OnStyle onStyle) {
        this.onStyle = onStyle;
    }

    public StyleFragment(String title) {
        super(title);
    }

    public static StyleFragment newInstance(String title, int layout) {
        StyleFragment newFragment = new StyleFragment(title);
        newFragment.setLayout(layout);
        return newFragment;
    }

    /**
     * Shows the stored index for whichever tab is selected: 0 means text colour, 1 means stroke,
     * and anything else means background, matching the order the tabs are added in initData. Does
     * nothing until initView has created both adapters.
     */
    void updateColorAdapter() {
        if (colorAdapter != null && tabAdapter != null) {
            if (tabAdapter.getCurrentSelected() == 0) {
                colorAdapter.setCurrentIndex(Constants.currentSubtitleColorIndex);
            } else if (tabAdapter.getCurrentSelected() == 1) {
                colorAdapter.setCurrentIndex(Constants.currentSubtitleStrokeIndex);
            } else {
                colorAdapter.setCurrentIndex(Constants.currentSubtitleBgIndex);
            }
        }
    }

    @Override
    public void refresh() {
        updateColorAdapter();
        if (fontAdapter != null) {
            fontAdapter.setCurrentIndex(Constants.currentSubtitleCombineIndex);
        }
        if (opacity != null) {
            opacity.setText(String.valueOf(Constants.currentSubtitleAlpha));
        }
        if (opacity_bar != null) {
            // Alpha is a 0–1 float while the bar works in hundredths; the cast truncates, so 0.755
            // becomes 75.
            opacity_bar.setProgress((int) (Constants.currentSubtitleAlpha * 100));
        }
        if (font_size != null) {
            font_size.setText(String.valueOf(Constants.currentSubtitleFontSize));
        }
        if (font_size_bar != null) {
            font_size_bar.setProgress(Constants.currentSubtitleFontSize);
        }
    }

    @Override
    protected void initData() {
        tabs.clear();
        colors.clear();
        // The order of these tabs fixes the 0/1/2 meaning used by updateColorAdapter and the
        // colour click handler.
        tabs.add(getString(R.string.text));
        tabs.add(getString(R.string.draw_line));
        tabs.add(getString(R.string.bg));

        // Colour positions follow Color declaration order, which lets a Color ordinal double as an
        // index into this row.
        for (Color color : Color.values()) {
            colors.add(color.getBg());
        }
    }

    @Override
    protected void initView() {
        font_items = root.findViewById(R.id.font_items);
        style_tabs = root.findViewById(R.id.style_tabs);
        color_items = root.findViewById(R.id.color_items);
        font_size = root.findViewById(R.id.font_size);
        opacity = root.findViewById(R.id.opacity);
        font_size_bar = root.findViewById(R.id.font_size_bar);
        opacity_bar = root.findViewById(R.id.opacity_bar);
        // 创建一个线性布局管理器
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        style_tabs.setLayoutManager(tabLayoutManager);
        tabAdapter = new TabAdapter(getContext(), R.layout.item_tab, tabs);
        tabAdapter.setOnClick(new TabAdapter.OnClick() {
            @Override
            public void click(int position) {
                LogUtils.e("tab position " + position);
                // A tab switch only moves the highlight; the listener is told nothing until a
                // colour is picked.
                updateColorAdapter();
            }
        });
        style_tabs.setAdapter(tabAdapter);

        // 创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        // 设置RecyclerView的布局管理器
        font_items.setLayoutManager(linearLayoutManager);
        fontAdapter = new StyleItemAdapter(getContext(), R.layout.item_oval, fonts);
        fontAdapter.setCurrentIndex(Constants.currentSubtitleCombineIndex);
        fontAdapter.setOnClick(new StyleItemAdapter.OnClick() {
            @Override
            public void click(int position) {
                // The listener receives the raw position before the Constants below are updated.
                if (onStyle != null) {
                    onStyle.onCombine(position);
                }

                LogUtils.e("combine position " + position);
                // Position 0 stands for no combination. Any other position p maps to
                // Combine.values()[p - 1], so position 3 picks the third Combine and stores the
                // ordinals of its stroke and text Color, which index the colour row.
                int combine = position - 1;
                if (combine >= 0) {
                    Combine item = Combine.values()[combine];
                    Constants.currentSubtitleStrokeIndex = item.getStrokeColor().ordinal();
                    Constants.currentSubtitleColorIndex = item.getTextColor().ordinal();
                } else {
                    // -1 clears both colour indexes when no combination is chosen.
                    Constants.currentSubtitleStrokeIndex = -1;
                    Constants.currentSubtitleColorIndex = -1;
                }

                // Re-highlight so the colour row on the current tab reflects the indexes just
                // written.
                updateColorAdapter();
            }
        });
        font_items.setAdapter(fontAdapter);

        // 创建一个线性布局管理器
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        // 设置RecyclerView的布局管理器
        color_items.setLayoutManager(colorLayoutManager);
        colorAdapter = new StyleItemAdapter(getContext(), R.layout.item_round, colors, 1);
        // Starts on the text colour index, which is the value updateColorAdapter picks for tab 0.
        colorAdapter.setCurrentIndex(Constants.currentSubtitleColorIndex);
        colorAdapter.setOnClick(new StyleItemAdapter.OnClick() {
            @Override
            public void click(int position) {
                if (onStyle != null) {
                    // The same position is routed by tab to text colour, stroke or background;
                    // this handler leaves Constants unchanged.
                    if (tabAdapter.getCurrentSelected() == 0) {
                        onStyle.onColor(position);
                    } else if (tabAdapter.getCurrentSelected() == 1) {
                        onStyle.onStroke(position);
                    } else {
                        onStyle.onBg(position);
                    }
                }
            }
        });
        color_items.setAdapter(colorAdapter);

        opacity_bar.setMax(100);
        opacity_bar.setMin(0);
        opacity_bar.setProgress((int) (Constants.currentSubtitleAlpha * 100));
        opacity.setText(String.valueOf(Constants.currentSubtitleAlpha));
        opacity_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 40 becomes 0.4f, which is shown as "0.4" and passed to onAlpha; like
                // any progress change, this also fires when refresh sets the bar.
                float progress = i / 100f;
                opacity.setText(String.valueOf(progress));
                if (onStyle != null) {
                    onStyle.onAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Font size runs from 14 to 20; the bar clamps a stored size outside that range, while the
        // text shows it unchanged.
        font_size_bar.setMax(20);
        font_size_bar.setMin(14);
        font_size_bar.setProgress(Constants.currentSubtitleFontSize);
        font_size.setText(String.valueOf(Constants.currentSubtitleFontSize));
        font_size_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                font_size.setText(String.valueOf(i));
                if (onStyle != null) {
                    onStyle.onFontSize(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public interface OnStyle {
        void onCombine(int position);

        void onColor(int position);

        void onStroke(int position);

        void onBg(int position);

        void onFontSize(int fontSize);

        void onAlpha(float alpha);
    }
}
