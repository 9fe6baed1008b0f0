package com.dorvivio.whatthefont;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvivio.whatthefont.util.GlobalBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Host;

/**
 * What the tests share: the device set up as the start sets it up, taps, and waiting for work that
 * the app does on other threads.
 */
public final class Screens {
    private Screens() {
    }

    /** The device set up as the start sets it up, its camera seeing the photo. */
    public static void device(File gallery, File cameraPhoto) {
        Host.install(RuntimeEnvironment.getApplication(), gallery, cameraPhoto);
        // A new process starts with a new bus; Robolectric keeps the app's statics between tests.
        ReflectionHelpers.setStaticField(GlobalBus.class, "sBus", null);
    }

    /** HomeActivity on that device, with an empty gallery. */
    public static HomeActivity home(File cameraPhoto) throws IOException {
        device(Files.createTempDirectory("gallery").toFile(), cameraPhoto);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
        return home;
    }

    /**
     * Clicks the view, then lets the main looper run what the click posted, which also opens
     * ButterKnife's click debouncing again for the next click.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    /** Runs the main looper for this long of app time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A finger down at (x, y) on the view, and up again after holdMillis of app time. */
    public static void tap(View view, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }
}
