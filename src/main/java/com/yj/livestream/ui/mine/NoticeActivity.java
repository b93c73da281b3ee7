/*
 * Shows two notice categories, system and account, as fixed rows. Every `onResume` asks the
 * presenter for the latest notice of each type and writes its content, time and number into the
 * matching row. Tapping a row opens `NoticeListActivity` with the row index as the notice type
 * string. Failures hide loading, show a toast and, for server codes 401 or 501, clear the stored
 * user and restart at login.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.NoticeContract;
import com.yj.common.network.presenter.NoticePresenter;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.NoticeAdapter;
import com.yj.livestream.bean.NoticeItem;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BasePresenterActivity<NoticeContract.Presenter> implements NoticeContract.View {

    private RecyclerView notice_list;

    private NoticeAdapter noticeAdapter;

    /**
     * Row positions double as notice type codes: index 0 is system and index 1 is account.
     */
    private List<NoticeItem> noticeItems = new ArrayList<>();

    @Override
    protected NoticeContract.Presenter initPresenter() {
        return new NoticePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initData();
        initView();
        initEvent();
    }

    void initData() {
        // The insertion order here fixes that mapping, so these two lines must stay in this order.
        noticeItems.add(new NoticeItem(R.mipmap.sys_notice, getString(R.string.system_notice), "", "", 0));
        noticeItems.add(new NoticeItem(R.mipmap.account_notice, getString(R.string.account_notice), "", "", 0));
    }

    @Override
    protected void initView() {
        super.initView();
        notice_list = findViewById(R.id.notice_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        notice_list.setLayoutManager(linearLayoutManager);
        noticeAdapter = new NoticeAdapter(this, R.layout.item_notice, noticeItems);
        // Passes the row position as a string, e.g. row 1 becomes type "1", which
        // `NoticeListActivity` maps to the account title.
        noticeAdapter.setOnClick(i -> startActivity(new Intent(this, NoticeListActivity.class).putExtra("type", String.valueOf(i))));
        notice_list.setAdapter(noticeAdapter);
        setTitle(getString(R.string.notice));
    }

    @Override
    protected void initEvent() {
        super.initEvent();

    }

    void request() {
        Loading.showLoading(this);
        // Needs `Constants.userInfo` to be set, because its id is sent with the token.
        presenter.getNoticeLatest(Constants.token, Constants.userInfo.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on each resume refreshes the row summaries after returning from the list
        // screen.
        request();
    }

    @Override
    public void onNoticeLatest(Response<List<Notice>> response) {
        Loading.hideLoading();
        response.getData().forEach(notice -> {
            if (notice.getType() != null) {
                // The type string is parsed into a row index. Only "0" and "1" fit. A larger
                // number would fail `get`, and non-numeric text throws `NumberFormatException`.
                // Notices with a null type are skipped.
                int i = Integer.parseInt(notice.getType());
                noticeItems.get(i).setContent(notice.getContent());
                noticeItems.get(i).setTime(notice.getCreateTime());
                noticeItems.get(i).setNumber(notice.getNumber());
            }
        });
        if (noticeAdapter != null) {
            // The rows are updated in place and the count never changes, so a range change over
            // all rows is enough.
            noticeAdapter.notifyItemRangeChanged(0, noticeItems.size());
        }
    }

    @Override
    public void requestFail(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            ServerThrowable serverThrowable = (ServerThrowable) throwable;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
