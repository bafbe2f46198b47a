/*
 * Runs a two-pass PIN setup on a four-dot keypad. Each digit button and the delete button feed
 * userEntered; the first complete four-digit entry is kept in pin, and the second entry is
 * compared with it. A match saves the PIN under "pin" in the default shared preferences and closes
 * the screen, opening Emailsave first when "first time" reads true. A mismatch shakes the dots and
 * asks again, still against the same first PIN. keyPadLockedFlag is shared by kick, the delete
 * listener and LockKeyPadOperation, which ignores input for a short pause and then clears the
 * dots.
 */
package com.cyverio.applock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cyverio.applock.utills.CircleRippleLayout;

public class SetPinActivitySample extends AppCompatActivity {

    private TextView statusView;
    private TextView titleBox;
    private ImageView pinBox0;
    private ImageView pinBox1;
    private ImageView pinBox2;
    private ImageView pinBox3;
    private ImageView[] pinBoxArray;
    private CircleRippleLayout buttonDelete;
    private CircleRippleLayout button1, button2, button3, button4, button5, button6, button7, button8, button9, button0;
    /**
     * Digits typed in the current pass, from zero to four characters; its length is also the index
     * of the next dot to fill.
     */
    private String userEntered;
    private Animation shake;
    private Vibrator vib;
    private LinearLayout pinshake;


    private Boolean showAds = true;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;


    /**
     * True while a LockKeyPadOperation is pending; digit and delete taps are ignored until its
     * onPostExecute resets it.
     */
    private boolean keyPadLockedFlag = false;

    /**
     * Empty until the first pass completes, then holds that four-digit entry; kick checks its
     * length to tell the first pass from the confirmation pass.
     */
    private String pin = "";


    /**
     * Sets up the PIN entry screen and its keypad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.createpin);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView textview = findViewById(R.id.tl);
        SpannableString s = new SpannableString(getString(R.string.app_name));

        // Colors only the first character of the app name red, so that string needs at least one
        // character.
        s.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
        textview.setText(s, TextView.BufferType.SPANNABLE);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();
        // Loaded once here and replayed on every mismatch.
        shake = AnimationUtils.loadAnimation(SetPinActivitySample.this, R.anim.shake);

        userEntered = "";
        pinBoxArray = new ImageView[4];
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        buttonDelete = findViewById(R.id.buttonDeleteBack);
        titleBox = findViewById(R.id.titleBox);
        titleBox.setText(R.string.enter_password);

        pinshake = findViewById(R.id.sk);


        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPadLockedFlag) return;

                // A tap with nothing entered does nothing, not even vibrate.
                if (userEntered.length() > 0) {
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    // After the cut, the new length is the index of the removed digit: "123"
                    // becomes "12", so dot 2 is emptied.
                    pinBoxArray[userEntered.length()].setImageResource(R.drawable.empty_dot);
                    // Vibration follows the "vib" setting, which counts as on when it has never
                    // been saved.
                    if (pref.getBoolean("vib", true)) {
                        vib.vibrate(20);
                    }
                }

            }
        });


        pinBox0 = findViewById(R.id.pinBox0);
        pinBox1 = findViewById(R.id.pinBox1);
        pinBox2 = findViewById(R.id.pinBox2);
        pinBox3 = findViewById(R.id.pinBox3);
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;

        statusView = findViewById(R.id.statusMessage);

        // Each digit button passes its digit to kick as a one-character string.
        button0 = findViewById(R.id.button0);
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "0");
            }
        });

        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "1");
            }
        });

        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "2");
            }
        });

        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "3");
            }
        });

        button4 = findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "4");
            }
        });

        button5 = findViewById(R.id.button5);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "5");
            }
        });

        button6 = findViewById(R.id.button6);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "6");
            }
        });

        button7 = findViewById(R.id.button7);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "7");
            }
        });

        button8 = findViewById(R.id.button8);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "8");
            }
        });

        button9 = findViewById(R.id.button9);
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kick(view, "9");
            }
        });


    } // end of onCreate

    /**
     * Appends one keypad digit and acts when the fourth digit arrives. Vibration and clearing of
     * the status message happen before the lock check, so taps during the pause still buzz and
     * erase the mismatch text. Example: entering 1,2,3,4 while pin is empty stores "1234" in pin
     * and locks the keypad; entering 1,2,4,3 then fails to match; entering 1,2,3,4 again saves
     * "1234".
     */
    private void kick(View view, String number) {

        if (pref.getBoolean("vib", true)) {
            vib.vibrate(20);
        }
        if (!statusView.getText().toString().isEmpty()) {
            statusView.setText("");
        }
        if (keyPadLockedFlag) return;

        if (userEntered.length() < 4) {
            userEntered += number;
            // The new length minus one is this digit's dot, 0 for the first digit through 3 for
            // the fourth.
            pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);

            if (userEntered.length() == 4) {

                // pin only reaches length four after a completed first pass, so this separates the
                // confirmation from the first entry.
                if (pin.length() == 4) {


                    if (userEntered.equals(pin)) {
                        editor.putString("pin", pin);
                        // commit writes synchronously, so the PIN is stored before the next screen
                        // or the settings screen reads preferences.
                        editor.commit();

                        // "first time" defaults to true and is not written here, so Emailsave
                        // opens after each successful setup until other code clears that key.
                        if (pref.getBoolean("first time", true)) {
                            Intent intent = new Intent(getApplicationContext(), Emailsave.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        } else {
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }

                    } else {


                        pinshake.startAnimation(shake);
                        statusView.setTextColor(Color.RED);
                        statusView.setText(R.string.password_not_match);
                        // pin is left unchanged, so the next entry is checked against the first
                        // PIN again.
                        keyPadLockedFlag = true;
                        new LockKeyPadOperation().execute("");
                        titleBox.setText(R.string.re_enter_password);

                    }

                } else {

                    // Locking before pin is stored stops further digits until the dots are cleared
                    // for the confirmation pass.
                    keyPadLockedFlag = true; //enable flag
                    new LockKeyPadOperation().execute("");
                    titleBox.setText(R.string.re_enter_password);
                    pin = userEntered;

                }

            }
        } else {
            // Reached when four digits are held and the keypad is unlocked: the old entry is
            // discarded and this digit starts a new one in dot 0.
            pinBoxArray[0].setImageResource(R.drawable.empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.empty_dot);
            userEntered = "";
            statusView.setText("");
            userEntered += number;
            Log.v("PinView", "User entered=" + userEntered);
            pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);

        }
    }


    /**
     * Briefly waits, then clears the entered digits and unlocks the keypad.
     */

    private class LockKeyPadOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onProgressUpdate(Void... items) {

        }

        @Override
        protected String doInBackground(String... params) {

            // Two 100 ms sleeps give a pause of about 200 ms off the main thread; an interrupt
            // only cuts one sleep short, and the loop goes on.
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread after the pause, so it may touch the views. It empties all
            // four dots and userEntered before unlocking, so the next tap starts again at dot 0.
            pinBoxArray[0].setImageResource(R.drawable.empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.empty_dot);
            userEntered = "";
            keyPadLockedFlag = false;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        // Uses the reverse slide animation for leaving, unlike the forward slide used when a PIN
        // is saved.
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        super.onBackPressed();
    }


}
