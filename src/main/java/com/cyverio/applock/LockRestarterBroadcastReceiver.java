/*
 * On any broadcast, starts lockServic through BackgroundManager if it is not already running, and
 * in every case re-arms its alarm.
 */
package com.cyverio.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyverio.applock.reciver.BackgroundManager;

public class LockRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!BackgroundManager.getInstance().init(MyApplication.getAppContext()).isServiceRunning(lockServic.class)) {
            BackgroundManager.getInstance().init(MyApplication.getAppContext()).startService(lockServic.class);
        }
        BackgroundManager.getInstance().init(MyApplication.getAppContext()).startAlarmManager();

    }
}
