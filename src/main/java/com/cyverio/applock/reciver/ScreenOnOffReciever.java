package com.cyverio.applock.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyverio.applock.ScreenOnService;

/**
 * Registered by lockServic for SCREEN_ON and SCREEN_OFF: ScreenOnService then marks every locked
 * app to be locked again.
 */
public class ScreenOnOffReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ScreenOnService.class));
    }
}
