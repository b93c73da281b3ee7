/*
 * Inflates the info layout and logs the measured height and width of its `test` view once layout
 * has run.
 */
package com.yj.livestream.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;

public class InfoActivity extends BaseActivity {

    private TextView test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initView();
    }

    @Override
    protected void initView() {
        test = findViewById(R.id.test);
        // `post` defers the reads until after the view has been laid out. Reading the size
        // directly in `onCreate` would report 0.
        test.post(() -> {
            LogUtils.e("item height " + test.getHeight());
            LogUtils.e("item width " + test.getWidth());
        });
    }
}
