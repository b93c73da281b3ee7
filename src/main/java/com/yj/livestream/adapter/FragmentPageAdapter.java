package com.yj.livestream.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.yj.common.util.LogUtils;
import com.yj.livestream.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are identified by each BaseFragment's num_id, so ViewPager2 tracks fragments by that id
 * rather than by position.
 */
public class FragmentPageAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;
    private List<Long> fragmentIds = new ArrayList<>();


    public FragmentPageAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        update(fragments);
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Every fragment in newFs must be a BaseFragment, or the cast below throws. The old pages are
     * reported removed and the new ones inserted, so callers send no notice of their own.
     */
    public void update(List<Fragment> newFs) {
        if (fragments != null) {
            int size = fragments.size();
            //移除界面
            fragments.clear();
            //通知刷新
            notifyItemRangeRemoved(0, size);
        } else {
            fragments = new ArrayList<>();
        }


        fragmentIds.clear();

        for (Fragment newFragment : newFs) {
            long id = ((BaseFragment) newFragment).getNum_id();
            LogUtils.e("id : " + id);
            fragmentIds.add(id);
        }

        fragments.addAll(newFs);
        notifyItemRangeInserted(0, fragments.size());
    }


    @Override
    public long getItemId(int position) {
        return fragmentIds.get(position);
    }


    @Override
    public boolean containsItem(long itemId) {
        // Only pages of the current list count, so FragmentStateAdapter drops the fragments of
        // removed pages and keeps those of pages that stay.
        return fragmentIds.contains(itemId);
    }

}
