package com.yj.livestream.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.yj.livestream.AppTest;
import com.yj.livestream.R;
import com.yj.livestream.ui.device.DeviceActivity;
import com.yj.livestream.util.dialog.PopupDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

    static LoginActivity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    static PopupDialog policy(LoginActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.policy1)) != null);
        return (PopupDialog) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.policy1));
    }

    @Test
    public void startsAtTheLoginFormAndAsksForThePolicy() {
        LoginActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_input).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pwd_input).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.captcha_layout).getVisibility());
        assertNotNull(policy(activity));
    }

    @Test
    public void signInIsRefusedUntilThePolicyIsAccepted() {
        LoginActivity activity = launch();
        policy(activity).dismiss();
        ((EditText) activity.findViewById(R.id.phone_input)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.pwd_input)).setText("secret1");
        TextView error = activity.findViewById(R.id.error_text);

        activity.findViewById(R.id.login_btn).performClick();
        PopupDialog dialog = policy(activity);
        assertEquals("", error.getText().toString());

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void theSavedUserIsSignedInOnTheNextStart() throws Exception {
        signedIn();
        LoginActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
