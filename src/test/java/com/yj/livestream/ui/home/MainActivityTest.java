/*
 * Drives the live console under Robolectric: each test starts it with startMain, acts through the
 * left menu, touches or key events, and checks views, the shared Constants lists, saved
 * preferences or private fields read by reflection. The @Before step gives the device a back and a
 * front camera in both camera APIs, with their permissions granted. tap finds a left-menu row by
 * its shown label, since the menu changes length as toggles come and go, and every input helper
 * idles the main looper so posted work has run before the checks. Sound-card tests seed the saved
 * groups in preferences through startWithGroups and send key pairs with press; touch, pinch and
 * fingers build the gestures the poster tests use.
 */
package com.yj.livestream.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGAImageView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.yj.common.network.bean.Component;
import com.yj.common.util.Constants;
import com.yj.livestream.AppTest;
import com.yj.livestream.R;
import com.yj.livestream.service.AudioService;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.camera_view.MirrorFilter;
import com.yj.livestream.util.dialog.UpdateDialog;
import com.yj.livestream.util.enums.Menu;
import com.yj.livestream.util.enums.Position;
import com.yj.livestream.util.video.VideoPlayer;
import com.yj.livestream.util.view.PosterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers give a screen 360 dp wide at xxhdpi, that is 360 × 3 = 1080 px, which is the
 * width the poster test expects the poster to take.
 */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MainActivityTest extends AppTest {

    /** A phone with a back (id 0) and a front (id 1) camera, its permissions granted. */
    @Before
    public void phoneWithCameras() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting all three permissions up front keeps the console from stopping at a permission
        // prompt, so the camera can open as soon as the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Each id is registered with both the legacy Camera shadow and the camera2 CameraManager
        // shadow, so the camera view finds the same two cameras whichever API it uses; id 0 faces
        // back and id 1 front, which the switch test checks through the last opened id.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            // A low-quality 1280 x 720, 30 fps recording profile for this id; the remaining
            // arguments fill CamcorderProfile's duration, format, codec, bitrate and audio fields.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                    10, CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 1280, 720, 3, 96000, 44100, 2));
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Shadow.extract gives the writable shadow behind the characteristics object, which is
            // how the facing, sensor size and stream sizes are set on it.
            ShadowCameraCharacteristics c = Shadow.extract(characteristics);
            c.set(CameraCharacteristics.LENS_FACING, id == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            c.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
            // The stream map lists a single 1920 x 1080 output size, so that is the only size the
            // camera can be offered.
            c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080)).build());
            shadowOf(manager).addCamera(String.valueOf(id), characteristics);
        }
    }

    static List<String> labels(MainActivity main, int menu) {
        // Idling first lets pending adapter updates and layout run; only children currently
        // attached to the RecyclerView are read, so rows scrolled off screen would not be listed.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(menu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_name)).getText().toString());
        }
        return labels;
    }

    /**
     * Turns menu items into the label strings the activity shows for them, so expected lists
     * compare with those read from the screen in the same locale.
     */
    static List<String> labels(MainActivity main, Menu... items) {
        List<String> labels = new ArrayList<>();
        for (Menu item : items) {
            labels.add(main.getString(item.getName()));
        }
        return labels;
    }

    /** Taps the left-menu entry that shows this item's label. */
    static void tap(MainActivity main, Menu item) {
        // Rows are found by their shown label rather than a fixed index because the left menu
        // changes length as the test and edit entries come and go; indexOf gives -1 when the label
        // is absent, which fails the assertion with the item's name.
        int row = labels(main, R.id.menu_left).indexOf(main.getString(item.getName()));
        assertTrue(item + " is in the menu", row >= 0);
        ((RecyclerView) main.findViewById(R.id.menu_left)).getChildAt(row).performClick();
        // Idling after the click lets handlers the click posted run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, float x, float y) {
        // A down and an up at the same point with zero times make a tap; the looper is then idled
        // so any posted reaction, such as a toast or a visibility change, has happened on return.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T child(FrameLayout layout, Class<T> type) {
        // Scans from the last child backwards, so the view added most recently, on top, is found
        // first; returns null when no child has the type, which tests use to see that an overlay
        // was removed.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(layout.getChildAt(i))) return type.cast(layout.getChildAt(i));
        }
        return null;
    }

    @Test
    public void theDeviceChoiceOpensTheLiveConsoleWithItsMenus() throws Exception {
        // A first start: no fonts loaded and none copied yet.
        Constants.fontItemList.clear();
        Constants.typefaces.clear();
        // The .font folder in the cache must not exist yet, so the typeface wait below covers a
        // first copy of the fonts, not a reuse.
        assertFalse(new File(Utils.getCacheDir(RuntimeEnvironment.getApplication()), ".font").exists());

        MainActivity main = startMain();
        // A fresh console lists these nine left entries in this order; test_off and music_off are
        // the idle states of their toggles.
        assertEquals(labels(main, Menu.exit, Menu.test_off, Menu.switch_camera, Menu.mirror, Menu.make_up,
                Menu.personal_center, Menu.doc, Menu.hidden, Menu.music_off), labels(main, R.id.menu_left));
        assertTrue(Constants.statusBarHeight > 0);
        // The preview-size label is pushed down by exactly the status bar height measured at
        // start.
        assertEquals(Constants.statusBarHeight,
                ((FrameLayout.LayoutParams) main.findViewById(R.id.preview_size).getLayoutParams()).topMargin);
        // Fonts load off the main thread, so the test waits for both typefaces before checking
        // that the font list also holds two items.
        waitFor(() -> Constants.typefaces.size() == 2);
        assertEquals(2, Constants.fontItemList.size());
    }

    @Test
    public void theCameraOpensOnTheBackOffersANewerVersionOnceAndSwitchesToTheFront() throws Exception {
        // the parts are numbers: 1.10.0 is newer than the installed 1.9.0
        Application app = RuntimeEnvironment.getApplication();
        // Comparing the raw strings would put "1.10.0" before "1.9.0", since '1' sorts below '9'
        // at the third character, so an update shows here only when the version parts are compared
        // as numbers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        BACKEND.setVersion("1.10.0");
        try {
            MainActivity main = startMain();
            CameraView camera = main.findViewById(R.id.camera);
            // The update dialog appears after the version reply arrives, so the test waits for its
            // fragment tag before checking that the back camera, id 0, is the open one.
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
            assertTrue(camera.isOpened());
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            UpdateDialog update = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("update");
            assertEquals("1.10.0", ((TextView) update.getView().findViewById(R.id.update_version)).getText().toString());
            // Closing the dialog first keeps it from covering the menu during the camera switch.
            update.getView().findViewById(R.id.update_close).performClick();

            // The front camera's open asks nothing: no loading indicator comes up.
            boolean[] opened = {false};
            // The listener is added before the tap so the front camera's open callback cannot be
            // missed.
            camera.addCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened(CameraOptions options) {
                    opened[0] = true;
                }
            });
            tap(main, Menu.switch_camera);
            waitFor(() -> opened[0]);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            assertEquals(Facing.FRONT, camera.getFacing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restoring the backend version in finally keeps later tests from being offered an
            // update, even when an assertion above fails.
            BACKEND.setVersion("1.0.0");
        }
    }

    @Test
    public void mirrorFlipsThePreviewAndBack() throws Exception {
        MainActivity main = startMain();
        Object filter = ((CameraView) main.findViewById(R.id.camera)).getFilter();
        // The camera view's filter is a MirrorFilter whose private isMirrored flag is read by
        // reflection; two taps of the mirror entry must turn it on and then off again.
        Field mirrored = MirrorFilter.class.getDeclaredField("isMirrored");
        mirrored.setAccessible(true);
        tap(main, Menu.mirror);
        assertTrue(mirrored.getBoolean(filter));
        tap(main, Menu.mirror);
        assertFalse(mirrored.getBoolean(filter));
    }

    @Test
    public void makeUpOpensTheBeautyPanelWhoseSwitchIsKept() throws Exception {
        MainActivity main = startMain();
        View panel = main.findViewById(R.id.meihu_control_layout);
        tap(main, Menu.make_up);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ViewGroup control = main.findViewById(R.id.meihu_control);
        // The beauty switch is the first child of the control row and the close button the second;
        // each change of the switch is written to preferences at once as 1 or 0, and the -1
        // default would mean nothing was written.
        Switch beauty = (Switch) control.getChildAt(0);
        beauty.setChecked(true);
        assertEquals(1, SpUtil.getInstance(main).getInt("meihu_on", -1));
        beauty.setChecked(false);
        assertEquals(0, SpUtil.getInstance(main).getInt("meihu_on", -1));
        control.getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void hiddenMenusComeBackOnASecondTapWithinTwoSeconds() throws Exception {
        MainActivity main = startMain();
        View left = main.findViewById(R.id.menu_left), right = main.findViewById(R.id.menu_right);
        View drawing = main.findViewById(R.id.drawing);
        tap(main, Menu.hidden);
        // Hiding sets both side menus to INVISIBLE rather than GONE, so their layout space is
        // kept.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        touch(drawing, 10, 10);
        // The first touch on the drawing view only shows the hit-again toast; the menus stay
        // hidden.
        assertEquals(main.getString(R.string.hit_again), ShadowToast.getTextOfLatestToast());
        // Sleeping 2.1 s lets the two-second window lapse, so the next touch counts as a new first
        // touch and the menus stay hidden; the touch right after it is the second within the
        // window and brings both menus back.
        Thread.sleep(2100);
        touch(drawing, 10, 10);
        assertEquals(View.INVISIBLE, left.getVisibility());
        touch(drawing, 10, 10);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void helpOpensTheDocumentsAndADocument() throws Exception {
        MainActivity main = startMain();
        tap(main, Menu.doc);
        // Robolectric does not launch started activities, so each started intent is taken from the
        // shadow and built by hand.
        DocActivity docs = Robolectric.buildActivity(DocActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = docs.findViewById(R.id.doc_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The third document row (index 2) is opened; the detail page's title must match that
        // document's title.
        list.getChildAt(2).performClick();
        DocDetailActivity doc = Robolectric.buildActivity(DocDetailActivity.class, shadowOf(docs).getNextStartedActivity()).setup().get();
        assertEquals("如何开启直播", ((TextView) doc.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void thePosterTestShowsAPosterThatEditModeUnlocks() throws Exception {
        MainActivity main = startMain();
        FrameLayout layout = main.findViewById(R.id.main_layout);
        tap(main, Menu.test_off);
        // Starting the test swaps test_off for test_on and inserts edit_off as the third entry;
        // only the first four labels are compared because the rest stay as they were.
        assertEquals(labels(main, Menu.exit, Menu.test_on, Menu.edit_off, Menu.switch_camera), labels(main, R.id.menu_left).subList(0, 4));
        waitFor(() -> child(layout, PosterView.class) != null);
        PosterView poster = child(layout, PosterView.class);
        // the sample screenshot, a phone screen's size, fills the screen's width: the sample's
        // text at (300,50) and image at (0,150) lie on it
        assertEquals(1080, poster.getLayoutParams().width);
        assertEquals(1920, poster.getLayoutParams().height);
        // The private edit flag is read by reflection; edit_off and edit_on are the same third
        // row, relabelled on each tap.
        Field edit = PosterView.class.getDeclaredField("edit");
        edit.setAccessible(true);

        tap(main, Menu.edit_off);
        assertTrue(edit.getBoolean(poster));
        assertEquals(main.getString(Menu.edit_on.getName()), labels(main, R.id.menu_left).get(2));
        tap(main, Menu.edit_on);
        assertFalse(edit.getBoolean(poster));
        assertEquals(main.getString(Menu.edit_off.getName()), labels(main, R.id.menu_left).get(2));

        // Ending the test removes the poster from the layout and drops the edit entry, so
        // switch_camera moves back to third place.
        tap(main, Menu.test_on);
        assertNull(child(layout, PosterView.class));
        assertEquals(labels(main, Menu.exit, Menu.test_off, Menu.switch_camera), labels(main, R.id.menu_left).subList(0, 3));

        // started again, with the picture already loaded: the text and the picture both show
        tap(main, Menu.test_off);
        waitFor(() -> child(layout, PosterView.class) != null);
        Field list = PosterView.class.getDeclaredField("componentList");
        list.setAccessible(true);
        assertEquals(2, ((List<?>) list.get(poster)).size());
    }

    /**
     * Base URL of the backend, taken from a system property, so the media paths in the effects
     * resolve against it.
     */
    static final String BASE = System.getProperty("livestream.mainURL");
    /** The key pair of each of the 18 sound-card groups, group 0 first. */
    static final String[] PAIRS = {"45,54", "51,52", "48,30", "53,42", "13,36", "14,38", "49,41", "43,56", "37,55",
            "46,50", "16,40", "12,35", "8,29", "9,47", "10,32", "11,34", "15,39", "33,31"};

    /** One effect of a sound-card group, as the remote dialog saves it. */
    static String effect(String file, String audio, String milliSecond, String axis, int status) {
        // Builds one effect as JSON with an empty cover and name 0; fileUrl is the visual,
        // audioUrl the sound, milliSecond how long it shows, and status selects the kind of
        // display, which the tests below use as 0, 1, 2 and 4.
        return "{\"cover\":\"\",\"fileUrl\":\"" + file + "\",\"audioUrl\":\"" + audio + "\",\"name\":0,\"milliSecond\":\""
                + milliSecond + "\",\"axis\":\"" + axis + "\",\"status\":" + status + "}";
    }

    /**
     * A start after the sound-card groups were set up and saved: group g holds effects[g] twice
     * (the last one for the groups after them).
     */
    static MainActivity startWithGroups(String... effects) throws Exception {
        // Clearing the shared list first makes the wait for 18 groups below mean this start's
        // load, not a leftover from an earlier test.
        Constants.multiEffectItems.clear();
        StringBuilder groups = new StringBuilder("[");
        for (int g = 0; g < 18; g++) {
            // effects[min(g, n - 1)] gives group g its own effect while one exists and the last
            // one after that: with two effects, group 0 gets effects[0] and groups 1 to 17 get
            // effects[1].
            String effect = effects[Math.min(g, effects.length - 1)];
            // Produces [[e0,e0],[e1,e1],...], one inner array of two identical effects per group;
            // two copies let a press move on to the group's other item.
            groups.append(g == 0 ? "[" : ",[").append(effect).append(',').append(effect).append(']');
        }
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("multi_remote", groups.append(']').toString());
        // Committing before startMain makes the saved groups readable when the console loads
        // multi_remote at start.
        sp.commit();
        MainActivity main = startMain();
        waitFor(() -> Constants.multiEffectItems.size() == 18);
        return main;
    }

    static void key(MainActivity main, String code) {
        // Each code is sent as a single key-down; the code string is parsed to the integer key
        // code the activity receives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(code)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sound card sends the two codes of a pair at once, more than 200 ms after the last. */
    static void press(MainActivity main, String pair) throws InterruptedException {
        // Waiting 250 ms first puts more than 200 ms between this pair and any earlier key, so the
        // previous press cannot join it.
        Thread.sleep(250);
        for (String code : pair.split(",")) key(main, code);
    }

    @Test
    public void keysWithin200MsFormAPairThatPicksItsGroup() throws Exception {
        // One picture effect with time -1 and status 0 fills every group, so any pair picks a
        // group that has something to show.
        MainActivity main = startWithGroups(effect(BASE + "/media/picture.png", "", "-1", "", 0));
        for (int g = 0; g < 18; g++) {
            // Each pair must toast its own codes and rotate its group, so the item at position 0
            // afterwards is a different object from the one before.
            Object first = Constants.multiEffectItems.get(g).get(0);
            press(main, PAIRS[g]);
            assertEquals(PAIRS[g], ShadowToast.getTextOfLatestToast());
            // The group's other effect is up next.
            assertNotSame(first, Constants.multiEffectItems.get(g).get(0));
        }

        // Keys more than 200 ms apart each start a pair: 45 then 54 pick nothing, 54 pairs with
        // the 45 right after it.
        Object first = Constants.multiEffectItems.get(0).get(0);
        // The toast count is taken so the lone 45 and the late 54 can be shown to produce no toast
        // at all.
        int toasts = ShadowToast.shownToastCount();
        press(main, "45");
        Thread.sleep(250);
        key(main, "54");
        assertEquals(toasts, ShadowToast.shownToastCount());
        // This 45 follows 54 within 200 ms, so the two form the pair 54,45; group 0's pair is
        // 45,54 in that order, so group 0's first item stays the same object.
        key(main, "45");
        assertEquals("54,45", ShadowToast.getTextOfLatestToast());
        assertSame(first, Constants.multiEffectItems.get(0).get(0));
    }

    @Test
    public void aKeyPairShowsItsGroupsPictureForItsTimeThenRemovesIt() throws Exception {
        String picture = BASE + "/media/picture.png";
        // Group 0 shows the picture for 1000 ms with status 2; every other group shows it for 300
        // ms with status 0.
        MainActivity main = startWithGroups(effect(picture, "", "1000", "", 2), effect(picture, "", "300", "", 0));
        FrameLayout layout = main.findViewById(R.id.main_layout);
        View mask = main.findViewById(R.id.video_mask);

        // Status 2: across the screen's width, centred, over the mask.
        press(main, PAIRS[0]);
        // The newest ImageView in the layout is the shown effect.
        ImageView shown = child(layout, ImageView.class);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) shown.getLayoutParams();
        assertEquals(Constants.screenWidth, at.width);
        assertEquals(Gravity.CENTER, at.gravity);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The drawable loads asynchronously; after its time the view is removed and the mask
        // hidden again.
        waitFor(() -> shown.getDrawable() != null);
        waitFor(() -> child(layout, ImageView.class) == null);
        assertEquals(View.GONE, mask.getVisibility());

        // Otherwise a section box at one of the places A to D.
        press(main, PAIRS[1]);
        at = (FrameLayout.LayoutParams) child(layout, ImageView.class).getLayoutParams();
        assertEquals(Constants.sectionWidth, at.width);
        assertEquals(Constants.sectionHeight, at.height);
        int w = at.width, screen = Constants.screenWidth;
        // The four allowed origins: A and D at their own left and top, B centred as (screen - w) /
        // 2, and C aligned from the right as screen - (w + C.left); for a 1080 px screen and a box
        // 300 px wide, B's left would be 390.
        List<String> places = Arrays.asList(Position.A.getLeft() + "," + Position.A.getTop(),
                (screen - w) / 2 + "," + Position.B.getTop(), screen - (w + Position.C.getLeft()) + "," + Position.C.getTop(),
                Position.D.getLeft() + "," + Position.D.getTop());
        // The place chosen is not fixed here, so the test only requires the margins to match one
        // of the four.
        assertTrue(places.contains(at.leftMargin + "," + at.topMargin));
        waitFor(() -> child(layout, ImageView.class) == null);
    }

    @Test
    public void anSvgaAndAVideoFromTheBackendShowForTheirTimeThenGo() throws Exception {
        String video = BASE + "/media/clip.mp4";
        // ShadowMediaPlayer prepares only data sources registered with media info; this one lasts
        // 5000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Group 0 is an SVGA effect at place G with status 4; the other groups play the video with
        // status 2, each for 300 ms.
        MainActivity main = startWithGroups(effect(BASE + "/media/effect.svga", "", "300", "G", 4), effect(video, "", "300", "", 2));
        FrameLayout layout = main.findViewById(R.id.main_layout);

        // Status 4 at G: fitted to the screen and centred.
        press(main, PAIRS[0]);
        waitFor(() -> child(layout, SVGAImageView.class) != null);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) child(layout, SVGAImageView.class).getLayoutParams();
        assertEquals(Gravity.CENTER, at.gravity);
        // Fitting keeps the aspect ratio, so only one side has to equal the screen's.
        assertTrue(at.width == Constants.screenWidth || at.height == Constants.screenHeight);
        waitFor(() -> child(layout, SVGAImageView.class) == null);

        // The video plays in its surface, which shrinks back to 1 x 1 after its time.
        SurfaceView surface = main.findViewById(R.id.video_view);
        // The fake holder never creates a surface by itself, so the callbacks are fired by hand to
        // let the player attach to it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        press(main, PAIRS[1]);
        // The surface grows while the video plays and shrinks back to 1 px wide once its 300 ms
        // have run out.
        waitFor(() -> surface.getLayoutParams().width > 1);
        waitFor(() -> surface.getLayoutParams().width == 1);
    }

    @Test
    public void aSoundPlaysAsMusicUntilTheMusicEntryStopsIt() throws Exception {
        String sound = BASE + "/media/sound.wav";
        // The sound is registered as 60 s long and the effect's time is also 60000 ms, so the
        // music is still playing when the menu is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = startWithGroups(effect("", sound, "60000", "", 1));
        press(main, PAIRS[0]);
        Intent play;
        // Started services are drained until the AudioService intent turns up, since other
        // services may have been started before it.
        do {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!play.getComponent().getClassName().equals(AudioService.class.getName()));
        // Robolectric does not run started services, so the service is built and given its start
        // command by hand; the music entry turns to music_on once it plays.
        Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        waitFor(() -> labels(main, R.id.menu_left).contains(main.getString(Menu.music_on.getName())));

        tap(main, Menu.music_on);
        List<String> left = labels(main, R.id.menu_left);
        // The music entry is the last in the left menu; after the tap it reads music_off again.
        assertEquals(main.getString(Menu.music_off.getName()), left.get(left.size() - 1));
    }

    @Test
    public void aVideoThatFailedToLoadLoadsWhenPlayedAgain() throws Exception {
        MainActivity main = startMain();
        SurfaceView surface = main.findViewById(R.id.video_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        String video = BASE + "/media/later.mp4";
        // not there yet: loading it fails
        VideoPlayer.getInstance().play(main, video);
        // Registering the media info only after the failed attempt makes the second play the first
        // that can load; the private mediaPlayer must then be PREPARED, so a failed load leaves
        // the player able to try again.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(300, 0));
        VideoPlayer.getInstance().play(main, video);
        Field player = VideoPlayer.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf((MediaPlayer) player.get(VideoPlayer.getInstance())).getState());
    }

    @Test
    public void thePosterTextFollowsADragAndAPinchGoesOnFromTheLastOne() throws Exception {
        MainActivity main = startMain();
        FrameLayout layout = main.findViewById(R.id.main_layout);
        tap(main, Menu.test_off);
        waitFor(() -> child(layout, PosterView.class) != null);
        PosterView poster = child(layout, PosterView.class);
        // a touch and a move on a poster with nothing on it pick nothing
        poster.setComponentList(new ArrayList<>());
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 510, 510, 0));
        touch(poster, 510, 510);

        // each move adds the finger's way to where the text was
        Component text = new Component(300, 50, 1, 0);
        text.setText("Hello");
        poster.setComponentList(new ArrayList<>(Arrays.asList(text)));
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // The moves add (10, 20) and then (20, 20): the text goes from (300, 50) to (330, 90), the
        // finger's total way of (30, 40) from the down at (500, 500).
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 510, 520, 0));
        poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 530, 540, 0));
        touch(poster, 530, 540);
        assertEquals(330, text.getX(), 0.01f);
        assertEquals(90, text.getY(), 0.01f);

        // a second pinch scales on from the first one's scale
        pinch(poster, 100, 200);
        assertEquals(2, text.getScale(), 0.01f);
        pinch(poster, 100, 150);
        assertEquals(3, text.getScale(), 0.01f);
        tap(main, Menu.test_on);
    }

    /** Two fingers on a line, spread from one distance apart to the other. */
    static void pinch(View view, float from, float to) {
        // The first finger goes down at (400, 800); fingers() places the second one along the same
        // line, and the closing touch lifts the first finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 800, 0));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks the second
        // finger, index 1, as the one that came down.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, to));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        touch(view, 400, 800);
    }

    /**
     * Builds a two-pointer touchscreen event: pointer 0 at (400, 800) and pointer 1 at (400 +
     * apart, 800), so the distance between them is exactly apart.
     */
    static MotionEvent fingers(int action, float apart) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + i * apart;
            coords[i].y = 800;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
