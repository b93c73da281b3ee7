/*
 * Robolectric tests walk the live console's preview entry from MainActivity through
 * PreviewActivity into MoreActivity and EffectPreviewActivity. They cover paging, row borders,
 * deleting local effects, video length, late audio, recreation, tab timing and failed queries. The
 * static helpers chain together. more() navigates to MoreActivity and waits until its class tab 1
 * is selected and loading has stopped. shown() then picks a class and kind tab and returns the
 * list on screen. open() taps one of its rows and returns the EffectPreviewActivity that tap
 * started. Each step idles or waits on the main looper before looking at views, because lists fill
 * asynchronously.
 */
package com.yj.livestream.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.livestream.EffectAppTest;
import com.yj.livestream.R;
import com.yj.livestream.service.AudioService;
import com.yj.livestream.ui.mine.effect.EffectPreviewActivity;
import com.yj.livestream.ui.mine.effect.MoreActivity;
import com.yj.livestream.ui.mine.fragment.EffectFragment;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.view.Loading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

public class PreviewActivityTest extends EffectAppTest {

    /**
     * From the live console's preview entry to "see more" on the effect library's first tab (the
     * newest of the first class), once MoreActivity has loaded that class, its tab 1.
     */
    static ActivityController<MoreActivity> more() throws Exception {
        MainActivity main = startMain();
        menu(main, R.string.preview);
        PreviewActivity preview = next(main, PreviewActivity.class).get();
        RecyclerView newest = shownList(preview.findViewById(R.id.effect_list), R.id.common_list);
        // The newest list fills asynchronously, so its first row can only be read once the adapter
        // has items.
        waitFor(() -> newest.getAdapter().getItemCount() > 0);
        assertTrue(text(newest, 0, R.id.common_name).startsWith("购物车"));
        preview.findViewById(R.id.effect_more).performClick();
        ActivityController<MoreActivity> more = next(preview, MoreActivity.class);
        TabLayout classes = more.get().findViewById(R.id.more_clazz);
        // Callers get MoreActivity only after tab 1 is selected and the Loading indicator is gone,
        // so the list they read is already the loaded one.
        waitFor(() -> classes.getSelectedTabPosition() == 1 && !Loading.isShowing());
        return more;
    }

    /** Taps a class and a kind of MoreActivity: the list it shows. */
    static RecyclerView shown(MoreActivity more, int clazz, int kind) {
        TabLayout classes = more.findViewById(R.id.more_clazz), kinds = more.findViewById(R.id.more_tabs);
        // Class is tapped before kind, so the kind tab applies to the newly chosen class.
        classes.getTabAt(clazz).view.performClick();
        kinds.getTabAt(kind).view.performClick();
        // Idling runs the tab handlers and fragment transactions; without it, shownList could
        // return the page that was on screen before the taps.
        shadowOf(Looper.getMainLooper()).idle();
        return shownList(more.findViewById(R.id.more_page), R.id.common_list);
    }

    static EffectPreviewActivity open(MoreActivity more, RecyclerView list, int position) {
        tap(list, position, R.id.common_layout);
        return next(more, EffectPreviewActivity.class).get();
    }

