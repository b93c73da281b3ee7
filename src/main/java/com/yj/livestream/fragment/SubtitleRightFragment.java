/*
 * Shows the real-time subtitle panel: a switch reflecting Constants.realTimeSubtitleOn and a
 * four-column grid of font names taken from Constants.fontItemList, with the font at
 * Constants.realTimeSubtitleFontIndex highlighted. Both controls only report through OnChange;
 * this class does not write back to Constants.
 */
package com.yj.livestream.fragment;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.CommonItem;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubtitleRightFragment extends BaseFragment {
    private OnChange onChange;

    public SubtitleRightFragment(String title) {
        super(title);
    }

    private RecyclerView style_list;
    private SwitchCompat voice2text_switch;

    private List<CommonItem> commonItems = new ArrayList<>();
    private CommonAdapter commonAdapter;

    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    public static SubtitleRightFragment newInstance(String title, int layout) {
        SubtitleRightFragment subtitleRightFragment = new SubtitleRightFragment(title);
        subtitleRightFragment.setLayout(layout);
        return subtitleRightFragment;
    }

    @Override
    protected void initData() {
        // Adds one item per font, with an empty first field and the font's name. The grid shows
        // the font list as it was when initData ran.
        Constants.fontItemList.forEach(fontItem -> commonItems.add(new CommonItem("", fontItem.getName())));
    }

    @Override
    protected void initView() {
        style_list = root.findViewById(R.id.style_list);
        voice2text_switch = root.findViewById(R.id.voice2text_switch);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // onSwitch.
        voice2text_switch.setChecked(Constants.realTimeSubtitleOn);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        style_list.setLayoutManager(gridLayoutManager);
        commonAdapter = new CommonAdapter(getContext(), R.layout.item_common, commonItems, true);
        // Highlights the stored font index; later taps are only forwarded through OnChange.
        commonAdapter.setCurrentIndex(Constants.realTimeSubtitleFontIndex);
        commonAdapter.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                if (onChange != null)
                    onChange.onFontChange(position);
            }
        });
        style_list.setAdapter(commonAdapter);

        voice2text_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (onChange != null)
                onChange.onSwitch(isChecked);
        });
    }

    public interface OnChange {
        void onSwitch(boolean on);

        void onFontChange(int position);
    }
}
