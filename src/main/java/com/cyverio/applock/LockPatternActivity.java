package com.cyverio.applock;

import androidx.appcompat.app.AppCompatActivity;

import com.cyverio.applock.utills.LockPatternView;

/**
 * Base of the screens that show the pattern layout: holds its pattern view.
 */
public class LockPatternActivity extends AppCompatActivity {

    protected LockPatternView lockPatternView;
}
