/*
 * Tests the local-effect upload flow. A test content provider reports each picked document's
 * display name, and pick feeds a media file through the shadow content resolver as the picker's
 * result. The first test follows a picture and a sound through copying, saving under the
 * "localEffect" preference, listing and previewing. The second recreates UploadActivity between
 * the pick request and its result, then dispatches the result by its saved request code, to check
 * that it reaches the one restored UploadFragment.
 */
package com.yj.livestream.ui.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yj.common.util.Constants;
import com.yj.livestream.EffectAppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.ui.home.UploadActivity;
import com.yj.livestream.ui.mine.effect.EffectPreviewActivity;
import com.yj.livestream.ui.mine.effect.UploadedActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.dialog.PopupDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;

public class UploadFragmentTest extends EffectAppTest {

    /** The provider of the picked documents, as the system's picker hands them: their names. */
    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a picker button and hands back a media file of the stand-in as the picked document. */
    static void pick(Activity activity, int button, String media) throws Exception {
        // The URI uses the provider's authority, so a name query on it returns the media file's
        // name. registerInputStream makes the resolver open the file under stubs/media, read
        // relative to the working directory, for that URI. The tap's for-result intent is answered
        // with RESULT_OK and the URI, and the main looper is idled so the posted copy and the view
        // updates run before returning.
        Uri document = Uri.parse("content://picker/" + media);
        shadowOf(activity.getContentResolver()).registerInputStream(document, new FileInputStream("stubs/media/" + media));
        activity.findViewById(button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedAnimationIsCopiedSavedListedAndPlayed() throws Exception {
        // The provider must be registered before the screens that query it start.
        Robolectric.setupContentProvider(Picker.class, "picker");
        MainActivity main = startMain();
        // The single loaded entry is the default sticker, which is why the new copy takes place 1.
        waitFor(() -> Constants.localEffect.size() == 1);
        menu(main, R.string.upload);
        UploadActivity upload = next(main, UploadActivity.class).get();
        // The picture goes to the first picker button and the sound to the second.
        pick(upload, R.id.upload, "picture.png");
        pick(upload, R.id.upload1, "sound.wav");
        upload.findViewById(R.id.btn_upload).performClick();
        PopupDialog popup = dialog(upload, PopupDialog.class);
        // Only the start of the popup text is compared with upload_succ.
        assertTrue(((TextView) popup.getView().findViewById(R.id.popup_content)).getText().toString().startsWith(upload.getString(R.string.upload_succ)));
        // the copy is named after its tab and its place in the list: the default sticker is first
        waitFor(() -> SpUtil.getInstance(upload).getString("localEffect", "").contains("effect_0_1_picture"));
        popup.dismiss();
        // shown once more, the same popup builds its view anew
        shadowOf(Looper.getMainLooper()).idle();
        // It is shown again under a new tag after the dismissal has run on the looper.
        popup.show(upload.getSupportFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getDialog().isShowing());
        popup.dismiss();

        upload.findViewById(R.id.page_action).performClick();
        UploadedActivity uploaded = next(upload, UploadedActivity.class).get();
        // The list entry is found by the copied file's name, not the picked one.
        tap(uploaded.findViewById(R.id.upload_list), R.id.upload_name, "effect_0_1_picture.png");
        EffectPreviewActivity preview = next(uploaded, EffectPreviewActivity.class).get();
        waitFor(() -> ((ImageView) preview.findViewById(R.id.preview_img)).getDrawable() != null);
        // The preview's duration slider has a maximum of 3000.
        assertEquals(3000, ((SeekBar) preview.findViewById(R.id.effect_duration)).getMax());
        // The sound copy follows the same tab and place naming as the picture and is kept in the
        // .effect folder.
        assertTrue(audioRequest(preview).getStringExtra(AUDIO).endsWith("/.effect/effect_0_1_sound.wav"));
    }

    @Test
    public void aPickThatReturnsAfterTheScreenTurnedReachesItsOneUploadFragment() throws Exception {
        Robolectric.setupContentProvider(Picker.class, "picker");
        MainActivity main = startMain();
        menu(main, R.string.upload);
        ActivityController<UploadActivity> controller = next(main, UploadActivity.class);
        controller.get().findViewById(R.id.upload).performClick();
        // The request code is taken before recreation, because the result must be delivered under
        // it to the rebuilt activity.
        int request = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        UploadActivity upload = controller.get();
        // After recreation exactly one UploadFragment is attached, so the restored fragment was
        // not added a second time.
        assertEquals(1, upload.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UploadFragment).count());
        Uri document = Uri.parse("content://picker/picture.png");
        shadowOf(upload.getContentResolver()).registerInputStream(document, new FileInputStream("stubs/media/picture.png"));
        // Dispatching through the new activity's registry reaches the callback that the restored
        // fragment registered under the old code.
        upload.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, new Intent().setData(document));
        shadowOf(Looper.getMainLooper()).idle();
        // The shown name is the copy's name, effect_0_1_picture.png.
        assertEquals("effect_0_1_picture.png", ((TextView) upload.findViewById(R.id.display_name)).getText().toString());
    }
}
