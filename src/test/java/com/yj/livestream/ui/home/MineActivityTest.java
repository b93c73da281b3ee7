/*
 * Walks the personal centre reached from the live console, checking each page against the backend
 * the app talks to. mine() opens the console, clicks its personal-centre row and waits for the
 * page's data to load; tap, row, next and dialog then move through lists, started activities and
 * tagged dialogs, scrolling and waiting because off-screen rows have no views and started
 * activities are built by hand. call reads the same backend with the app's token, so expected
 * values come from its replies rather than fixed numbers. Some tests feed replies built by reply
 * straight into the activity's callbacks to check its decisions without a request.
 */
package com.yj.livestream.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yj.common.network.bean.Notice;
import com.yj.common.network.bean.Package;
import com.yj.common.network.bean.Response;
import com.yj.common.util.Constants;
import com.yj.livestream.AppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.ui.mine.AboutActivity;
import com.yj.livestream.ui.mine.CoopActivity;
import com.yj.livestream.ui.mine.FeedbackActivity;
import com.yj.livestream.ui.mine.LogActivity;
import com.yj.livestream.ui.mine.LogDetailActivity;
import com.yj.livestream.ui.mine.NoticeActivity;
import com.yj.livestream.ui.mine.NoticeDetailActivity;
import com.yj.livestream.ui.mine.NoticeListActivity;
import com.yj.livestream.ui.mine.QrcodeActivity;
import com.yj.livestream.ui.mine.TopUpRecordActivity;
import com.yj.livestream.ui.mine.fragment.MineFragment;
import com.yj.livestream.ui.policy.PolicyActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.enums.Nav;
import com.yj.livestream.util.enums.Policy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class MineActivityTest extends AppTest {

    /** The app's path to the live console, then its personal-centre entry. */
    static MineActivity mine() throws Exception {
        // Opens the console, then scrolls the left menu row by row until the personal-centre label
        // shows and clicks that row's layout.
        MainActivity main = startMain();
        RecyclerView menu = main.findViewById(R.id.menu_left);
        int i = 0;
        while (!text(row(menu, i), R.id.menu_name).equals(main.getString(R.string.personal_center))) i++;
        row(menu, i).findViewById(R.id.menu_layout).performClick();
        MineActivity mine = next(main, MineActivity.class).get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the console's permission request
        // Waits until the subtitle time has left its 0.0 placeholder and the mine fragment's
        // update request has finished, so each test starts from a loaded page.
        waitFor(() -> mine.findViewById(R.id.subtitle_time) != null && !text(mine, R.id.subtitle_time).equals("0.0")
                && !((MineFragment) mine.getSupportFragmentManager().getFragments().get(0)).updateRequest);
        return mine;
    }

    static String text(Object in, int id) {
        // Accepts either an activity or a view as the place to look the id up in.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Row i of a list, scrolled into view. */
    static View row(RecyclerView list, int i) {
        // Only rows that have been laid out have a view holder, so the list scrolls to the row and
        // idles 100 ms for layout before asking for it.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(MineActivity mine, Nav nav) {
        RecyclerView list = mine.findViewById(R.id.nav_list);
        // Walks the whole adapter, scrolling each row in, because the nav list can be longer than
        // the screen; a missing entry fails with its name.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.nav_name).equals(mine.getString(nav.getName()))) {
                row(list, i).findViewById(R.id.nav_layout).performClick();
                return;
            }
        }
        throw new AssertionError(nav + " is not listed");
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and requests
        // are live on return.
        return Robolectric.buildActivity(cls, intent[0]).setup();
    }

    static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Dialogs are added by tag after the click has been handled, so the lookup waits for the
        // tag first.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String toast() {
        // Returns an empty string when no toast has shown, so equals checks never meet null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /** A call to the stand-in as the signed-in user; returns the JSON reply (null for an image). */
    static JsonObject call(String path) throws Exception {
        URLConnection c = new URL(System.getProperty("livestream.mainURL") + path).openConnection();
        // The request carries the token the app keeps in Constants, so the backend answers as the
        // signed-in user and returns the same account data.
        c.setRequestProperty("token", Constants.token);
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Image replies, such as a QR picture, give null; anything else must parse as a JSON
            // object.
            return c.getContentType().startsWith("image") ? null : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    static <T> Response<List<T>> reply(String json, Class<T> item) {
        // Wraps the given data in a 200 reply and parses it as Response<List<T>>; the
        // parameterized type keeps the item class, so Gson builds T objects rather than maps.
        return new Gson().fromJson("{\"code\":200,\"data\":" + json + "}", TypeToken.getParameterized(Response.class, TypeToken.getParameterized(List.class, item).getType()).getType());
    }

    @Test
    public void showsTheSubtitleTimeAndKeywordsLeft() throws Exception {
        MineActivity mine = mine();
        assertEquals("1小时0分钟", text(mine, R.id.subtitle_time));
        // The remaining keyword count must equal the number field of the second entry in the fee
        // query, and the same value is kept in Constants.restKeywordNum.
        assertEquals(call("/collectFees/queryCfForUser").getAsJsonArray("data").get(1).getAsJsonObject().get("number").getAsString(), text(mine, R.id.keyword_remain));
        assertEquals(Integer.parseInt(text(mine, R.id.keyword_remain)), Constants.restKeywordNum);
        assertEquals("13800000001", text(mine, R.id.user_name));
    }

    @Test
    public void noticesAreListedByTypeAndOpenTheirDetail() throws Exception {
        MineActivity mine = mine();
        mine.findViewById(R.id.bell).performClick();
        ActivityController<NoticeActivity> controller = next(mine, NoticeActivity.class);
        RecyclerView rows = controller.get().findViewById(R.id.notice_list);
        // Contents arrive with the notice request, so the test waits until row 1 has text.
        waitFor(() -> !text(row(rows, 1), R.id.notice_content).isEmpty());
        assertEquals("系统将于本周日凌晨维护一小时。", text(row(rows, 0), R.id.notice_content));
        assertEquals("充值字幕时长限时优惠。", text(row(rows, 1), R.id.notice_content));

        // Row 1 opens the list of its notice type, which holds two items.
        row(rows, 1).findViewById(R.id.notice_layout).performClick();
        NoticeListActivity list = next(controller.get(), NoticeListActivity.class).get();
        RecyclerView items = list.findViewById(R.id.notice_item_list);
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        assertEquals(list.getString(R.string.account_notice), text(row(items, 0), R.id.notice_title));
        // The account notice has its detail link hidden, and clicking it starts no activity.
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.see_detail).getVisibility());
        row(items, 0).findViewById(R.id.notice_list_layout).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("新特效上线：欢迎、感谢、点赞动画已更新。", text(row(items, 1), R.id.notice_list_content));
        row(items, 1).findViewById(R.id.notice_list_layout).performClick();
        next(list, NoticeDetailActivity.class);

        // Pausing and resuming the notice page makes it load again; the type just read has no
        // unread mark any more.
        controller.pause().resume();
        waitFor(() -> row(rows, 1).findViewById(R.id.un_read).getVisibility() == View.INVISIBLE);

        // opened with no type: no title to look up and nothing to list
        NoticeListActivity none = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.notice_item_list)).getAdapter().getItemCount());
    }

    @Test
    public void renewPaysByWechatWithTheOrdersQrCodeAndSavesIt() throws Exception {
        MineActivity mine = mine();
        mine.findViewById(R.id.renew).performClick();
        // The top-up dialog lists three goods once its request returns; the first costs 9.90.
        View top = dialog(mine, "TopUp").getView();
        waitFor(() -> top.findViewById(R.id.top_up_list) != null
                && ((RecyclerView) top.findViewById(R.id.top_up_list)).getAdapter().getItemCount() == 3);
        RecyclerView goods = top.findViewById(R.id.top_up_list);
        assertEquals("9.90", text(row(goods, 0), R.id.top_up_price));

        // Confirming before a pay method is chosen only toasts not_yet; choosing the pay row at
        // index 1 then lets the confirm start the QR page.
        top.findViewById(R.id.top_up_left_confirm).performClick();
        assertEquals(mine.getString(R.string.not_yet), toast());
        row(top.findViewById(R.id.pay_list), 1).findViewById(R.id.pay_layout).performClick();
        top.findViewById(R.id.top_up_left_confirm).performClick();

        QrcodeActivity qr = next(mine, QrcodeActivity.class).get();
        waitFor(() -> ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable() != null);
        // The newest order, first in the list, is still unpaid: its goods name ends in the unpaid
        // mark.
        JsonObject order = call("/order/queryOrderByUserId").getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(order.get("goodsName").getAsString().endsWith("(未支付)"));
        // The QR bitmap's pixels are decoded with ZXing; the code must start with order=<orderId>;
        // for that newest order.
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        assertTrue(code, code.startsWith("order=" + order.get("orderId").getAsString() + ";"));
        // The first save toasts success and a second save of the same code says it is already
        // saved.
        qr.findViewById(R.id.btn_save).performClick();
        assertEquals(qr.getString(R.string.save_succ), toast());
        qr.findViewById(R.id.btn_save).performClick();
        assertEquals(qr.getString(R.string.already_saved), toast());
    }

    @Test
    public void versionUpdateSaysTheAppIsLatest() throws Exception {
        MineActivity mine = mine();
        tap(mine, Nav.update);
        // The backend offers no newer version here, so only the is_latest toast comes and no
        // update dialog is added.
        waitFor(() -> toast().equals(mine.getString(R.string.is_latest)));
        assertNull(mine.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void cooperationIsSubmitted() throws Exception {
        MineActivity mine = mine();
        tap(mine, Nav.coop);
        CoopActivity coop = next(mine, CoopActivity.class).get();
        ((EditText) coop.findViewById(R.id.phone_num)).setText("13900000000");
        ((EditText) coop.findViewById(R.id.coop_content)).setText("合作推广");
        coop.findViewById(R.id.page_action).performClick();
        // The success dialog's tag is its own message text; confirming it finishes the page.
        dialog(coop, "提交成功，我们会尽快与您联系").getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(coop.isFinishing());
    }

    @Test
    public void feedbackIsSubmitted() throws Exception {
        MineActivity mine = mine();
        tap(mine, Nav.feedback);
        FeedbackActivity feedback = next(mine, FeedbackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("字幕偶尔延迟");
        feedback.findViewById(R.id.page_action).performClick();
        // As with cooperation, the dialog is found by its message as tag and its confirm finishes
        // the page.
        dialog(feedback, "感谢您的反馈").getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void policyOpensFromThePersonalCentreAndFromAbout() throws Exception {
        MineActivity mine = mine();
        tap(mine, Nav.policy);
        PolicyActivity policy = next(mine, PolicyActivity.class).get();
        // The nav entry opens policy2, with its title on the page and its URL passed as the url
        // extra.
        assertEquals(mine.getString(Policy.policy2.getTitle()), text(policy, R.id.page_title));
        assertEquals(Policy.policy2.getUrl(), policy.getIntent().getStringExtra("url"));

        tap(mine, Nav.about_us);
        AboutActivity about = next(mine, AboutActivity.class).get();
        // About's second row (index 1) leads to the same policy page and URL.
        row(about.findViewById(R.id.about_list), 1).findViewById(R.id.about_item_layout).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Policy.policy2.getUrl(), intent.getStringExtra("url"));
    }

    @Test
    public void topUpRecordsShowTheSumOfTheListedPayments() throws Exception {
        MineActivity mine = mine();
        // Two more orders are placed for the second goods item, with counts 1 and 2, before the
        // sum is taken, so the total covers orders made through the API as well.
        String goods = call("/goods/queryGoodsByType?type=0").getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsString();
        call("/pay/wechatPayForImage?number=1&goodsId=" + goods);
        call("/pay/wechatPayForImage?number=2&goodsId=" + goods);
        JsonArray orders = call("/order/queryOrderByUserId").getAsJsonArray("data");
        float sum = 0;
        // The expected total adds payAmount over every order the backend lists; the record list
        // must show the same number of orders.
        for (JsonElement order : orders) sum += Float.parseFloat(order.getAsJsonObject().get("payAmount").getAsString());

        tap(mine, Nav.top_up);
        TopUpRecordActivity records = next(mine, TopUpRecordActivity.class).get();
        RecyclerView list = records.findViewById(R.id.top_up_records);
        waitFor(() -> list.getAdapter().getItemCount() == orders.size());
        // R.string.price formats the float sum, so the page must show the same total with the same
        // rounding.
        assertEquals(String.format(records.getString(R.string.price), sum), text(records, R.id.monthly_cost));
    }

    @Test
    public void aboutListsTheErrorLogsAndShowsALogsText() throws Exception {
        MineActivity mine = mine();
        // Error logs live in .log inside the app's cache dir; the file name is what the log list
        // shows.
        File dir = new File(Utils.getCacheDir(mine) + "/.log/");
        dir.mkdirs();
        // The file's text, leading newline and separator included, must come back unchanged on the
        // detail page.
        String log = "\n--------------------------------\nversionName=1.0.0\njava.lang.IllegalStateException: 测试\n";
        Files.write(new File(dir, "2024-05-01 10-00-00.txt").toPath(), log.getBytes(StandardCharsets.UTF_8));

        tap(mine, Nav.about_us);
        AboutActivity about = next(mine, AboutActivity.class).get();
        assertEquals(about.getString(R.string.version, "1.0.0"), text(about, R.id.version));
        // About's third row (index 2) opens the error logs.
        row(about.findViewById(R.id.about_list), 2).findViewById(R.id.about_item_layout).performClick();
        LogActivity logs = next(about, LogActivity.class).get();
        View first = row(logs.findViewById(R.id.log_list), 0);
        assertEquals("2024-05-01 10-00-00.txt", text(first, R.id.log_name));
        first.findViewById(R.id.log_layout).performClick();
        LogDetailActivity detail = next(logs, LogDetailActivity.class).get();
        assertEquals(log, text(detail, R.id.log));
        detail.findViewById(R.id.page_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void switchAccountSignsOut() throws Exception {
        MineActivity mine = mine();
        tap(mine, Nav.account);
        // Confirming the popup signs out: the login page starts, this page finishes and the stored
        // user info is cleared.
        dialog(mine, "popup").getView().findViewById(R.id.btn_confirm).performClick();
        next(mine, LoginActivity.class);
        assertTrue(mine.isFinishing());
        assertEquals("", SpUtil.getInstance(mine).getString("userInfo", ""));
        // The old token is refused afterwards with 401 from the backend.
        assertEquals(401, call("/collectFees/queryCfForUser").get("code").getAsInt());
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersion() throws Exception {
        MineActivity mine = mine();
        // Feeding replies straight into the callback checks the comparison without a request:
        // 1.0.1 is above the installed version, so the update dialog opens and the first nav row
        // shows its red dot.
        mine.onVersionUpdate(reply("[{\"version\":\"1.0.1\",\"describe\":\"<p>新版</p>\",\"updateUrl\":\"http://127.0.0.1/app.apk\"}]", Package.class));
        View update = dialog(mine, "update").getView();
        assertEquals("1.0.1", text(update, R.id.update_version));
        RecyclerView nav = mine.findViewById(R.id.nav_list);
        assertEquals(View.VISIBLE, row(nav, 0).findViewById(R.id.red_pot).getVisibility());

        // Resetting toasts makes the is_latest check below depend on this reply only.
        ShadowToast.reset();
        // 0.9.9 is older, so the app reports itself latest and hides the red dot.
        mine.onVersionUpdate(reply("[{\"version\":\"0.9.9\"}]", Package.class));
        assertEquals(mine.getString(R.string.is_latest), toast());
        assertEquals(View.INVISIBLE, row(nav, 0).findViewById(R.id.red_pot).getVisibility());

        // the parts are numbers: 1.10.0 is newer than an installed 1.9.0
        shadowOf(mine.getPackageManager()).getInternalMutablePackageInfo(mine.getPackageName()).versionName = "1.9.0";
        mine.onVersionUpdate(reply("[{\"version\":\"1.10.0\",\"describe\":\"\"}]", Package.class));
        assertEquals(View.VISIBLE, row(nav, 0).findViewById(R.id.red_pot).getVisibility());
    }

    @Test
    public void unreadNoticesAreMarked() throws Exception {
        MineActivity mine = mine();
        mine.getPresenter().UnDisposable(); // no notices still on their way overwrite those given below
        // A type with a number above zero shows the bell's red point; all zeros hide it.
        mine.onNoticeLatest(reply("[{\"type\":\"0\",\"number\":0},{\"type\":\"1\",\"number\":3}]", Notice.class));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_point).getVisibility());
        mine.onNoticeLatest(reply("[{\"type\":\"0\",\"number\":0},{\"type\":\"1\",\"number\":0}]", Notice.class));
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.red_point).getVisibility());

        mine.findViewById(R.id.bell).performClick();
        NoticeActivity notices = next(mine, NoticeActivity.class).get();
        RecyclerView rows = notices.findViewById(R.id.notice_list);
        waitFor(() -> !text(row(rows, 1), R.id.notice_content).isEmpty());
        // On the notice page each row's unread mark follows its own type: type 0 with 0 hides it,
        // type 1 with 3 shows the count 3.
        notices.onNoticeLatest(reply("[{\"type\":\"0\",\"number\":0},{\"type\":\"1\",\"number\":3}]", Notice.class));
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.un_read).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.un_read).getVisibility());
        assertEquals("3", text(row(rows, 1), R.id.un_read));
    }

    @Test
    public void theKeywordTopUpAmountIsPriceTimesCount() throws Exception {
        MineActivity mine = mine();
        mine.findViewById(R.id.renew).performClick();
        View top = dialog(mine, "TopUp").getView();
        waitFor(() -> top.findViewById(R.id.top_up_list) != null
                && ((RecyclerView) top.findViewById(R.id.top_up_list)).getAdapter().getItemCount() == 3);
        ((com.google.android.material.tabs.TabLayout) top.findViewById(R.id.top_up_tabs)).getTabAt(1).select();
        waitFor(() -> top.findViewById(R.id.top_up_words_input) != null);
        EditText words = top.findViewById(R.id.top_up_words_input);
        // The text is set again on every poll because the price may still be loading; the amount
        // is price times count, so 3 words giving ¥3.00 means 1.00 each.
        waitFor(() -> {
            words.setText("3");
            return text(top, R.id.amount).equals("¥3.00");
        });
        words.setText("");
        // An empty count gives an amount of zero.
        assertEquals("¥0.00", text(top, R.id.amount));
    }

    @Test
    public void theMinePageComesBackWhenTheScreenIsRecreated() throws Exception {
        MineActivity first = mine();
        // A second controller is built from the first page's intent so it can be recreated; the
        // new instance must load the subtitle time again.
        ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class, first.getIntent()).setup();
        controller.recreate();
        MineActivity mine = controller.get();
        waitFor(() -> mine.findViewById(R.id.subtitle_time) != null && text(mine, R.id.subtitle_time).equals("1小时0分钟"));
        // Taking the recreated page through pause, stop and destroy must run without throwing.
        controller.pause().stop().destroy();
    }
}
