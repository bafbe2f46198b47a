/*
 * Tests lockServic and its receivers under Robolectric. The foreground app is driven by
 * SafeUsageStats events, and overlays are seen as views held by the shadow window manager. setUp
 * registers a home app and a launcher app, grants the overlay flag and puts HOME in front. The
 * service works on its own timer, so tests poll with waitForOverlays or Host.settle instead of
 * checking right after a change. Lock state lives in default preferences as "Lock" under a package
 * name, with a boolean under the package name plus "pattern".
 */
package com.cyverio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cyverio.applock.reciver.ChecqeReciver;
import com.cyverio.applock.utills.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeUsageStats.class)
public class LockServiceTest {
    /**
     * setUp registers HOME for the home intent and MAIL for the launcher intent.
     */
    static final String HOME = "com.example.home";
    static final String MAIL = "com.example.mail";

    Application app;
    SharedPreferences prefs;
    ServiceController<lockServic> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), app(HOME));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app(MAIL));
        front(HOME);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Puts HOME in front and waits 300 ms before destroying the service, so an open overlay
        // has time to close.
        front(HOME);
        Thread.sleep(300);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Builds a minimal ResolveInfo with the same package name on activity and application, enough
     * for the package-manager shadow to return it.
     */
    static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * Adds a MOVE_TO_FOREGROUND event stamped now, which the service's next poll reads as the app
     * in front.
     */
    void front(String pkg) {
        ((SafeUsageStats) Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE)))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * Every view currently added through the window manager, in the order added.
     */
    List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Lets the service's timer run for up to two seconds, until the overlay count is as expected. */
    List<View> waitForOverlays(int count) throws InterruptedException {
        // At most 40 rounds of 50 ms. It returns the list even if the count was never reached, so
        // callers still assert on its size or contents.
        for (int i = 0; i < 40 && overlays().size() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return overlays();
    }

    lockServic startService() {
        // create runs only onCreate; the controller is kept so tearDown can destroy the service.
        service = Robolectric.buildService(lockServic.class).create();
        return service.get();
    }

    @Test
    public void lockedAppInFrontGetsPinOverlayUntilHome() throws InterruptedException {
        prefs.edit().putString(MAIL, "Lock").commit();
        startService();
        front(MAIL);
        // No pattern has been saved, so the overlay holds the PIN layout.
        assertTrue(waitForOverlays(1).get(0).findViewById(R.id.pinBox0) != null);
        front(HOME);
        assertEquals(0, waitForOverlays(0).size());
    }

    @Test
    public void onlyLockedAppsAndUninstallersAreCovered() throws InterruptedException {
        // MAIL has no "Lock" value, so half a second in front adds nothing. The package installer
        // is still covered without any preference set.
        startService();
        front(MAIL);
        Host.settle(500);
        assertEquals(0, overlays().size());
        front("com.android.packageinstaller");
        assertEquals(1, waitForOverlays(1).size());
    }

    @Test
    public void screenlockModeLocksOnlyWhileTheAppIsMarked() throws InterruptedException {
        // With screenlock on and MAIL's pattern flag false, MAIL stays uncovered until a screen
        // event sets the flag.
        prefs.edit().putString(MAIL, "Lock").putBoolean("screenlock", true).putBoolean(MAIL + "pattern", false).commit();
        startService();
        front(MAIL);
        Host.settle(500);
        assertEquals(0, overlays().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // SCREEN_OFF reaches ScreenOnOffReciever, which starts ScreenOnService; the test builds
        // that service from the started intent so its onCreate runs now.
        Intent screenOn = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ScreenOnService.class, screenOn).create();
        assertTrue(prefs.getBoolean(MAIL + "pattern", false));
        // ScreenOnService sets this fixed package's flag as well as MAIL's.
        assertTrue(prefs.getBoolean("com.letv.android.letvsafepattern", false));
        assertEquals(1, waitForOverlays(1).size());
    }

    @Test
    public void overlaysShowWithoutFingerprintHardware() throws InterruptedException {
        // Makes the fingerprint service unavailable, so the overlay must be built without it.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        prefs.edit().putString(MAIL, "Lock").commit();
        startService();
        front(MAIL);
        assertTrue(waitForOverlays(1).get(0).findViewById(R.id.pinBox0) != null);
        front(HOME);
        waitForOverlays(0);
        // Once a pattern is saved, the next overlay shows the pattern view instead of the PIN
        // layout.
        PatternTest.savedPattern();
        front(MAIL);
        assertTrue(waitForOverlays(1).get(0).findViewById(R.id.lock_pattern_view2) != null);
    }

    @Test
    public void homeKeyRemovesTheOverlay() throws InterruptedException {
        prefs.edit().putString(MAIL, "Lock").commit();
        startService();
        front(MAIL);
        waitForOverlays(1);
        // The "homekey" reason removes the overlay on this broadcast, without waiting for a usage
        // event.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, overlays().size());
    }

    @Test
    public void pinOverlayGoesForTheRightPinOnly() throws InterruptedException {
        prefs.edit().putString(MAIL, "Lock").putString("pin", "1234").commit();
        startService();
        front(MAIL);
        View overlay = waitForOverlays(1).get(0);
        // Eight taps: 9999 fails, and the 1234 typed straight after must not unlock either. Only
        // after a 1.5 s settle does 1234 remove the overlay. Each digit minus '0' indexes
        // PinTest.KEYS.
        for (char digit : "99991234".toCharArray()) {
            overlay.findViewById(PinTest.KEYS[digit - '0']).performClick();
        }
        assertEquals(1, overlays().size());
        Host.settle(1500);
        for (char digit : "1234".toCharArray()) {
            overlay.findViewById(PinTest.KEYS[digit - '0']).performClick();
        }
        assertEquals(0, overlays().size());
        // Unlocking must store false under MAIL plus "pattern"; the true default makes a missing
        // write fail the test.
        assertFalse(prefs.getBoolean(MAIL + "pattern", true));
    }

    @Test
    public void patternOverlayGoesForTheSavedPattern() throws InterruptedException {
        PatternTest.savedPattern();
        prefs.edit().putString(MAIL, "Lock").putBoolean(MAIL + "pattern", true).commit();
        startService();
        front(MAIL);
        LockPatternView view = waitForOverlays(1).get(0).findViewById(R.id.lock_pattern_view2);
        // Dots 0, 1, 2, 5 are the top row and then the middle-right dot; the test expects
        // PatternTest.savedPattern to have stored this sequence.
        Host.draw(view, 0, 1, 2, 5);
        assertEquals(0, overlays().size());
        assertFalse(prefs.getBoolean(MAIL + "pattern", true));
    }

    @Test
    public void fingerprintSuccessRemovesTheOverlay() {
        // Drives FingerprintHandler directly with a hand-made overlay and no running service;
        // success must remove that view and clear MAIL's pattern flag.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        RelativeLayout overlay = new RelativeLayout(app);
        wm.addView(overlay, new WindowManager.LayoutParams());
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        new FingerprintHandler(app, MAIL, prefs, wm, overlay).startAuth(fingerprints, null);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
        assertEquals(0, overlays().size());
        assertFalse(prefs.getBoolean(MAIL + "pattern", true));
    }

    @Test
    public void newPackagesAreLockedWithAutolockOn() {
        startService();
        // With autolock at its default of true, a fresh install is stored as "Lock". A replacing
        // install of MAIL keeps the "Unlock" written before it, and with autolock false no key is
        // written.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        shadowOf(Looper.getMainLooper()).idle();
        prefs.edit().putString(MAIL, "Unlock").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIL)).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unlock", prefs.getString(MAIL, ""));
        prefs.edit().putBoolean("autolock", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lock", prefs.getString("com.example.new", ""));
        assertFalse(prefs.contains("com.example.other"));
    }

    @Test
    public void restartReceiversStartTheServiceWhenItIsNotRunning() {
        // A boot broadcast must lead to lockServic being started, seen in the started-service
        // queue.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lockServic.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, lockServic.class);
        // Reports lockServic as running, so ChecqeReciver, called directly, must start nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new ChecqeReciver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
