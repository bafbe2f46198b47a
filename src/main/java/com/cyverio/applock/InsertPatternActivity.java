/*
 * Runs a two-step pattern setup on the shared pattern layout. The first accepted drawing is held
 * as a SHA-1 string, and a matching second drawing saves it and turns pattern lock on. A drawing
 * under 4 cells, or a second drawing that differs, shows a message and puts the view in Wrong mode
 * before clearing it. A mismatch also restarts from the first drawing.
 */
package com.cyverio.applock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyverio.applock.utills.LockPatternUtils;
import com.cyverio.applock.utills.LockPatternView;

import java.util.List;

/**
 * Pattern setup: a pattern of at least 4 dots drawn twice is saved as its SHA-1 under "pass", and
 * "p" turns pattern lock on.
 */
public class InsertPatternActivity extends LockPatternActivity {

    private SharedPreferences pref;
    private TextView statusView;
    /** The SHA-1 of the first drawing, or null while the first one is awaited. */
    private String firstPattern;

    private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Each new stroke moves the view back from Wrong to Correct mode.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() { }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) { }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Short drawings are refused without touching firstPattern, so during confirmation the
            // first drawing is kept.
            if (pattern.size() < 4) {
                refuse(R.string.pattern_too_short);
                return;
            }
            String sha = LockPatternUtils.patternToSha1(pattern);
            if (firstPattern == null) {
                firstPattern = sha;
                statusView.setText(R.string.draw_pattern_again);
                // Clearing the grid lets the user draw the confirmation on an empty grid.
                lockPatternView.clearPattern();
            } else if (firstPattern.equals(sha)) {
                SharedPreferences.Editor editor = pref.edit();
                // "pass" holds the hash that the pattern lock compares drawings against. Setting
                // "p" to true makes the launcher open LockActivity2 instead of Pin2.
                editor.putString("pass", sha);
                editor.putBoolean("p", true);
                editor.commit();
                finish();
                overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
            } else {
                // Dropping the first hash means the next drawing counts as a new first one. For
                // example, if A is drawn and then B, A is discarded and two more drawings are
                // needed.
                firstPattern = null;
                refuse(R.string.pattern_not_match);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.pattern);
        statusView = findViewById(R.id.tl);
        statusView.setText(R.string.draw_pattern);
        // The settings icon of the shared layout stays hidden during setup.
        findViewById(R.id.more).setVisibility(View.INVISIBLE);
        lockPatternView = findViewById(R.id.lock_pattern_view2);
        lockPatternView.setOnPatternListener(mPatternViewListener);
    }

    private void refuse(int message) {
        statusView.setText(message);
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternView.clearPattern();
    }
}
