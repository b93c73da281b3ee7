/*
 * Shows a four-column grid of CommonItem cells, filled from effects, keywords, the font list or
 * ready-made items. Data setters rewrite commonItems in place and send their notices only once the
 * adapter exists; before initView the list just fills up and is shown when the adapter is built
 * over it. Options such as font, keyword, bgColor, svga, offset and showIndex must be set before
 * the view is created, since initView reads them to choose and configure the adapter. The
 * adapter's edit-mode switch adds or drops blank cells here, and a settling scroll asks onBottom
 * for more data.
 */
package com.yj.livestream.fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.CommonItem;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.Keyword;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.util.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonFragment extends BaseFragment {
    private RecyclerView common_list;
    private CommonAdapter commonAdapter;
    private List<CommonItem> commonItems = new ArrayList<>();
    private List<Effect> effects = new ArrayList<>();
    private List<Keyword> keywords;
    private boolean isFont = false;
    private CommonAdapter.OnClick onClick;
    private CommonAdapter.OnModeChanged onModeChanged;
    /**
     * -1 means no background color: the grid decoration is skipped, though the value still goes to
     * the default adapter.
     */
    private int bgColor = -1;
    private boolean isKeyword = false;
    /**
     * Selection handed to the adapter in initView unless in font mode; -1 is the default.
     */
    private int currentIndex = -1;
    private boolean showIndex = false;

    private int offset = 0;

    private OnBottom onBottom;

    private boolean isSvga = false;

    public CommonFragment() {
    }

    public CommonFragment(String tag) {
        super(tag);
    }

    public void setKeyword(boolean keyword) {
        isKeyword = keyword;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setFont(boolean font) {
        isFont = font;
    }

    public void setOnClick(CommonAdapter.OnClick onClick) {
        this.onClick = onClick;
    }

    public void setOnModeChanged(CommonAdapter.OnModeChanged onModeChanged) {
        this.onModeChanged = onModeChanged;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setOnBottom(OnBottom onBottom) {
        this.onBottom = onBottom;
    }

    /**
     * Reads the adapter, not the field set above, so it is -1 until the view is built even after
     * setCurrentIndex.
     */
    public int getCurrentIndex() {
        return commonAdapter != null ? commonAdapter.getCurrentIndex() : -1;
    }

    public String getCurrentKeyword() {
        return commonAdapter != null ? commonAdapter.getCurrentKeyword() : "";
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSvga(boolean svga) {
        isSvga = svga;
    }

    /**
     * The overloads differ only by parameter types and order: an int then a boolean means font
     * mode, a boolean then an int means keyword mode, and two ints set bgColor.
     */
    public static CommonFragment newInstance(String tag, int layout) {
        CommonFragment commonFragment = new CommonFragment(tag);
        commonFragment.setLayout(layout);
        return commonFragment;
    }

    public static CommonFragment newInstance(String tag, int layout, boolean isFont) {
        CommonFragment commonFragment = new CommonFragment(tag);
        commonFragment.setLayout(layout);
        commonFragment.setFont(isFont);
        return commonFragment;
    }

    public static CommonFragment newInstance(String tag, boolean isKeyword, int layout) {
        CommonFragment commonFragment = new CommonFragment(tag);
        commonFragment.setLayout(layout);
        commonFragment.setKeyword(isKeyword);
        return commonFragment;
    }

    public static CommonFragment newInstance(String tag, int layout, int bgColor) {
        CommonFragment commonFragment = new CommonFragment(tag);
        commonFragment.setLayout(layout);
        commonFragment.setBgColor(bgColor);
        return commonFragment;
    }

    /**
     * Always takes the animated path, so the adapter is told of the removal and insertion.
     */
    public void setEffectData(List<Effect> data) {
        updateEffectData(data, true);
    }

    /**
     * Keeps a copy of the caller's list, so later pages never land in it. Without animation no
     * notification is sent, so the caller must refresh the adapter.
     */
    public void updateEffectData(List<Effect> data, boolean isAnimation) {
        this.effects = new ArrayList<>(data);
        // Counted before clear so the removal notice covers every old row.
        int itemCount = commonItems.size();
        commonItems.clear();
        if (isAnimation) {
            if (commonAdapter != null) {
                commonAdapter.notifyItemRangeRemoved(0, itemCount);
            }
        }
        // Rows come from the caller's list; the copy above only feeds effects for later appends.
        data.forEach(effect -> {
            commonItems.add(new CommonItem(effect.getCoverUrl(), effect.getFileName()));
        });

        LogUtils.e("commonAdapter " + commonAdapter);
        if (isAnimation) {
            if (commonAdapter != null) {
                commonAdapter.notifyItemRangeInserted(0, commonItems.size());
            }
        }
    }

    public void setCommonData(List<CommonItem> data) {
        int itemCount = commonItems.size();
        commonItems.clear();
        commonItems.addAll(data);
        notifyReplaced(itemCount);
    }


    /**
     * Leaves effects untouched, so a later plusEffectData appends to whatever list
     * updateEffectData stored.
     */
    public void setCommonDataByEffectData(List<Effect> data) {
        int itemCount = commonItems.size();
        commonItems.clear();
        for (Effect item : data) {
            commonItems.add(new CommonItem(item.getCoverUrl(), item.getFileName()));
        }
        notifyReplaced(itemCount);
    }

    /**
     * Example: 3 effects with animation give 3 effect cells plus 5 placeholders, 8 in all; 8 or
     * more effects, or isAnimation false, take the else branch, which pads nothing yet still
     * notifies.
     */
    public void setEffectData(List<Effect> data, boolean isAnimation) {
        int size = data.size();
        if (isAnimation && size < 8) {
            // The non-animated update sends no notice; the removal and insertion below cover
            // effects and placeholders together.
            int itemCount = commonItems.size();
            updateEffectData(data, false);
            // pad the grid up to 8 cells with "add effect" placeholders
            for (int i = 0; i < 8 - size; i++) {
                commonItems.add(new CommonItem(R.mipmap.add, R.string.add_effect));
            }
            notifyReplaced(itemCount);
        } else {
            updateEffectData(data, true);
        }
    }

    /**
     * Appends to effects, this fragment's copy of the list last passed to updateEffectData. The
     * new rows are reported inserted.
     */
    public void plusEffectData(List<Effect> data) {
        this.effects.addAll(data);

        LogUtils.e("commonAdapter " + commonAdapter);
        data.forEach(effect -> {
            commonItems.add(new CommonItem(effect.getCoverUrl(), effect.getFileName()));
        });
        LogUtils.e("commonAdapter " + commonAdapter);
        if (commonAdapter != null) {
            // Start is the new size minus the added count: 6 rows plus 4 new gives a start of 6
            // and a count of 4.
            commonAdapter.notifyItemRangeInserted(commonItems.size() - data.size(), data.size());
        }
    }


    /**
     * One cell per font entry, labelled with the font string and a 1-based number, so three fonts
     * give suffixes 1, 2 and 3. The AtomicInteger is a counter the lambda can change. No notice is
     * sent; this runs from initData before the adapter exists.
     */
    public void setFontData() {
        commonItems.clear();
        AtomicInteger num = new AtomicInteger();
        Constants.fontItemList.forEach((fontItem) -> {
            commonItems.add(new CommonItem("", getString(R.string.font) + num.incrementAndGet()));
        });
    }

    public void setKeywordData(List<Keyword> keywords) {
        setKeywordData(keywords, false);
    }

    public void setKeywordData(List<Keyword> keywords, boolean edit_mode) {
        this.keywords = keywords;
        int old_len = commonItems.size();
        commonItems.clear();
        keywords.forEach((keyword) -> {
            commonItems.add(new CommonItem("", keyword.getKeyTerm()));
        });
        // Edit mode adds one blank cell at the end, and a second when the adapter is already in
        // edit mode.
        if (edit_mode) {
            commonItems.add(new CommonItem());
            if (commonAdapter != null && commonAdapter.isEdit_mode()) {
                commonItems.add(new CommonItem());
            }
        }
        // The old rows are reported removed and the new ones, blank items included, inserted.
        notifyReplaced(old_len);
    }

    /**
     * Reports the oldCount rows that stood before removed and the current rows inserted.
     */
    private void notifyReplaced(int oldCount) {
        if (commonAdapter != null) {
            commonAdapter.notifyItemRangeRemoved(0, oldCount);
            commonAdapter.notifyItemRangeInserted(0, commonItems.size());
        }
    }


    public void updateData(int index, CommonItem commonItem) {
        // Replaces in place; index must lie within 0..size-1 or remove throws, and only that row
        // is reported changed.
        commonItems.remove(index);
        commonItems.add(index, commonItem);
        if (commonAdapter != null) {
            commonAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void refresh() {
        if (commonAdapter != null) {
            commonAdapter.setCurrentIndex(Constants.currentSubtitleFontIndex);
        }
    }

    /**
     * Needs at least two items. It replaces the item before the last with a keyword item and keeps
     * the size: with 5 items, len is 4, the keyword goes in at 3 and pushes the old item to 4,
     * which is then removed, and row 3 is reported changed.
     */
    public void resetEditMode(String keyword) {
        if (commonAdapter != null) {
            commonAdapter.setEdit_mode(false);
            int len = commonItems.size() - 1;
            commonItems.add(len - 1, new CommonItem("", keyword));
            commonItems.remove(len);
            commonAdapter.notifyItemRangeChanged(len - 1, 1);
        }
    }


    @Override
    protected void initData() {
        // Font cells are built in onCreate, so the list is full before initView builds the adapter
        // over it.
        if (isFont) {
            setFontData();
        }
    }

    @Override
    protected void initView() {
        // Runs on every onCreateView against the reused root, so everything below must tolerate
        // repeats.
        common_list = root.findViewById(R.id.common_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        common_list.setLayoutManager(gridLayoutManager);
        // Built once and kept across view rebuilds; font mode wins over keyword mode, and the
        // default takes bgColor and isSvga.
        if (commonAdapter == null) {
            commonAdapter = isFont ? new CommonAdapter(getLifecycleActivity(), R.layout.item_common, commonItems, true) : isKeyword ? new CommonAdapter(getLifecycleActivity(), R.layout.item_common, isKeyword, commonItems) : new CommonAdapter(getLifecycleActivity(), R.layout.item_common, commonItems, bgColor, isSvga);
        }
        // Listeners and options are set again on each run, so setters called before a rebuild take
        // effect then.
        commonAdapter.setOnClick(onClick);
        commonAdapter.setOnModeChanged(new CommonAdapter.OnModeChanged() {
            @Override
            public void modeChanged(boolean edit_mode) {
                // Turning edit mode on inserts a blank item before the last one, and turning it
                // off removes the item before the last. With 4 items, on adds at index 3, and off
                // then removes index 3.
                if (edit_mode) {
                    int len = commonItems.size();
                    commonItems.add(len - 1, new CommonItem());
                    commonAdapter.notifyItemInserted(len - 1);
                } else {
                    int len = commonItems.size();
                    commonItems.remove(len - 2);
                    commonAdapter.notifyItemRemoved(len - 2);
                }
                if (onModeChanged != null) {
                    onModeChanged.modeChanged(edit_mode);
                }
            }
        });
        commonAdapter.setShowIndex(showIndex);
        commonAdapter.setOffset(offset);
        // Font mode reads the global subtitle font index instead of currentIndex.
        commonAdapter.setCurrentIndex(isFont ? Constants.currentSubtitleFontIndex : currentIndex);
        // The root and its list are reused when the view is rebuilt, so the decoration and the
        // scroll listener are added only once.
        if (bgColor != -1 && common_list.getItemDecorationCount() == 0) {
            common_list.addItemDecoration(new GridItemDecoration(getLifecycleActivity(), R.drawable.effect_bg));
        }
        common_list.setAdapter(commonAdapter);
        common_list.clearOnScrollListeners();
        common_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires each time a fling starts settling, whichever way the list moves and
                // wherever it stands, so loadMore may run several times in a row.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (onBottom != null) {
                        onBottom.loadMore();
                    }
                }
            }
        });
    }

    /**
     * Called from the scroll listener when the list starts settling.
     */
    public interface OnBottom {
        void loadMore();
    }

}
