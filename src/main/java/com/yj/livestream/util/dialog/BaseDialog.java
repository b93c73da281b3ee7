/*
 * Base for fragment dialogs whose layout comes from setLayout, which must be called before the
 * view is created. Subclasses fill in initData at creation and initView once the root is inflated.
 * An optional listener is told about onDestroy.
 */
package com.yj.livestream.util.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.yj.common.util.LogUtils;

public abstract class BaseDialog extends DialogFragment {

    protected View root;

    private int layout;

    private String tag;

    private OnLifecycle onLifecycle;

    public void setOnLifecycle(OnLifecycle onLifecycle) {
        this.onLifecycle = onLifecycle;
    }

    /**
     * Also takes the log tag from the runtime class, so each subclass logs under its own name.
     */
    public void setLayout(int layout) {
        this.layout = layout;
        tag = this.getClass().getName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(tag + " onCreate");
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation inflates a new root: the old one may still sit in the old dialog's
        // window.
        root = inflater.inflate(layout, container, false);
        // Runs after root is assigned, so subclass code can find its views through root.
        initView();
        return root;
    }


    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Package-private, so only subclasses in this package can implement it. It runs in onCreate,
     * before initView.
     */
    abstract void initData();

    abstract void initView();



    @Override
    public void onDestroy() {
        LogUtils.e(tag + " onDestroy");
        // The listener is called before the fragment's own teardown in super.onDestroy.
        if (onLifecycle != null) {
            LogUtils.e("onLifecycle is not null");
            onLifecycle.onDestroy();
        }
        super.onDestroy();
    }

    public interface OnLifecycle {
        void onDestroy();
    }
}
