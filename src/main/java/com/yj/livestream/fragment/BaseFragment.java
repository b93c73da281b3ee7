/*
 * Gives fragments a fixed lifecycle: onCreate logs with the tag and calls initData, then
 * onCreateView inflates the layout id from setLayout once, keeps it in root and calls initView.
 * Because root survives view recreation, initView runs again on the same views, so subclasses must
 * make it repeatable.
 */
package com.yj.livestream.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;

public abstract class BaseFragment extends Fragment {

    public int getNum_id() {
        return num_id;
    }

    private int num_id;

    protected View root;
    private String tag;

    private OnFragment onFragment;


    public void setOnFragment(OnFragment onFragment) {
        this.onFragment = onFragment;

    }

    private int layout;

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * The no-arg form leaves tag null, so logs read "null onCreate", and num_id stays 0.
     */
    public BaseFragment() {
        super();
    }

    public BaseFragment(String tag) {
        super();
        this.tag = tag;
        // Takes the shared counter's value before advancing it, giving each tagged fragment its
        // own number.
        this.num_id = Constants.fragmentCounter++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(tag + " onCreate");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(tag + " onCreateView");
        if (root == null) {
            root = inflater.inflate(layout, container, false);
        }
        initView();
        return root;
    }

    @Override
    public void onDestroy() {
        LogUtils.e(tag + "on Destroy");
        super.onDestroy();
    }

    protected abstract void initData();

    protected abstract void initView();

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void refresh() {

    }

    public interface OnFragment {
        void open();
    }
}
