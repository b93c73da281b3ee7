/*
 * Lists the notices of one type, taken from the `type` intent extra ("0" system, "1" account).
 * `initParam` runs first because both the adapter's title and `request` depend on `type`. The list
 * is fetched once in `onCreate`, and each response replaces the whole list. Tapping a notice opens
 * `NoticeDetailActivity` only when it has a non-empty phone URL. Failures hide loading, show a
 * toast and, for codes 401 or 501, clear the stored user and restart at login.
 */
package com.yj.livestream.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Response;
import com.yj.common.network.contract.NoticeListContract;
import com.yj.common.network.presenter.NoticeListPresenter;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.NoticeListAdapter;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BasePresenterActivity<NoticeListContract.Presenter> implements NoticeListContract.View {

    private RecyclerView notice_item_list;

    private NoticeListAdapter noticeListAdapter;

    private List<Notice> notices = new ArrayList<>();

    /**
     * Type code from the intent. It may be null when the extra is absent.
     */
    private String type;

    @Override
    protected NoticeListContract.Presenter initPresenter() {
        return new NoticeListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initParam();
        initView();
        initEvent();
        request();
    }

    void initParam() {
        type = getIntent().getStringExtra("type");
    }

    /**
     * "0" maps to system, "1" to account, and any other value or none to an empty title.
     */
    String getTitleOfType(String type) {
        String typeTitle = "";
        switch (type == null ? "" : type) {
            case "0":
                typeTitle = getString(R.string.system_notice);
                break;
            case "1":
                typeTitle = getString(R.string.account_notice);
                break;
        }
        return typeTitle;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.notification));
        notice_item_list = findViewById(R.id.notice_item_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        notice_item_list.setLayoutManager(linearLayoutManager);
        // The adapter is given the category title, e.g. type "0" yields the system notice string,
        // and any other value an empty title.
        noticeListAdapter = new NoticeListAdapter(this, R.layout.item_notice_list, notices, getTitleOfType(type));
        noticeListAdapter.setOnClick(i -> {
            // Opens the detail screen only when `phoneUrl` is non-empty, and passes no extras to
            // it.
            String phoneUrl = notices.get(i).getPhoneUrl();
            if (phoneUrl != null && !phoneUrl.isEmpty()) {
                startActivity(new Intent(this, NoticeDetailActivity.class));
            }
        });
        notice_item_list.setAdapter(noticeListAdapter);
    }


    void request() {
        // A null or empty type skips the request, so no loading is shown and the list stays empty.
        if (type != null && !type.isEmpty()) {
            Loading.showLoading(this);
            presenter.getNoticeList(Constants.token, Constants.userInfo.getId(), type);
        }
    }

    /**
     * Does nothing beyond the base class, so the list is not refreshed on return, unlike
     * `NoticeActivity`.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onNoticeList(Response<List<Notice>> response) {
        Loading.hideLoading();
        // Clears before adding so each response replaces the list. The size may change, hence
        // `notifyDataSetChanged`.
        notices.clear();
        notices.addAll(response.getData());
        if (noticeListAdapter != null) {
            noticeListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFail(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            // A non-`ServerThrowable` fails this cast and is caught. Codes 401 and 501 remove
            // `userInfo`, commit, close all activities and start login.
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
