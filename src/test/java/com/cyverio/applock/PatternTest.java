/*
 * Drives the pattern screens under Robolectric by drawing on a LockPatternView through Host.draw,
 * then reads back the shared preferences and the activity the screen started. savedPattern does
 * two jobs: it computes the expected hash of a four-cell pattern, and it stores that hash with the
 * keys the lock screen reads. Tests that need a locked state therefore call it first. Each test
 * builds its own activity, and lockActivity passes this app's own package as the pkgname extra.
 */
package com.cyverio.applock;

import static com.cyverio.applock.Host.draw;
import static com.cyverio.applock.Host.prefs;
import static com.cyverio.applock.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cyverio.applock.utills.LockPatternUtils;
import com.cyverio.applock.utills.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** The hash of the pattern 0, 1, 2, 5 (top row, then down the right). */
    static String savedPattern() {
        // Cell.of takes row then column, so with three cells per row the drawn indices 0, 1, 2 and
        // 5 map to (0,0), (0,1), (0,2) and (1,2); index 5 is 1*3+2.
        String sha = LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        // commit writes synchronously, so an activity built right after this call already sees
        // pass, p and the answer stored under Q that the forgot dialog compares against.
        prefs().edit().putString("pass", sha).putBoolean("p", true).putString("Q", "me@example.com").commit();
        return sha;
    }

    static LockActivity2 lockActivity() {
        // Carries this app's own package under pkgname, the same extra StartTest expects on the
        // launcher's Pin2 intent.
        Intent intent = new Intent(Host.app(), LockActivity2.class).putExtra("pkgname", Host.app().getPackageName());
        return Robolectric.buildActivity(LockActivity2.class, intent).setup().get();
    }

    @Test
    public void insertPatternSavesAPatternDrawnTwice() {
        InsertPatternActivity activity = Robolectric.buildActivity(InsertPatternActivity.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view2);
        // A three-cell pattern is not accepted as a first entry, so nothing is stored.
        draw(view, 0, 1, 2);
        assertFalse(prefs().contains("pass"));
        // A first entry of 0,1,2,5 followed by a differing 0,1,2,4 confirmation must not save
        // either.
        draw(view, 0, 1, 2, 5);
        draw(view, 0, 1, 2, 4);
        assertFalse(prefs().contains("pass"));
        // Two equal draws in a row save the hash, set p to true and finish the screen.
        draw(view, 0, 1, 2, 5);
        draw(view, 0, 1, 2, 5);
        assertEquals(savedPattern(), prefs().getString("pass", ""));
        assertTrue(prefs().getBoolean("p", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternHashTellsPatternsApart() {
        LockPatternView.Cell a = LockPatternView.Cell.of(0, 0);
        LockPatternView.Cell b = LockPatternView.Cell.of(2, 2);
        // Equal cell lists hash equally, while the same two cells in reverse order hash
        // differently, so the stored hash depends on drawing order.
        assertEquals(LockPatternUtils.patternToSha1(Arrays.asList(a, b)), LockPatternUtils.patternToSha1(Arrays.asList(a, b)));
        assertNotEquals(LockPatternUtils.patternToSha1(Arrays.asList(a, b)), LockPatternUtils.patternToSha1(Arrays.asList(b, a)));
    }

    @Test
    public void lockScreenOpensTheMainWindowForTheSavedPatternOnly() {
        savedPattern();
        LockActivity2 activity = lockActivity();
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view2);
        draw(view, 0, 1, 2, 4);
        // displayMode is read by reflection; Wrong after the 0,1,2,4 attempt shows the mismatch is
        // displayed while no activity is started.
        assertEquals(LockPatternView.DisplayMode.Wrong, ReflectionHelpers.getField(view, "displayMode"));
        assertNull(started());
        draw(view, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenForgotDialogOpensPatternSetup() {
        savedPattern();
        // The more button opens the forgot dialog; typing the answer stored by savedPattern and
        // pressing the dialog's button1 leads to pattern setup.
        lockActivity().findViewById(R.id.more).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText2)).setText("me@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(InsertPatternActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void recoveryAnswerIsSavedUnlessEmpty() {
        Emailsave activity = Robolectric.buildActivity(Emailsave.class).setup().get();
        // Pressing save with the field still empty must leave Q unwritten.
        activity.findViewById(R.id.button1).performClick();
        assertFalse(prefs().contains("Q"));
        ((EditText) activity.findViewById(R.id.editText2)).setText("me@example.com");
        activity.findViewById(R.id.button1).performClick();
        assertEquals("me@example.com", prefs().getString("Q", ""));
        // The default passed is true, so this holds only if the activity wrote first time as
        // false.
        assertFalse(prefs().getBoolean("first time", true));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
