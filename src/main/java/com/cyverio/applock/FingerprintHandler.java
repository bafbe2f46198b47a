/*
 * Creates an Android Keystore AES key and runs a fingerprint authentication whose success unlocks
 * one package's overlay. The lock views use two instances. A no-argument one calls generateKey and
 * then cipherInit as a check. A second one, built with the overlay's package, preferences, window
 * manager and root layout, calls startAuth. On success the handler writes that package's "pattern"
 * flag as false and removes the root layout. onDestroyFingerprint cancels a session still
 * listening.
 */
package com.cyverio.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Fingerprint unlock of the lock overlays: a recognised finger clears the package's "pattern"
 * flag and removes the overlay from the window manager.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Alias of the keystore entry: generateKey writes it and cipherInit reads it, so both must use
     * this same name.
     */
    private static final String KEY_NAME = "App lock";
    private static final String KEY_STORE = "AndroidKeyStore";
    private String packageName;
    private SharedPreferences preferences;
    private WindowManager windowManager;
    private RelativeLayout rootLayout;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler() {
    }

    /**
     * Holds what onAuthenticationSucceeded needs: the package whose flag it clears, the
     * preferences it writes and the overlay view it removes.
     */
    public FingerprintHandler(Context context, String packageName, SharedPreferences preferences, WindowManager windowManager, RelativeLayout rootLayout) {
        this.packageName = packageName;
        this.preferences = preferences;
        this.windowManager = windowManager;
        this.rootLayout = rootLayout;
    }

    public void generateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // An AndroidKeyStore instance must be loaded before use, and it has no stream to read,
            // hence null.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            // The key serves encryption and decryption in CBC mode with PKCS7 padding, and is
            // usable only after the user authenticates.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Failures are only printed here, and cipherInit then reports whether a usable key
            // exists.
            e.printStackTrace();
        }
    }

    public boolean cipherInit() {
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            Key key = keyStore.getKey(KEY_NAME, null);
            // Initialising for encryption is the real test: it throws if the key is missing or
            // unusable, and the method then returns false.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal for each session, kept so that onDestroyFingerprint cancels this session.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void onDestroyFingerprint() {
        // Null when startAuth was never called on this instance, as with the no-argument helper.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The flag key is the package name followed by "pattern", and commit stores it before the
        // overlay is removed.
        preferences.edit().putBoolean(packageName + "pattern", false).commit();
        try {
            // Exceptions from the removal are ignored.
            windowManager.removeView(rootLayout);
        } catch (Exception e) {
        }
    }
}
