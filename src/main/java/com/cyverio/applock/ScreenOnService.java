/*
 * Does all its work once in onCreate and then stops itself. On API 21 and above it first posts an
 * ongoing notification and enters the foreground. It then marks packages as needing the PIN again
 * by setting the boolean "<package>pattern" to true in default shared preferences. This is done
 * first for a fixed list of package names and then for every launcher app whose stored state
 * string is "Lock". Pin2 writes the same key back to false after a correct PIN.
 */
package com.cyverio.applock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class ScreenOnService extends Service {
    private NotificationManager notificationManager;
    private ArrayList<ResolveInfo> mList;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 21 no notification is built, but the preference updates after this block still
        // run.
        if (Build.VERSION.SDK_INT >= 21) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) MyApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a channel must exist before posting; its id must match the one
                // passed to the builder.
                NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_131",
                        getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);//是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_131");//设置通知
            // Tapping the notification opens LaucherPermition.
            Intent intent = new Intent(getApplicationContext(), LaucherPermition.class);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setOngoing(true)
                    .setAutoCancel(false)
                    .setContentText(getString(R.string.ppfg))
                    .setContentTitle(getString(R.string.app_name)).setContentIntent(pi);
            builder.setSmallIcon(R.drawable.notification);

            builder.setColor(getResources().getColor(R.color.semiblack));//设置smallIcon处文字的颜色
            notificationManager.notify(12, builder.build());

            Notification notification = builder.build();//获取一个Notification
            // The same id, 12, is used for notify and startForeground, so the foreground
            // notification takes the place of the one just posted.
            startForeground(12, notification);

        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        // Resets "lmg" to an empty string every time the service is created.
        editor.putString("lmg", "");
        editor.commit();
        // These package names are always marked for locking, whatever the user's per-app choices.
        editor.putBoolean("com.android.systemuipattern", true);
        editor.commit();
        editor.putBoolean("com.google.android.packageinstallerpattern", true);
        editor.commit();
        editor.putBoolean("com.android.packageinstallerpattern", true);
        editor.commit();
        editor.putBoolean("com.miui.securitycenterpattern", true);
        editor.commit();
        editor.putBoolean("com.coloros.safecenterpattern", true);
        editor.commit();
        editor.putBoolean("com.vivo.permissionmanagerpattern", true);
        editor.commit();

        editor.putBoolean("com.letv.android.letvsafepattern", true);
        editor.commit();
        editor.putBoolean("com.huawei.systemmanagerpattern", true);
        editor.commit();
        PackageManager pm = getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Get all launcher activities.
        mList = (ArrayList<ResolveInfo>) pm.queryIntentActivities(main, 0);
        for (ResolveInfo info : mList) {
            // The default value is the package name itself, so a package with no stored state
            // never equals "Lock" and is left unmarked.
            String lockState = sharedPreferences.getString(info.activityInfo.applicationInfo.packageName, info.activityInfo.applicationInfo.packageName);
            if (lockState.equals("Lock")) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                editor.putBoolean(packageName + "pattern", true);
                editor.commit();
                Log.e("Lock", packageName);
            }
        }
        // Stopping at the end of onCreate means the service does no further work once the flags
        // are written.
        stopSelf();
        Log.e("Check", "All");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the default start handling; all the work has already happened in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }
}
