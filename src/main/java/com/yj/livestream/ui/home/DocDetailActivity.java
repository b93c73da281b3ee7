/*
 * Shows a document page whose title comes from the "title" extra that DocActivity puts on its
 * intent, set after initView runs.
 */
package com.yj.livestream.ui.home;

import android.os.Bundle;

import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;

public class DocDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_detail);
        initView();
        setTitle(getIntent().getStringExtra("title"));
        initEvent();
    }

}
