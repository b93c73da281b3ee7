/*
 * Device-picking screen: shows a fixed list of four devices (one sound card and three boxes) in a
 * two-column grid. Tapping an item stores its position and changes the choose button's background.
 * The button then shows a toast if nothing is picked; otherwise it calls
 * ActivityUtil.finishAllUtilMainActivity and starts MainActivity.
 */
package com.yj.livestream.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.DeviceAdapter;
import com.yj.livestream.bean.DeviceItem;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.enums.DeviceType;
import com.yj.livestream.util.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity {
    private List<DeviceItem> deviceItems = new ArrayList<>();
    private RecyclerView device_list;
    private Button btn_choose;
    /**
     * -1 means nothing is picked; the adapter's click listener sets it.
     */
    private int pos = -1;
    private DeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // initData must run before initView, because the adapter built there gets this list.
        initData();
        initView();
        initEvent();
    }

    void initData() {
        // Clearing keeps the list from doubling if initData runs again on the same instance.
        deviceItems.clear();
        deviceItems.add(new DeviceItem(DeviceType.sound_card.getImg(), DeviceType.sound_card.getText()));
        deviceItems.add(new DeviceItem(DeviceType.box.getImg(), DeviceType.box.getText()));
        deviceItems.add(new DeviceItem(DeviceType.box.getImg(), DeviceType.box.getText()));
        deviceItems.add(new DeviceItem(DeviceType.box.getImg(), DeviceType.box.getText()));
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.choose_device));
        device_list = findViewById(R.id.device_list);
        btn_choose = findViewById(R.id.btn_choose);
        // Builds new params from the button's current ones, with the width set to 80% of
        // Constants.screenWidth; for example, 1080 gives 864.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btn_choose.getLayoutParams());
        layoutParams.width = (int) (Constants.screenWidth * 0.8);
        btn_choose.setLayoutParams(layoutParams);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        device_list.setLayoutManager(gridLayoutManager);

        deviceAdapter = new DeviceAdapter(this, R.layout.item_device, deviceItems);
        deviceAdapter.setOnClick(new DeviceAdapter.OnClick() {
            @Override
            public void click(int position) {
                //点击监听
                LogUtils.e("position " + position);
                pos = position;
                if (pos != -1) {
                    // Once set, the background is never switched back.
                    btn_choose.setBackgroundResource(R.drawable.login_btn);
                }
            }
        });
        device_list.setAdapter(deviceAdapter);
        device_list.addItemDecoration(new SpaceItemDecoration(20));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btn_choose.setOnClickListener(view -> {
            if (pos == -1) {
                Utils.showToast(this, R.string.select_device_type_first);
            } else {
                ActivityUtil.getInstance().finishAllUtilMainActivity();
                // The extra "position" is always 1, whatever device was picked.
                startActivity(new Intent(this, MainActivity.class).putExtra("position", 1));
            }
        });
    }
}
