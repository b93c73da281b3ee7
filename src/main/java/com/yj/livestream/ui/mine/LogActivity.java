/*
 * Lists the names of the files in the `.log` folder under the app cache directory, in the order
 * `listFiles` returns them. Tapping a row opens `LogDetailActivity` with that file's full path.
 * The folder is scanned once in `onCreate` before the list is built.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.R;
import com.yj.livestream.adapter.LogAdapter;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogActivity extends BaseActivity {

    private RecyclerView log_list;

    private LogAdapter logAdapter;

    /**
     * Always ends with "/", so appending a file name yields a full path, e.g. path plus "a.txt"
     * gives ".../.log/a.txt".
     */
    private String path;

    private List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        initData();
        initView();
        initEvent();
    }

    void initData() {
        // Clearing first keeps entries from doubling if the scan runs again.
        names.clear();
        path = Utils.getCacheDir(this).concat("/.log/");
        File fileDir = new File(path);
        // A missing folder, or a plain file at that path, leaves the list empty.
        if (fileDir.exists() && fileDir.isDirectory()) {
            for (File file : fileDir.listFiles()) {
                names.add(file.getName());
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.error_log));
        log_list = findViewById(R.id.log_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        log_list.setLayoutManager(linearLayoutManager);
        logAdapter = new LogAdapter(this, R.layout.item_log, names);
        logAdapter.setOnClick(new LogAdapter.OnClick() {
            @Override
            public void click(int i) {
                // Row index `i` indexes `names` directly, because the adapter was built from this
                // same list.
                startActivity(new Intent(LogActivity.this, LogDetailActivity.class).putExtra("path", path.concat(names.get(i))));
            }
        });
        log_list.setAdapter(logAdapter);
    }
}
