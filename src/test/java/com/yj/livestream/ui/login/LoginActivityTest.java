/*
 * Runs LoginActivity under Robolectric through its launch, the policy prompt, sign-in,
 * registration with an SMS code and a scanned activation code, password reset, the remembered
 * password, and the sign-outs started from MainActivity and MineActivity. Every test enters
 * through launch, so each one also checks that the package's launcher intent names LoginActivity.
 * Stored preferences ("userInfo") and Constants.pwd outlive each launch within a test, so tests
 * set them up with signedIn or signedOut before launching. Answers that arrive later are awaited
 * by polling with waitFor.
 */
package com.yj.livestream.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.yj.common.util.Constants;
import com.yj.livestream.AppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.device.DeviceActivity;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.ui.home.MineActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.dialog.PopupDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class LoginActivityTest extends AppTest {

    /**
     * Asks the package manager for the launcher intent and asserts that it names LoginActivity. It
     * then builds the activity with that same intent; setup() carries it through create, start and
     * resume, so its views exist and its first prompts are posted.
     */
    static LoginActivity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static PopupDialog policy(LoginActivity activity) {
        // The policy dialog is found by a tag equal to the R.string.policy1 text, so the lookup
        // polls until a fragment with that tag has been added.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.policy1)) != null);
        return (PopupDialog) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.policy1));
    }

    @Test
    public void startsAtTheLoginFormAndAsksForThePolicy() {
        // On a fresh start the phone and password fields show, the captcha row is hidden, and the
        // policy prompt opens by itself.
        LoginActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_input).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwd_input).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.captcha_layout).getVisibility());
        assertNotNull(policy(activity));
    }

    @Test
    public void signInIsRefusedUntilThePolicyIsAccepted() {
        LoginActivity activity = launch();
        // Dismissing the prompt without confirming leaves the policy unaccepted.
        policy(activity).dismiss();
        ((EditText) activity.findViewById(R.id.phone_input)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.pwd_input)).setText("secret1");
        TextView error = activity.findViewById(R.id.error_text);

        activity.findViewById(R.id.login_btn).performClick();
        // The refused tap opens the prompt again and leaves the error text empty, so no sign-in
        // was attempted.
        PopupDialog dialog = policy(activity);
        assertEquals("", error.getText().toString());

        // After confirming, the same tap is sent on and answered: the error text fills and no
        // screen is started.
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void theSavedUserIsSignedInOnTheNextStart() throws Exception {
        // With a saved sign-in, LoginActivity goes straight to DeviceActivity without the form.
        signedIn();
        LoginActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * EditText extends TextView, so the one cast serves both inputs and plain labels.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        // Peeking leaves the started intent queued while polling; getNextStartedActivity then
        // takes it, so the same start is not returned twice.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps "send code" and returns the SMS code the stand-in printed once the app has its answer. */
    private static String smsCode(LoginActivity activity, String phone) {
        // The wait needs only that some toast exists, not its text. The code is then read from
        // BACKEND by phone number.
        activity.findViewById(R.id.send_captcha).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return BACKEND.smsCode(phone);
    }

    /** A registered user whose saved sign-in is gone (signed out): the next start shows the form. */
    private static void signedOut() throws Exception {
        // Removing only "userInfo" keeps the rest of the saved account, which is why later
        // launches find 13800000001 already in the phone field. The commit must come before launch
        // so the new activity reads the change.
        signedIn();
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.remove("userInfo");
        sp.commit();
    }

    private static File qrPicture(String text) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix. Set modules are painted black (0) and the
        // rest white (0xffffff), and the image is written to a temporary PNG for the scanner to
        // read.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++)
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void registersWithTheSmsCodeAndTheScannedActivationCode() throws Exception {
        // The activation code used is the first one BACKEND lists.
        String phone = "13800000011", activation = BACKEND.activationCodes().get(0);
        LoginActivity activity = launch();
        // The switch turns the form to the mode whose submit registers, as the register_succ title
        // at the end shows.
        activity.findViewById(R.id.term_switch).performClick();
        type(activity, R.id.phone_input, phone);
        type(activity, R.id.captcha_input, smsCode(activity, phone));
        type(activity, R.id.pwd_input, "secret2");

        // Camera permission is granted first so the scan tap starts the scanner for a result
        // instead of asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is started with the request's own intent plus the QR picture as data. Its
        // result code and intent are then fed back under the original request, as if the real
        // scanner had returned.
        Intent picture = new Intent(scan.intent).setData(Uri.fromFile(qrPicture(activation)));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, picture).setup().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The decoded text lands in the activation field unchanged.
        assertEquals(activation, text(activity, R.id.activate_input));

        activity.findViewById(R.id.login_btn).performClick();
        // A successful registration shows the success title, which is polled for because the
        // answer comes later.
        waitFor(() -> activity.findViewById(R.id.succ_title).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.register_succ), text(activity, R.id.succ_title));
    }

    @Test
    public void resetsThePasswordAndSignsInWithIt() throws Exception {
        signedOut();
        LoginActivity activity = launch();
        // find_pwd switches the form to recovery, which adds the password confirmation field.
        activity.findViewById(R.id.find_pwd).performClick();
        type(activity, R.id.phone_input, "13800000001");
        type(activity, R.id.captcha_input, smsCode(activity, "13800000001"));
        type(activity, R.id.pwd_input, "secret1");
        type(activity, R.id.pwd_confirm_input, "secret1");
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.succ_title).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.pwd_set_succ), text(activity, R.id.succ_title));

        // After the success page, login_btn is tapped twice before DeviceActivity is started; next
        // waits for that start.
        activity.findViewById(R.id.login_btn).performClick();
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(DeviceActivity.class.getName(), next(activity));
    }

    @Test
    public void signsInAndRefillsTheRememberedPasswordAfterSigningOut() throws Exception {
        signedOut();
        LoginActivity activity = launch();
        // The phone is refilled from the account that signedOut kept.
        assertEquals("13800000001", text(activity, R.id.phone_input));
        type(activity, R.id.pwd_input, "secret1");
        activity.findViewById(R.id.remember_pwd).performClick();
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(DeviceActivity.class.getName(), next(activity));

        // signed out (MainActivity's exit entry removes userInfo), then the app starts in a new process
        SpUtil.getInstance(activity).remove("userInfo");
        SpUtil.getInstance(activity).commit();
        // Clearing Constants.pwd stands for a new process, so a refilled password can only come
        // from saved preferences.
        Constants.pwd = "";
        LoginActivity again = launch();
        assertEquals("13800000001", text(again, R.id.phone_input));
        assertEquals("secret1", text(again, R.id.pwd_input));
        // The ticked box is restored together with the password.
        assertTrue(((CheckBox) again.findViewById(R.id.remember_pwd)).isChecked());

        // unticked, the next sign-in forgets it: signed out again, the form shows no password
        again.findViewById(R.id.remember_pwd).performClick();
        again.findViewById(R.id.login_btn).performClick();
        assertEquals(DeviceActivity.class.getName(), next(again));
        SpUtil.getInstance(again).remove("userInfo");
        SpUtil.getInstance(again).commit();
        LoginActivity third = launch();
        // The sign-in made with the box unticked leaves no password to refill, and the box starts
        // unticked.
        assertEquals("", text(third, R.id.pwd_input));
        assertFalse(((CheckBox) third.findViewById(R.id.remember_pwd)).isChecked());
    }

    @Test
    public void refusesAnEmptyPhoneAWrongSmsCodeAndDifferentPasswords() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.term_switch).performClick();
        // With an empty phone, sending a code is refused at once with the phone hint as a toast,
        // and no request is made.
        activity.findViewById(R.id.send_captcha).performClick();
        assertEquals(activity.getString(R.string.phone_num_hint), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.phone_input, "13800000012");
        type(activity, R.id.captcha_input, "000000");
        type(activity, R.id.pwd_input, "secret3");
        // The activation code is typed instead of scanned, because only the wrong SMS code
        // "000000" is under test here.
        type(activity, R.id.activate_input, "00000000");
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(() -> text(activity, R.id.error_text).length() > 0);
        // The message is compared as a literal, not as a resource.
        assertEquals("验证码错误", text(activity, R.id.error_text));

        // Switching modes keeps the typed phone and password, so only the differing confirmation
        // is added.
        activity.findViewById(R.id.term_switch).performClick();
        activity.findViewById(R.id.find_pwd).performClick();
        type(activity, R.id.pwd_confirm_input, "secret4");
        activity.findViewById(R.id.login_btn).performClick();
        // No wait is needed: the mismatch is reported during the tap itself, before any request.
        assertEquals(activity.getString(R.string.different_pwd), text(activity, R.id.error_text));
    }

    /** Taps an entry of the live console's left menu (MainActivity.initData: exit first, personal centre fifth). */
    private static void tapLeftMenu(MainActivity main, int position) {
        // View holders exist only after a layout pass. The list is measured and laid out at 1080
        // by 1920 first; without that, the holder lookup returns null.
        RecyclerView left = main.findViewById(R.id.menu_left);
        left.measure(0, 0);
        left.layout(0, 0, 1080, 1920);
        shadowOf(main).clearNextStartedActivities(); // the permission request of its start
        left.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_layout).performClick();
    }

    @Test
    public void signsOutFromTheLiveConsolesExitEntry() throws Exception {
        // Position 0 is the exit entry; its confirm dialog is added under the tag "popup".
        MainActivity main = startMain();
        tapLeftMenu(main, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("popup") != null);
        ((PopupDialog) main.getSupportFragmentManager().findFragmentByTag("popup")).getView()
                .findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Signing out starts LoginActivity and finishes the console.
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // With "userInfo" gone, the new login screen starts nothing on its own and shows the
        // password form.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.pwd_layout).getVisibility());
    }

    @Test
    public void aStaleTokenSendsTheScreenBackToSignIn() throws Exception {
        MainActivity main = startMain();
        // Signing in again replaces the stored sign-in, so the token the console started with no
        // longer matches it.
        signedIn(); // signed in elsewhere: the console's token is stale
        tapLeftMenu(main, 5);
        Intent toMine = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), toMine.getComponent().getClassName());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, toMine).setup().get();
        // MineActivity's first request comes back refused, and it returns to LoginActivity. Both
        // it and the console finish, and the saved "userInfo" is cleared.
        assertEquals(LoginActivity.class.getName(), next(mine));
        assertTrue(main.isFinishing() && mine.isFinishing());
        assertEquals("", SpUtil.getInstance(mine).getString("userInfo", ""));
    }
}
