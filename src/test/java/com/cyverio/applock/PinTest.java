/*
 * Exercises the PIN screens, the settings page and the exit dialog by clicking keypad buttons and
 * views, then checks shared preferences and the intent Host.started reports. type maps each
 * character of a string to one of the ten keypad buttons. pin2 stores a PIN of 1234 plus a
 * recovery answer before opening the PIN lock screen, and settingsPage shows the main window's
 * second page. The settle calls let time pass between entries where the keypad only takes input
 * again after a delay.
 */
package com.cyverio.applock;

import static com.cyverio.applock.Host.prefs;
import static com.cyverio.applock.Host.settle;
import static com.cyverio.applock.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Ordered by digit value, so KEYS[7] is the button for 7.
     */
    static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into its value, e.g. '4' - '0' = 4; a character
            // outside 0 to 9, such as 'a' giving 49, indexes past the array and throws
            // ArrayIndexOutOfBoundsException.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    static Pin2 pin2() {
        prefs().edit().putString("pin", "1234").putString("Q", "me@example.com").commit();
        Intent intent = new Intent(Host.app(), Pin2.class).putExtra("pkgname", Host.app().getPackageName());
        return Robolectric.buildActivity(Pin2.class, intent).setup().get();
    }

    static MainActivity settingsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(1);
        // Its result is dropped here; the tests that use settingsPage read started() only after
        // their own clicks.
        Host.started();
        return activity;
    }

    @Test
    public void setPinSavesTwoMatchingEntriesOnly() throws InterruptedException {
        SetPinActivitySample activity = Robolectric.buildActivity(SetPinActivitySample.class).setup().get();
        type(activity, "1234");
        // settle(300) lets time pass before the confirmation is typed.
        settle(300);
        type(activity, "5678");
        // 5678 does not match the first entry, so the status shows password_not_match and no pin
        // is stored.
        assertEquals(activity.getString(R.string.password_not_match),
                ((TextView) activity.findViewById(R.id.statusMessage)).getText().toString());
        assertFalse(prefs().contains("pin"));
        settle(300);
        // A single retyped 1234 is enough, so the first entry survives the mismatch; the match
        // stores the PIN and opens Emailsave.
        type(activity, "1234");
        assertEquals("1234", prefs().getString("pin", ""));
        assertEquals(Emailsave.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rightPinOpensTheMainWindow() {
        Pin2 activity = pin2();
        type(activity, "1234");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinLocksThenClearsTheKeypad() throws InterruptedException {
        Pin2 activity = pin2();
        // After the wrong 9999 the keypad ignores entries, so even the right 1234 starts nothing
        // until settle(1500) has passed.
        type(activity, "9999");
        type(activity, "1234");
        assertNull(started());
        settle(1500);
        type(activity, "1234");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void forgotDialogWithTheRightAnswerOpensPinSetup() {
        Pin2 activity = pin2();
        activity.findViewById(R.id.more).performClick();
        EditText answer = ShadowDialog.getLatestDialog().findViewById(R.id.editText2);
        // Pressing button1 while the answer field is empty must not start anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertNull(started());
        // The answer stored by pin2 is accepted and leads to PIN setup.
        answer.setText("me@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(SetPinActivitySample.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void settingsWriteTheirKeys() {
        MainActivity activity = settingsPage();
        // The getBoolean default is true, so this only passes if the click wrote vib as false.
        activity.findViewById(R.id.checkBox1).performClick();
        assertFalse(prefs().getBoolean("vib", true));

        // With no pattern hash stored yet, choosing pattern opens its setup screen.
        activity.findViewById(R.id.pattern).performClick();
        assertEquals(InsertPatternActivity.class.getName(), started().getComponent().getClassName());

        // Once pass holds a hash, clicking pattern sets p to true instead of opening setup, and
        // clicking pin sets p back to false.
        prefs().edit().putString("pass", "abc").commit();
        activity.findViewById(R.id.pin).performClick();
        activity.findViewById(R.id.pattern).performClick();
        assertTrue(prefs().getBoolean("p", false));
        activity.findViewById(R.id.pin).performClick();
        assertFalse(prefs().getBoolean("p", true));
    }

    @Test
    public void privacyPageOpensFromSettings() {
        settingsPage().findViewById(R.id.pp).performClick();
        assertEquals(pp.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void exitDialogRatesOrFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.started();
        // Back on the main window opens the exit dialog; its rate button starts a market URI built
        // from this package name, and exit finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), started().getData());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
