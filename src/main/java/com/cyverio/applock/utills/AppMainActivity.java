/*
 * Shows each launcher activity's icon, label and lock state in a ListView built in code. The lock
 * state is read from the default SharedPreferences under the activity's package name. The adapter
 * and the click listener share the same apps list and prefs field. A tap writes the flipped value,
 * then calls notifyDataSetChanged so every row re-reads its state.
 */
package com.cyverio.applock.utills;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyverio.applock.R;

import java.util.List;

/**
 * Apps page: the launcher apps with their lock state. A tap locks an app (the value "Lock" under
 * its package name, which the lock service reads) or unlocks it.
 */
public class AppMainActivity extends Fragment {

    private SharedPreferences prefs;

    /**
     * Stores the page and title in the arguments bundle; nothing in this class reads them back.
     */
    public static AppMainActivity newInstance(int page, String title) {
        AppMainActivity fragment = new AppMainActivity();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final PackageManager pm = getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Several launcher activities from one package appear as separate rows but share one
        // preference key, so toggling one row flips them all.
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        final ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(getActivity(), R.layout.app_item, apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row when one is passed in; icon, label, state text and color
                // are all set below, so no value from an earlier row remains.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
                }
                ResolveInfo info = getItem(position);
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
                ((TextView) view.findViewById(R.id.name)).setText(info.loadLabel(pm));
                TextView state = view.findViewById(R.id.state);
                boolean locked = isLocked(info);
                state.setText(locked ? R.string.locked : R.string.unlocked);
                state.setTextColor(getResources().getColor(locked ? R.color.wrong : R.color.greyDarkDark));
                return view;
            }
        };
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = apps.get(position);
                // Writes "Unlock" rather than removing the key; isLocked treats both "Unlock" and
                // a missing key as unlocked. commit writes synchronously, so the redraw that
                // follows reads the new value.
                prefs.edit().putString(info.activityInfo.packageName, isLocked(info) ? "Unlock" : "Lock").commit();
                adapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    private boolean isLocked(ResolveInfo info) {
        // Only the exact string "Lock" counts as locked, so a package that was never toggled, read
        // with the empty default, shows as unlocked.
        return prefs.getString(info.activityInfo.packageName, "").equals("Lock");
    }
}
