package com.pellebex.ghostcome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellebex.ghostcome.events.GhostDatabase;
import com.pellebex.ghostcome.settings.SensitivitySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Binds the static settings and event store to this test's application, and leaves the radar
 * stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GhostTestBase {
    protected GhostRadarApp app;

    @Before
    public void bindSingletonsToThisApplication() throws Exception {
        app = (GhostRadarApp) RuntimeEnvironment.getApplication();
        // Each test gets a new application; without clearing, the statics would still hold the
        // last test's one.
        clearStatic(SensitivitySettings.class, "ref");
        clearStatic(GhostDatabase.class, "defaultStore");
        // Rebound here before any test code reaches the no-argument accessors.
        SensitivitySettings.getSingletonObject(app);
        GhostDatabase.defaultGhostStore(app);
        // View animations run as the framework runs them, instead of to their end at once.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopRadar() {
        // Stops the scan chain so its words and broadcasts do not carry into the next test.
        app.stopRadar();
    }

    /** The word that R.string.w<index> holds, as the views show it. */
    protected String shownWord(int index) {
        int id = app.getResources().getIdentifier("w" + index, "string", app.getPackageName());
        // The views show words in upper case.
        return app.getString(id).toUpperCase();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Advances the looper's clock with no real time passing, so Movement's real-time timer does
     * not run.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets Movement's real-time timer run, delivering its broadcasts, until the check holds. */
    protected static boolean waitRealTime(long millis, BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs what is due now without moving the looper's clock; the sleep gives the timer
            // thread real time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
