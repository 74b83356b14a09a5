/*
 * Shows the chat for one contest and lets the user post messages, optionally adding the current
 * GPS position to the text. The contest travels as JSON in the fragment arguments. After
 * onActivityCreated binds MessagesService, the fragment registers as its listener. The service
 * then pushes updates to onMessagesChanged, which copies the messages into the list the adapter
 * displays. Location lookup uses a one-shot GPS request guarded by a timer. Either the first fix
 * or the timeout stops updates, and onDetach unbinds the service whenever this fragment bound it.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.MessageAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatFragment extends Fragment implements MessagesService.MessagesListener, MainActivity.MenuSwitcher {

	/**
	 * Restored from arguments in initArgs; stays null if the "contest" key is absent.
	 */
	private Contest contest;

	private Button send;
	private ListView list;
	private SwipeRefreshLayout mSwipe;
	private EditText messageEdit;
	private MessageAdapter messageAdapter;
	/**
	 * This one list object is handed to the adapter and is refilled in place, never replaced.
	 */
	private List<Message> messages = new ArrayList<>();
	private BaseActivity activity;
	private TextView addLocation;
	private ProgressDialog progressDialog;
	private MessagesService msgService;
	/**
	 * Set as soon as bindService is called, not when the connection arrives. This lets onDetach
	 * unbind even if onServiceConnected never ran.
	 */
	private boolean bound;
	private Timer locFixTimeoutTimer;
	private LocationListener locationListener;
	/**
	 * Milliseconds: 25000 gives the GPS 25 seconds to produce a fix before TimeOutTask gives up.
	 */
	private static final int LOCATION_FIX_TIMEOUT = 25000;

	/**
	 * The contest is turned into a JSON string with TempSaver so it fits in the argument Bundle;
	 * initArgs reverses this.
	 */
	public static ChatFragment getInstance(Contest contest) {
		ChatFragment fragment = new ChatFragment();
		Bundle args = new Bundle();
		args.putString("contest", TempSaver.getJson(contest));
		fragment.setArguments(args);
		return fragment;
	}

	private void initArgs() {
		Bundle args = getArguments();
		if (args.containsKey("contest"))
			contest = TempSaver.getObject(args.getString("contest"), Contest.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_chat, container, false);
		send = (Button) view.findViewById(R.id.btn_send);
		list = (ListView) view.findViewById(R.id.chat_list);
		mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		messageEdit = (EditText) view.findViewById(R.id.edit_message);
		addLocation = (TextView) view.findViewById(R.id.btn_add_loc);
		addLocation.setTypeface(RetinaIconsFont.getInstance());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initArgs();
		activity = (BaseActivity) getActivity();
		// Resize mode lets the chat list shrink above the keyboard; onDestroyView switches back to
		// pan mode.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		send.setOnClickListener(view -> sendMessage());
		activity.setTitle(R.string.chat_header_text);
		addLocation.setOnClickListener(view -> startLocating());
		messageAdapter = new MessageAdapter(activity, messages);
		list.setAdapter(messageAdapter);
		mSwipe.setOnRefreshListener(() -> {
			// The spinner is cleared at once; the refreshed data arrives later through
			// onMessagesChanged.
			mSwipe.setRefreshing(false);
			if (null != msgService)
				msgService.startUpdateMessages();
		});
		// The service is bound only once. If a reference survives, for example when the view is
		// recreated, only the contest and listener are set again.
		if (msgService == null) {
			Intent intent = new Intent(activity, MessagesService.class);
			activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			bound = true;
		} else {
			msgService.setContest(contest);
			msgService.setListener(this);
		}
	}


	/**
	 * Does nothing unless RacesGetterService reports a current race. On success the input is
	 * cleared and the service is asked to refresh, so the posted message shows up through
	 * onMessagesChanged. On failure the dialog closes and the typed text is kept.
	 */
	private void sendMessage() {
		if (null == RacesGetterService.getCurrentRace())
			return;
		showProgressDialog();
		Message message = new Message();
		message.setSender("mobile_app");
		message.setBody(messageEdit.getText().toString());
		ApiRequest.getService().postMessage(String.valueOf(contest.getContestId()), contest.getContestRealTime(), message, new Callback<Message>() {
			@Override
			public void success(Message message, Response response) {
				hideProgressDialog();
				messageEdit.setText("");
				if (null != msgService)
					msgService.startUpdateMessages();
			}

			@Override
			public void failure(RetrofitError error) {
				hideProgressDialog();
			}
		});
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("Lifecycle", "service disconnect");
			// The reference is dropped but bound stays true, so onDetach still calls
			// unbindService.
			if (msgService != null) {
				msgService.removeListener();
				msgService = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("Lifecycle", "service connect");
			MessagesService.MessageBinder binder = (MessagesService.MessageBinder) service;
			msgService = binder.getService();
			msgService.setContest(contest);
			msgService.setListener(ChatFragment.this);
			// Called directly so the list is filled with what the service already holds, without
			// waiting for the next change.
			ChatFragment.this.onMessagesChanged();
			msgService.markAllUsRead();
			new Handler().postDelayed(() -> {
			}, 500);
		}
	};

	private void showLocationProgressDialog() {
		hideProgressDialog();
		// The Cancel button both closes the dialog and removes the GPS listener and timer, so a
		// later fix does not write into the input.
		progressDialog = ViewUtils.showProgressDialog(activity, View.NO_ID, R.string.locating, new ViewUtils.DialogButton((dialog, which) -> {
			dialog.dismiss();
			stopLocationUpdates();
		}, R.string.cancel, -2));
	}

	public void showProgressDialog() {
		hideProgressDialog();
		progressDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
	}

	/**
	 * Dismisses the dialog but keeps the reference, so a second call simply dismisses it again.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// Keyboard hiding needs a focused view. When nothing has focus, only pan mode is restored.
		super.onDestroyView();
		// Uses the field cached in onAttach; onDetach, which clears it, runs after this.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (currentFocus == null)
			return;
		inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDetach() {
		// The fragment unbinds whenever it has bound the service. This runs before activity is
		// cleared, because the unbind goes through it.
		if (bound) {
			if (null != msgService) {
				msgService.removeListener();
				msgService = null;
			}
			activity.unbindService(mServiceConnection);
			bound = false;
		}
		activity = null;
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker may be null, in which case no screen view is sent.
		Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		if (tracker != null) {
			tracker.setScreenName(ScreenNames.getName(ChatFragment.class));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onMessagesChanged() {
		mSwipe.setRefreshing(false);
		List<Message> messages = msgService.getMessages();
		msgService.markAllUsRead();
		this.messages.clear();
		this.messages.addAll(messages);
		messageAdapter.notifyDataSetChanged();
	}

	private void startLocating() {
		// Started before the GPS check so it covers the whole wait; it is cancelled at once when
		// GPS is off.
		locFixTimeoutTimer = new Timer();
		locFixTimeoutTimer.schedule(new TimeOutTask(), LOCATION_FIX_TIMEOUT);
		if (!isGPSOn()) {
			// no location request is made, so the fix timeout must not fire
			locFixTimeoutTimer.cancel();
			showAlert(getString(R.string.check_gps_error), gpsErrorListener);
			return;
		}
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				String locText = Utils.getLocationText(location);
				// The location goes on its own line when text already exists: "Hi" becomes "Hi"
				// plus a newline plus the location text; an empty input gets the location alone.
				if (TextUtils.isEmpty(messageEdit.getText())) {
					messageEdit.setText(locText);
				} else {
					messageEdit.setText(messageEdit.getText() + "\n" + locText);
				}
				hideProgressDialog();
				// The first fix ends the lookup, making this a single-position request.
				stopLocationUpdates();
			}

			@Override
			public void onStatusChanged(String s, int i, Bundle bundle) {
			}

			@Override
			public void onProviderEnabled(String s) {
			}

			@Override
			public void onProviderDisabled(String s) {
			}
		};
		// The dialog appears before updates are requested so that Cancel is available for the
		// whole wait. A minimum time of 0 and distance of 0 accept the very first GPS fix.
		showLocationProgressDialog();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * stopping location updates
	 */
	public void stopLocationUpdates() {
		// Also cancels the timeout timer, so whichever comes first, fix, cancel or timeout, ends
		// the other.
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
		if (locFixTimeoutTimer != null) {
			locFixTimeoutTimer.cancel();
		}
	}

	private boolean isGPSOn() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Timer tasks run on the timer's own thread. run therefore posts its work to the main looper,
	 * because dialogs and LocationManager listener removal are handled there.
	 */
	protected class TimeOutTask extends TimerTask {
		public TimeOutTask() {
		}

		@Override
		public void run() {
			new Handler(Looper.getMainLooper()).post(() -> {
				stopLocationUpdates();
				hideProgressDialog();
				showAlert(getString(R.string.gps_fix_error), gpsTimeoutListener);
				if (locFixTimeoutTimer != null) {
					locFixTimeoutTimer.cancel();
				}
			});
		}
	}

	private void showAlert(String message, DialogInterface.OnClickListener listener) {
		ViewUtils.showAlert(activity, R.string.check_in, message, new ViewUtils.DialogButton(listener, R.string.ok, 1));
	}

	/**
	 * Both listeners only close the alert; no retry is started.
	 */
	private DialogInterface.OnClickListener gpsErrorListener = (dialog, which) -> dialog.dismiss();
	private DialogInterface.OnClickListener gpsTimeoutListener = (dialog, which) -> dialog.dismiss();

	@Override
	public boolean isShowMenu() {
		// The chat screen hides the activity menu, while the loader fragment keeps it shown.
		return false;
	}
}
