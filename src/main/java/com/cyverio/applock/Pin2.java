/*
 * Shows a four-digit PIN pad over a locked app, named by the "pkgname" extra, and checks taps
 * against the PIN stored under "pin" in default shared preferences. Each digit tap appends to
 * userEntered and fills the matching dot in pinBoxArray. When the entry reaches the stored PIN's
 * length, a match clears that app's "pattern" flag and closes the pad. A mismatch shakes the pad
 * and freezes it for about a second through LockKeyPadOperation. A security-answer dialog, opened
 * from the more button or at start when "forgetpass" is true, leads to SetPinActivitySample when
 * the answer is correct.
 */
package com.cyverio.applock;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyverio.applock.utills.CircleRippleLayout;

import javax.crypto.Cipher;

public class Pin2 extends AppCompatActivity {
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private Cipher cipher;
    private static final String KEY_NAME = "App lock";
    /**
     * Caps how many digits can be typed; it must match the four dot views in pinBoxArray, because
     * userEntered's length is used as an index into that array.
     */
    private final int PIN_LENGTH = 4;
    /**
     * Set to true after a wrong PIN so that digit and delete taps are ignored until
     * LockKeyPadOperation resets it.
     */
    private boolean keyPadLockedFlag = false;
    private Animation shake;
    private CircleRippleLayout button0, button1, button2, button3, button4, button5;
    private CircleRippleLayout button6, button7, button8, button9;
    private ImageView pinBox0, pinBox1, pinBox2, pinBox3;
    private ImageView[] pinBoxArray;
    /**
     * Digits typed so far; its length is always the number of filled dots, so it doubles as the
     * index of the next dot to fill.
     */
    private String userEntered;
    private SharedPreferences pref;
    private LinearLayout linearLayout;
    private ImageView imageView;
    private ImageView moreButton;
    private EditText answerInput;
    private Button Save;
    /**
     * Package being unlocked; it supplies the icon and forms the key of the "pattern" flag cleared
     * on success.
     */
    private String packageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("pkgname");
        Boolean forgotFlag = getIntent().getBooleanExtra("forgetpass", false);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Starts empty so that no dot counts as filled when the pad first appears.
        userEntered = "";
        setContentView(R.layout.pin);
        //set start color of first word
        TextView tl = findViewById(R.id.tl) ;
        SpannableString ss = new SpannableString(getString(R.string.app_name)) ;
        // The span runs from index 0 to 1, so only the first character of the app name turns red.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0) ;// set color
        tl.setText(ss, TextView.BufferType.SPANNABLE) ;
        ImageView fingerPrintImage = findViewById(R.id.fp);
        fingerPrintImage.setVisibility(View.INVISIBLE);
        linearLayout = findViewById(R.id.sk);
        imageView = findViewById(R.id.imageView1);

