/*
 * Hosts the app's main screen. On creation it initializes the ad SDK, arms the alarms of both
 * background managers, starts lockServic if it is not running, and requests an interstitial that
 * is shown as soon as it loads. The action bar gets a custom title whose first letter is red. A
 * two-page ViewPager (the app list page, then the settings page) is bound to a bottom
 * NavigationTabStrip. Back opens an exit dialog with links to this app's store page, and the
 * shared ad object is closed in onDestroy.
 */
package com.cyverio.applock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyverio.applock.reciver.BackgroundManager;
import com.cyverio.applock.reciver.BackgroundManagerReciver;
import com.cyverio.applock.utills.AppMainActivity;
import com.cyverio.applock.utills.NavigationTabStrip;
import com.startapp.sdk.ads.banner.banner3d.Banner3D;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class MainActivity extends AppCompatActivity {

    private NavigationTabStrip mBottomNavigationTabStrip;

    private ViewPager mViewPager;
    /**
     * Built at field initialization with the application context, so it exists before onCreate and
     * is shared by showInterstitial and onDestroy.
     */
    final StartAppAd startAppAd = new StartAppAd(MyApplication.getAppContext());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before anything else touches the SDK, ahead of the ad request made later in
        // onCreate.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

        StartAppAd.disableSplash();

        // Both managers re-arm their alarms on every launch of this screen.
        BackgroundManagerReciver.getInstance().init(MyApplication.getAppContext()).startAlarmManager();


        // The service is started only when it is not already running, while its alarm is armed
        // again each time.
        if (!BackgroundManager.getInstance().init(MyApplication.getAppContext()).isServiceRunning(lockServic.class)) {
            BackgroundManager.getInstance().init(MyApplication.getAppContext()).startService(lockServic.class);
        }
        BackgroundManager.getInstance().init(MyApplication.getAppContext()).startAlarmManager();



        setContentView(R.layout.activity_main);

        final Banner3D banner3d = findViewById(R.id.banner);

        // The ad request runs before the layout is finished; the ad is shown later, from the load
        // callback.
        showInterstitial();
        Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.c);


        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            // The up arrow is enabled only when an action bar is present.
            bar.setDisplayHomeAsUpEnabled(true);

        }


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The default title is hidden so that the inflated custom view below takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.texttittle2, null);
        TextView textview = v.findViewById(R.id.tl);
        textview.setText(getString(R.string.app_name));
        String value = getString(R.string.app_name);
        SpannableString spanString = new SpannableString(value);
        ForegroundColorSpan ds = new ForegroundColorSpan(Color.RED);
        // Same red first letter as the lock screen, which assumes a non-empty app_name.
        spanString.setSpan(ds, 0, 1, 0);
        textview.setText(spanString, TextView.BufferType.SPANNABLE);

        getSupportActionBar().setCustomView(v);


        mViewPager = findViewById(R.id.vp);
        mBottomNavigationTabStrip = findViewById(R.id.nts_bottom);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mBottomNavigationTabStrip.setViewPager(mViewPager);
        // Opens on page 0, the app list.
        mViewPager.setCurrentItem(0);

        mBottomNavigationTabStrip.setTypeface(typeface);
        mBottomNavigationTabStrip.setInactiveColor(getResources().getColor(R.color.greyDarkDark));
        mBottomNavigationTabStrip.setActiveColor(getResources().getColor(R.color.bluedark));


    }

    @Override
    public void onBackPressed(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.exit, null);
        builder.setView(view);

        RatingBar ratingBar = view.findViewById(R.id.ratingBar1);
        TextView sendtxt = view.findViewById(R.id.tx);
        TextView textview = view.findViewById(R.id.tl);
        textview.setText(getString(R.string.app_name));
        String value = getString(R.string.app_name);
        SpannableString spanString = new SpannableString(value);
        ForegroundColorSpan ds = new ForegroundColorSpan(Color.RED);
        spanString.setSpan(ds, 0, 1, 0);
        textview.setText(spanString, TextView.BufferType.SPANNABLE);
        final AlertDialog alertDialog = builder.create();

        // Lifting the finger on the rating bar opens the store page. Returning true consumes every
        // touch event, so the stars themselves never change.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Builds a market URI from this app's own package; with no store app the
                    // exception is swallowed and nothing happens.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // no app store on this device
                    }
                }

                return true;
            }
        });


        TextView rate = view.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // no app store on this device
                }
            }
        });


        TextView exit = view.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The dialog is dismissed before the activity finishes so that its window is
                // closed first.
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();

    }



    /**
     * Requests an ad in automatic mode and shows it as soon as it is received. The display
     * callbacks and a failed load are ignored, so a missing ad leaves the screen unchanged.
     */
    void showInterstitial() {
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        startAppAd.load(new AdEventListener()
        {
            @Override
            public void onReceiveAd(Ad ad) {



                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {

                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {

                    }
                });

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad object created at field initialization.
        startAppAd.close();
    }

    /**
     * Fixed two-page adapter. Titles follow the index ("Page 0", "Page 1"), and because getCount
     * is 2, the null default in getItem is not reached by the pager.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {



        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position){
                case 0:
                    // Position 0 is the app list and position 1 is the settings page, each created
                    // with its own integer and label arguments.
                    return AppMainActivity.newInstance(1,"Page # 2");

                case 1:
                    return  SettingMainActivity.newInstance(0,"Page # 2");

                default:
                    return null;
            }

        }
    }
}
