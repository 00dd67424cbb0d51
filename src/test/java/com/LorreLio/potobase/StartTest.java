/*
 * Boots the app as the launcher would and walks its screens until home. It resolves the single
 * launcher activity from the manifest, builds it, and writes a PNG of it. It then waits for the
 * activity that screen starts and repeats. Every screen on the way gets a PNG numbered by the
 * order it was reached. On HomeActivity it waits until the recycler home_res_recycler has items
 * and compares their count with the bottom array of the server's home.json. shoot and tap are
 * public and shared with other screen tests.
 */
package com.LorreLio.potobase;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.home.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the app the way Android does (the manifest's Application, then the launcher
 * activity from the launcher intent), follows each activity that a screen starts, and writes a PNG
 * of every screen it reaches to target/start/. Run alone with {@code mvn -B test -Dtest=StartTest}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * PNGs are named by the 1-based order of reaching and the class name, e.g. the first screen
     * gives 1-LogoActivity.png.
     */
    private static final File OUT = new File("target/start");

    @Test
    public void splashReachesHomeWhichShowsTheServersContent() throws Exception {
        // Started first because home's item count is compared with what the server files hold.
        ServerStandIn.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app; exactly one launcher activity must answer, and
        // setClassName makes the intent explicit so start() can read its component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setClassName(app, found.get(0).activityInfo.name);

        List<String> reached = new ArrayList<>();
        Activity screen = start(launcher);
        // The loop ends only on HomeActivity; a screen that starts nothing makes waitFor throw
        // "timed out" after 300 rounds, 30 s of app time.
        while (true) {
            reached.add(screen.getClass().getSimpleName());
            if (screen instanceof HomeActivity) {
                // Searched from the decor view down, so the recycler is found wherever it sits in
                // the window's tree.
                final RecyclerView resources = findRecycler(screen.getWindow().getDecorView(), R.id.home_res_recycler);
                assertNotNull(resources);
                // The adapter is filled from work on other threads, so the check is retried while
                // waitFor advances the looper and sleeps.
                waitFor(new Check() {
                    public boolean ok() {
                        return resources.getAdapter() != null && resources.getAdapter().getItemCount() > 0;
                    }
                });
                // the row under the tiles lists the bundles that the server's home feed names
                assertEquals(serverHomeBottomCount(), resources.getAdapter().getItemCount());
                shoot(screen, new File(OUT, reached.size() + "-" + screen.getClass().getSimpleName() + ".png"));
                break;
            }
            // Shot before waiting, while the screen shows what it drew before moving on.
            shoot(screen, new File(OUT, reached.size() + "-" + screen.getClass().getSimpleName() + ".png"));
            final Activity current = screen;
            // A one-element array because the anonymous Check can only capture final locals and
            // must hand the found intent back out.
            final Intent[] next = new Intent[1];
            waitFor(new Check() {
                public boolean ok() {
                    // getNextStartedActivity removes the intent from the queue, so it is kept in
                    // next[0] the moment it appears.
                    next[0] = shadowOf(current).getNextStartedActivity();
                    return next[0] != null;
                }
            });
            screen = start(next[0]);
        }
        assertEquals("LogoActivity", reached.get(0));
        assertTrue(reached.toString(), reached.contains("HomeActivity"));
    }

    private static int serverHomeBottomCount() throws IOException {
        String home = new String(java.nio.file.Files.readAllBytes(new File("stubs/server/material/home.json").toPath()), "UTF-8");
        // Counts the elements of the "bottom" array; if that key is missing, getAsJsonArray
        // returns null and size() throws.
        return new com.google.gson.JsonParser().parse(home).getAsJsonObject().getAsJsonArray("bottom").size();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; the launcher intent is set explicitly above, and a
        // started intent without one makes getComponent() null and throws here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search in child order; a view with the id that is not a RecyclerView does not
     * end the search, and null comes back if nothing matches.
     */
    private static RecyclerView findRecycler(View view, int id) {
        if (view.getId() == id && view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen's window to a PNG, as a user sees it. */
    public static void shoot(Activity screen, File png) throws IOException {
        // Runs due main-looper tasks first so the drawn window includes pending layout and view
        // updates.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        // At least 1 by 1, because creating a bitmap with zero width or height throws when the
        // window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the view where the user sees it: at its centre in the window, which it must lie within. */
    public static void tap(Activity screen, View view) {
        View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view must be shown and lie wholly inside the decor view, so a tap on a hidden or
        // clipped view fails here instead of missing.
        assertTrue(view.isShown() && at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight());
        // Window coordinates of the centre: a 200 by 50 view at (20, 100) gives (120, 125).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched to the decor view, so the window routes the touch to whatever view lies under
        // the point, as a finger would.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        while (view.isPressed()) { // up to the click that the tap posts, not what the click sets going
            ShadowLooper.runMainLooperOneTask();
        }
    }
}
