/*
 * Shows a two-page top-up panel: subtitle time and keyword. Each page's fragment holds a reference
 * to this dialog. Every page selection asks MineActivity's presenter for goods, passing the
 * current page index. Results return through onData and onWechatPay, which cast and forward them
 * to the fragment of whichever page is showing when they arrive. The host activity must be
 * MineActivity for request() to work.
 */
package com.yj.livestream.util.dialog;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.yj.common.network.bean.GoodsItem;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.fragment.TopUpLeftFragment;
import com.yj.livestream.fragment.TopUpRightFragment;
import com.yj.livestream.ui.home.MineActivity;

import java.util.ArrayList;
import java.util.List;

public class TopUpDialog extends BaseDialog {
    private TabLayout top_up_tabs;
    private ViewPager2 top_up_page;
    /**
     * Index i is the title of tab i and of fragments.get(i).
     */
    private String[] titles;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPageAdapter fragmentPageAdapter;
    private TabLayoutMediator mediator;

    public static TopUpDialog newInstance(int layout){
        TopUpDialog instance = new TopUpDialog();
        instance.setLayout(layout);
        return instance;
    }

    @Override
    void initData() {
        titles = new String[]{getString(R.string.subtitle_time), getString(R.string.keyword)};
        // Each fragment receives this dialog so it can call back into it.
        fragments.add(TopUpLeftFragment.newInstance("字幕时间 续费 fragment", R.layout.fragment_top_up_left, TopUpDialog.this));
        fragments.add(TopUpRightFragment.newInstance("关键字 续费 fragment", R.layout.fragment_top_up_right, TopUpDialog.this));
    }

    @Override
    void initView() {
        top_up_tabs = root.findViewById(R.id.top_up_tabs);
        top_up_page = root.findViewById(R.id.top_up_page);
        for (String title : titles) {
            top_up_tabs.addTab(top_up_tabs.newTab());
        }

        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(), getLifecycle(), fragments);
        top_up_page.setAdapter(fragmentPageAdapter);
        top_up_page.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page selection sends a new goods query for that page.
                request();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // The mediator links the tabs to the pager and labels tab i with titles[i].
        mediator = new TabLayoutMediator(top_up_tabs, top_up_page, (tab, position) -> {
            tab.setText(titles[position]);
        });
        mediator.attach();
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.top_up_bg);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Constants.screenWidth;
        // Full width and half the screen height, anchored to the bottom with no dimming.
        attributes.height = (int) (Constants.screenHeight * 0.5);
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.0f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);


    }

    /**
     * The page index doubles as the goods category argument: 0 for the subtitle-time page, 1 for
     * the keyword page.
     */
    void request(){
        ((MineActivity)getLifecycleActivity()).getPresenter().queryGoods(Constants.token, top_up_page.getCurrentItem());
    }

    /**
     * Index 0 is cast to the left fragment; any other index is cast to the right fragment.
     */
    public void onData(List<GoodsItem> goodsItems){
        int tabPos = top_up_page.getCurrentItem();
        Fragment fragment = fragments.get(tabPos);
        if (tabPos == 0){
            ((TopUpLeftFragment)fragment).onData(goodsItems);
        }else{
            ((TopUpRightFragment)fragment).onData(goodsItems);
        }
    }

    /**
     * The payment QR bitmap follows the same routing as onData, by current page.
     */
    public void onWechatPay(Bitmap wechatPayQrcode){
        int tabPos = top_up_page.getCurrentItem();
        if (tabPos == 0){
            ((TopUpLeftFragment)fragments.get(tabPos)).onWechatPay(wechatPayQrcode);
        }else{
            ((TopUpRightFragment)fragments.get(tabPos)).onWechatPay(wechatPayQrcode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
