/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and maps the broadcast's "reason" extra to
 * listener calls: "homekey" goes to onHomePressed and "recentapps" goes to onRecentAppsPressed. No
 * broadcasts arrive until startWatch is called.
 */
package com.cyverio.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when Home or Recent apps is pressed, from the reason of ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class HardwareKeyWatcher {

    public interface OnHardwareKeysPressedListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    private final Context context;
    private OnHardwareKeysPressedListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // With no listener set, the broadcast is dropped. Any other reason also does nothing.
            if (listener == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentAppsPressed();
            }
        }
    };

    public HardwareKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHardwareKeysPressedListener(OnHardwareKeysPressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Registration uses the context given to the constructor.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
