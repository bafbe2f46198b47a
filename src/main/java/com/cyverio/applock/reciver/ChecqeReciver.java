/*
 * On any broadcast, whatever its action, starts lockServic through BackgroundManager if it is not
 * already running. It then calls startAlarmManager, re-running init with the application context
 * before each use.
 */
package com.cyverio.applock.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyverio.applock.MyApplication;
import com.cyverio.applock.lockServic;

public class ChecqeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!BackgroundManager.getInstance().init(MyApplication.getAppContext()).isServiceRunning(lockServic.class)) {
            BackgroundManager.getInstance().init(MyApplication.getAppContext()).startService(lockServic.class);

        }
        // Runs on every delivery, whether or not the service was already running.
        BackgroundManager.getInstance().init(MyApplication.getAppContext()).startAlarmManager();


    }
}
