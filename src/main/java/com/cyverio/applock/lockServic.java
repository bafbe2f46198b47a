/*
 * Runs as a sticky foreground service that polls on a timer for the app in front and covers it
 * with a full-screen pattern or PIN overlay. It does this when the app is marked locked, or when
 * it is the system UI or an installer or security package and the matching setting is on. The
 * timer task in lockCheck gets the front package from currentPackageName and tests it with islock,
 * recentAppTrue and uninstallerAppTrue. It records the last handled package under the "oldlok"
 * preference so the same front app is not handled again on every tick. lockApp posts the overlay
 * to the main thread, then spins on the timer thread until the home launcher is in front, and then
 * removes the overlay. onCreate also registers screen, package and boot receivers, which onDestroy
 * unregisters.
 */
package com.cyverio.applock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

import com.cyverio.applock.reciver.PackageAddedReceiver;
import com.cyverio.applock.reciver.ReBootReciver;
import com.cyverio.applock.reciver.ScreenOnOffReciever;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class lockServic extends Service {

    /**
     * Window flags shared by both overlay types in lockApp: the overlay takes no key focus, may
     * extend past the screen edges, hides the status bar and asks for the keyguard to be
     * dismissed.
     */
    private static final int OVERLAY_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    /**
     * Set by lockApp on the main thread and read by the home-key listener and the removal
     * runnable, so only the most recent overlay can be removed.
     */
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    private RelativeLayout rootLayout;
    private Timer timer = new Timer();
    /**
     * Refilled with the launcher activity list on every islock call.
     */
    private ArrayList<ResolveInfo> mList;
    /**
     * Written by the timer task before islock, recentAppTrue and uninstallerAppTrue run, because
     * all three compare against it rather than querying the front app themselves.
     */
    private String currentPackage = "";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver packageAddedReceiver;
    private BroadcastReceiver bootReceiver;
    /**
     * Timer period in milliseconds; onCreate sets it before lockCheck schedules the task, so the
     * initial 500 only matters if that order changes.
     */
    private int time = 500;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is not used.
        return Service.START_STICKY;
    }

    //check app is lock or not
    private void lockCheck() {

        // Runs on the Timer's single background thread, so while lockApp is blocked waiting for
        // the launcher no further checks run.
        TimerTask taskTemp = new TimerTask() {
            @Override
            public void run() {

                // "on" defaults to true, so checking runs unless the setting has been explicitly
                // turned off.
                if (preferences.getBoolean("on",true)) {
                    currentPackage = currentPackageName();
                    boolean lockcheck = false;

                    if (islock() || recentAppTrue() || uninstallerAppTrue()) {
                        lockcheck = true;

                    }

                    // Skips this app and the last handled package. Example: locked app X comes to
                    // front, so oldlok becomes X and the overlay shows; after the launcher
                    // returns, the launcher is not locked, so oldlok becomes the launcher and
                    // reopening X locks again.
                    if (!currentPackage.equals(getPackageName()) && !currentPackage.equals(preferences.getString("oldlok", ""))) {
                        Log.e("Sp",preferences.getString("oldlok", ""));

                        if (lockcheck) {

                            // In "screenlock" mode oldlok is left unchanged, so whether X is
                            // locked again is decided only by the per-package "<package>pattern"
                            // flag, which defaults to true.
                            if (preferences.getBoolean("screenlock",false)){
                                if (preferences.getBoolean(currentPackage+"pattern",true)) {
                                    lockApp(currentPackage);
                                }

                            }else{
                                editor.putString("oldlok", currentPackage);
                                editor.commit();
                                lockApp(currentPackage);
                            }

                        } else {
                            // Recording an unlocked package stops it being re-examined on each
                            // tick until another app comes to front.
                            editor.putString("oldlok", currentPackage);
                            editor.commit();
                        }


                    }
                }
            }
        };
        // First run after 1 ms, then repeated with about `time` ms between runs.
        timer.schedule(taskTemp, 1, time);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        // 200 ms on API 21 and above, where the front app comes from usage events; 500 ms
        // otherwise.
        if (Build.VERSION.SDK_INT >= 21) {
            time=200;
        }else {
            time=500;
        }
        // Called before the timer starts, so on API 21 and above the service is already in the
        // foreground when checking begins.
        showNotification();
        lockCheck();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenOnOffReciever();
        registerReceiver(screenReceiver, screenFilter);

        IntentFilter bootFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        bootFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        bootFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        bootFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        bootFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
        bootFilter.addAction("android.intent.action.PACKAGE_RESTARTED");

        bootReceiver = new ReBootReciver();
        registerReceiver(bootReceiver, bootFilter);

        // PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this scheme or it
        // would match none of them.
        IntentFilter appAdded = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        appAdded.addDataScheme("package");
        packageAddedReceiver = new PackageAddedReceiver();
        registerReceiver(packageAddedReceiver, appAdded);

        // A home press removes the current overlay; an exception from removing a view that is not
        // attached is swallowed.
        HardwareKeyWatcher mHardwareKeyWatcher = new HardwareKeyWatcher(this);
        mHardwareKeyWatcher.setOnHardwareKeysPressedListener(new HardwareKeyWatcher.OnHardwareKeysPressedListener() {
            @Override
            public void onHomePressed() {
                try {
                    if (wm != null) {
                        wm.removeView(rootLayout);
                    } else {
                        wm = null;
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        mHardwareKeyWatcher.startWatch();
    }


    /**
     * Resolves the default ACTION_MAIN/CATEGORY_HOME activity; lockApp compares the front package
     * with this to decide when the overlay can go.
     */
    String launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    //lock app
    private void lockApp(final String pkg) {
        // lockApp is called from the timer thread, but views must be built and added on the main
        // looper, so the work is posted there.
        Handler showHandler = new Handler(Looper.getMainLooper());
        showHandler.post(new Runnable() {
            public void run() {
                params = new WindowManager.LayoutParams();
                wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
                int LAYOUT_FLAG;
                // TYPE_APPLICATION_OVERLAY is required for overlays on API 26 and above; older
                // versions use TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    params = new WindowManager.LayoutParams(
                            LAYOUT_FLAG,
                            OVERLAY_FLAGS,
                            PixelFormat.TRANSLUCENT);
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
                    params = new WindowManager.LayoutParams(
                            LAYOUT_FLAG,
                            OVERLAY_FLAGS,
                            PixelFormat.TRANSLUCENT);

                }
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // The long side adds both system bars so the overlay covers them. Example: screen
                // height 2220, navigation 126 and status 63 give 2409 px; portrait puts this in
                // height, landscape puts it in width, and the screen width fills the other side.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.width = getScreenHeight() + navigationheight() +getStatusBarHeight();
                    params.height = getScreenWidth();

                } else {

                    params.height = getScreenHeight() + navigationheight() +getStatusBarHeight();
                    params.width = getScreenWidth();
                }
                params.gravity = Gravity.CENTER;

                rootLayout =new RelativeLayout(lockServic.this, null);
                rootLayout.setFitsSystemWindows(false);
                // "p" selects the pattern view, otherwise the PIN view; each is given the layout,
                // package and window manager to build into.
                if (preferences.getBoolean("p",false)){
                    new PatternLockView(rootLayout, pkg, lockServic.this, wm);
                }else {
                    new PinLockView(rootLayout, pkg, lockServic.this, wm);

                }


                // Before API 23 overlays need no runtime grant; without the grant the overlay is
                // not added, but the wait loop below still runs.
                if (Build.VERSION.SDK_INT <= 22 || Settings.canDrawOverlays(lockServic.this)) {
                    wm.addView(rootLayout, params);
                }

            }
        });

        // wait until the home screen is in front again
        while (true) {
            // Busy-waits without sleeping, calling currentPackageName and launcher on every pass,
            // and keeps the timer thread blocked until the launcher is in front.
            if (currentPackageName().equals(launcher())) {
                break;
            }
        }
        // Posted to the same main looper after the add runnable, so it runs after the add; if the
        // view was never added or the home key already removed it, removeView throws and the
        // exception is ignored.
        Handler removeHandler = new Handler(Looper.getMainLooper());
        removeHandler.post(new Runnable() {
            public void run() {
                try {
                    if (wm != null) {
                        wm.removeView(rootLayout);
                    } else {
                        wm = null;
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Uses system-wide display metrics, not this service's own resources.
     */
    private int getScreenWidth() {

        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {

        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    /**
     * Looks up the framework dimension "navigation_bar_height"; returns 0 when the platform does
     * not define it.
     */
    int navigationheight() {
        Resources resources = MyApplication.getAppContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * Same lookup for "status_bar_height" through this service's resources, 0 if absent.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Cancels pending runs and drops the timer; the null check keeps a repeated onDestroy from
        // failing here.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        unregisterReceiver(screenReceiver);
        unregisterReceiver(packageAddedReceiver);
        unregisterReceiver(bootReceiver);
        super.onDestroy();
        Log.e("Check", "Service Destroy");
    }

    //check app is lock or not
    boolean islock() {

        // A package counts as locked only when its preference value is "Lock"; the default is the
        // package name itself, so unconfigured packages do not match. The result is true only if a
        // locked launcher package equals currentPackage.
        PackageManager pm = getApplicationContext().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        mList = (ArrayList<ResolveInfo>) resolveInfoList;
        boolean b = false;
        for (ResolveInfo resolveInfo : mList) {
            if (preferences.getString(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.applicationInfo.packageName).equals("Lock")) {
                b = currentPackage.equals(resolveInfo.activityInfo.applicationInfo.packageName);
                if (b) {
                    break;
                }
            }
        }

        return b;
    }

    /**
     * On API 21 and above, reads usage events from 30 s before now to 10 s after, and the last
     * MOVE_TO_FOREGROUND event wins. If no app came to front in that window, it returns an empty
     * string.
     */
    String currentPackageName() {
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usm.queryEvents(time - 1000 * 30, System.currentTimeMillis() + 1000 * 10);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    currentApp = event.getPackageName();

                }
            }

            if (!TextUtils.isEmpty(currentApp)) return currentApp;

        } else {
            // Older versions read the top activity of the single most recent running task.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            return taskInfo.get(0).topActivity.getPackageName();
        }


        return currentApp;
    }

    boolean recentAppTrue() {

        // "rt" defaults to false; when on, the system UI package (which shows the recents screen)
        // is treated as locked.
        return (preferences.getBoolean("rt", false)) ? currentPackage.equals("com.android.systemui") : false;
    }

    boolean uninstallerAppTrue() {

        // "unistall" defaults to true, treating the package installers and several vendor security
        // or permission managers as locked.
        if (preferences.getBoolean("unistall", true)) {
            return (currentPackage.equals("com.google.android.packageinstaller") ||
                    currentPackage.equals("com.android.packageinstaller")) ||
                    (currentPackage.equals("com.miui.securitycenter")) ||
                    (currentPackage.equals("com.coloros.safecenter")) ||
                    (currentPackage.equals("com.vivo.permissionmanager")) ||
                    (currentPackage.equals("com.letv.android.letvsafe")) ||
                    (currentPackage.equals("com.huawei.systemmanager"));


        } else {
            return false;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent
        );
        // When the task is swiped away, schedules this service to start again 15 s later via a
        // one-shot PendingIntent with request code 5432; ELAPSED_REALTIME does not wake a sleeping
        // device.
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 5432, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 15000,
                restartServicePI);
    }

    /**
     * Below API 21 no notification is posted and the service never enters the foreground.
     */
    void showNotification() {
        if (Build.VERSION.SDK_INT >= 21) {
            NotificationManager mNotifyMgr = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above the channel must exist before notifying on "CHANNEL_131"; low
            // importance and no badge keep it quiet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_131", getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_131");
            Intent intent = new Intent(getApplicationContext(), com.cyverio.applock.LaucherPermition.class);
            // Tapping the ongoing notification opens LaucherPermition.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setOngoing(true).setAutoCancel(false).setContentText(getString(R.string.ppfg)).setContentTitle(getString(R.string.app_name)).setContentIntent(pIntent);
            builder.setSmallIcon(R.drawable.notification);
            builder.setColor(getResources().getColor(R.color.bluedark));
            mNotifyMgr.notify(12, builder.build());

            // Uses the same id, 12, as the notify call above, so the foreground notification
            // replaces it rather than adding a second one.
            startForeground(12, builder.build());
        }
    }


}
