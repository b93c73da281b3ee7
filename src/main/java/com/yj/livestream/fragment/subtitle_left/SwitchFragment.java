/*
 * Lists the configured subtitles with their on/off state in a vertical list and keeps that list in
 * step with Constants.subtitleSetItems. initData copies every stored item's subtitle text and
 * is_on flag into local SubtitleItems. updateData and removeData then edit this local copy at
 * Constants.currentSubtitleIndex, and updateData tells an edit from an addition by comparing the
 * two list sizes. Clicks go straight to the SubtitleAdapter.OnClick supplied through setOnClick.
 */
package com.yj.livestream.fragment.subtitle_left;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.SubtitleSetItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.SubtitleAdapter;
import com.yj.livestream.bean.SubtitleItem;
import com.yj.livestream.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SwitchFragment extends BaseFragment {
    private SubtitleAdapter.OnClick onClick;
    private List<SubtitleItem> subtitleItems = new ArrayList<>();

    private RecyclerView subtitle_list;
    private SubtitleAdapter subtitleAdapter;

    public SwitchFragment(String title) {
        super(title);
    }

    /**
     * Must be called before initView, which hands the current value to the adapter; a later call
     * does not reach it.
     */
    public void setOnClick(SubtitleAdapter.OnClick onClick) {
        this.onClick = onClick;
    }

    public static SwitchFragment newInstance(String title, int layout) {
        SwitchFragment newFragment = new SwitchFragment(title);
        newFragment.setLayout(layout);
        return newFragment;
    }

    @Override
    protected void initData() {
        subtitleItems.clear();
        Constants.subtitleSetItems.forEach(subtitleSetItem ->
                subtitleItems.add(new SubtitleItem(subtitleSetItem.getSubtitle(),
                        subtitleSetItem.getIs_on())));
    }

    public void updateData(SubtitleSetItem item) {
        LogUtils.e("updateData currentSubtitleIndex " + Constants.currentSubtitleIndex);
        // Equal sizes mean an edit, so the item at currentSubtitleIndex is replaced in place. A
        // larger stored list means an addition: with 3 local and 4 stored items, the new item is
        // appended at index 3 and selected. The edit branch needs initView to have run.
        if (subtitleItems.size() == Constants.subtitleSetItems.size()) {
            subtitleItems.remove(Constants.currentSubtitleIndex);
            subtitleItems.add(Constants.currentSubtitleIndex,
                    new SubtitleItem(item.getSubtitle(), item.getIs_on()));
            subtitleAdapter.notifyItemChanged(Constants.currentSubtitleIndex);
        } else {
            subtitleItems.add(new SubtitleItem(item.getSubtitle(), item.getIs_on()));
            if (subtitleAdapter != null) {
                subtitleAdapter.setCurrentIndex(subtitleItems.size() - 1);
            }
        }
    }

    public void removeData() {
        LogUtils.e("removeData currentSubtitleIndex " + Constants.currentSubtitleIndex);
        // Removes by the shared index; the stored list should shrink too, or the next updateData
        // will take the addition branch.
        subtitleItems.remove(Constants.currentSubtitleIndex);
        subtitleAdapter.notifyItemRemoved(Constants.currentSubtitleIndex);
    }

    @Override
    protected void initView() {
        subtitle_list = root.findViewById(R.id.subtitle_list);
        // 创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        // 设置RecyclerView的布局管理器
        subtitle_list.setLayoutManager(linearLayoutManager);
        subtitleAdapter = new SubtitleAdapter(getContext(), R.layout.item_switch, subtitleItems);
        subtitleAdapter.setOnClick(onClick);
        subtitle_list.setAdapter(subtitleAdapter);
    }

    void updateItem(int position) {
    }
}
