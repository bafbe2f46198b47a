/*
 * Inflates the pattern layout into a root layout shown through the window manager, and unlocks
 * when the SHA-1 of the drawn pattern equals the stored "pass". On a match it writes the package's
 * "pattern" flag as false, cancels fingerprint listening and removes the root layout. On API 23
 * and above, the constructor can also start a FingerprintHandler that unlocks the same overlay.
 * This needs fingerprint hardware, the permission, an enrolled fingerprint, a secure keyguard and
 * the "fp" preference, all in place.
 */
package com.cyverio.applock;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cyverio.applock.utills.LockPatternUtils;
import com.cyverio.applock.utills.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class PatternLockView {

    private Context context;
    private RelativeLayout rootLayout;
    private SharedPreferences preferences;
    private FingerprintHandler fingerprintHelper;
    private LockPatternView lockPatternView;
    /**
     * A copy of the last drawing long enough to check, and it is what checkPattern hashes.
     */
    private List<LockPatternView.Cell> lastPattern;
    private WindowManager wm;
    private String packageName;


    /**
     * packageName is the app being unlocked: its icon is shown and its "pattern" flag is the one
     * cleared.
     */
    public PatternLockView(RelativeLayout rootLayout, final String packageName, Context context, WindowManager wm) {

        this.context = context;
        this.wm = wm;
        this.packageName = packageName;
        this.rootLayout = rootLayout;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        View.inflate(this.context, R.layout.pattern, rootLayout);
        final TextView tl = rootLayout.findViewById(R.id.tl);
        SpannableString ss1 = new SpannableString(this.context.getString(R.string.app_name));
        // Only the first character of the app name is coloured red.
        ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
        tl.setText(ss1, TextView.BufferType.SPANNABLE);
        ImageView imageView = rootLayout.findViewById(R.id.imageView1);
        Drawable icon = null;
        try {
            // If the package is not found, the icon stays null and the image shows empty.
            icon = this.context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            imageView.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView more = rootLayout.findViewById(R.id.more);
        more.setVisibility(View.INVISIBLE);
        lockPatternView = rootLayout.findViewById(R.id.lock_pattern_view2);
        // Tactile feedback is off here whatever "vib" holds.
        lockPatternView.setTactileFeedbackEnabled(false);
        lockPatternView.setOnPatternListener(mPatternViewListener);
        // "vib" defaults to true, and only a stored false puts the view in stealth mode.
        boolean vibrate = preferences.getBoolean("vib", true);
        if (!vibrate) {
            lockPatternView.setInStealthMode(true);
        }

        // API 23 is the level where FingerprintManager is available.
        if (Build.VERSION.SDK_INT >= 23) {

            KeyguardManager keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager =
                    (FingerprintManager) this.context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {

                if (ActivityCompat.checkSelfPermission(this.context,
                        Manifest.permission.USE_FINGERPRINT) ==
                        PackageManager.PERMISSION_GRANTED) {

                    // Check whether at least one fingerprint is registered
                    if (fingerprintManager.hasEnrolledFingerprints()) {

                        // Check whether lock screen security is enabled or not
                        if (keyguardManager.isKeyguardSecure()) {

                            // "fp" defaults to true, so fingerprint unlock is on unless turned
                            // off.
                            boolean fingerprintOn = preferences.getBoolean("fp", true);
                            if (fingerprintOn) {

                                // This instance only creates the key and tests the cipher. The
                                // listening is done by the second instance built below with the
                                // overlay's state.
                                FingerprintHandler helper = new FingerprintHandler();
                                helper.generateKey();

                                // The fingerprint icon appears and listening starts only when the
                                // cipher initialises.
                                if (helper.cipherInit()) {
                                    ImageView fp = rootLayout.findViewById(R.id.fp);
                                    fp.setVisibility(View.VISIBLE);
                                    FingerprintManager.CryptoObject cryptoObject =
                                            new FingerprintManager.CryptoObject((Cipher) null);
                                    // Kept in a field so that a correct pattern can stop
                                    // fingerprint listening.
                                    fingerprintHelper = new FingerprintHandler(this.context, packageName, preferences, this.wm, rootLayout);
                                    fingerprintHelper.startAuth(fingerprintManager, cryptoObject);
                                }

                            }

                        }

                    }
                }

            }

        }


    }


    private void checkPattern(final List<LockPatternView.Cell> pattern) {
        // Fewer than 4 cells only sets Wrong mode. Unlike a wrong pattern, the drawing is not
        // cleared.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

        } else {
            // The cells are copied before hashing, because the wrong branch clears the listener's
            // list.
            lastPattern = new ArrayList<>();
            lastPattern.addAll(pattern);
            // Compares hashes, such as the SHA-1 saved by InsertPatternActivity. When nothing is
            // stored, the default "1" is compared.
            if (LockPatternUtils.patternToSha1(lastPattern).equals(preferences.getString("pass", "1"))) {
                SharedPreferences.Editor editor = preferences.edit();
                // The key is the package name followed by "pattern", the same one
                // FingerprintHandler clears.
                editor.putBoolean(packageName + "pattern", false);
                editor.commit();
                editor.apply();

                try {
                    // fingerprintHelper is set only when fingerprint unlock started. The catch
                    // also absorbs the case where it stayed null.
                    if (Build.VERSION.SDK_INT >= 23) {
                        fingerprintHelper.onDestroyFingerprint();
                    }
                } catch (Exception e) {

                }
                try {
                    if (wm != null) {
                        // Removing the root layout is what dismisses the lock, and any exception
                        // from it is ignored.
                        wm.removeView(rootLayout);
                    } else {
                        wm = null;
                    }

                } catch (Exception e) {

                }
            } else {
                // Wrong mode, then clearing both the view and the list, readies the grid for
                // another try.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.clearPattern();
                pattern.clear();

            }
        }

    }

    /**
     * Lock-pattern listener.
     */
    private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Each new stroke resets the view to Correct mode after a wrong attempt.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(final List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) {

        }

        @Override
        public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
            // Only finished patterns are checked, and single cell additions are ignored.
            checkPattern(pattern);
        }
    };


}
