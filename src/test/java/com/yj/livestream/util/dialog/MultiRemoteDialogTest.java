package com.yj.livestream.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yj.common.util.Constants;
import com.yj.livestream.EffectAppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.view.Loading;

import org.junit.Test;

public class MultiRemoteDialogTest extends EffectAppTest {
    /** The sound card's remote, its class list loaded: the slots of its pages. */
    static ViewPager2 remote(MainActivity main) {
        waitFor(() -> !Constants.preset.isEmpty());
        menu(main, R.string.keyboard);
        MultiRemoteDialog multi = dialog(main, MultiRemoteDialog.class);
        waitFor(() -> multi.isResumed() && !Loading.isShowing());
        return multi.getView().findViewById(R.id.remote_page);
    }

    /** Taps a slot of the shown page and the first cell of its remote: the effect picker. */
    static EffectDialog pick(MainActivity main, ViewPager2 slots, int slot) {
        tap(shownList(slots, R.id.common_list), slot, 0);
        tap(dialog(main, RemoteDialog.class).getView().findViewById(R.id.remote_list), 0, 0);
        return dialog(main, EffectDialog.class);
    }

    static RecyclerView effects(EffectDialog picker) {
        RecyclerView list = shownList(picker.getView().findViewById(R.id.effect_list), R.id.common_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void aPickedEffectReplacesItsCellIsSavedAndPlaysOnTheSlotsKeyPair() throws Exception {
        MainActivity main = startMain();
        ViewPager2 slots = remote(main);
        assertEquals(3, slots.getAdapter().getItemCount());
        assertEquals(8, shownList(slots, R.id.common_list).getAdapter().getItemCount());
        EffectDialog picker = pick(main, slots, 6);
        RemoteDialog remote = dialog(main, RemoteDialog.class);
        RecyclerView cells = remote.getView().findViewById(R.id.remote_list);
        assertEquals(8, cells.getAdapter().getItemCount());

        tap(picker.getView().findViewById(R.id.effect_tabs), R.id.tab_name, "音效");
        RecyclerView effects = effects(picker);
        String name = text(effects, 0, R.id.common_name);
        tap(effects, 0, R.id.common_layout);
        String audio = audioRequest(main).getStringExtra(AUDIO);
        assertTrue(audio.endsWith("/media/sound.wav"));

        picker.getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> name.equals(text(cells, 0, R.id.common_name)));
        waitFor(() -> SpUtil.getInstance(main).getString("multi_remote", "").contains(name));
        remote.dismiss();
        dialog(main, MultiRemoteDialog.class).dismiss();
        audioRequest(main);
        // slot 6 (cart) answers the key pair 49, 41
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 49));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 41));
        assertEquals(audio, audioRequest(main).getStringExtra(AUDIO));
    }

    @Test
    public void aSlotOpensItsGroupAndItsClassOrTheLocalList() throws Exception {
        MainActivity main = startMain();
        ViewPager2 slots = remote(main);
        slots.setCurrentItem(1, false);
        // the second page's fourth slot is slot 11, interact: the sixth class
        EffectDialog picker = pick(main, slots, 3);
        String interact = main.getString(R.string.interact);
        assertEquals(interact, ((TextView) dialog(main, RemoteDialog.class).getView().findViewById(R.id.remote_title)).getText().toString());
        assertEquals(interact, ((TextView) picker.getView().findViewById(R.id.effect_title)).getText().toString());
        assertTrue(text(effects(picker), 0, R.id.common_name).startsWith("互动动画"));
        picker.dismiss();
        dialog(main, RemoteDialog.class).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        slots.setCurrentItem(0, false);
        picker = pick(main, slots, 0);
        assertEquals(main.getString(R.string.fullscreen1), text(picker.getView().findViewById(R.id.effect_tabs), 0, R.id.tab_name));
        assertEquals("默认", text(effects(picker), 0, R.id.common_name));
    }

    @Test
    public void twoRowsPageTheChosenCategorysChild() throws Exception {
        uploaded("售后", "动画", 21);
        MainActivity main = startMain();
        // slots 4 and 5 pick from two rows: the category and its child
        EffectDialog picker = pick(main, remote(main), 4);
        RecyclerView categories = picker.getView().findViewById(R.id.effect_clazz);
        waitFor(() -> categories.getAdapter().getItemCount() == 13);
        categories.scrollToPosition(12);
        tap(categories, R.id.tab_name, "售后");
        RecyclerView effects = effects(picker);
        waitFor(() -> effects.getAdapter().getItemCount() == 20);
        effects.fling(0, 8000);
        waitFor(() -> effects.getAdapter().getItemCount() == 24);
    }
}
