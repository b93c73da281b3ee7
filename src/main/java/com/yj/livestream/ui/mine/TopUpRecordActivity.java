/*
 * Lists the signed-in user's top-up records and shows the sum of their pay amounts. Each time the
 * screen comes to the front, it shows a loading indicator and asks the presenter for the records,
 * using the stored token and user id. The presenter answers through either onTopUpRecords or
 * requestFail, and both hide the indicator. A successful answer replaces the whole list,
 * recomputes the total and refreshes the adapter. A failure whose server code marks the session as
 * rejected clears the stored user info and sends the user back to login. The date label starts as
 * today and can be changed with a picker.
 */
package com.yj.livestream.ui.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.TopUpRecord;
import com.yj.common.network.contract.TopUpRecordContract;
import com.yj.common.network.presenter.TopUpRecordPresenter;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.TopUpRecordAdapter;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopUpRecordActivity extends BasePresenterActivity<TopUpRecordContract.Presenter> implements TopUpRecordContract.View {

    private RecyclerView top_up_records;

    private TextView date;
    private TopUpRecordAdapter topUpRecordAdapter;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<TopUpRecord> topUpRecordItems = new ArrayList<>();

    private TextView monthly_cost;
    /**
     * Running total of pay amounts; it is still 0 when initView first formats it, so the label
     * shows zero until records arrive.
     */
    private float cost;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected TopUpRecordContract.Presenter initPresenter() {
        return new TopUpRecordPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_record);
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        super.initView();
        top_up_records = findViewById(R.id.top_up_records);
        date = findViewById(R.id.date);
        monthly_cost = findViewById(R.id.monthly_cost);

        setTitle(getString(R.string.top_up_record));
        monthly_cost.setText(String.format(getString(R.string.price), cost));

        // The starting label uses the yyyy-MM-dd pattern, while picked dates are formatted with
        // the date string resource.
        date.setText(sdf.format(Calendar.getInstance().getTime()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        top_up_records.setLayoutManager(layoutManager);

        topUpRecordAdapter = new TopUpRecordAdapter(this, R.layout.item_top_up_record, topUpRecordItems);
        top_up_records.setAdapter(topUpRecordAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        date.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    LogUtils.e(year + " " + month + " " + day);
                    // month is zero-based
                    date.setText(String.format(getString(R.string.date), year, month + 1, day));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
    }

    void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Loading.showLoading(this);
        // Runs on every resume, not only the first, so coming back from another screen reloads the
        // list and the total.
        presenter.getTopUpRecords(Constants.token, Constants.userInfo.getId());
    }

    @Override
    public void onTopUpRecords(Response<List<TopUpRecord>> response) {
        Loading.hideLoading();
        Utils.showToast(this, response.getMsg());
        topUpRecordItems.clear();
        // The data must not be null: ArrayList.addAll throws NullPointerException on a null
        // collection, and by then the list has already been cleared.
        topUpRecordItems.addAll(response.getData());
        cost = 0;
        // Each pay amount is a string parsed as a float, so "10.5" and "20" give 30.5; a value
        // that is not a number throws NumberFormatException, and the label and adapter are then
        // not refreshed.
        for (TopUpRecord record : topUpRecordItems) cost += Float.parseFloat(record.getPayAmount());
        monthly_cost.setText(String.format(getString(R.string.price), cost));
        topUpRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestFail(Throwable e) {
        Loading.hideLoading();
        Utils.showToast(this, e.getMessage());
        try {
            // token expired or invalid: clear the session and go back to login
            ServerThrowable serverThrowable = (ServerThrowable) e;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                // The removal is committed before the activities are finished and the login screen
                // is started.
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
