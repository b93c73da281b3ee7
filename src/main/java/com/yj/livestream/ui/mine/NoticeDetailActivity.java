/*
 * Inflates the notice detail layout and runs the base view and event setup; it reads nothing from
 * the intent.
 */
package com.yj.livestream.ui.mine;

import android.os.Bundle;

import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;

public class NoticeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initView();
        initEvent();
    }
}
