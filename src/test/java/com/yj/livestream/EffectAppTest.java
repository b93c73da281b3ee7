/*
 * Builds on AppTest for screens that show effects. Before each test, Rx io and new-thread work is
 * made to run on the calling thread and the shared Constants lists are emptied. After each test,
 * Rx is restored and every activity opened through next is destroyed, newest first. Helpers
 * prepare data, either as effects saved to preferences and the cache directory or as pictures
 * uploaded to the server over HTTP. They then drive the UI by finding rows, labels, pager pages
 * and dialogs, each waiting through waitFor until the view exists.
 */
package com.yj.livestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.view.Loading;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Effects, remotes, pendants and uploads: the shared lists new for each test, and taps on lists.
 * The app's requests run as they are made, so their answers reach the screen in that order.
 */
public abstract class EffectAppTest extends AppTest {
    /**
     * Extra name that a service request carries when it asks to play an audio; audioRequest looks
     * for it.
     */
    protected static final String AUDIO = "com.yj.livestream.service.extra.URL";

    @Before
    public void newLists() {
        // Both hooks return trampoline, so work scheduled on Schedulers.io() or newThread() runs
        // on the calling thread. RxJavaPlugins.reset in asyncRequests undoes this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Constants.multiEffectItems.clear();
        Constants.preset.clear();
        Constants.localEffect.clear();
        Constants.localFullscreen.clear();
        Constants.localMusic.clear();
        Constants.localPendant.clear();
        Constants.currentEffectClazzId = -1;
        Loading.hideLoading();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void asyncRequests() {
        RxJavaPlugins.reset();
        // The screens opened are left as a person leaving the app would, so their timers stop.
        for (int i = opened.size() - 1; i >= 0; i--) {
            // A screen the test already destroyed is skipped rather than driven through its
            // lifecycle again.
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Effects uploaded earlier, saved under the key the way UploadFragment saves them: one per
     * name, each a file (a small picture) in the app's storage, an audio name as the audio.
     */
    protected static List<Effect> savedLocal(String key, String... names) throws Exception {
        List<Effect> effects = new ArrayList<>();
        for (String name : names) {
            // Each file goes in the cache directory under its own name, overwritten if it is
            // present, and always holds the same PNG whatever the name's extension.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.copy(Paths.get("stubs/media/picture.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Effect effect = new Effect();
            effect.setFileName(name);
            effect.setMilliSecond("5000");
            // An audio name fills only the audio URL. Any other name fills the cover and file URLs
            // with the same path.
            if (Utils.isAudio(name)) {
                effect.setAudioFileUrl(file.getPath());
            } else {
                effect.setCoverUrl(file.getPath());
                effect.setFileUrl(file.getPath());
            }
            effects.add(effect);
        }
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        // The whole list is written as one JSON array under the key, replacing what was stored
        // there.
        sp.setString(key, new Gson().toJson(effects));
        sp.commit();
        return effects;
    }

    /**
     * The signed-in user's own pictures on the stand-in, uploaded to the child class of a
     * top-level class. Call it before the app signs in, as that renews the token.
     */
    protected static void uploaded(String top, String child, int count) throws Exception {
        // signedIn both logs in and writes the sign-in to preferences. Its token authorises the
        // class query and the uploads.
        String base = System.getProperty("livestream.mainURL"), token = signedIn().getToken();
        OkHttpClient http = new OkHttpClient();
        // The id is found by name: the first top-level class named top, then its first child named
        // child. A missing name makes get() throw NoSuchElementException.
        String json = http.newCall(new Request.Builder().url(base + "/classify/queryClassifyAll?deviceId=1")
                .header("token", token).build()).execute().body().string();
        Clazz[] classes = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), Clazz[].class);
        int id = Arrays.stream(classes).filter(c -> c.getName().equals(top)).findFirst().get().getChildren()
                .stream().filter(c -> c.getName().equals(child)).findFirst().get().getId();
        byte[] png = Files.readAllBytes(Paths.get("stubs/media/picture.png"));
        for (int i = 0; i < count; i++) {
            // Each upload is a multipart form with the class id, a file name of child plus the
            // index (child0, child1, and so on) and the PNG bytes. The response is closed unread.
            http.newCall(new Request.Builder().url(base + "/file/uploadFile").header("token", token)
                    .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("classifyId", String.valueOf(id)).addFormDataPart("fileName", child + i)
                            .addFormDataPart("file", "p.png", RequestBody.create(MediaType.get("image/png"), png))
                            .build()).build()).execute().close();
        }
    }

    /** The last request to play an audio, all requests to start a service taken. */
    protected static Intent audioRequest(Activity activity) {
        Intent request = null;
        // Drains the started-service queue and keeps the last intent with the AUDIO extra. The
        // queue is then empty, so a second call returns null unless more services start.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if (i.hasExtra(AUDIO)) request = i;
        }
        return request;
    }

    /** The screen that the activity started last, checked to be of that type, set up. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the last started activity is of another class. A null intent throws
        // NullPointerException here instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that asyncRequests destroys it after the test.
        opened.add(controller);
        return controller;
    }

    /** Taps the live console's menu entry that shows the label. */
    protected static void menu(FragmentActivity main, int label) {
        // Resolves the resource to its string, so the label is matched by the text shown.
        tap(main.findViewById(R.id.menu_right), R.id.menu_name, main.getString(label));
    }

    /** Taps the row of a list, or the view with that id inside it. */
    protected static void tap(RecyclerView list, int position, int id) {
        // An id of 0 taps the row itself.
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Idles the looper so work the click posted runs before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list whose view with that id shows the text, where the row listens. */
    protected static void tap(RecyclerView list, int id, String text) {
        // Each failed check scrolls the list by 100 pixels, which brings later rows into view.
        // scrolled always returns false, so only finding the label ends the wait.
        waitFor(() -> label(list, id, text) != null || scrolled(list));
        // After finding the label, walks up to the nearest ancestor with a click listener, because
        // the listener may sit on the row or a container rather than on the text view.
        View view = label(list, id, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with that id in the row of a list. */
    protected static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the row at that position is bound; a position that is never bound fails
        // after waitFor's limit.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list on by a step, as a finger would, to bring later rows into view. */
    private static boolean scrolled(RecyclerView list) {
        list.scrollBy(0, 100);
        return false;
    }

    private static View label(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // contentEquals compares the shown CharSequence by its characters alone, so a styled
            // or builder text still matches a plain String.
            if (view != null && text.contentEquals(view.getText())) return view;
        }
        return null;
    }

    /** The list that a pager's shown page holds. */
    protected static RecyclerView shownList(ViewPager2 pager, int listId) {
        // ViewPager2 holds its pages in an inner RecyclerView as its first child, and the page for
        // the current item is looked up there.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Waits until the current page is bound and its layout already holds the list.
        waitFor(() -> pages.findViewHolderForAdapterPosition(pager.getCurrentItem()) != null
                && pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(listId) != null);
        return pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(listId);
    }

    /** The shown dialog of that type. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        waitFor(() -> shown(activity, type) != null);
        return (T) shown(activity, type);
    }

    private static Fragment shown(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog exists count, so one whose dialog has not been
            // created yet is passed over.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) return f;
        }
        return null;
    }
}
