/*
 * Robolectric tests drive MainActivity's right-hand menu: the subtitle dialog, live speech
 * captions and keyword effects. The speech tests start a SpeechServer on a free port and publish
 * its URL in the livestream.speechURL system property. They also replace ShadowAudioRecord's
 * source with a paced microphone, then turn the voice switch on and off and read the four-slot
 * caption list. Keyword tests call the backend at livestream.mainURL through http() with the app's
 * token, to set up and check data alongside the UI. Shared statics (Constants.realTimeSubtitleOn,
 * RxJavaPlugins hooks, the speech server) are put back in finally blocks so later tests start
 * clean.
 */
package com.yj.livestream.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yj.common.util.Constants;
import com.yj.livestream.AppTest;
import com.yj.livestream.R;
import com.yj.livestream.fragment.subtitle_left.StyleFragment;
import com.yj.livestream.service.Voice2TextService;
import com.yj.livestream.util.EncryptUtil;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.enums.Animate;
import com.yj.livestream.util.enums.Color;
import com.yj.livestream.util.enums.Menu;
import com.yj.livestream.util.view.CustomBitmap;
import com.yj.livestream.util.view.DrawingView;
import com.yj.livestream.util.view.StrokeTextView;
import com.yj.livestream.util.websocket.WebSocketUtil;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.speech.SpeechServer;

/** The live console's subtitles, live speech captions and keyword effects. */
public class SubtitleKeywordTest extends AppTest {

