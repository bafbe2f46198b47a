/*
 * Checks the launcher activity's routing and the main window's start-up. Host.grant sets which of
 * the two permissions the launcher finds, and start builds LaucherPermition from this app's own
 * launch intent. Depending on the permissions and on which of pin, pass and p are stored, the
 * launcher either asks for a permission, starts PIN setup or starts a lock screen. The remaining
 * tests check the main window's service start, page switching, the fingerprint fallback and the
 * app list that toggles an app's lock key.
 */
package com.cyverio.applock;

import static com.cyverio.applock.Host.grant;
import static com.cyverio.applock.Host.prefs;
import static com.cyverio.applock.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyverio.applock.utills.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Uses the package manager's launch intent for this package, so the activity is built with the
     * intent its launcher entry resolves to.
     */
    static LaucherPermition start() {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        return Robolectric.buildActivity(LaucherPermition.class, launch).setup().get();
    }

    @Test
    public void asksForEachMissingPermission() {
        // Usage access missing: the message asks for it, nothing starts until allow is pressed,
        // and allow opens usage access settings.
        grant(false, true);
        LaucherPermition activity = start();
        assertEquals(activity.getString(R.string.need_usage), ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertNull(started());
        activity.findViewById(R.id.allow).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());

        // Usage access granted but drawing over apps missing: allow now opens the overlay
        // permission screen.
        grant(true, false);
        activity = start();
        activity.findViewById(R.id.allow).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
    }

    @Test
    public void routesToSetupOrToTheLockScreen() {
        grant(true, true);
        // With both permissions granted and no PIN stored, the launcher goes to PIN setup and
        // finishes itself.
        assertTrue(start().isFinishing());
        assertEquals(SetPinActivitySample.class.getName(), started().getComponent().getClassName());

        // A stored PIN sends it to Pin2, carrying this app's package as pkgname.
        prefs().edit().putString("pin", "1234").commit();
        start();
        Intent intent = started();
        assertEquals(Pin2.class.getName(), intent.getComponent().getClassName());
        assertEquals(Host.app().getPackageName(), intent.getStringExtra("pkgname"));

        // pin is still set here, so a stored pattern hash with p true takes precedence and opens
        // LockActivity2.
        prefs().edit().putString("pass", "abc").putBoolean("p", true).commit();
        start();
        assertEquals(LockActivity2.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void mainWindowStartsTheServiceAndSwitchesPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the main window starts the lockServic service.
        assertEquals(lockServic.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        View strip = activity.findViewById(R.id.nts_bottom);
        // The down and up land at 75% of the strip's width and y = 10, e.g. x = 750 on a
        // 1000-pixel strip; once the looper idles, the pager must show page 1 with rg visible.
        Host.touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() * 0.75f, 10);
        Host.touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * 0.75f, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.rg).isShown());
    }

    @Test
    public void settingsPageOpensWithoutFingerprintHardware() {
        // With no fingerprint service available, the settings page still opens and hides fp.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.fp).getVisibility());
    }

    @Test
    public void aTapOnAnAppLocksAndUnlocksIt() {
        ResolveInfo mail = LockServiceTest.app(LockServiceTest.MAIL);
        // Registers the mail app as a launcher activity so the app list includes it.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = null;
        // The AppMainActivity fragment's root view is the ListView of apps; list stays null if no
        // such fragment is attached.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppMainActivity) {
                list = (ListView) fragment.getView();
            }
        }
        int position = 0;
        // Scans rows until the mail package is found; if it were absent the scan would run past
        // the last row and fail there.
        while (!((ResolveInfo) list.getItemAtPosition(position)).activityInfo.packageName.equals(LockServiceTest.MAIL)) {
            position++;
        }
        // The first tap stores Lock under the package name as key, and the second tap replaces
        // that value.
        list.performItemClick(null, position, position);
        assertEquals("Lock", prefs().getString(LockServiceTest.MAIL, ""));
        list.performItemClick(null, position, position);
        assertNotEquals("Lock", prefs().getString(LockServiceTest.MAIL, ""));
    }
}
