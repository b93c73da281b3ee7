/*
 * Runs the account page shown inside MineActivity. Each time it resumes it asks the activity's
 * presenter for account figures, the latest notices and a version check, and the public on*
 * methods take those results and write them into the views. The navigation rows come from the Nav
 * list built in initData; a click on a row opens the matching page, starts a version check or asks
 * the user to sign out. Sign-out goes through a PopupDialog whose confirm callback clears the
 * saved user, calls logout and restarts at the login page. Goods and payment results reach the
 * top-up dialog only while one is open.
 */
package com.yj.livestream.ui.mine.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.GoodsItem;
import com.yj.common.network.bean.InfoItem;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.dao.ApiDao;
import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.adapter.NavAdapter;
import com.yj.livestream.fragment.BaseFragment;
import com.yj.livestream.ui.home.MineActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.ui.mine.AboutActivity;
import com.yj.livestream.ui.mine.CoopActivity;
import com.yj.livestream.ui.mine.FeedbackActivity;
import com.yj.livestream.ui.mine.NoticeActivity;
import com.yj.livestream.ui.mine.TopUpRecordActivity;
import com.yj.livestream.ui.policy.PolicyActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.dialog.BaseDialog;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.dialog.TopUpDialog;
import com.yj.livestream.util.enums.Nav;
import com.yj.livestream.util.enums.Policy;
import com.yj.livestream.util.view.Loading;
import com.yj.livestream.util.view.SeparateItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PopupDialog.OnPopupClick so the sign-out dialog started from the account row reports
 * its buttons back to cancel and confirm below.
 */
public class MineFragment extends BaseFragment implements PopupDialog.OnPopupClick {

    /**
     * The system re-creates a restored page through this, with the layout that MineActivity gives.
     */
    public MineFragment() {
        setLayout(R.layout.fragment_mine);
    }

    public MineFragment(String title) {
        super(title);
    }

    /**
     * Uses the titled constructor, which sets no layout here, and then sets the layout passed in
     * by the caller.
     */
    public static MineFragment newInstance(String title, int layout) {
        MineFragment mineFragment = new MineFragment(title);
        mineFragment.setLayout(layout);
        return mineFragment;
    }

    private RecyclerView nav_list;
    private List<Nav> navItems = new ArrayList<>();
    private NavAdapter navAdapter;
    private TextView subtitle_time, keyword_remain, user_name;
    private ImageView bell, back;
    private Button renew;
    private View red_point;
    private TopUpDialog topUpDialog;

    /**
     * Set to true when requestUpdate sends a version request and cleared in onUpdateRequest. A
     * check started from the update row does not set it.
     */
    public boolean updateRequest = false;

    /**
     * All three requests run on every resume, not only the first, so the figures and the red dot
     * are fresh after the user comes back from another page. Each request casts the host to
     * MineActivity, so the fragment must live in that activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestInfo();
        requestNotice();
        requestUpdate();
    }

    /**
     * Row 0 holds Nav.update because initData adds it first, so only that row is rebound to show
     * or hide the update mark.
     */
    public void onUpdateRequest(boolean update) {
        updateRequest = false;
        navAdapter.setHasUpdate(update);
        navAdapter.notifyItemChanged(0);
    }

    void requestUpdate() {
        updateRequest = true;
        // The loading view is shown before the request; hiding it is left to whatever handles the
        // version result.
        Loading.showLoading(getLifecycleActivity());
        ((MineActivity) getLifecycleActivity()).getPresenter().versionUpdate(Constants.token, Constants.packageType);
    }

    /**
     * Reads by position: item 0 fills subtitle_time and item 1 is the remaining keyword count, so
     * the list needs at least two items. The count must be an integer string: "12" stores 12 in
     * the shared Constants.restKeywordNum, while "12.5" makes parseInt throw
     * NumberFormatException.
     */
    public void onInfo(List<InfoItem> list) {
        subtitle_time.setText(list.get(0).getNumber());
        String restKeywordNum = list.get(1).getNumber();
        keyword_remain.setText(restKeywordNum);
        Constants.restKeywordNum = Integer.parseInt(restKeywordNum);
    }

