package com.yj.livestream.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.yj.common.util.LogUtils;
import com.yj.livestream.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Pages are identified by each BaseFragment's num_id, so ViewPager2 tracks fragments by that id
 * rather than by position.
 */
public class FragmentPageAdapter extends FragmentStateAdapter {

    private List<Fragment> fragments;
    private List<Long> fragmentIds = new ArrayList<>();
    private HashSet<Long> createIds = new HashSet<>();


    public FragmentPageAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        update(fragments);
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Records the id as created, so containsItem reports this page as still present.
        Long id = fragmentIds.get(position);
        createIds.add(id);
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Every fragment in newFs must be a BaseFragment, or the cast below throws. The old pages are
     * cleared and refreshed before the new ids are stored.
     */
    public void update(List<Fragment> newFs) {
        if (fragments != null) {
            int size = fragments.size();
            //移除界面
            fragments.clear();
            //通知刷新
            notifyItemRangeChanged(0, size);
        } else {
            fragments = new ArrayList<>();
        }


        fragmentIds.clear();
        // Clearing createIds makes old ids stop counting as contained, so FragmentStateAdapter can
        // drop their fragments.
        createIds.clear();

        for (Fragment newFragment : newFs) {
            long id = ((BaseFragment) newFragment).getNum_id();
            LogUtils.e("id : " + id);
            fragmentIds.add(id);
        }

        fragments.addAll(newFs);
    }


    @Override
    public long getItemId(int position) {
        return fragmentIds.get(position);
    }


    @Override
    public boolean containsItem(long itemId) {
        // This is true only for ids created since the last update.
        return createIds.contains(itemId);
    }

}
