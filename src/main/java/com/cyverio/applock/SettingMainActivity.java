/*
 * Settings screen that mirrors a set of keys in the default shared preferences. Each switch is
 * loaded from its key, with its own default, before its listener is attached, and each change is
 * written back with commit. The radio group and setLabel share the "p" key: true means pattern
 * lock and false means PIN, and setLabel opens InsertPatternActivity or SetPinActivitySample to
 * match. onResume reads "p" again so the radio and label follow the stored value after returning
 * from another screen. Further buttons open the store listing, the developer page and the pp
 * screen.
 */
package com.cyverio.applock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class SettingMainActivity extends Fragment {


    private RadioButton pinRadio;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Typeface typeface;
    private RadioButton patternRadio;
    private TextView setLabel;


    //newInstance constructor for creating fragment with arguments
    public static SettingMainActivity newInstance(int page, String title) {
        // Packs page and title into the arguments bundle, which the framework keeps when it
        // recreates the fragment.
        SettingMainActivity fragmentFirst = new SettingMainActivity();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        // prefs and editor are assigned here, and onResume depends on them; it runs after
        // onCreateView.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        typeface = ResourcesCompat.getFont(getActivity(), R.font.a);


        setLabel = view.findViewById(R.id.button1);
        setLabel.setTypeface(typeface);
        SwitchCompat fingerPrintBox = view.findViewById(R.id.fp);


        // FingerprintManager exists only from API level 23, so older devices never show the
        // switch.
        if (android.os.Build.VERSION.SDK_INT < 23) {

            fingerPrintBox.setVisibility(View.GONE);

        } else {

            FingerprintManager mFingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

            // Without fingerprint hardware (where the service may be missing) the switch is hidden
            // as well. Its saved "fp" value is still read below.
            if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()) {

                fingerPrintBox.setVisibility(View.GONE);

            } else {
                mFingerprintManager.hasEnrolledFingerprints();

            }
        }


        RadioGroup rg = view.findViewById(R.id.rg);

        // The listener is attached before the radios are checked near the end of this method. That
        // initial setChecked, and the one in onResume, can run it whenever the checked radio
        // changes.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case R.id.pattern:
                        // Pattern lock is switched on only when a pattern is already saved under
                        // "pass"; otherwise the pattern editor opens and "p" is left unchanged
                        // here.
                        if (!prefs.getString("pass", "").isEmpty()) {

                            editor.putBoolean("p", true);
                            editor.commit();
                            setLabel.setText(R.string.set_pattern);
                        } else {

                            Intent intent = new Intent(getActivity(), InsertPatternActivity.class);
                            startActivity(intent); // call the next activity
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            // Animation is set for open and close activity
                        }
                        break;


                    case R.id.pin:
                        // PIN mode is written at once, with no check that a "pin" value exists.
                        editor.putBoolean("p", false);
                        editor.commit();
                        setLabel.setText(R.string.set_pin_password);
                        break;

                }

            }

        });

        SwitchCompat vibCheck = view.findViewById(R.id.checkBox1);
        // The stored value is applied before the listener is set, so loading the screen writes
        // nothing back. "vib" defaults to on, which matches the default read by the keypad screen.
        vibCheck.setChecked(prefs.getBoolean("vib", true));
        vibCheck.setTypeface(typeface);
        vibCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {


                // Both branches store isChecked under "vib"; the same pattern repeats for the
                // switches below.
                if (isChecked) {
                    editor.putBoolean("vib", true);
                    editor.commit();
                } else {
                    editor.putBoolean("vib", false);
                    editor.commit();
                }
            }
        });


        // Read and applied even when the switch is hidden; "fp" defaults to true.
        fingerPrintBox.setChecked(prefs.getBoolean("fp", true));
        fingerPrintBox.setTypeface(typeface);
        fingerPrintBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("fp", true);
                    editor.commit();
                } else {
                    editor.putBoolean("fp", false);
                    editor.commit();
                }
            }
        });

        SwitchCompat autolockBox = view.findViewById(R.id.autolock);
        // Defaults when a key has never been saved: "autolock" and "unistall" are on, while
        // "screenlock" and "rt" are off.
        autolockBox.setChecked(prefs.getBoolean("autolock", true));
        autolockBox.setTypeface(typeface);
        autolockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("autolock", true);
                    editor.commit();
                } else {
                    editor.putBoolean("autolock", false);
                    editor.commit();


                }
            }
        });

        SwitchCompat unistall = view.findViewById(R.id.unistall);
        unistall.setChecked(prefs.getBoolean("unistall", true));
        unistall.setTypeface(typeface);
        unistall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("unistall", true);
                    editor.commit();
                } else {
                    editor.putBoolean("unistall", false);
                    editor.commit();


                }
            }
        });


        SwitchCompat screenLockBox = view.findViewById(R.id.ld);
        screenLockBox.setTypeface(typeface);
        // setChecked still runs before the listener is attached, so nothing is written on load.
        screenLockBox.setChecked(prefs.getBoolean("screenlock", false));
        screenLockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {

                if (isChecked) {

                    editor.putBoolean("screenlock", true);
                    editor.commit();
                } else {

                    editor.putBoolean("screenlock", false);
                    editor.commit();

                }
            }
        });

        SwitchCompat recentAppsBox = view.findViewById(R.id.rt);
        recentAppsBox.setChecked(prefs.getBoolean("rt", false));
        recentAppsBox.setTypeface(typeface);
        recentAppsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton CheckboxView, boolean isChecked) {
                if (isChecked) {

                    editor.putBoolean("rt", true);
                    editor.commit();
                } else {
                    editor.putBoolean("rt", false);
                    editor.commit();
                }
            }
        });


        patternRadio = view.findViewById(R.id.pattern);
        pinRadio = view.findViewById(R.id.pin);

        patternRadio.setTypeface(typeface);
        pinRadio.setTypeface(typeface);

        // Shows the radio and label for the saved lock type: pattern when "p" is true, PIN
        // otherwise or when the key is missing.
        if (prefs.getBoolean("p", false)) {
            patternRadio.setChecked(true);
            setLabel.setText(R.string.set_pattern);

        } else {
            pinRadio.setChecked(true);
            setLabel.setText(R.string.set_pin_password);
        }

        setLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the editor for the saved lock type
                if (prefs.getBoolean("p", false)) {
                    Intent intent = new Intent(getActivity(), InsertPatternActivity.class);
                    startActivity(intent); // call the next activity
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // The PIN editor asks for the new PIN twice and saves it under "pin" only when
                    // both entries match.
                    Intent intent2 = new Intent(getActivity(), SetPinActivitySample.class);

                    startActivity(intent2); // call the next activity
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out
                    );
                }
            }
        });

        Button rate = view.findViewById(R.id.rate);
        rate.setTypeface(typeface);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The market scheme targets an installed store app. When none is present,
                    // ActivityNotFoundException is caught and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no app store on this device
                }

            }
        });


        Button moreApp = view.findViewById(R.id.more);
        moreApp.setTypeface(typeface);
        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the developer's listing through whatever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));

            }
        });

        Button privacyPolicy = view.findViewById(R.id.pp);
        privacyPolicy.setTypeface(typeface);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pp screen with the same forward slide used for the editor screens.
                Intent intent = new Intent(getActivity(), pp.class);
                startActivity(intent); // call the next activity
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Repeats the check from onCreateView, so the radio and label reflect "p" as stored on
        // returning from an editor screen.
        if (prefs.getBoolean("p", false)) {
            patternRadio.setChecked(true);
            setLabel.setText(R.string.set_pattern);

        } else {
            pinRadio.setChecked(true);
            setLabel.setText(R.string.set_pin_password);
        }


    }


}
