/*
 * Drives the package purchase page of the top-up dialog: onData fills a goods grid, and the page
 * also offers two payment options plus confirm and cancel buttons. Confirming with WechatPay shows
 * a loading view and asks MineActivity's presenter to start payment for the selected goods item.
 * The result comes back through onWechatPay, which saves the bitmap to the cache and opens
 * QrcodeActivity with its path. Every exit path of onWechatPay hides the loading view.
 */
package com.yj.livestream.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.GoodsItem;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.PayAdapter;
import com.yj.livestream.adapter.TopUpAdapter;
import com.yj.livestream.ui.home.MineActivity;
import com.yj.livestream.ui.mine.QrcodeActivity;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.TopUpDialog;
import com.yj.livestream.util.enums.Pay;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class TopUpLeftFragment extends BaseFragment {
    /**
     * The dialog that holds this page, closed by the cancel button. It must be set before cancel
     * is tapped.
     */
    private TopUpDialog topUpDialog;

    public TopUpLeftFragment(String title) {
        super(title);
    }

    private RecyclerView top_up_list;
    private RecyclerView pay_list;

    private Button top_up_left_cancel;
    private Button top_up_left_confirm;

    private List<GoodsItem> topUpItems = new ArrayList<>();
    private List<Pay> payItems = new ArrayList<>();
    private TopUpAdapter topUpAdapter;
    private PayAdapter payAdapter;

    public void setTopUpDialog(TopUpDialog topUpDialog) {
        this.topUpDialog = topUpDialog;
    }

    public static TopUpLeftFragment newInstance(String title, int layout, TopUpDialog topUpDialog) {
        TopUpLeftFragment topUpLeftFragment = new TopUpLeftFragment(title);
        topUpLeftFragment.setLayout(layout);
        topUpLeftFragment.setTopUpDialog(topUpDialog);
        return topUpLeftFragment;
    }

    /**
     * Uses top_up_list and topUpAdapter, so initView must have run first. Span count examples: 5
     * items give min(5,3)=3 columns, 2 items give 2, and 0 items give max(1,0)=1.
     */
    public void onData(List<GoodsItem> result) {
        // span count must be at least 1, even for an empty list
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), Math.max(1, Math.min(result.size(), 3)));
        top_up_list.setLayoutManager(gridLayoutManager);
        topUpItems.clear();
        topUpItems.addAll(result);
        topUpAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the payment bitmap into a cached file path and opens the QR code screen with it. Any
     * failure only hides the loading view.
     */
    public void onWechatPay(Bitmap bitmap) {
        try {
            String path = Utils.save2cache(getLifecycleActivity(), bitmap);
            // When saving yields no path, the user sees a toast and the loading view started on
            // confirm is hidden.
            if (path == null) {
                Utils.showToast(getLifecycleActivity(), R.string.wrong_path);
                Loading.hideLoading();
                return;
            }

            Loading.hideLoading();
            //跳转二维码界面
            Intent toQrCode = new Intent(getLifecycleActivity(), QrcodeActivity.class);
            toQrCode.putExtra("path", path);
            startActivity(toQrCode);
        } catch (Exception e) {
            e.printStackTrace();
            Loading.hideLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // Insertion order sets each option's position in the two-column grid.
        payItems.add(Pay.AliPay);
        payItems.add(Pay.WechatPay);
    }

    @Override
    protected void initView() {
        top_up_list = root.findViewById(R.id.top_up_list);
        pay_list = root.findViewById(R.id.pay_list);
        top_up_left_cancel = root.findViewById(R.id.top_up_left_cancel);
        top_up_left_confirm = root.findViewById(R.id.top_up_left_confirm);

        topUpAdapter = new TopUpAdapter(getContext(), R.layout.item_top_up, topUpItems);
        // No layout manager is set here, so the list lays out nothing until onData sets one.
        top_up_list.setAdapter(topUpAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        pay_list.setLayoutManager(gridLayoutManager);
        payAdapter = new PayAdapter(getContext(), R.layout.item_pay, payItems);
        pay_list.setAdapter(payAdapter);

        top_up_left_confirm.setOnClickListener(v -> {
            Pay pay = payAdapter.getCurrentPay();
            // Switches on the option currently selected in PayAdapter; the AliPay case only shows
            // a not-yet toast.
            switch (pay) {
                case AliPay:
                    Utils.showToast(getLifecycleActivity(), R.string.not_yet);
                    break;
                case WechatPay:
                    // Sends the goods id of the item at topUpAdapter's current index, so onData
                    // must have supplied items and that index must be within range.
                    Loading.showLoading(getLifecycleActivity());
                    ((MineActivity) getLifecycleActivity()).getPresenter().wechatPay(Constants.token, Constants.userInfo.getId(), String.valueOf(topUpItems.get(topUpAdapter.getCurrentIndex()).getId()), "1", "0");
                    break;
            }
        });
        // Cancel closes the whole dialog through the instance passed to newInstance.
        top_up_left_cancel.setOnClickListener(v -> topUpDialog.dismiss());
    }
}
