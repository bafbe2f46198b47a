/*
 * Saves a non-empty answer typed on the forget-password layout into default shared preferences and
 * marks first use as done, then moves on to MainActivity. An empty field only shakes, and nothing
 * is stored.
 */
package com.cyverio.applock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First-use recovery answer: the e-mail address saved under "Q", which the forgot-password
 * dialogs compare with what the user types.
 */
public class Emailsave extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpass);
        final EditText answerInput = findViewById(R.id.editText2);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String answer = answerInput.getText().toString();
                // An empty answer is refused before any write, so "Q" and "first time" only ever
                // change together.
                if (answer.isEmpty()) {
                    answerInput.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("Q", answer);
                editor.putBoolean("first time", false);
                // commit writes synchronously, so both values are stored before the next activity
                // starts.
                editor.commit();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                // Called after finish, this sets the slide animation used for this switch of
                // screens.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }
}