    @Test
    public void seeMoreOpensTheShownClassPagedAndAnEffectPlays() throws Exception {
        MoreActivity more = more().get();
        assertEquals(more.getString(R.string.more_effect), ((TextView) more.findViewById(R.id.page_title)).getText().toString());
        RecyclerView list = shownList(more.findViewById(R.id.more_page), R.id.common_list);
        // The first page holds 10 of the class's effects.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(text(list, 0, R.id.common_name).startsWith("购物车动画"));
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.common_name);
        assertEquals(more.getColor(R.color.black), name.getCurrentTextColor());
        // the class's 12 animations come in pages of 10
        list.fling(0, 8000);
        // 10 from the first page plus 2 from the second gives 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // the rows tapped before lose their border, also in the views that the list reuses
        for (int row : new int[]{3, 2, 1}) {
            tap(list, row, R.id.common_layout);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        EffectPreviewActivity preview = open(more, list, 0);
        waitFor(() -> ((ImageView) preview.findViewById(R.id.preview_img)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After row 0 is opened, exactly one visible child may still carry a background. The rows
        // tapped earlier, and recycled views that once showed them, must have none.
        assertEquals(1, IntStream.range(0, list.getChildCount())
                .filter(i -> list.getChildAt(i).findViewById(R.id.common_layout).getBackground() != null).count());

        // the page that the pager left and built again has one cell background, not two
        shown(more, 1, 3);
        // One decoration means the rebuilt list added its cell background only once.
        assertEquals(1, shown(more, 1, 0).getItemDecorationCount());
    }

    @Test
    public void theLocalClassComesWholeAndItsEffectsAreDeleted() throws Exception {
        // Eleven files are saved under the localPendant key, p0.png to p10.png, one more than a
        // remote page holds.
        List<Effect> saved = savedLocal("localPendant", "p0.png", "p1.png", "p2.png", "p3.png", "p4.png", "p5.png",
                "p6.png", "p7.png", "p8.png", "p9.png", "p10.png");
        ActivityController<MoreActivity> controller = more();
        MoreActivity more = controller.get();
        // Constants.localPendant must reach 11 before the local kind is shown, or the list could
        // read a partial set.
        waitFor(() -> Constants.localPendant.size() == 11);
        RecyclerView list = shown(more, 0, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.fling(0, 8000);
        shadowOf(Looper.getMainLooper()).idle();
        // After a fling the count stays 11: the local class comes in one piece and asks for no
        // second page.
        assertEquals(11, list.getAdapter().getItemCount());

        // MoreActivity is paused while the preview is on top and resumed after the deletion, as it
        // would be on returning. The list is only expected to show 10 after that resume.
        controller.pause();
        EffectPreviewActivity preview = open(more, list, 1);
        preview.findViewById(R.id.page_action).performClick();
        // Confirming the PopupDialog deletes the effect and is expected to finish the preview at
        // once.
        dialog(preview, PopupDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(preview.isFinishing());
        // Row 1 was opened, so saved.get(1) (p1.png) is the file that must disappear.
        String file = saved.get(1).getFileUrl();
        waitFor(() -> !new File(file).exists());
        // The stored localPendant string must no longer name the deleted file.
        assertFalse(SpUtil.getInstance(more).getString("localPendant", "").contains("p1.png"));
        controller.resume();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aVideoRunsItsLengthAndAClosedPreviewLeavesLaterAudioAlone() throws Exception {
        savedLocal("localFullscreen", "clip.mp4");
        savedLocal("localMusic", "tune.mp3");
        MoreActivity more = more().get();
        // Waiting for Constants.localMusic keeps the music kind from being shown before the saved
        // tune is known.
        waitFor(() -> !Constants.localMusic.isEmpty());
        EffectPreviewActivity video = open(more, shown(more, 0, 1), 0);
        // The seek bar spans the video's length, asserted as 5000.
        assertEquals(5000, ((SeekBar) video.findViewById(R.id.effect_duration)).getMax());

        RecyclerView music = shown(more, 0, 2);
        tap(music, 0, R.id.common_layout);
        ActivityController<EffectPreviewActivity> audio = next(more, EffectPreviewActivity.class);
        // The request the audio preview made to AudioService is kept before the preview is
        // destroyed, so it can be delivered afterwards.
        Intent request = audioRequest(audio.get());
        audio.pause().stop().destroy();
        // the audio service takes the request after the preview closed; the tune fails to load
        int toasts = ShadowToast.shownToastCount();
        // The service is built with the captured request and started only now, after its preview
        // is gone.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, request).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        // The tune's load failure must raise no toast, since the preview that asked for it has
        // closed.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aRotatedPreviewKeepsOneEffectFragmentAndItGetsTheClasses() throws Exception {
        MainActivity main = startMain();
        menu(main, R.string.preview);
        ActivityController<PreviewActivity> controller = next(main, PreviewActivity.class);
        waitFor(() -> shownList(controller.get().findViewById(R.id.effect_list), R.id.common_list).getAdapter().getItemCount() > 0);
        // recreate() runs the same teardown and rebuild as a rotation.
        controller.recreate();
        PreviewActivity preview = controller.get();
        // A recreated activity must hold exactly one EffectFragment, not one restored plus one
        // newly added.
        assertEquals(1, preview.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EffectFragment).count());
        RecyclerView newest = shownList(preview.findViewById(R.id.effect_list), R.id.common_list);
        waitFor(() -> newest.getAdapter().getItemCount() > 0);
        assertTrue(text(newest, 0, R.id.common_name).startsWith("购物车"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theLibrarysTabsWaitForTheirListsAndTheKeywordTabOpensNoMorePage() throws Exception {
        MainActivity main = startMain();
        menu(main, R.string.preview);
        // The activity is built from the intent MainActivity started, but only created and
        // started. This lets a tab be selected before resume and before the classes arrive.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).create().start();
        PreviewActivity preview = controller.get();
        TabLayout tabs = preview.findViewById(R.id.effect_tabs);
        tabs.getTabAt(1).select(); // before the classes came
        controller.resume().visible();
        // Toasts from startup are cleared so the assertion below counts only those from the early
        // tab switches.
        ShadowToast.reset();
        tabs.getTabAt(3).select();
        tabs.getTabAt(0).select(); // before the keywords came
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs before their data came must raise no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        RecyclerView newest = shownList(preview.findViewById(R.id.effect_list), R.id.common_list);
        waitFor(() -> newest.getAdapter().getItemCount() > 0);

        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(preview).getNextStartedActivity() != null) ; // its permission request
        preview.findViewById(R.id.effect_more).performClick();
        // On the keyword tab, effect_more must start no activity.
        assertNull(shadowOf(preview).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void aClassWithoutTheShownKindOrAFailedQueryShowsNoOldEffects() throws Exception {
        startMain();
        // The full class tree is fetched from the backend, then trimmed before MoreActivity sees
        // it.
        JsonArray classes = MineActivityTest.call("/classify/queryClassifyAll?deviceId=1").getAsJsonArray("data");
        JsonArray children = classes.get(1).getAsJsonObject().getAsJsonArray("children");
        // The higher index goes first so that removing index 1 still hits the original second
        // child. For children [a, b, c, d], remove(2) drops c and remove(1) drops b, leaving [a,
        // d].
        children.remove(2);
        children.remove(1);
        // Built without an intent and fed the trimmed classes through onAllClasses before resume,
        // so the activity shows exactly this tree.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).create().start();
        MoreActivity more = controller.get();
        more.onAllClasses(MineActivityTest.reply(classes.toString(), Clazz.class));
        controller.resume().visible();
        RecyclerView sounds = shown(more, 1, 2);
        waitFor(() -> sounds.getAdapter().getItemCount() == 3);
        // the second class has only its first kind
        assertEquals(0, shown(more, 2, 2).getAdapter().getItemCount());

        RecyclerView list = shown(more, 1, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        ((TabLayout) more.findViewById(R.id.more_clazz)).getTabAt(3).view.performClick();
        more.getPresenter().UnDisposable(); // the next class's query fails instead
        more.queryListFailed(new IllegalStateException("网络错误"));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed query must leave the list empty rather than keep the previous class's 10
        // effects.
        assertEquals(0, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }
}
