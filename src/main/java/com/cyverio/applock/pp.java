/*
 * Activity that shows the pps layout; on back it finishes itself and plays the aright_in/aleft_out
 * transition.
 */
package com.cyverio.applock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class pp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finish this Activity
        finish();
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
    }
}