        // If the package is not found, icon stays null and the image view is given a null
        // drawable, so no icon is shown.
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        try {
            imageView.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        moreButton = findViewById(R.id.more);
        // Opens the same security-answer dialog that onCreate shows when the "forgetpass" extra is
        // true.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Pin2.this, R.style.AlertDialogCustom);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.forgetpass, null);
                builder.setView(dialogView);
                answerInput = dialogView.findViewById(R.id.editText2);
                Save = dialogView.findViewById(R.id.button1);
                Save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ansInput = answerInput.getText().toString();
                        // An empty answer only shakes the field; it is never compared with the
                        // stored one.
                        if (ansInput.isEmpty()) {
                            Animation shake1 = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.shake);
                            answerInput.startAnimation(shake1);
                        } else {
                            String Answer = pref.getString("Q", "");
                            // The typed answer must equal the string stored under "Q" exactly,
                            // including case.
                            if (Answer.equals(ansInput)) {
                                Intent i = new Intent(getApplicationContext(), SetPinActivitySample.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                // Finishing hands control to the PIN setup screen without leaving
                                // this pad in the back stack.
                                finish();
                            } else {
                                Animation shake1 = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.shake);
                                answerInput.startAnimation(shake1);
                            }
                        }


                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        CircleRippleLayout deleteButton = findViewById(R.id.buttonDeleteBack);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPadLockedFlag) {
                    return;
                }
                // Removing the last digit shortens userEntered, and the new length is the index of
                // the dot that held it; for example, "123" becomes "12" and pinBoxArray[2] is
                // emptied.
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxArray[userEntered.length()].setImageResource(R.drawable.empty_dot);
                }
            }
        });

        pinBox0 = findViewById(R.id.pinBox0);
        pinBox1 = findViewById(R.id.pinBox1);
        pinBox2 = findViewById(R.id.pinBox2);
        pinBox3 = findViewById(R.id.pinBox3);
        pinBoxArray = new ImageView[4];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;
        // One listener serves all ten digit buttons, and click maps the tapped view's id to its
        // digit.
        View.OnClickListener numberButtonClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPadLockedFlag) {
                    return;
                }
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered += click(view);
                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);
                    // The length to wait for comes from the stored PIN, or from "0000" when none
                    // is stored; with "1234" stored, nothing is checked until the fourth tap, and
                    // then the whole string is compared.
                    if (userEntered.length() == pref.getString("pin", "0000").length()) {
                        if (userEntered.equals(pref.getString("pin", "0000"))) {
                            // Only when the locked package is this app does a correct PIN open
                            // MainActivity; for any other package the activity just finishes.
                            if (packageName.equals(getPackageName())) {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                            }

                            final SharedPreferences.Editor editor;
                            editor = pref.edit();
                            // ScreenOnService sets this same key to true for locked packages;
                            // writing false here marks this package as unlocked.
                            editor.putBoolean(packageName + "pattern", false);
                            editor.commit();
                            editor.apply();
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else {
                            linearLayout.startAnimation(shake);
                            // Freezes input so that taps made during the shake cannot start a new
                            // entry before the dots are cleared.
                            keyPadLockedFlag = true;
                            new LockKeyPadOperation().execute("");
                        }
                    }
                } else {
                    // This branch runs when the entry is already full: all dots are emptied and a
                    // new entry begins with the digit just tapped.
                    pinBoxArray[0].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[1].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[2].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[3].setImageResource(R.drawable.empty_dot);
                    userEntered = "";
                    userEntered += click(view);
                    Log.v("PinView", "User entered=" + userEntered);
                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);
                }
            }
        };
        button0 = findViewById(R.id.button0);
        button0.setOnClickListener(numberButtonClickEvent);
        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(numberButtonClickEvent);
        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(numberButtonClickEvent);
        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(numberButtonClickEvent);
        button4 = findViewById(R.id.button4);
        button4.setOnClickListener(numberButtonClickEvent);
        button5 = findViewById(R.id.button5);
        button5.setOnClickListener(numberButtonClickEvent);
        button6 = findViewById(R.id.button6);
        button6.setOnClickListener(numberButtonClickEvent);
        button7 = findViewById(R.id.button7);
        button7.setOnClickListener(numberButtonClickEvent);
        button8 = findViewById(R.id.button8);
        button8.setOnClickListener(numberButtonClickEvent);
        button9 = findViewById(R.id.button9);
        button9.setOnClickListener(numberButtonClickEvent);
        // Shows the security-answer dialog immediately, with the same check and outcome as the
        // more button's dialog.
        if (forgotFlag) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.forgetpass, null);
            builder.setView(dialogView);
            answerInput = dialogView.findViewById(R.id.editText2);
            Save = dialogView.findViewById(R.id.button1);
            Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ansInput = answerInput.getText().toString();
                    if (ansInput.isEmpty()) {
                        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.shake);
                        answerInput.startAnimation(shake);
                    } else {
                        String Answer = pref.getString("Q", "");
                        if (Answer.equals(ansInput)) {
                            Intent i = new Intent(getApplicationContext(), SetPinActivitySample.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        } else {
                            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.shake);
                            answerInput.startAnimation(shake);
                        }
                    }


                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Translates a digit button's id into its one-character digit; only the ten digit buttons are
     * wired to this method.
     */
    String click(View view) {
        if (view.getId() == R.id.button0) {
            return "0";
        }
        if (view.getId() == R.id.button1) {
            return "1";
        }
        if (view.getId() == R.id.button2) {
            return "2";
        }
        if (view.getId() == R.id.button3) {
            return "3";
        }
        if (view.getId() == R.id.button4) {
            return "4";
        }
        if (view.getId() == R.id.button5) {
            return "5";
        }

        if (view.getId() == R.id.button6) {
            return "6";
        }
        if (view.getId() == R.id.button7) {
            return "7";
        }

        if (view.getId() == R.id.button8) {
            return "8";
        }

        if (view.getId() == R.id.button9) {
            return "9";
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen in a new task rather than returning to the locked
        // app, and the pad finishes.
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_HOME);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent2);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Provides the pause after a wrong PIN: the sleep runs in the background, and the reset runs
     * afterwards on the UI thread.
     */
    private class LockKeyPadOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... values) {
            int i = 0;
            // Two 500 ms sleeps give a pause of about one second before the pad is reset.
            while (i < 2) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Empties all four dots and the entry, then unfreezes the pad, so the next tap starts
            // a new PIN from the first dot.
            pinBoxArray[0].setImageResource(R.drawable.empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.empty_dot);
            userEntered = "";
            keyPadLockedFlag = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}
    }
}
