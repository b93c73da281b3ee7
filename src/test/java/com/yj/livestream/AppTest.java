package com.yj.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.yj.common.network.bean.UserInfo;
import com.yj.livestream.service.Voice2TextService;
import com.yj.livestream.ui.device.DeviceActivity;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.SpUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in on the port that the pom's livestream.mainURL
 * names, and the app's preferences new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final BackendServer BACKEND = new BackendServer();

    static {
        try {
            BACKEND.start(URI.create(System.getProperty("livestream.mainURL")).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void newPreferences() throws Exception {
        Field instance = SpUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static final String phone = "13800000001";
    private static boolean registered;

    /**
     * A user who registered and signed in earlier: registered on the stand-in and saved the way
     * LoginActivity saves a sign-in, with the policy accepted. The app's next start signs it in.
     */
    protected static UserInfo signedIn() throws Exception {
        String base = System.getProperty("livestream.mainURL");
        if (!registered) {
            registered = true;
            get(base + "/SoundCard/sendSmsCode?phone=" + phone);
            get(base + "/SoundCard/register?phone=" + phone + "&code=" + BACKEND.smsCode(phone)
                    + "&password=secret1&type=0&ac=" + BACKEND.activationCodes().get(0));
        }
        String json = get(base + "/SoundCard/login?userName=" + phone + "&passWord=secret1&type=0");
        UserInfo user = new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), UserInfo.class);
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("userInfo", new Gson().toJson(user));
        sp.setString("mobile", phone);
        sp.setInt("granted", 1);
        sp.commit();
        return user;
    }

    /**
     * The app's path to the live console: a signed-in user's start goes on to DeviceActivity,
     * whose choice starts MainActivity. The speech service is bound as the system would bind it.
     */
    protected static MainActivity startMain() throws Exception {
        signedIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView list = device.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.device_layout).performClick();
        device.findViewById(R.id.btn_choose).performClick();
        Intent main = shadowOf(device).getNextStartedActivity();
        Voice2TextService service = Robolectric.buildService(Voice2TextService.class).create().get();
        Intent bind = new Intent(device, Voice2TextService.class);
        shadowOf(device.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(device, Voice2TextService.class), service.onBind(bind));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
