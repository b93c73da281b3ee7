package com.yj.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yj.livestream.util.SpUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
