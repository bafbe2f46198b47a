/*
 * Checks two permissions on every resume, so coming back from a settings page runs the checks
 * again. While usage access or drawing over apps is missing, it shows a message and points the
 * allow button at the matching settings page. Once both are granted, it starts the next screen and
 * finishes. With neither "pin" nor "pass" stored it opens SetPinActivitySample. Otherwise the "p"
 * flag picks LockActivity2 or Pin2.
 */
package com.cyverio.applock;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: asks for usage access and drawing over apps while either is missing, then opens
 * PIN setup on first use, or else the app's own lock screen.
 */
public class LaucherPermition extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and any mode other than MODE_ALLOWED
        // counts as missing.
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            ask(R.string.need_usage, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            return;
        }
        // The overlay permission check applies only from API 23, so older versions skip straight
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            ask(R.string.need_overlay, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent;
        if (pref.getString("pin", "").isEmpty() && pref.getString("pass", "").isEmpty()) {
            intent = new Intent(this, SetPinActivitySample.class);
        } else {
            intent = new Intent(this, pref.getBoolean("p", false) ? LockActivity2.class : Pin2.class);
            // The lock screen gets this app's own package as the one being unlocked.
            intent.putExtra("pkgname", getPackageName());
        }
        startActivity(intent);
        finish();
    }

    /**
     * ask can run again on a later resume, and each call replaces the button's earlier listener.
     */
    private void ask(int message, final Intent settings) {
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(settings);
            }
        });
    }
}