    /**
     * The dot shows if any notice has a count above zero. An empty list, or all counts at zero,
     * hides it.
     */
    public void onNotice(List<Notice> list) {
        boolean hasNoticeMsg = false;
        for (Notice notice : list) {
            if (notice.getNumber() > 0) {
                hasNoticeMsg = true;
                break;
            }
        }
        if (hasNoticeMsg) {
            // Visibility changes only between INVISIBLE and VISIBLE. A dot set to GONE elsewhere
            // is left as it is.
            if (red_point.getVisibility() == View.INVISIBLE)
                red_point.setVisibility(View.VISIBLE);
        } else {
            if (red_point.getVisibility() == View.VISIBLE)
                red_point.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs Constants.userInfo to be set, since its id is read here and in requestNotice.
     */
    void requestInfo() {
        ((MineActivity) getLifecycleActivity()).getPresenter().getInfo(Constants.token, Constants.userInfo.getId());
    }

    void requestNotice() {
        ((MineActivity) getLifecycleActivity()).getPresenter().getNoticeLatest(Constants.token, Constants.userInfo.getId());
    }

    @Override
    protected void initData() {
        // The order of these adds is the order of the rows, and onUpdateRequest depends on update
        // staying first.
        navItems.add(Nav.update);
        navItems.add(Nav.top_up);
        navItems.add(Nav.coop);
        navItems.add(Nav.feedback);
        navItems.add(Nav.policy);
        navItems.add(Nav.about_us);
        navItems.add(Nav.account);
    }

    @Override
    protected void initView() {
        nav_list = root.findViewById(R.id.nav_list);
        subtitle_time = root.findViewById(R.id.subtitle_time);
        keyword_remain = root.findViewById(R.id.keyword_remain);
        user_name = root.findViewById(R.id.user_name);
        bell = root.findViewById(R.id.bell);
        renew = root.findViewById(R.id.renew);
        red_point = root.findViewById(R.id.red_point);
        back = root.findViewById(R.id.back);

        // Placeholders until onInfo arrives. String.valueOf(0.00) gives "0.0" because the argument
        // is a double.
        subtitle_time.setText(String.valueOf(0.00));
        keyword_remain.setText(String.valueOf(0));
        user_name.setText(Constants.userInfo.getUserName());

        nav_list.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false));
        navAdapter = new NavAdapter(getLifecycleActivity(), R.layout.item_nav, navItems);
        // Maps each Nav value to its action. Top-up, feedback, about and cooperation rows open
        // their pages, and the policy row also passes a title and a URL.
        navAdapter.setOnClick(nav -> {
            switch (nav) {
                case top_up:
                    startActivity(new Intent(getLifecycleActivity(), TopUpRecordActivity.class));
                    break;
                case update:
                    // Unlike requestUpdate, a check started from this row leaves updateRequest
                    // false.
                    Loading.showLoading(getLifecycleActivity());
                    ((MineActivity) getLifecycleActivity()).getPresenter().versionUpdate(Constants.token, Constants.packageType);
                    break;
                case about_us:
                    startActivity(new Intent(getLifecycleActivity(), AboutActivity.class));
                    break;
                case feedback:
                    startActivity(new Intent(getLifecycleActivity(), FeedbackActivity.class));
                    break;
                case account:
                    // Passing this as the listener sends the dialog's buttons to cancel and
                    // confirm in this fragment.
                    PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.re_login), this).show(getLifecycleActivity().getSupportFragmentManager(), "popup");
                    break;
                case coop:
                    startActivity(new Intent(getLifecycleActivity(), CoopActivity.class));
                    break;
                case policy:
                    startActivity(new Intent(getLifecycleActivity(), PolicyActivity.class)
                            .putExtra("title", getString(Policy.policy2.getTitle()))
                            .putExtra("url", Policy.policy2.getUrl()));
                    break;
            }
        });
        nav_list.setAdapter(navAdapter);
        nav_list.addItemDecoration(new SeparateItemDecoration(10));

        bell.setOnClickListener(view -> startActivity(new Intent(getLifecycleActivity(), NoticeActivity.class)));

        // Each tap builds a new dialog. The field keeps it only until its onDestroy callback
        // clears it, so onData and onWechatPay can tell whether a dialog is still open.
        renew.setOnClickListener(view -> {
            topUpDialog = TopUpDialog.newInstance(R.layout.dialog_top_up);
            topUpDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                @Override
                public void onDestroy() {
                    topUpDialog = null;
                }
            });
            topUpDialog.show(getLifecycleActivity().getSupportFragmentManager(), "TopUp");
        });

        back.setOnClickListener(view -> {
            // Back closes the whole host activity, not only this fragment.
            getLifecycleActivity().finish();
        });
    }

    /**
     * Goods arriving with no dialog open are dropped.
     */
    public void onData(List<GoodsItem> list) {
        if (topUpDialog != null) topUpDialog.onData(list);
    }

    /**
     * A payment code image arriving with no dialog open is dropped.
     */
    public void onWechatPay(Bitmap bitmap) {
        if (topUpDialog != null) topUpDialog.onWechatPay(bitmap);
    }

    @Override
    public void cancel(PopupDialog popupDialog) {
        popupDialog.dismiss();
    }

    @Override
    public void confirm(PopupDialog popupDialog) {
        // The saved userInfo is removed and committed before the logout call, so the local login
        // is gone whatever the server answers.
        popupDialog.dismiss();
        SpUtil.getInstance(getLifecycleActivity()).remove("userInfo");
        SpUtil.getInstance(getLifecycleActivity()).commit();
        Loading.showLoading(getLifecycleActivity());
        // On success the loading view is hidden, every activity tracked by ActivityUtil is
        // finished and the login page starts. An error goes to MineActivity.requestFail.
        new ApiDao().logout(Constants.userInfo.getId(), Constants.token).subscribe(response -> {
            Loading.hideLoading();
            ActivityUtil.getInstance().finishAllActivity();
            startActivity(new Intent(getLifecycleActivity(), LoginActivity.class));
        }, ((MineActivity) getLifecycleActivity())::requestFail);
    }
}
