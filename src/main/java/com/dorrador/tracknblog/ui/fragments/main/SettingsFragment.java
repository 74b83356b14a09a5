/*
 * Shows two tracking time-interval settings, each with an estimated traffic figure, and stores the
 * chosen interval in the MyPreferences shared preferences. Positions are stored 1-based and read
 * back minus one as indexes into the timeIntervals and trafficSize arrays, which are used in
 * parallel. Whether the live tracker service runs is read once when the activity is created. While
 * it runs, tapping either setting shows an alert instead of a choice dialog. The fragment sets the
 * main view's background and a back-key listener on MainActivity, and undoes both in
 * onDestroyView.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {

    /**
     * Preference keys whose stored values are 1-based positions in the timeIntervals array.
     */
    public static final String PREF_FREE_FLY_TI = "freeFlyTimeInterval";
    public static final String PREF_COMP_TI = "compTimeInterval";

    MainActivity activity;

    private SharedPreferences mSharedPreferences;
    private TextView freeFlyTimeInterval;
    private TextView compTimeInterval;

    private TextView txtTrainingsEst;
    private TextView txtContestEst;

    /**
     * Traffic estimates indexed like timeIntervals, so each interval needs an entry here.
     */
    private List<String> traffic;
    /**
     * Read once in onActivityCreated and not refreshed while the fragment is shown.
     */
    private boolean isServiceRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.a_settings, container, false);

        TextView freeIcon = (TextView)root.findViewById(R.id.free_icon);
        TextView compIcon = (TextView)root.findViewById(R.id.comp_icon);
        freeIcon.setTypeface(RetinaIconsFont.getInstance());
        compIcon.setTypeface(RetinaIconsFont.getInstance());

        freeFlyTimeInterval = (TextView)root.findViewById(R.id.btn_free_settings_ti);
        compTimeInterval = (TextView)root.findViewById(R.id.btn_comp_settings_ti);
        txtContestEst = (TextView)root.findViewById(R.id.contest_traffic);
        txtTrainingsEst = (TextView)root.findViewById(R.id.trainings_traffic);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The traffic list must be filled before the texts below index into it.
        traffic = Arrays.asList(getResources().getStringArray(R.array.trafficSize));

        activity = (MainActivity)getActivity();
        activity.setTitle(R.string.accuracy);

        activity.setKeyListener(new BackKey());
        activity.findViewById(R.id.main).setBackgroundResource(R.color.settings_bg);

        isServiceRunning = ParaglidingService.isLiveTrackerRunning(activity);
        mSharedPreferences = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The default of 1 means the first entry. For example, a stored 3 shows timeIntervals[2]
        // and traffic.get(2).
        int freeFlyTimeIntervalPos = mSharedPreferences.getInt(PREF_FREE_FLY_TI, 1);
        txtTrainingsEst.setText(traffic.get(freeFlyTimeIntervalPos - 1));
        String freeFlyTimeIntervalText = getResources().getStringArray(R.array.timeIntervals)[freeFlyTimeIntervalPos - 1];
        freeFlyTimeInterval.setText(freeFlyTimeIntervalText);
        freeFlyTimeInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isServiceRunning){
                    buildAlerdMessage(getResources().getString(R.string.settings_server_message));
                }else {
                    clickFreeFlyTimeInterval();
                }
            }
        });

        // The competition setting always shows the first interval and the first traffic figure,
        // whatever PREF_COMP_TI holds.
        String compTimeIntervalText = getResources().getStringArray(R.array.timeIntervals)[0];

        txtContestEst.setText(traffic.get(0));
        // Disabled, so taps do not reach the listener set below.
        compTimeInterval.setEnabled(false);
        compTimeInterval.setText(compTimeIntervalText);
        compTimeInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isServiceRunning){
                    buildAlerdMessage(getResources().getString(R.string.settings_server_message));
                }else {
                    clickCompTimeInterval();
                }
            }
        });

        // Only focusability is removed here. Clicks still reach the listeners, which show the
        // alert while the service runs.
        if(isServiceRunning){
            disableButtons();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        App app = (App) getActivity().getApplication();
        Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(SettingsFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the background and the key listener set in onActivityCreated before the view
        // goes.
        activity.findViewById(R.id.main).setBackgroundResource(R.color.white);
        activity.setKeyListener(null);
        super.onDestroyView();
    }

    private void disableButtons(){
        compTimeInterval.setFocusable(false);
        freeFlyTimeInterval.setFocusable(false);
    }

    private void clickFreeFlyTimeInterval(){
        // Read again on each tap so the dialog preselects the latest saved choice.
        final int freeFlyTimeIntervalPos  = mSharedPreferences.getInt(PREF_FREE_FLY_TI, 1);
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setSingleChoiceItems(R.array.timeIntervals, freeFlyTimeIntervalPos - 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog gives a 0-based index and the stored value is which + 1; for
                    // example, tapping the third item stores 3.
                    int currentPos = which + 1;
                    txtTrainingsEst.setText(traffic.get(which));
                    String freeFlyTimeIntervalText  = getResources().getStringArray(R.array.timeIntervals)[currentPos - 1];
                    freeFlyTimeInterval.setText(freeFlyTimeIntervalText);

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(PREF_FREE_FLY_TI, currentPos);
                    // commit writes synchronously, before the dialog closes.
                    editor.commit();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void clickCompTimeInterval() {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Preselects the first item, not the saved competition value.
            builder.setSingleChoiceItems(R.array.timeIntervals, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int          which) {
                    int currentPos = which + 1;
                    String compTimeIntervalText = getResources().getStringArray(R.array.timeIntervals)[currentPos - 1];
                    compTimeInterval.setText(compTimeIntervalText);

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(PREF_COMP_TI, currentPos);
                    editor.commit();

                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void buildAlerdMessage(String message){
        ViewUtils.showAlert(activity, -1, message);
    }

    /**
     * Handles the back key on its release. If the menu is showing, the back press is passed to the
     * activity; otherwise the menu is opened.
     */
    private class BackKey implements MainActivity.KeyListener {

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            // Only the release of the back key is handled; the key press and every other key
            // return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (activity.isMenuShowing()) {
                    activity.onBackPressed();
                    return false;
                } else {
                    activity.showMenu();
                    // Returns true only when this handler opened the menu.
                    return true;
                }
            }
            return false;
        }
    }
}
