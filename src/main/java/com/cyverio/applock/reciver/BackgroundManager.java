/*
 * Starts the lock service, checks whether a given service is running, and schedules a repeating
 * wakeup alarm whose broadcast goes to a receiver class. The singleton holds one Context. init
 * must run before isServiceRunning, startService or startAlarmManager, or those calls dereference
 * a null context. setAlarm is static and is also called by BackgroundManagerReciver, with request
 * code 96 instead of 95.
 */
package com.cyverio.applock.reciver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cyverio.applock.LockRestarterBroadcastReceiver;

/**
 * Keeps the lock service alive: starts it, tells whether it runs, and sets the repeating alarm
 * whose broadcast starts it again.
 */
public class BackgroundManager {

    /**
     * One minute in milliseconds, used both as the delay before the first alarm and as the repeat
     * interval.
     */
    private static final int ALARM_INTERVAL = 60 * 1000;
    private static BackgroundManager instance;
    private Context context;

    /**
     * Creates the shared instance lazily on the first call; its context stays null until init is
     * called.
     */
    public static BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    /**
     * Replaces the stored context and returns this, so calls chain as
     * getInstance().init(ctx).startService(...).
     */
    public BackgroundManager init(Context context) {
        this.context = context;
        return this;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name against every running service the
        // ActivityManager reports; Integer.MAX_VALUE asks for no limit on the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startService(Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        // From Android O on, a service started this way must call startForeground soon, or the
        // platform stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void startAlarmManager() {
        // Request code 95 keeps this PendingIntent apart from the one for code 96, so neither
        // alarm replaces the other.
        setAlarm(context, LockRestarterBroadcastReceiver.class, 95);
    }

    static void setAlarm(Context context, Class<?> receiver, int requestCode) {
        Intent intent = new Intent(context, receiver);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same receiver and request code, and
        // setRepeating with that PendingIntent replaces the earlier alarm. Calling this again
        // therefore does not add a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device; the
        // first broadcast comes one interval from now.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, pendingIntent);
    }
}
