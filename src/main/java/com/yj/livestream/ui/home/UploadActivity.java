/*
 * Shows the upload screen, with an UploadFragment in upload_content and a title-bar action
 * labelled from has_uploaded. The activity registers itself as BaseActivity's OnActionClick, and
 * its click opens UploadedActivity. initFragment adds the fragment only when the container is
 * empty.
 */
package com.yj.livestream.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.ui.mine.effect.UploadedActivity;
import com.yj.livestream.ui.mine.fragment.UploadFragment;

public class UploadActivity extends BaseActivity implements BaseActivity.OnActionClick {

    private FrameLayout upload_content;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        initView();
        // Registered after initView has set the action label that this handler answers.
        setOnActionClick(this);
        initEvent();
        initFragment();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.upload));
        setAction(getString(R.string.has_uploaded));
        upload_content = findViewById(R.id.upload_content);
    }

    void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the fragment manager, so a pick still
        // out returns to it.
        if (fragmentManager.findFragmentById(R.id.upload_content) != null) {
            return;
        }
        // Reached on a first start, or whenever the container holds no fragment. The new fragment
        // is added with commitAllowingStateLoss, which does not throw if the state was already
        // saved.
        UploadFragment uploadFragment = UploadFragment.newInstance("upload fragment", R.layout.fragment_upload);
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.upload_content, uploadFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void click() {
        startActivity(new Intent(this, UploadedActivity.class));
    }
}
