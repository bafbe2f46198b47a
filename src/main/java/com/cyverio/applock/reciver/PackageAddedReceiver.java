package com.cyverio.applock.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PackageAddedReceiver extends BroadcastReceiver {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Only package-install broadcasts are handled; every other action is ignored.
        if (intent.getAction().equals(
                "android.intent.action.PACKAGE_ADDED"))

        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            editor = preferences.edit();

            // The data URI has the form "package:<name>", so the scheme-specific part is the
            // installed package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();


            // With "autolock" on (the default), each newly installed package is stored as "Lock"
            // under its own name. An update (EXTRA_REPLACING) keeps the user's choice.
            if (preferences.getBoolean("autolock", true) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                editor.putString(packageName, "Lock");
                editor.commit();

            }

        }

    }

    }
