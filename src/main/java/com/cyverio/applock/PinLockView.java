/*
 * Shows a PIN keypad over a given layout to guard one package, and on API 23+ may also start
 * fingerprint unlocking. Each digit press appends to userEntered and fills one of four dots. Once
 * the entry is as long as the saved "pin", it is compared. A match clears the package's "pattern"
 * flag, stops fingerprint listening and removes the layout from the window manager. A mismatch
 * locks the keypad for a second through LockKeyPadOperation, which then resets the dots.
 * userEntered, pinBoxArray and keyPadLockedFlag are shared by the click listeners and that task.
 */
package com.cyverio.applock;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cyverio.applock.utills.CircleRippleLayout;

import javax.crypto.Cipher;

public class PinLockView {

    private RelativeLayout rootLayout;//the root layout on which other sub layouts are located
    /**
     * Digits typed so far, in order; the keypad listener keeps it at most four characters long,
     * and it is emptied after a wrong PIN or when a new entry starts.
     */
    private String userEntered = "";
    /**
     * The four dot views; index n shows whether digit n+1 has been entered, so both listeners
     * address dots by the current entry length.
     */
    private ImageView[] pinBoxArray;
    /**
     * Set only when fingerprint authentication is started at the end of the constructor; otherwise
     * it stays null, and the success path's empty catch absorbs the resulting exception.
     */
    private FingerprintHandler fingerprintHelper;
    /**
     * True during a wrong PIN's one-second lockout; every button listener returns early while it
     * is set, and LockKeyPadOperation clears it.
     */
    boolean keyPadLockedFlag = false;
    private SharedPreferences preferences;
    private WindowManager windowManager;


    //constructor
    public PinLockView(RelativeLayout rootLayout, String lockedOrUnlockedPackageName, Context context, final WindowManager windowManager) {
        this.rootLayout = rootLayout;
        this.windowManager = windowManager;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Inflates the keypad into rootLayout, so every findViewById below searches that inflated
        // tree.
        View.inflate(context, R.layout.pin, this.rootLayout);
        TextView title = this.rootLayout.findViewById(R.id.tl);
        SpannableString ss = new SpannableString(context.getString(R.string.app_name));
        // Colours only the first character of the app name red (span 0 to 1).
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);// set color
        title.setText(ss, TextView.BufferType.SPANNABLE);


