package com.yj.livestream.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.util.Constants;
import com.yj.livestream.EffectAppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.view.DrawingView;

import org.junit.Test;

public class PendantDialogTest extends EffectAppTest {

    /** The pendant dialog, once the server's pendant tabs are in, on the last of the tabs tapped. */
    static RecyclerView pendants(MainActivity main, String... tabs) {
        menu(main, R.string.pendant);
        PendantDialog dialog = dialog(main, PendantDialog.class);
        RecyclerView tabList = dialog.getView().findViewById(R.id.pendant_tabs);
        waitFor(() -> tabList.getAdapter().getItemCount() > 1);
        for (String tab : tabs) tap(tabList, R.id.tab_name, tab);
        return shownList(dialog.getView().findViewById(R.id.pendant_list), R.id.common_list);
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aServerPendantIsDrawnOnThePreviewMovedAndDeleted() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = pendants(main, "装饰");
        waitFor(() -> text(list, 0, R.id.common_name).startsWith("挂件装饰"));
        tap(list, 0, R.id.common_layout);
        DrawingView drawing = main.findViewById(R.id.drawing);
        waitFor(() -> drawing.getViews().size() == 1);
        dialog(main, PendantDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_mode).getVisibility());

        // the 32 px sticker sits in the middle; drag it 100 px right
        TextView delete = main.findViewById(R.id.del_it);
        float x = drawing.getWidth() / 2f, y = drawing.getHeight() / 2f;
        touch(drawing, MotionEvent.ACTION_DOWN, x, y);
        touch(drawing, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(drawing, MotionEvent.ACTION_UP, x + 100, y);
        touch(drawing, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(main.getColor(R.color.gray), delete.getCurrentTextColor());
        touch(drawing, MotionEvent.ACTION_DOWN, x + 100, y);
        assertEquals(main.getColor(R.color.red), delete.getCurrentTextColor());
        delete.performClick();
        assertTrue(drawing.getViews().isEmpty());
    }

    @Test
    public void theSavedPendantsStayBesideServerTabsThatListTheirOwnAndPageOn() throws Exception {
        uploaded("挂件", "节日", 11);
        savedLocal("localPendant", "pendant.png");
        MainActivity main = startMain();
        waitFor(() -> !Constants.localPendant.isEmpty());
        RecyclerView local = pendants(main);
        PendantDialog dialog = dialog(main, PendantDialog.class);
        RecyclerView tabs = dialog.getView().findViewById(R.id.pendant_tabs);
        assertEquals(main.getString(R.string.customize), text(tabs, 0, R.id.tab_name));
        waitFor(() -> "pendant.png".equals(text(local, 0, R.id.common_name)));
        tap(tabs, R.id.tab_name, "节日");
        RecyclerView list = shownList(dialog.getView().findViewById(R.id.pendant_list), R.id.common_list);
        // 节日 holds 14 pendants, newest first: a page of 10, then the next 4
        waitFor(() -> "节日10".equals(text(list, 0, R.id.common_name)) && list.getAdapter().getItemCount() == 10);
        list.fling(0, 8000);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
    }
}
