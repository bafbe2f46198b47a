package com.cyverio.applock.reciver;

import android.content.Context;

/**
 * The second keep-alive alarm: its broadcast goes to ChecqeReciver, which starts the lock service
 * again when it is not running.
 */
public class BackgroundManagerReciver {

    private static BackgroundManagerReciver instance;
    private Context context;

    public static BackgroundManagerReciver getInstance() {
        if (instance == null) {
            instance = new BackgroundManagerReciver();
        }
        return instance;
    }

    public BackgroundManagerReciver init(Context context) {
        this.context = context;
        return this;
    }

    public void startAlarmManager() {
        BackgroundManager.setAlarm(context, ChecqeReciver.class, 96);
    }
}