    @Test
    public void theSubtitleMenuSavesAStyledSubtitleAndDrawsItWhenTheDialogCloses() throws Exception {
        MainActivity main = startMain();
        Dialog dialog = open(main, Menu.subtitle);
        ((EditText) dialog.findViewById(R.id.subtitle_input)).setText("今晚八点开播");
        // Tab 2 of the left tabs and style tab 2 choose the background colour; the saved bg_index
        // below confirms red landed there.
        click(dialog.findViewById(R.id.subtitle_left_tabs), 2);
        click(dialog.findViewById(R.id.style_tabs), 2);
        click(dialog.findViewById(R.id.color_items), Color.red.ordinal());
        // Style tab 0 sets the text colour, saved as color_index.
        click(dialog.findViewById(R.id.style_tabs), 0);
        click(dialog.findViewById(R.id.color_items), Color.blue.ordinal());
        ((SeekBar) dialog.findViewById(R.id.font_size_bar)).setProgress(18);
        ((SeekBar) dialog.findViewById(R.id.opacity_bar)).setProgress(50);
        click(dialog.findViewById(R.id.subtitle_left_tabs), 3);
        click(dialog.findViewById(R.id.animate_list), Animate.move_to_left.ordinal());
        ((SeekBar) dialog.findViewById(R.id.duration_bar)).setProgress(7);
        dialog.findViewById(R.id.subtitle_save).performClick();
        idle();

        // Subtitles are stored as one JSON array under the subtitles key; the newest entry is the
        // last element.
        JsonArray saved = JsonParser.parseString(SpUtil.getInstance(main).getString("subtitles", "")).getAsJsonArray();
        JsonObject item = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("今晚八点开播", item.get("subtitle").getAsString());
        assertEquals(Color.blue.ordinal(), item.get("color_index").getAsInt());
        assertEquals(Color.red.ordinal(), item.get("bg_index").getAsInt());
        assertEquals(18, item.get("font_size").getAsInt());
        assertEquals(0.5f, item.get("alpha").getAsFloat(), 0f);
        assertEquals(Animate.move_to_left.ordinal(), item.get("animate_index").getAsInt());
        assertEquals(7, item.get("animate_duration").getAsInt());
        // The new subtitle's own view on the preview, with the shape background subtitle_set has.
        LinearLayout preview = main.findViewById(R.id.subtitle_set_layout);
        // The new subtitle is the last child appended to subtitle_set_layout.
        TextView shown = (TextView) preview.getChildAt(preview.getChildCount() - 1);
        assertEquals("今晚八点开播", shown.getText().toString());
        assertEquals(main.getColor(Color.blue.getColor()), shown.getCurrentTextColor());
        // The background is a GradientDrawable whose fill colour must match the chosen red.
        assertEquals(main.getColor(Color.red.getColor()), ((GradientDrawable) shown.getBackground()).getColor().getDefaultColor());
        assertEquals(0.5f, shown.getAlpha(), 0f);

        // Cancelling the dialog is what turns the styled subtitle into a drawn bitmap.
        dialog.cancel();
        idle();
        // the subtitle page's own pages went with it, not left to the console
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof StyleFragment));
        List<Long> drawn = drawn(main);
        assertTrue(drawn.contains(item.get("id").getAsLong()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_mode).getVisibility());
        // The preview text view is emptied once its subtitle has been drawn.
        assertEquals("", shown.getText().toString());

        // opened and closed again: each caption's bitmap is drawn anew, not once more
        main.findViewById(R.id.set_done).performClick();
        open(main, Menu.subtitle).cancel();
        idle();
        // Equal id lists, order included, show that reopening added no second bitmap for any
        // caption.
        assertEquals(drawn, drawn(main));
    }

    /**
     * Collects the ids of the CustomBitmaps the drawing view holds, in its order, so two snapshots
     * can be compared.
     */
    private static List<Long> drawn(MainActivity main) {
        List<Long> drawn = new ArrayList<>();
        for (CustomBitmap bitmap : ((DrawingView) main.findViewById(R.id.drawing)).getViews()) {
            drawn.add(bitmap.getId());
        }
        return drawn;
    }

    @Test
    public void theVoiceSwitchCaptionsWhatTheSpeechServiceHearsWithKeywordsMarked() throws Exception {
        // The server answers every recording with this one line.
        SpeechServer server = speech("欢迎大家");
        try {
            MainActivity main = startMain();
            SwitchCompat voice = voiceSwitch(main);
            voice.performClick();
            RecyclerView captions = main.findViewById(R.id.real_time_subtitle);
            assertEquals(View.VISIBLE, captions.getVisibility());
            waitFor(() -> ring(main)[0].toString().equals("欢迎大家"));
            // The first slot's text is read as Spanned to inspect the keyword colouring.
            ForegroundColorSpan[] marks = ((Spanned) ring(main)[0]).getSpans(0, 4, ForegroundColorSpan.class);
            assertEquals(1, marks.length);
            assertEquals(0, ((Spanned) ring(main)[0]).getSpanStart(marks[0]));
            // One red span over characters 0 to 2 marks the keyword at the start of the line.
            assertEquals(2, ((Spanned) ring(main)[0]).getSpanEnd(marks[0]));
            assertEquals(android.graphics.Color.RED, marks[0].getForegroundColor());

            voice.performClick();
            idle();
            assertEquals(View.GONE, captions.getVisibility());
            // Turning the switch off hides the list and empties all four slots.
            assertEquals("[, , , ]", Arrays.toString(ring(main)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aHeardKeywordPlaysItsEffectAndRepeatHitsPlayItLaterOnTheUiThread() throws Exception {
        SpeechServer server = speech("欢迎");
        try {
            MainActivity main = startMain();
            List<String> effect = new CopyOnWriteArrayList<>();
            ((ViewGroup) main.findViewById(R.id.main_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child.getClass() == ImageView.class) effect.add("shown");
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    if (child.getClass() == ImageView.class) effect.add("removed");
                }
            });
            SwitchCompat voice = voiceSwitch(main);
            voice.performClick();
            // 欢迎 each second: the first hit fetches its effects (pictures shown for 3 s) and
            // shows one, the next shows it at once, and later hits, each within 3 s of the last,
            // are played 3 s late: after the picture was taken off, a late hit shows it again.
            waitFor(() -> effect.size() >= 1);
            waitFor(() -> effect.size() >= 3);
            // The third entry, a second show after a removal, is the late hit replaying the
            // effect.
            assertEquals(Arrays.asList("shown", "removed", "shown"), effect.subList(0, 3));
            voice.performClick();
            idle();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSearchShowsNoKeywordThenOneThenAllAgainWithTheirCells() throws Exception {
        MainActivity main = startMain();
        Dialog keywords = open(main, Menu.keyword);
        RecyclerView tabs = keywords.findViewById(R.id.keyword_tabs);
        // The dialog has at least four tabs, so tab 3 exists to be clicked.
        waitFor(() -> tabs.getAdapter().getItemCount() >= 4);
        int all = tabs.getAdapter().getItemCount();
        click(tabs, 3);
        // An unknown term should leave no tab, the keyword exactly one, and the empty term all of
        // them again.
        for (String term : new String[]{"无此词", "欢迎", ""}) {
            ((EditText) keywords.findViewById(R.id.keyword_input)).setText(term);
            keywords.findViewById(R.id.keyword_search).performClick();
            waitFor(() -> tabs.getAdapter().getItemCount() == (term.equals("欢迎") ? 1 : term.isEmpty() ? all : 0));
            // The decor view is laid out by hand so the pager and its lists bind their views
            // without a real window.
            layout(keywords.getWindow().getDecorView());
            idle();
            // a page on screen lists its keyword's cells, also when the pager stood on page 0
            if (!term.equals("无此词")) {
                waitFor(() -> cells(keywords) != null && cells(keywords).getAdapter().getItemCount() > 0);
            }
        }
    }

    @Test
    public void aKeywordGetsAnyEffectFromTheChooserBeforeTheRemoteWasUsedAndKeepsIt() throws Exception {
        // The app's requests answer in the order made, so an earlier tab's answer can't land late.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Trampoline runs io and new-thread work at once on the calling thread, so requests
        // complete in the order they are made.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            MainActivity main = startMain();
            String user = Constants.userInfo.getId();
            // The keyword's id is looked up through the backend directly, not through the UI.
            String welcome = data(get("/term/queryTermListByUserId?userId=" + user + "&keyTerm=" + URLEncoder.encode("欢迎", "UTF-8"))).get(0).getAsJsonObject().get("id").getAsString();
            // The id of that keyword's first effect (type 0) is reused for the new keyword.
            String first = data(get("/term/queryTermForList?type=0&userId=" + user + "&termId=" + welcome)).get(0).getAsJsonObject().get("id").getAsString();
            // A keyword of the user's own (as the preview page adds it), holding one effect.
            post("/term/savaForListTerm", "[{\"keyTerm\":\"好物\",\"fileCloudId\":\"" + first + "\",\"userId\":\"" + user + "\"}]");

            Dialog keywords = mine(main);
            // Its "add effect" cell, then the animate category: the general slot's chooser.
            click(cells(keywords), 1);
            // Item 0 of the alert dialog is the animate category.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            // The chooser is the dialog of the fragment tagged with Menu.effect's name.
            Dialog chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(Menu.effect.name())).getDialog();
            RecyclerView classes = chooser.findViewById(R.id.effect_clazz);
            // The chooser is expected to list 13 classes.
            waitFor(() -> classes.getAdapter().getItemCount() == 13);
            click(classes, 1);
            waitFor(() -> cells(chooser) != null && cells(chooser).getAdapter().getItemCount() > 2);
            click(cells(chooser), 2);
            // The chosen cell's name is kept to find it again after reopening.
            String name = ((TextView) cells(chooser).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.common_name)).getText().toString();
            chooser.findViewById(R.id.btn_confirm).performClick();
            idle();
            String mine = data(get("/term/queryTermListByUserId?userId=" + user + "&keyTerm=" + URLEncoder.encode("好物", "UTF-8"))).get(0).getAsJsonObject().get("id").getAsString();
            JsonArray now = data(get("/term/queryTermForList?type=0&userId=" + user + "&termId=" + mine));
            // The keyword now holds two effects, with the original one still first.
            assertEquals(2, now.size());
            assertEquals(first, now.get(0).getAsJsonObject().get("id").getAsString());

            keywords.cancel();
            idle();
            Dialog again = mine(main);
            // After a fresh open, cell 1 must show the chosen effect, so it was stored and not
            // just shown.
            waitFor(() -> name.contentEquals(((TextView) cells(again).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.common_name)).getText()));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theCaptionRingReplacesPartialsInPlaceAndMarksEveryKeyword() throws Exception {
        MainActivity main = startMain();
        // The flag is set directly instead of through the switch. Because it is static, the
        // finally block clears it for later tests.
        Constants.realTimeSubtitleOn = true;
        try {
            // Three finished lines fill slots 0-2; after that lines go to slot 3, then 2, then 1.
            main.handleSubtitle("感谢", 1);
            main.handleSubtitle("感谢关注欢迎感谢", 0);
            main.handleSubtitle("二", 0);
            main.handleSubtitle("三", 0);
            main.handleSubtitle("四", 1);
            main.handleSubtitle("四五", 0);
            main.handleSubtitle("六", 0);
            idle();
            CharSequence[] ring = ring(main);
            assertEquals("[感谢关注欢迎感谢, 二, 六, 四五]", Arrays.toString(ring));
            List<String> marked = new ArrayList<>();
            Spanned line = (Spanned) ring[0];
            for (ForegroundColorSpan mark : line.getSpans(0, line.length(), ForegroundColorSpan.class)) {
                marked.add(line.getSpanStart(mark) + "-" + line.getSpanEnd(mark));
            }
            // Sorting the start-end strings makes the comparison independent of span order.
            marked.sort(null);
            // Four adjacent two-character marks cover the whole eight-character line: each keyword
            // occurrence is marked, repeats included.
            assertEquals(Arrays.asList("0-2", "2-4", "4-6", "6-8"), marked);
        } finally {
            Constants.realTimeSubtitleOn = false;
        }
    }

    @Test
    public void aRefusedSpeechConnectionLetsTheVoiceSwitchStartAgainOnceTheServerIsUp() throws Exception {
        SpeechServer server = speech("欢迎大家");
        // The port is read before stopping so the server can restart on it later. The URL in the
        // system property then stays valid.
        int port = URI.create(System.getProperty("livestream.speechURL")).getPort();
        server.stop();
        try {
            MainActivity main = startMain();
            // WebSocketUtil's private client field is read by reflection to see a new connection
            // attempt fail.
            Field client = WebSocketUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            Object before = client.get(WebSocketUtil.getInstance());
            SwitchCompat voice = voiceSwitch(main);
            // nothing listens on the port: the connection is refused
            voice.performClick();
            waitFor(() -> {
                try {
                    Object refused = client.get(WebSocketUtil.getInstance());
                    // A refused attempt shows as a client different from the one before, not null
                    // and already closed.
                    return refused != before && refused != null && ((WebSocketClient) refused).isClosed();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            // Switching off after the refusal must leave the switch able to start again.
            voice.performClick();
            idle();

            // The server now listens again on the old port, so the next switch-on should connect
            // and caption.
            server.start(port);
            voice.performClick();
            waitFor(() -> ring(main)[0].toString().equals("欢迎大家"));
            voice.performClick();
            idle();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSubtitleTextGivenAnAlphaInItsLayoutIsMade() {
        StrokeTextView text = new StrokeTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.alpha, "0.5").build());
        // An alpha given as a layout attribute must reach the view through the attribute-set
        // constructor.
        assertEquals(0.5f, text.getAlpha(), 0f);
    }

    @Test
    public void theSpeechHandshakeIsSignedWithHmacSha1OfTheMd5OfAppIdAndTime() throws Exception {
        // Both helpers are checked on fixed inputs before being used to verify the signature.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.MD5("abc"));
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", EncryptUtil.HmacSHA1Encrypt("what do ya want for nothing?", "Jefe"));
        long now = System.currentTimeMillis() / 1000;
        // The handshake query must be exactly appid, ts and signa, in that order.
        Matcher params = Pattern.compile("\\?appid=app1&ts=(\\d+)&signa=([^&]+)").matcher(Voice2TextService.getHandShakeParams("app1", "Jefe"));
        assertTrue(params.matches());
        // The timestamp is in seconds and may differ from the test's clock by one tick.
        assertTrue(Math.abs(Long.parseLong(params.group(1)) - now) <= 1);
        // signa is the HMAC-SHA1, keyed with the secret, of the MD5 of appid followed by ts. It is
        // URL-decoded first because the encoded digest can contain characters that are escaped in
        // a query.
        assertEquals(EncryptUtil.HmacSHA1Encrypt(EncryptUtil.MD5("app1" + params.group(1)), "Jefe"), URLDecoder.decode(params.group(2), "UTF-8"));
    }

    /** The speech stand-in, and a microphone giving 16 kHz 16-bit mono silence as fast as it records. */
    private static SpeechServer speech(String line) throws Exception {
        SpeechServer server = new SpeechServer(Arrays.asList(line));
        // Port 0 lets the server take a free port; the URL is published where the app reads the
        // speech address.
        System.setProperty("livestream.speechURL", "ws://127.0.0.1:" + server.start(0) + "/v1/ws");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // At 16 kHz, 16-bit mono the stream runs 32 bytes per millisecond. Sleeping
                    // size/32 ms paces reads in real time; for example, 1280 bytes take 40 ms.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        return server;
    }

    /** The live subtitle switch on the subtitle dialog's second tab, with the microphone allowed. */
    private static SwitchCompat voiceSwitch(MainActivity main) {
        // RECORD_AUDIO is granted first so the switch can start recording without a permission
        // prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Dialog dialog = open(main, Menu.subtitle);
        click(dialog.findViewById(R.id.subtitle_tabs), 1);
        return dialog.findViewById(R.id.voice2text_switch);
    }

    private static Dialog open(MainActivity main, Menu item) {
        RecyclerView menu = main.findViewById(R.id.menu_right);
        layout(menu);
        // The row is matched by its shown text against the item's string resource; the dialog is
        // then found by the fragment tag, the enum constant's name.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(R.id.menu_name);
            if (name.getText().toString().equals(main.getString(item.getName()))) {
                menu.getChildAt(i).performClick();
                idle();
                return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(item.name())).getDialog();
            }
        }
        // Failing here names the missing item instead of giving a null dialog later.
        throw new AssertionError(item + " is not on the right menu");
    }

    /** The keyword dialog on the user's own keyword, the last tab, its eight cells shown. */
    private static Dialog mine(MainActivity main) {
        Dialog keywords = open(main, Menu.keyword);
        RecyclerView tabs = keywords.findViewById(R.id.keyword_tabs);
        // More than four tabs means the user's own keyword tab is there, as the last one.
        waitFor(() -> tabs.getAdapter().getItemCount() > 4);
        click(tabs, tabs.getAdapter().getItemCount() - 1);
        waitFor(() -> cells(keywords) != null && cells(keywords).getAdapter().getItemCount() == 8);
        return keywords;
    }

    /**
     * Reads the text of every caption slot. The list is laid out first so each position has a
     * bound view holder.
     */
    private static CharSequence[] ring(MainActivity main) {
        RecyclerView captions = main.findViewById(R.id.real_time_subtitle);
        layout(captions);
        CharSequence[] lines = new CharSequence[captions.getAdapter().getItemCount()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = ((TextView) captions.findViewHolderForAdapterPosition(i).itemView).getText();
        }
        return lines;
    }

    private static RecyclerView cells(Dialog dialog) {
        return dialog.findViewById(R.id.common_list);
    }

    /**
     * Lays out first so the row at position has a view holder, clicks it, then runs the resulting
     * main-looper work.
     */
    private static void click(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * An exact 1080x1920 measure and layout makes a view with no window create and bind its
     * children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data array inside the backend's JSON response.
     */
    private static JsonArray data(String json) {
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data");
    }

    private static String get(String path) {
        return http(path, null);
    }

    private static String post(String path, String json) {
        return http(path, json);
    }

    /** The backend stand-in, asked with the app's own sign-in token. */
    private static String http(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("livestream.mainURL") + path).openConnection();
            // The token header carries the session that startMain signed in with.
            c.setRequestProperty("token", Constants.token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