        ImageView imageView = this.rootLayout.findViewById(R.id.imageView1);
        Drawable img = null;
        try {
            // If the package is not installed, img stays null and setImageDrawable below clears
            // the icon view.
            img = context.getPackageManager().getApplicationIcon(lockedOrUnlockedPackageName);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            imageView.setImageDrawable(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView imageViewSettings = this.rootLayout.findViewById(R.id.more);
        imageViewSettings.setVisibility(View.INVISIBLE);
        CircleRippleLayout deleteButton = this.rootLayout.findViewById(R.id.buttonDeleteBack);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (keyPadLockedFlag) {
                    return;
                }
                if (userEntered.length() > 0) {
                    // Drops the last digit; the new length is the index of the dot that digit had
                    // filled, e.g. "123" becomes "12" and pinBoxArray[2] is emptied. An empty
                    // entry is left as is.
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxArray[userEntered.length()].setImageResource(R.drawable.empty_dot);
                }
            }
        });


        ImageView pinBox0ImageView = this.rootLayout.findViewById(R.id.pinBox0);
        ImageView pinBox1ImageView = this.rootLayout.findViewById(R.id.pinBox1);
        ImageView pinBox2ImageView = this.rootLayout.findViewById(R.id.pinBox2);
        ImageView pinBox3ImageView = this.rootLayout.findViewById(R.id.pinBox3);
        pinBoxArray = new ImageView[4];
        pinBoxArray[0] = pinBox0ImageView;
        pinBoxArray[1] = pinBox1ImageView;
        pinBoxArray[2] = pinBox2ImageView;
        pinBoxArray[3] = pinBox3ImageView;
        View.OnClickListener keypadButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyPadLockedFlag) {
                    return;
                }
                // A digit is accepted only while fewer than four are held; after appending, the
                // dot to fill is at the new length minus one.
                if (userEntered.length() < 4) {
                    userEntered += click(v);
                    //change the pinBox image
                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);

                    // The comparison runs only once the entry is as long as the stored PIN, which
                    // defaults to "0000" when none is saved, so with the default it fires on the
                    // fourth digit.
                    if (userEntered.length() == preferences.getString("pin", "0000").length()) {
                        if (userEntered.equals(preferences.getString("pin", "0000"))) {
                            // When the guarded package is this app itself, unlocking also opens
                            // MainActivity.
                            if (lockedOrUnlockedPackageName.equals(context.getPackageName())) {
                                Intent i = new Intent(context, MainActivity.class);

                                context.startActivity(i);
                            }

                            SharedPreferences.Editor edit = preferences.edit();
                            // Records the unlock by writing false under the package name plus
                            // "pattern", e.g. "pkg" gives the key "pkgpattern".
                            edit.putBoolean(lockedOrUnlockedPackageName + "pattern", false);
                            edit.commit();
                            edit.apply();
                            try {
                                // Stops fingerprint listening before the view goes away; the empty
                                // catch also absorbs the case where fingerprintHelper was never
                                // created.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    fingerprintHelper.onDestroyFingerprint();
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Removing rootLayout from the window manager takes the lock
                                // screen off display; a failure such as the view not being
                                // attached is swallowed.
                                if (PinLockView.this.windowManager != null) {
                                    PinLockView.this.windowManager.removeView(rootLayout);
                                } else {
                                    PinLockView.this.windowManager = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                        //password is wrong;---LOCK KEYPAD
                        else {
                            //locak keypad
                            keyPadLockedFlag = true;
                            // The flag is set just before the task starts, so presses during the
                            // one-second wait are ignored; the task then resets the entry.
                            new LockKeyPadOperation().execute("");
                        }
                    }
                } else {
                    // Reached when four digits are already held and none of the paths above
                    // consumed them; all dots are cleared and this press becomes the first digit
                    // of a new entry.
                    pinBoxArray[0].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[1].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[2].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[3].setImageResource(R.drawable.empty_dot);
                    userEntered = "";
                    userEntered += click(v);
                    Log.v("PinView", "User entered length=" + userEntered.length());
                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);

                }
            }
        };

        // Only the ten digit buttons share this listener, so click() maps each of their ids to a
        // digit.
        CircleRippleLayout button0 = this.rootLayout.findViewById(R.id.button0);
        button0.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button1 = this.rootLayout.findViewById(R.id.button1);
        button1.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button2 = this.rootLayout.findViewById(R.id.button2);
        button2.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button3 = this.rootLayout.findViewById(R.id.button3);
        button3.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button4 = this.rootLayout.findViewById(R.id.button4);
        button4.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button5 = this.rootLayout.findViewById(R.id.button5);
        button5.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button6 = this.rootLayout.findViewById(R.id.button6);
        button6.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button7 = this.rootLayout.findViewById(R.id.button7);
        button7.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button8 = this.rootLayout.findViewById(R.id.button8);
        button8.setOnClickListener(keypadButtonListener);
        CircleRippleLayout button9 = this.rootLayout.findViewById(R.id.button9);
        button9.setOnClickListener(keypadButtonListener);


        // Fingerprint unlock is offered only on API 23+, with hardware present, the permission
        // granted, fingerprints enrolled, a secure keyguard and the "fp" preference on (default
        // true).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    // Returning here leaves the constructor but skips only the fingerprint setup,
                    // since that is its last step.
                    return;
                }
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    if (keyguardManager.isKeyguardSecure()) {
                        if (preferences.getBoolean("fp", true)) {
                            FingerprintHandler helper = new FingerprintHandler();
                            // A throwaway handler generates the key and tests cipher setup; only
                            // if that succeeds is the fingerprint icon shown and listening
                            // started.
                            helper.generateKey();
                            boolean isInit = helper.cipherInit();
                            if (isInit) {
                                ImageView fpImageView = this.rootLayout.findViewById(R.id.fp);
                                fpImageView.setVisibility(View.VISIBLE);


                                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject((Cipher) null);
                               // A second handler, given the same package, preferences, window
                               // manager and layout as the PIN path, runs the actual
                               // authentication.
                               fingerprintHelper = new FingerprintHandler(context, lockedOrUnlockedPackageName, preferences, windowManager, rootLayout);
                              fingerprintHelper.startAuth(fingerprintManager, cryptoObject);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs the wrong-PIN lockout: it waits off the UI thread, then resets the keypad on it.
     */
    private class LockKeyPadOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sleeps in two 500 ms steps, one second in total; an interrupt only cuts a step short,
         * and the reset still follows.
         */
        @Override
        protected String doInBackground(String... params) {
            //sleep for 1 second, the pinlock will be disabled until then
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the wait; it empties all four dots and the entry, and
            // re-enables the keypad last so no press lands on a half-reset state.
            pinBoxArray[0].setImageResource(R.drawable.empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.empty_dot);
            userEntered = "";
            keyPadLockedFlag = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }


    //this method decode which button was pressed.
    String click(View v) {
        // Maps a button id to its digit string; any other view gives null.
        return v.getId() == R.id.button0 ? "0" :
                v.getId() == R.id.button1 ? "1" :
                        v.getId() == R.id.button2 ? "2" :
                                v.getId() == R.id.button3 ? "3" :
                                        v.getId() == R.id.button4 ? "4" :
                                                v.getId() == R.id.button5 ? "5" :
                                                        v.getId() == R.id.button6 ? "6" :
                                                                v.getId() == R.id.button7 ? "7" :
                                                                        v.getId() == R.id.button8 ? "8" :
                                                                                v.getId() == R.id.button9 ? "9" :
                                                                                        null;

    }

}
