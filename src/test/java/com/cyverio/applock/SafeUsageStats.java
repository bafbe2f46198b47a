package com.cyverio.applock;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Robolectric's usage stats with one lock around reading and adding events: the lock service reads
 * them on its timer thread while a test adds them, which the plain shadow does not allow.
 */
@Implements(UsageStatsManager.class)
public class SafeUsageStats extends ShadowUsageStatsManager {

    @Implementation
    @Override
    protected UsageEvents queryEvents(long beginTime, long endTime) {
        synchronized (SafeUsageStats.class) {
            return super.queryEvents(beginTime, endTime);
        }
    }

    @Override
    public void addEvent(String packageName, long timeStamp, int eventType) {
        synchronized (SafeUsageStats.class) {
            super.addEvent(packageName, timeStamp, eventType);
        }
    }
}
