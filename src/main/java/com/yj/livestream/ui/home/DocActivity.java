/*
 * Lists five fixed document titles in a vertical RecyclerView and opens DocActivity's detail
 * screen for the tapped one. onCreate fills the title list before initView builds the adapter over
 * it. The click handler sends the chosen title on as the "title" extra.
 */
package com.yj.livestream.ui.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.R;
import com.yj.livestream.adapter.DocAdapter;
import com.yj.livestream.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {

    public DocActivity() {
    }

    private RecyclerView doc_list;
    /**
     * Filled once in initData. The adapter and the click handler read this same list, so a
     * position reported by the adapter indexes it directly.
     */
    private List<String> docs = new ArrayList<>();
    private DocAdapter docAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        initData();
        initView();
        initEvent();
    }

    void initData() {
        docs.add("关于直播声卡的介绍");
        docs.add("关于直播设备的使用");
        docs.add("如何开启直播");
        docs.add("支持什么平台的开播");
        docs.add("各个平台的开播流程");
    }

    @Override
    protected void initView() {
        super.initView();
        doc_list = findViewById(R.id.doc_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        doc_list.setLayoutManager(linearLayoutManager);
        docAdapter = new DocAdapter(this, R.layout.item_doc, docs);
        docAdapter.setOnClick(new DocAdapter.OnClick() {
            @Override
            public void click(int position) {
                // Tapping position 0 sends the first title added in initData.
                startActivity(new Intent(DocActivity.this, DocDetailActivity.class).putExtra("title", docs.get(position)));
            }
        });
        doc_list.setAdapter(docAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

}
