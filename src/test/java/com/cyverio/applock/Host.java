/*
 * Gives the Robolectric tests shared helpers: the application context, its default preferences,
 * permission setup, looper draining and synthetic touches. grant sets both the usage-stats app op
 * and the overlay flag. settle alternates real sleeps with main-looper idling, so work finished on
 * other threads gets posted and run. draw turns dot numbers into touch points at dot centers,
 * which LockPatternView's hit test accepts.
 */
package com.cyverio.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.cyverio.applock.utills.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** What the tests share: the permissions, the preferences, waiting, and drawing a pattern. */
class Host {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void grant(boolean usageAccess, boolean drawOverApps) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op for this app's own uid and package, allowed or errored.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(drawOverApps);
    }

    /** The activity started last, or null. */
    static Intent started() {
        // Each call takes one entry from Robolectric's started-activity queue, so a second call
        // returns the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets background work (timers, AsyncTasks) run for a while, handling what it posts. */
    static void settle(long millis) throws InterruptedException {
        // Runs in 50 ms steps: settle(500) sleeps and idles ten times, a value under 50 still
        // gives one step, and zero gives none.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws through the dots 0 to 8 (row * 3 + column), as a finger would. */
    static void draw(LockPatternView view, int... cells) {
        // Uses the full view size, ignoring padding, so the points match LockPatternView's centers
        // only on an unpadded view.
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Dot 5 gives column 2 and row 1, so the touch lands at (2.5 cellWidth, 1.5
            // cellHeight), the dot's center.
            float x = (cells[i] % 3 + 0.5f) * cellWidth;
            float y = (cells[i] / 3 + 0.5f) * cellHeight;
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // UP is sent at the last dot's position, after its DOWN or MOVE, so a one-dot draw
            // yields DOWN then UP.
            if (i == cells.length - 1) {
                touch(view, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // dispatchTouchEvent runs the view's full touch path; the event is recycled only after
        // delivery.
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
