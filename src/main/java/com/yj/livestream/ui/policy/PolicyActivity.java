/*
 * Shows a web page whose title and address come from the "title" and "url" String extras of the
 * Intent that started the activity.
 */
package com.yj.livestream.ui.policy;

import android.os.Bundle;
import android.webkit.WebView;

import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;

public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find policy_web.
        setContentView(R.layout.activity_policy);
        initView();
        setTitle(getIntent().getStringExtra("title"));
        WebView policy_web = findViewById(R.id.policy_web);
        policy_web.loadUrl(getIntent().getStringExtra("url"));
        initEvent();
    }
}
