/*
 * Lets the user pick a subtitle animation from a four-column grid and set its duration on a seek
 * bar, and reports both choices to an OnChanged listener. initData turns every Animate value into
 * a CommonItem (icon plus name). initView binds those items to a CommonAdapter and wires the grid
 * clicks and the seek bar to the listener. refresh re-reads the shared Constants index and
 * duration so the views show state that was changed elsewhere. The fragment reads those Constants
 * but never writes them, so storing a choice is up to the listener.
 */
package com.yj.livestream.fragment.subtitle_left;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.CommonItem;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.fragment.BaseFragment;
import com.yj.livestream.util.enums.Animate;

import java.util.ArrayList;
import java.util.List;

public class AnimateFragment extends BaseFragment {
    /**
     * Read when each event fires rather than captured at setup, so the listener may be set before
     * or after initView.
     */
    private OnChanged onChanged;
    private List<CommonItem> commonItems = new ArrayList<>();

    private SeekBar duration_bar;
    private TextView duration;

    public void setOnChanged(OnChanged onChanged) {
        this.onChanged = onChanged;
    }

    private RecyclerView animate_list;
    private CommonAdapter commonAdapter;

    public AnimateFragment(String title) {
        super(title);
    }

    public static AnimateFragment newInstance(String title, int layout) {
        AnimateFragment newFragment = new AnimateFragment(title);
        newFragment.setLayout(layout);
        return newFragment;
    }

    @Override
    public void refresh() {
        // The null checks let refresh be called before initView has created the views, in which
        // case it does nothing.
        if (commonAdapter != null) {
            commonAdapter.setCurrentIndex(Constants.currentSubtitleAnimateIndex);
        }
        if (duration != null) {
            duration.setText(String.valueOf(Constants.currentSubtitleAnimateDuration));
        }
        if (duration_bar != null) {
            // Changing the progress fires onProgressChanged below, so a refresh that alters the
            // value also reports it through onDuration.
            duration_bar.setProgress(Constants.currentSubtitleAnimateDuration);
        }
    }

    @Override
    protected void initData() {
        commonItems.clear();
        // Grid positions follow Animate declaration order, so the position passed to onAnimate
        // matches an Animate ordinal.
        for (Animate animate : Animate.values()) {
            commonItems.add(new CommonItem(animate.getIcon(), animate.getName()));
        }
    }

    @Override
    protected void initView() {
        animate_list = root.findViewById(R.id.animate_list);
        duration_bar = root.findViewById(R.id.duration_bar);
        duration = root.findViewById(R.id.duration);

        // 创建一个纵向的GridLayoutManager，列数为4
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // 设置RecyclerView的布局管理器
        animate_list.setLayoutManager(gridLayoutManager);

        commonAdapter = new CommonAdapter(getContext(), R.layout.item_common, commonItems);
        commonAdapter.setCurrentIndex(Constants.currentSubtitleAnimateIndex);
        commonAdapter.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                if (onChanged != null) {
                    onChanged.onAnimate(position);
                }
            }
        });
        animate_list.setAdapter(commonAdapter);

        // Duration runs from 5 to 10; the bar clamps a stored value outside that range, while the
        // text beside it shows the raw value.
        duration_bar.setMax(10);
        duration_bar.setMin(5);
        duration_bar.setProgress(Constants.currentSubtitleAnimateDuration);
        duration.setText(String.valueOf(Constants.currentSubtitleAnimateDuration));
        duration_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                duration.setText(String.valueOf(i));
                if (onChanged != null) {
                    onChanged.onDuration(i);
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

    public interface OnChanged {
        void onAnimate(int position);

        void onDuration(int duration);
    }
}
