/*
 * Editor screen for a track's description text. The track arrives in the arguments bundle and its
 * description is loaded into the EditText in onActivityCreated. The accept menu item calls
 * setDescription, which logs an analytics event, hides the keyboard, stores an offline copy of the
 * track with the new text and navigates back. onPrepareOptionsMenu hands the menu to the activity
 * and onDestroyView clears it again. The track is written back into the arguments on save.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackDescriptionFragment extends Fragment {

    Track track;
    User user;

    Handler handler;
    EditText editText;
    ProgressDialog prDialog;
    BaseActivity activity;

    public static TrackDescriptionFragment getInstance(Track track) {
        TrackDescriptionFragment fragment = new TrackDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("training", track);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * If the key is missing, track stays null and onActivityCreated fails when it reads the
     * description.
     */
    private void initArgs() {
        Bundle bundle = getArguments();
        if(bundle.containsKey("training")) {
            track = (Track)bundle.getSerializable("training");
        }
    }

    /**
     * The saved track still has its original description, because setDescription changes only the
     * offline copy.
     */
    private void saveToBundle(Bundle bundle) {
        bundle.putSerializable("training", track);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_editor, container, false);
        editText = (EditText) view.findViewById(R.id.edit_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity)getActivity();

        initArgs();

        editText.setText(track.getDescription());

        setActionBar();
        user = UserRepo.getInstance().getUser(User.loadUserID());
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.accept_content, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The activity keeps this menu until onDestroyView calls clearMenu.
        activity.setMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_accept) {
            setDescription();
            return true;
        }
        // Returning false leaves other menu items to the activity or to other fragments.
        return false;
    }

    public void setActionBar() {
        activity.setTitle(R.string.training_story);
    }

    private void setDescription() {
        App application = (App) activity.getApplication();
        Tracker t = application.getTracker(
                App.TrackerName.APP_TRACKER);
        if(t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(R.string.ga_action_edit_story)).build());
        }

        String text = editText.getText().toString();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before onBackPressed takes the user away from this screen.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Store the edited description locally as an offline copy of the track
        OfflineTrack offline = TrainingRepo.getInstance().createOffline(track);
        offline.setDescription(text);
        // The result is kept only in the local repository; nothing is sent to the server here.
        TrainingRepo.getInstance().saveTraining(offline);

        getActivity().onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker t = application.getTracker(
                App.TrackerName.APP_TRACKER);
        if(t != null) {
            t.setScreenName(ScreenNames.getName(TrackDescriptionFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Shows a one-button alert; onBackListener below closes the dialog and navigates back, while
     * dismissListener only closes it.
     */
    public void buildAlertDialog(String msg, DialogInterface.OnClickListener onClick) {
        ViewUtils.showAlert(activity, -1, msg,
                new ViewUtils.DialogButton(onClick, R.string.dialog_ok, 1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs before the focus check, so the menu is cleared even when the early return skips
        // hiding the keyboard.
        activity.clearMenu();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(view == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showProgressDialog() {
        prDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
    }

    public void dismissProgressDialog() {
        if(prDialog != null) {
            prDialog.dismiss();
            // Clearing the reference makes a second call do nothing.
            prDialog = null;
        }
    }

    DialogInterface.OnClickListener onBackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.onBackPressed();
        }
    };

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveToBundle(getArguments());
    }
}
