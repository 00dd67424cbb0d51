package com.LorreLio.potobase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the main looper in app time and in real time (the server stand-in and Rx answer on other
 * threads) until a check holds, for at most 30 s of app time.
 */
public final class Looping {

    public interface Check {
        boolean ok();
    }

    private Looping() {
    }

    public static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (check.ok()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity that the screen starts, waiting up to 20 s of app time for it. */
    public static Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
    }
}
