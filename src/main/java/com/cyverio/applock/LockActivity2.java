/*
 * Shows a pattern lock screen for the app whose package name arrives in the "pkgname" extra, and
 * releases that app when the pattern matches. A drawn pattern of at least four cells is hashed
 * with LockPatternUtils.patternToSha1 and compared with the "pass" preference. A match clears the
 * per-package "pattern" flag, opens MainActivity if the locked package is this app itself, and
 * finishes. A mismatch shakes the icon and resets the grid. A recovery dialog, opened from the
 * "more" icon or at once when "forgetpass" is true, checks the answer stored under "Q" and on a
 * match moves to InsertPatternActivity.
 */
package com.cyverio.applock;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverio.applock.utills.LockPatternUtils;
import com.cyverio.applock.utills.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockActivity2 extends LockPatternActivity {
    /**
     * Default shared preferences, read for "pass", "Q" and "vib", and written for the per-package
     * flag once the pattern matches.
     */
    private SharedPreferences pref;
    private String packageName ;
    /**
     * Copy of the detected cells, made before hashing; the caller's list is cleared after a wrong
     * attempt.
     */
    private List<LockPatternView.Cell> lastPattern;
    private Animation shake;
    private ImageView appIcon;
    private ImageView moreView;




    /**
     * Reassigned each time a recovery dialog is built, so the Save listeners read the input of the
     * most recently inflated dialog.
     */
    private EditText answerInput;
    private Button Save;

    /**
     * Only start and detection act: starting a new stroke switches back to Correct, which drops
     * the red Wrong state left by the previous attempt.
     */
    private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() { }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern,MotionEvent event) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // All checking and unlocking happens in checkPattern once the view reports a finished
            // pattern.
            checkPattern(pattern);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.pattern);


        TextView textview = findViewById(R.id.tl);
        String value = getString(R.string.app_name);
        SpannableString spanString = new SpannableString(value);
        ForegroundColorSpan ds = new ForegroundColorSpan(Color.RED);
        // Colours only the first character red, so app_name must be at least one character long or
        // setSpan throws.
        spanString.setSpan(ds, 0, 1, 0);
        textview.setText(spanString, TextView.BufferType.SPANNABLE);


        ImageView fingerprintView= findViewById(R.id.fp);
        // The fingerprint icon is hidden, so this screen only offers the pattern and the recovery
        // answer.
        fingerprintView.setVisibility(View.INVISIBLE);
        packageName = getIntent().getStringExtra("pkgname");
        // Defaults to false when the extra is absent, so the recovery dialog does not open by
        // itself.
        Boolean forget =    getIntent().getBooleanExtra("forgetpass",false);
        appIcon = findViewById(R.id.imageView1);
        Drawable icon = null;
        try {
            // If the package is not installed, the exception is printed and icon stays null, so
            // the image view is left without a drawable.
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {

            appIcon.setImageDrawable(icon);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // "1" is both the default and a sentinel for "no pattern saved yet"; with nothing to
        // compare against, the screen closes. finish() does not return, so the rest of onCreate
        // still runs.
        if (pref.getString("pass","1").equals("1")){
            finish();
        }
        moreView  = findViewById(R.id.more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(LockActivity2.this, R.style.AlertDialogCustom);
                View mView = getLayoutInflater().inflate(R.layout.forgetpass, null);
                mBuilder.setView(mView);
                answerInput = mView.findViewById(R.id.editText2);
                Save  = mView.findViewById(R.id.button1);
                Save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String data = answerInput.getText().toString();
                        // Empty input shakes the field and is never compared, so while "Q" is
                        // unset its default "" can never match.
                        if (data.isEmpty()){
                            final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                            answerInput.startAnimation(shake);
                            return;
                        }
                        if (pref.getString("Q","").equals(data)){
                            // A correct answer leads to setting a new pattern, and finish() keeps
                            // this lock screen out of the back stack.
                            Intent i = new Intent(getApplicationContext(),InsertPatternActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in,R.anim.left_out);
                            finish();
                            return;
                        }else {
                            final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                            answerInput.startAnimation(shake);
                            return;
                        }

                    }
                });
                AlertDialog   mDialog = mBuilder.create();
                mDialog.show();

            }
        });
        lockPatternView = findViewById(R.id.lock_pattern_view2);
        lockPatternView.setTactileFeedbackEnabled(false);
        lockPatternView.setOnPatternListener(mPatternViewListener);
        // "vib" defaults to true; only an explicit false puts the view into stealth mode.
        if (!pref.getBoolean("vib",true)) {
            lockPatternView.setInStealthMode(true);
        }


        // Opened with "forgetpass", the same recovery dialog appears at once, without a tap on the
        // "more" icon.
        if (forget){

            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(LockActivity2.this, R.style.AlertDialogCustom);
            View mView = getLayoutInflater().inflate(R.layout.forgetpass, null);
            mBuilder.setView(mView);
            answerInput = mView.findViewById(R.id.editText2);
            Save  = mView.findViewById(R.id.button1);
            Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = answerInput.getText().toString();
                    if (data.isEmpty()){
                        final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        answerInput.startAnimation(shake);
                        return;
                    }
                    if (pref.getString("Q","").equals(data)){
                        Intent i = new Intent(getApplicationContext(),InsertPatternActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        finish();
                        return;
                    }else {
                        final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        answerInput.startAnimation(shake);
                        return;
                    }

                }
            });
            final AlertDialog   mDialog = mBuilder.create();
            mDialog.show();

        }
    }



    private void checkPattern(final List<LockPatternView.Cell> pattern) {
        // A pattern shorter than four cells is marked Wrong without hashing and is not cleared.
        // For example, three cells turn red and stay on the grid until the next stroke starts.
        if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        lastPattern = new ArrayList<LockPatternView.Cell>();
        lastPattern.addAll(pattern);
        String sha = LockPatternUtils.patternToSha1(lastPattern);

        if (sha.equals(pref.getString("pass","1"))) {

            // When the locked package is this app, unlocking also opens its main screen.
            if (packageName.equals(getPackageName())){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
            SharedPreferences.Editor editor = pref.edit();
            // The key is the package name with "pattern" appended, so package a.b uses key
            // "a.bpattern"; false marks that app as unlocked.
            editor.putBoolean(packageName+"pattern", false);
            editor.commit();
            editor.apply();


            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // On a mismatch the icon shakes, the cells turn red and the grid is cleared. The
            // detected list is then emptied, while lastPattern keeps its copy.
            final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            appIcon.startAnimation(shake);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.clearPattern();
            pattern.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onBackPressed(){

        // Back starts the home screen in a new task instead of returning to the locked app, then
        // closes this screen.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        super.onBackPressed();

    }
}
