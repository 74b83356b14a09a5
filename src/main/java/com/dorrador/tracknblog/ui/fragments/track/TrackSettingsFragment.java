/*
 * Shows two actions for one track: having the server email its IGS file, and deleting it. The
 * track comes from the "training" argument. Each button opens a confirmation through
 * buildAlertDialog, whose positive listener runs the action. The IGS button is hidden for
 * OfflineTrack instances. The send request uses the stored user's ID and the track's training ID,
 * and its callbacks touch the UI only while the fragment is still attached. Deletion removes the
 * track from the repository, posts a SyncEvent and closes the activity.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment with buttons to export igs file and delete training from history
 * 
 *
 */
public class TrackSettingsFragment extends Fragment {

	View btnGetIGSFile, btnDeleteTraining;

	BaseActivity activity;

	Handler handler;

	ProgressDialog prDialog;

	/**
	 * Loaded in onActivityCreated; its ID is sent with the IGS email request.
	 */
	User user;

	Track track;

	/**
	 * Leaves `track` null when the arguments have no "training" key.
	 */
	private void initArgs(){
		if(getArguments().containsKey("training")){
			track = (Track) getArguments().getSerializable("training");
		}
	}

	/**
	 * Stores the track as a Serializable under the same key that getInstance fills.
	 */
	private void saveToBundle(Bundle outState){
		outState.putSerializable("training", track);
	}

	/**
	 * Stores the track under "training", the key that initArgs and saveToBundle also use.
	 */
	public static TrackSettingsFragment getInstance(Track training) {
		TrackSettingsFragment instance = new TrackSettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("training", training);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fr_training_settings, container, false);
		btnGetIGSFile = rootView.findViewById(R.id.btn_get_igs);
		btnDeleteTraining = rootView
				.findViewById(R.id.btn_delete_training);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (BaseActivity) getActivity();

		// Must run before the OfflineTrack check below, which reads `track`.
		this.initArgs();

		setActionBar();

		user = UserRepo.getInstance().getUser(User.loadUserID());

		handler = new Handler();

		// Offline tracks get no IGS export button.
		if (track instanceof OfflineTrack) {
			btnGetIGSFile.setVisibility(View.GONE);
		}

		btnGetIGSFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildAlertDialog(activity.getString(R.string.get_igs_file_dialog), onSendListener, dismissListener,
						R.string.yes, R.string.no);
			}
		});

		btnDeleteTraining.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildAlertDialog(activity
						.getString(R.string.delete_training_dialog),
						onDeleteListener, dismissListener, 
						R.string.delete, R.string.cancel);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		App app = (App) getActivity().getApplication();
		Tracker t = app.getTracker(App.TrackerName.APP_TRACKER);
		if (t != null) {
			t.setScreenName(ScreenNames.getName(TrackSettingsFragment.class));
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void setActionBar() {
		activity.setTitle(R.string.training_settings);
	}

	DialogInterface.OnClickListener onDeleteListener = (dialog, which) -> {
		dialog.dismiss();
		deleteTraining();
	};

	DialogInterface.OnClickListener onSendListener = (dialog, which) -> {
		dialog.dismiss();
		sendAsFileTraining();
	};

	DialogInterface.OnClickListener onOkListener = (dialog, which) -> dialog.dismiss();

	DialogInterface.OnClickListener dismissListener = (dialog, which) -> dialog.dismiss();

	/**
	 * With no extra arguments the buttons read ok and cancel. When buttons are given, at least two
	 * are needed: the first labels the positive button and the second the negative one, e.g.
	 * (R.string.yes, R.string.no).
	 */
	public void buildAlertDialog(String msg,
			DialogInterface.OnClickListener onClient, DialogInterface.OnClickListener onClient2, int ... buttons ) {
		int pButton=R.string.ok, sButton=R.string.cancel;
		if(buttons.length>0){
			pButton=buttons[0];
			sButton=buttons[1];
		}
		ViewUtils.showAlert(activity, -1, msg,
				new ViewUtils.DialogButton(onClient, pButton, 1),
				new ViewUtils.DialogButton(onClient2, sButton, 2));
	}

	/**
	 * Single-button variant labelled dialog_ok, used for result messages.
	 */
	public void buildAlertDialog(
			String msg, DialogInterface.OnClickListener onClient) {
		ViewUtils.showAlert(activity, -1, msg,
				new ViewUtils.DialogButton(onClient, R.string.dialog_ok, 1));
	}

	/**
	 * Single-button variant whose only button is labelled yes.
	 */
	public void buildAlertSendDialog(
			String msg, DialogInterface.OnClickListener onClient) {
		ViewUtils.showAlert(activity, -1, msg,
				new ViewUtils.DialogButton(onClient, R.string.yes, 1));
	}

	/**
	 * Keeps the dialog in prDialog so that dismissProgressDialog and onDestroy can close it.
	 */
	public void showProgressDialog(int msgId) {
		prDialog = ViewUtils.showProgressDialog(
				activity, msgId);
	}

	/**
	 * Deletes the track locally, posts a SyncEvent carrying the track with both flags true, then
	 * finishes the hosting activity.
	 */
	public void deleteTraining() {
		TrainingRepo.getInstance().deleteTrack(track);
		EventBus.getBus().post(new SyncEvent(track, true, true));
		getActivity().finish();
	}

	/**
	 * The progress dialog stays open until a callback runs. On failure, a server-supplied error
	 * message is shown if present; otherwise ApiRequest.resolveError supplies a string resource.
	 */
	public void sendAsFileTraining() {
		showProgressDialog(R.string.please_wait);
		ApiRequest.getService().sendToEmailIGS(String.valueOf(user.getUserId()),
                String.valueOf(track.getTrainingID()), new Stub(), new Callback<Object>() {
                    @Override
                    public void success(Object object, Response response) {
                        // The response can arrive after the fragment has left its activity; the UI
                        // is only touched while getActivity() is non-null.
                        if (getActivity() != null) {
                            dismissProgressDialog();
                            buildAlertDialog(activity.getString(
                                    R.string.igs_success), dismissListener);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            dismissProgressDialog();
                            com.dorrador.tracknblog.api.models.Error errorRsp = ApiRequest.getServerError(error);
                            if (errorRsp != null) {
                                buildAlertDialog(errorRsp.getMsg(), dismissListener);
                            } else {
                                int errorResId = ApiRequest.resolveError(error);
                                buildAlertDialog(activity.getString(errorResId), dismissListener);
                            }
                        }
                    }
                });
	}
	
	public void dismissProgressDialog() {
		if (prDialog != null) {
			prDialog.dismiss();
			prDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Closes any open progress dialog so it does not outlive the fragment's window.
		dismissProgressDialog();
		super.onDestroy();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the track back into the fragment's own arguments, which are restored on
		// recreation and read again by initArgs.
		saveToBundle(getArguments());
	}	
}
