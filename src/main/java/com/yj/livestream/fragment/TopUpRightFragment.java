/*
 * Handles the keyword top-up page of the dialog: the user enters a count, and the total shown is
 * that count times a unit price taken from the first goods item passed to onData. Confirming with
 * WechatPay sends that item's id and the entered text to MineActivity's presenter. The returned
 * bitmap goes through onWechatPay, which caches it and opens QrcodeActivity as the package page
 * does.
 */
package com.yj.livestream.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.GoodsItem;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.PayAdapter;
import com.yj.livestream.ui.home.MineActivity;
import com.yj.livestream.ui.mine.QrcodeActivity;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.TopUpDialog;
import com.yj.livestream.util.enums.Pay;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.List;

public class TopUpRightFragment extends BaseFragment {
    private TopUpDialog topUpDialog;

    public TopUpRightFragment(String title) {
        super(title);
    }

    private RecyclerView pay_list;
    private EditText top_up_words_input;
    private TextView amount;
    private Button top_up_right_cancel;
    private Button top_up_right_confirm;

    private List<Pay> payItems = new ArrayList<>();
    private PayAdapter payAdapter;
    /**
     * Unit price, 4 until onData replaces it with the first goods item's amount. It multiplies the
     * entered count.
     */
    private float price = 4;
    /**
     * Goods id of the first item, null until onData receives a non-empty list. While it is null,
     * confirm sends no request.
     */
    private String id;

    public void setTopUpDialog(TopUpDialog topUpDialog) {
        this.topUpDialog = topUpDialog;
    }

    public static TopUpRightFragment newInstance(String title, int layout, TopUpDialog topUpDialog) {
        TopUpRightFragment topUpRightFragment = new TopUpRightFragment(title);
        topUpRightFragment.setLayout(layout);
        topUpRightFragment.setTopUpDialog(topUpDialog);
        return topUpRightFragment;
    }

    /**
     * An empty list keeps the earlier id and price. The amount string is parsed as a float.
     */
    public void onData(List<GoodsItem> result) {
        if (!result.isEmpty()) {
            id = String.valueOf(result.get(0).getId());
            price = Float.parseFloat(result.get(0).getAmount());
        }
    }

    /**
     * Same flow as the package page: cache the bitmap, then open the QR code screen with its path.
     * Loading is hidden on every exit path.
     */
    public void onWechatPay(Bitmap bitmap) {
        try {
            String path = Utils.save2cache(getLifecycleActivity(), bitmap);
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
    protected void initData() {
        // Insertion order sets each option's position in the two-column grid.
        payItems.add(Pay.AliPay);
        payItems.add(Pay.WechatPay);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        pay_list = root.findViewById(R.id.pay_list);
        top_up_words_input = root.findViewById(R.id.top_up_words_input);
        amount = root.findViewById(R.id.amount);
        top_up_right_cancel = root.findViewById(R.id.top_up_right_cancel);
        top_up_right_confirm = root.findViewById(R.id.top_up_right_confirm);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        pay_list.setLayoutManager(gridLayoutManager);
        payAdapter = new PayAdapter(getContext(), R.layout.item_pay, payItems);
        pay_list.setAdapter(payAdapter);

        // Shows a zero total until the user types a count.
        amount.setText(String.format(getString(R.string.price), 0f));

        top_up_words_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the total after each edit. With price 4, typing "3" shows 4 × 3 = 12.
            // Blank input shows 0. Text that is not blank is parsed with Integer.parseInt.
            @Override
            public void afterTextChanged(Editable s) {
                String word = top_up_words_input.getText().toString();
                String text;

                if (!word.trim().isEmpty()) {
                    int num = Integer.parseInt(word);
                    text = String.format(getString(R.string.price), price * num);
                } else
                    text = String.format(getString(R.string.price), 0f);

                String finalText = text;
                // Requires the fragment to be attached, since getLifecycleActivity is dereferenced
                // here.
                getLifecycleActivity().runOnUiThread(() -> amount.setText(finalText));
            }
        });

        top_up_right_confirm.setOnClickListener(v -> {
            Pay pay = payAdapter.getCurrentPay();
            switch (pay) {
                case AliPay:
                    Utils.showToast(getLifecycleActivity(), R.string.not_yet);
                    break;
                case WechatPay:
                    String words = top_up_words_input.getText().toString();
                    // Blank input stops the request with a hint toast, before any loading is
                    // shown.
                    if (words.trim().isEmpty()) {
                        Utils.showToast(getLifecycleActivity(), R.string.keyword_top_up_hint);
                        return;
                    }

                    // With no goods id, nothing happens: no loading view and no request.
                    if (id != null) {
                        Loading.showLoading(getLifecycleActivity());
                        ((MineActivity) getLifecycleActivity()).getPresenter().wechatPay(Constants.token, Constants.userInfo.getId(), id, words, "0");
                    }
                    break;
            }
        });
        // Cancel closes the whole dialog through the instance passed to newInstance.
        top_up_right_cancel.setOnClickListener(v -> topUpDialog.dismiss());
    }
}
