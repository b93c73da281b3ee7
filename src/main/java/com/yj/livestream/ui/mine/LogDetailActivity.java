/*
 * Reads the whole file named by the `path` intent extra and shows it as UTF-8 text. `initContent`
 * runs after `initView`, because it writes into the `log` view that `initView` looks up.
 */
package com.yj.livestream.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.util.Utils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class LogDetailActivity extends BaseActivity {

    private String path;
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
        initParams();
        initView();
        initEvent();
        initContent();
    }

    void initParams() {
        path = getIntent().getStringExtra("path");
        LogUtils.e(path);
    }

    @Override
    protected void initView() {
        super.initView();
        log = findViewById(R.id.log);
    }

    void initContent() {
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            // Reads in 1024-byte chunks and appends only the `count` bytes actually read. A
            // 2500-byte file arrives as 1024, 1024 and 452 bytes.
            byte[] bytes = new byte[1024];
            int count = 0;
            byte[] result = new byte[0];
            while ((count = fileInputStream.read(bytes)) != -1) {
                result = Utils.concat(result, Arrays.copyOfRange(bytes, 0, count));
            }
            log.setText(new String(result, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
