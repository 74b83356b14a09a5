/*
 * Drives a contest screen where a pilot sees contest and task details, starts or stops live
 * tracking, sends preset chat messages (some with a GPS fix) and uploads geotagged photos.
 * onActivityCreated binds a RacesGetterService and a MessagesService and starts a one-second
 * countdown thread. The services report back through the listener methods, and each listener posts
 * its view changes with runOnUiThread. Server work goes through an AsyncRequestExecutor and ends
 * in onRequestComplete. A photo moves through takePhoto, the camera, onActivityResult, the
 * EditorDialog, onFinished and then addPhoto. onDestroyView drops the listeners, timers and
 * thread, and onDestroy unbinds and stops both services.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.UploadContestImage;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.EditorDialog;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for race and tracker updates, message changes, async request results and
 * the photo caption editor, so most of its state changes come from those callbacks rather than
 * from the user.
 */
public class ContestFragment extends Fragment implements RacesGetterService.RaceUpdateListener, MessagesService.MessagesListener,
		AsyncRequestExecutor.RequestListener, EditorDialog.ResultListener {
	/**
	 * Request code for the camera intent; onActivityResult handles only results that carry this
	 * code.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private final Logger log = Logger.getLogger(ContestFragment.class.getSimpleName());
	/**
	 * Saved as JSON in onSaveInstanceState and read back in onActivityCreated; while null, the
	 * contest header and leaderboard stay unset.
	 */
	private Contest contest;
	private CheckIn checkIn;

	private MainActivity activity;
	private RacesGetterService raceService;
	private MessagesService msgService;
	/**
	 * Stays null until createRaceConnection runs, and onActivityCreated uses that to decide
	 * whether the race service still has to be bound.
	 */
	private ServiceConnection mRacesConnection;
	/**
	 * Snapshot of the service's current race; when null, updateTaskInfo hides the timer and chat
	 * button and doWork computes nothing.
	 */
	private Race race;

	private TextView contestName;
	private TextView contestPlace;
	private TextView daysLeft;
	private TextView taskName;
	private TextView powerView;
	private TextView gpsView;
	private TextView syncView;
	private TextView txtTime;
	private TextView txtStatus;
	private TextView timeTitle;
	private View     time;

	private Button btnTakePhoto;
	private Button btnSwitchTracker;
	private Button btnLeaderboard;

	private View btnBack;
	private View btnOpenChat;
	private AlertDialog dialog;

	private SwipeRefreshLayout mSwipe;
	private TextView txtMessageCount;
	/**
	 * Last unread count, kept so the chat dialog can label its last entry, e.g. "Chat(3)".
	 */
	private int msgCount;
	private Thread timerThread;
	private ProgressDialog progressDialog;
	/**
	 * One executor is shared by the contest list refresh and the photo upload, so refreshContest
	 * will not start while an upload is still running.
	 */
	private AsyncRequestExecutor executor;
	private TextView txtInstructions;
	private Timer gpsCheckerTimer;

	protected DialogInterface.OnClickListener successListener = (dialogInterface, i) -> dialogInterface.dismiss();
	private LocationListener locationListener;
	private Timer locFixTimeoutTimer;
	/**
	 * Period of the GPS-enabled check while tracking, in milliseconds (25 s).
	 */
	private static final int GPS_CHECKER_TIMER = 25 * 1000;
	/**
	 * How long startLocating waits for a GPS fix before TimeOutTask gives up, in milliseconds.
	 */
	private static final int LOCATION_FIX_TIMEOUT = 25 * 1000;
	/**
	 * True while the tracker is on; switchTracker reads it to choose between the stop dialog and
	 * the start dialog.
	 */
	private boolean starting;
	/**
	 * Duration in milliseconds of one full turn of the refresh icon.
	 */
	private static final int ROTATE_TIME = 700;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d("Lifecycle", "service disconnect");
			// The service can drop before this fragment ever got a reference, so the listener is
			// removed only if one was set.
			if (msgService != null) {
				msgService.removeListener();
			}
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			Log.d("Lifecycle", "service connect");
			MessagesService.MessageBinder binder = (MessagesService.MessageBinder)iBinder;
			msgService = binder.getService();
			// Gives the service the contest held at bind time; later changes through setContest
			// are not forwarded here.
			msgService.setContest(contest);
			msgService.setListener(ContestFragment.this);
			int unreadCount = msgService.getUnreadCount();
			// Shows the count right after binding, because onMessagesChanged only fires on later
			// changes.
			showMessagesCount(unreadCount);
		}
	};
	private ObjectAnimator refreshAnimation;
	/**
	 * Only asks the service to disconnect; within this class only updateTrackerStatus with a
	 * nonzero status flips the button back to its off state.
	 */
	private DialogInterface.OnClickListener switchOff = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			log.debug("Switch off tracker");
			raceService.disconnectTracker();
		}
	};
	/**
	 * Used when GPS is off: instead of starting the tracker it opens the system location settings.
	 */
	private DialogInterface.OnClickListener switchOnGps = (dialogInterface, i) -> {
		dialogInterface.cancel();
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	};

	/**
	 * Switches the button to its on state right away, without waiting for the service to confirm
	 * with updateTrackerStatus(0).
	 */
	private DialogInterface.OnClickListener switchOn = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			log.debug("Switch on tracker");
			raceService.connectTracker();
			setBtnToOnState();
		}
	};
	private Timer startCheckInTimer;
	/**
	 * OK handler of the GPS-fix timeout alert; it also stops the timeout timer and closes any
	 * progress dialog still showing.
	 */
	private DialogInterface.OnClickListener gpsTimeoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
			if (locFixTimeoutTimer != null) {
				locFixTimeoutTimer.cancel();
			}
			hideProgressDialog();
		}
	};
	private DialogInterface.OnClickListener dismissListener = (dialogInterface, i) -> dialogInterface.dismiss();

	/**
	 * Only looks up views here; listeners and data are wired in onActivityCreated, once the
	 * hosting MainActivity is available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_competitions_contest, container, false);
		contestName = (TextView) v.findViewById(R.id.comp_name);
		contestPlace = (TextView) v.findViewById(R.id.comp_place);
		daysLeft = (TextView) v.findViewById(R.id.comp_days_left);
		taskName = (TextView) v.findViewById(R.id.task_name);

		btnTakePhoto = (Button) v.findViewById(R.id.btn_take_photo);
		txtInstructions = (TextView) v.findViewById(R.id.instructions);
		mSwipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		txtMessageCount = (TextView) v.findViewById(R.id.message_count);

		powerView = (TextView) v.findViewById(R.id.ind_power);
		powerView.setTypeface(RetinaIconsFont.getInstance());
		gpsView = (TextView) v.findViewById(R.id.ind_gps);
		gpsView.setTypeface(RetinaIconsFont.getInstance());

		btnOpenChat = v.findViewById(R.id.report_back);
		syncView = (TextView) v.findViewById(R.id.ind_sync);
		syncView.setTypeface(RetinaIconsFont.getInstance());
		txtTime = (TextView)v.findViewById(R.id.txtTime);
		txtStatus = (TextView)v.findViewById(R.id.txtStatus);
		timeTitle = (TextView)v.findViewById(R.id.timeTitle);
		time = v.findViewById(R.id.time);

		btnSwitchTracker = (Button)v.findViewById(R.id.btn_switch_tracking);
		btnLeaderboard = (Button)v.findViewById(R.id.btn_leaderboard);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the instance across configuration changes, so the service references and
		// connections survive, and the null checks below avoid binding a second time.
		setRetainInstance(true);
		// Bundle keys must match those written in onSaveInstanceState.
		if (savedInstanceState != null){
			contest = TempSaver.getObject(savedInstanceState.getString("contest"), Contest.class);
			checkIn = TempSaver.getObject(savedInstanceState.getString("checkin"), CheckIn.class);
		}
		activity = (MainActivity) getActivity();
		btnBack = activity.getBtnLeft();
		activity.setTitle(R.string.competitions);
		btnBack = activity.getBtnLeft();
		activity.setTab(4);
		btnTakePhoto.setOnClickListener(v -> takePhoto());
		txtInstructions.setOnClickListener(v -> openInstructionsFragment());
		mSwipe.setOnRefreshListener(() -> {
			refreshContest();
			loadTasks();
		});
		btnOpenChat.setOnClickListener(v -> showChatTemplatesDialog());
		// GPS and sync icons start inactive until the race service reports their status.
		setIconBackground(gpsView, R.color.item_deactive);
		setIconBackground(syncView, R.color.item_deactive);
		txtStatus.setText(R.string.checked_in);

		// Without a contest the header stays empty until setContest supplies one.
		if (contest != null) {
			updateContestInfo();
			race = RacesGetterService.getCurrentRace();
			updateTaskInfo();
		}

		// Ticks once a second to refresh the task countdown; onDestroyView interrupts it.
		CountDownRunner runner = new CountDownRunner();
		timerThread = new Thread(runner);
		timerThread.start();
		// First creation binds the message service; a retained instance reuses the bound service
		// and only re-registers itself, since onDestroyView removed the listener.
		if (msgService == null) {
			Intent intent = new Intent(App.getContext(), MessagesService.class);
			App.getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			msgService.setContest(contest);
			msgService.setListener(this);
		}
		// A null connection means this instance never bound the race service.
		boolean bindRaces = mRacesConnection == null;
		if (bindRaces) {
			createRaceConnection();
		} else if (raceService != null) {
			raceService.setListener(this);
		}
		btnSwitchTracker.setOnClickListener(v -> {
			switchTracker();
		});
		// A service that is already running is only bound; otherwise startService starts it and
		// then binds.
		if (bindRaces && RacesGetterService.isServiceRunning(App.getContext())) {
			Intent serviceIntent = new Intent(App.getContext(), RacesGetterService.class);
			App.getContext().bindService(serviceIntent, mRacesConnection, Context.BIND_AUTO_CREATE);
		} else if (bindRaces) {
			startService();
		}

		// Opens the leaderboard in a browser, e.g. contest 12 gives apiUrl + "leaderboard/12/" +
		// the day's request string; nothing happens when the repository has no day for the
		// contest.
		btnLeaderboard.setOnClickListener(v -> {
			Day day = ContestRepo.getInstance().getDay(contest.getContestId());
			if (day != null) {
				Uri uri = Uri.parse(String.format(RunConfiguration.apiUrl + "leaderboard/%d/%s", contest.getContestId(), day.getRequestStr()));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		IconsHelper.removeSwipe(mSwipe);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends an analytics screen view each time the fragment starts, if the app supplies a
		// tracker.
		Tracker tracker = ((App)getActivity().getApplication()).
				getTracker(App.TrackerName.APP_TRACKER);

		if (tracker != null) {
			tracker.setScreenName(ScreenNames.getName(ContestFragment.class));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Builds the race-service connection; on connect it registers this fragment as listener and
	 * immediately refreshes the contest list and race data, so the screen fills as soon as the
	 * service is reachable.
	 */
	private void createRaceConnection() {
		mRacesConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("Lifecycle", "service connect");
				RacesGetterService.RacesGetterBinder binder = (RacesGetterService.RacesGetterBinder) service;
				raceService = binder.getService();
				raceService.setListener(ContestFragment.this);
				refreshContest();
				loadTasks();
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {

			}
		};
	}

	/**
	 * Stores contest and check-in as JSON strings under the keys read back in onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("contest", TempSaver.getJson(contest));
		outState.putString("checkin", TempSaver.getJson(checkIn));
	}

	/**
	 * Starting the service before binding keeps it alive after unbind until onDestroy stops it;
	 * the bind uses flags 0 because the service was just started.
	 */
	private void startService() {
		Intent serviceIntent = new Intent(App.getContext(), RacesGetterService.class);
		App.getContext().startService(serviceIntent);
		App.getContext().bindService(serviceIntent, mRacesConnection, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the refresh action appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh_content, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hands the menu to the activity, which clears it again in onDestroyView.
		activity.setMenu(menu);
		// The rotating refresh icon exists only after the menu is prepared, which is why the
		// animation methods check btnAction for null.
		btnAction = (TextView) menu.findItem(R.id.action_refresh).getActionView().findViewById(R.id.btn_action);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				refreshContest();
				loadTasks();
				return true;
		}
		return false;
	}

	/**
	 * Spins the refresh icon 0 to 360 degrees at a constant rate, repeating forever, until
	 * stopRefreshAnimation or onDestroyView stops it.
	 */
	private void startRefreshAnimation() {
		if (btnAction != null) {
			// Ends any running spin before replacing refreshAnimation, so the old animator does
			// not keep repeating.
			stopRefreshAnimation();
			refreshAnimation = ObjectAnimator.ofFloat(btnAction, "rotation", 0f, 360f);
			refreshAnimation.setInterpolator(new LinearInterpolator());
			refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
			refreshAnimation.setDuration(ROTATE_TIME);
			refreshAnimation.start();
		}
	}

	private void stopRefreshAnimation() {
		if (btnAction != null && refreshAnimation != null && refreshAnimation.isRunning()) {
			// Setting the repeat count to 0 lets the current turn finish rather than cutting the
			// rotation off mid-way.
			refreshAnimation.setRepeatCount(0);
		}
	}

	/**
	 * Unbinds and stops both services, so tracking and message polling end together with the
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRacesConnection != null) {
			App.getContext().unbindService(mRacesConnection);
		}
		Intent serviceIntent = new Intent(App.getContext(), RacesGetterService.class);
		App.getContext().stopService(serviceIntent);

		// Only unbinds when a service reference was obtained, i.e. onServiceConnected actually ran
		// for this connection.
		if (mServiceConnection != null && msgService != null) {
			App.getContext().unbindService(mServiceConnection);
			if (msgService != null) {
				msgService.removeListener();
				msgService.stopUpdate();
			}
		}
		Intent msgIntent = new Intent(App.getContext(), MessagesService.class);
		App.getContext().stopService(msgIntent);
	}

	/**
	 * Releases everything tied to the view: the animation, timers, the countdown thread, service
	 * listeners and location updates. It also restores the back button and key handling that
	 * setBtnToOnState changed.
	 */
	@Override
	public void onDestroyView() {
		activity.clearMenu();
		if (refreshAnimation != null) {
			refreshAnimation.cancel();
		}
		if (startCheckInTimer != null) {
			startCheckInTimer.cancel();
		}
		btnBack.setVisibility(View.VISIBLE);
		activity.setKeyListener(null);
		if (timerThread != null && timerThread.isAlive()) {
			timerThread.interrupt();
		}
		if (gpsCheckerTimer != null) {
			gpsCheckerTimer.cancel();
		}
		if (raceService != null) {
			raceService.setListener(null);
		}
		if(msgService != null) {
			msgService.removeListener();
		}
		stopLocationUpdates();
		super.onDestroyView();
	}

	/**
	 * Asks the race service to reload; the result arrives later through onRacesUpdate. It does
	 * nothing before the service is bound.
	 */
	private void loadTasks() {
		if (raceService != null) {
			raceService.updateRace();
		}
	}

	/**
	 * Runs the first GPS check after 100 ms and then every GPS_CHECKER_TIMER milliseconds,
	 * replacing any earlier timer.
	 */
	private void startGPSCheck() {
		gpsCheckerTimer = rescheduleTimer(gpsCheckerTimer, new GPSCheckerTimer(), 100, GPS_CHECKER_TIMER);
	}

	private void stopGPSCheck() {
		if (gpsCheckerTimer != null) {
			gpsCheckerTimer.cancel();
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so this cancels the old one and returns a
	 * fresh Timer that the caller must keep.
	 */
	private Timer rescheduleTimer(Timer timer, TimerTask timerTask, long delay, long intervalPeriod) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(timerTask, delay, intervalPeriod);
		return timer;
	}

	private void openInstructionsFragment() {
		FragmentResolver.changeFragment(new LiveTrackerInstructionsFragment(), true, getActivity());
	}

	/**
	 * Allows only one executor run at a time: if the shared executor is still alive (a refresh or
	 * an upload), the call is ignored. Otherwise a new CompetitionsListRequest starts and the icon
	 * spins until onRequestComplete.
	 */
	private void refreshContest() {
		if (executor != null) {
			if (!executor.isAlive()) {
				startRefreshAnimation();
				ServerRequest getStats = new CompetitionsListRequest();
				executor = new AsyncRequestExecutor(this, getStats);
				executor.start();
			}
		} else {
			startRefreshAnimation();
			ServerRequest getStats = new CompetitionsListRequest();
			executor = new AsyncRequestExecutor(this, getStats);
			executor.start();
		}
	}

	private TextView btnAction;

	/**
	 * Photo upload and the leaderboard both need the contest's current Day, so both buttons are
	 * shown or hidden together.
	 */
	private void setPhotoButton(Day day) {
		if (day != null) {
			btnLeaderboard.setVisibility(View.VISIBLE);
			btnTakePhoto.setVisibility(View.VISIBLE);
		} else {
			btnLeaderboard.setVisibility(View.GONE);
			btnTakePhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * With a race, the task text, timer and chat button are shown; without one, a red "task not
	 * set" text replaces them.
	 */
	private void updateTaskInfo() {
		if (race != null) {
			btnOpenChat.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			taskName.setTextColor(activity.getResources().getColor(R.color.instructions));
			taskName.setText(race.getRaceText());
		} else {
			time.setVisibility(View.INVISIBLE);
			btnOpenChat.setVisibility(View.GONE);
			taskName.setTextColor(activity.getResources().getColor(R.color.red));
			taskName.setText(R.string.task_not_set);
		}
	}

	/**
	 * A negative days-left value shows the day's label, or today's date when the repository has no
	 * day. Otherwise the value is rounded up, e.g. 2.3 gives "3 days left" and 0.0 gives "0 days
	 * left".
	 */
	private void updateContestInfo() {
		if (contest != null) {
			Day day = ContestRepo.getInstance().getDay(contest.getContestId());
			setPhotoButton(day);
			contestName.setText(contest.getTitle());
			contestPlace.setText(contest.getFullPlace());
			if (contest.getDayLeft() < 0) {
				if (day != null) {
					daysLeft.setText(day.format());
				} else {
					daysLeft.setText(Day.formatCurrentDate());
				}
			} else {
				int days = (int) Math.ceil(contest.getDayLeft());
				daysLeft.setText(days + " days left");
			}
		}

	}

	public CheckIn getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(CheckIn checkIn) {
		this.checkIn = checkIn;
	}

	/**
	 * Refreshes the task display only while attached, since updateTaskInfo touches views and the
	 * activity.
	 */
	public void setRace() {
		if (isAdded()) {
			updateTaskInfo();
		}
	}

	public void openChatFragment() {
		FragmentResolver.changeFragment(ChatFragment.getInstance(contest), true, activity);
	}

	public Contest getContest() {
		return contest;
	}

	/**
	 * May be called before the view exists; in that case the header is filled later in
	 * onActivityCreated.
	 */
	public void setContest(Contest contest) {
		this.contest = contest;
		if (isAdded()) {
			updateContestInfo();
		}
	}


	/**
	 * Called by the race service; the race is read here and the views are updated on the UI
	 * thread.
	 */
	@Override
	public void onRacesUpdate() {
		race = RacesGetterService.getCurrentRace();
		if (activity != null) {
			activity.runOnUiThread(() -> updateTaskInfo());
		}

	}

	/**
	 * Status 0 shows the sync icon as active and 1 starts the connecting animation; any other
	 * value leaves the icon unchanged.
	 */
	@Override
	public void updateInternetStatus(int status) {
		if (activity != null) {
			activity.runOnUiThread(() -> {
				switch (status) {
					case 0:
						setIconBackground(syncView, R.color.item_active);
						break;
					case 1:
						syncView.setBackgroundResource(R.drawable.item_connecting);
						// The cast relies on item_connecting being an animation drawable; the
						// animation only runs once start() is called.
						AnimationDrawable frameAnimation =
								(AnimationDrawable) syncView.getBackground();
						frameAnimation.start();
						break;
				}
			});
		}
	}

	private void setIconBackground(TextView view, int colorResource) {
		IconsHelper.setRoundBackground(colorResource, view);
	}

	/**
	 * GPS status 0 means active, 1 connecting (animated) and 2 error; other values change nothing.
	 */
	@Override
	public void updateGPSStatus(int status) {
		if (activity != null) {
			activity.runOnUiThread(() -> {
				switch (status) {
					case 0:
						setIconBackground(gpsView, R.color.item_active);
						break;
					case 1:
						gpsView.setBackgroundResource(R.drawable.item_connecting);
						AnimationDrawable frameAnimation =
								(AnimationDrawable) gpsView.getBackground();
						frameAnimation.start();
						break;
					case 2:
						setIconBackground(gpsView, R.color.item_error);
						break;
				}
			});
		}
	}

	/**
	 * Status 0 means the tracker is running: GPS checks start and the UI locks into tracking mode.
	 * Any other status stops the checks and unlocks the UI.
	 */
	@Override
	public void updateTrackerStatus(int status) {
		if (activity != null) {
			activity.runOnUiThread(() -> {
				if (status == 0) {
					setIconBackground(powerView, R.color.item_active);
					startGPSCheck();
					setBtnToOnState();
					starting = true;
				} else {
					setIconBackground(powerView, R.color.item_deactive);
					stopGPSCheck();

					setBtnToOffState();
				}
			});
		}
	}

	/**
	 * Checks only the GPS provider; network-based location does not count as on.
	 */
	private boolean isGPSOn() {
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onTrackerStop() {
		if (activity != null) {
			activity.runOnUiThread(() -> {
				setIconBackground(gpsView, R.color.item_deactive);
				setIconBackground(syncView, R.color.item_deactive);
			});
		}
	}

	/**
	 * Landed, on_ground and absent are shown in orange, and any other status in the normal color.
	 * A null paraglider resets the text to "checked in".
	 */
	@Override
	public void onStatusUpdate(Paraglider paraglider) {
		if (activity != null) {
			activity.runOnUiThread(() -> {
				String status;
				if (paraglider != null) {
					status = paraglider.getLeaderBoard().getStatusText();
					switch (paraglider.getLeaderBoard().getStatus()) {
						case "landed":
							txtStatus.setTextColor(activity.getResources().getColor(R.color.orange));
							break;
						case "on_ground":
							txtStatus.setTextColor(activity.getResources().getColor(R.color.orange));
							break;
						case "absent":
							txtStatus.setTextColor(activity.getResources().getColor(R.color.orange));
							break;
						default:
							txtStatus.setTextColor(activity.getResources().getColor(R.color.status_color));
					}
				} else {
					txtStatus.setTextColor(activity.getResources().getColor(R.color.status_color));
					status = activity.getString(R.string.checked_in);
				}
				txtStatus.setText(status);
			});
		}
	}

	/**
	 * Stores the count for the chat dialog label and hides the badge when the count is zero or
	 * negative.
	 */
	private void showMessagesCount(int count) {
		msgCount = count;
		if (count > 0) {
			txtMessageCount.setVisibility(View.VISIBLE);
			txtMessageCount.setText(String.valueOf(count));
		} else {
			txtMessageCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Run from GPSCheckerTimer while GPS is off; the alert offers a jump to the location settings.
	 */
	private void showGPSDisabledAlertToUser() {
		if (dialog != null) {
			dialog.dismiss();
		}
 		if(activity != null) {
			ViewUtils.showAlert(
					activity,
					R.string.check_in,
					activity.getString(R.string.check_gps_error),
					new ViewUtils.DialogButton(
							(dialog, which) -> {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivity(intent);
							}, R.string.settings, 1),
					new ViewUtils.DialogButton((dialog, which) ->
									dialog.dismiss()
							, R.string.cancel, 2));
		}
	}

	/**
	 * Reads the unread count back from the bound service instead of receiving it as a parameter.
	 */
	@Override
	public void onMessagesChanged() {
		showMessagesCount(msgService.getUnreadCount());
	}

	/**
	 * When tracking is off and GPS is disabled, the first dialog leads to the location settings
	 * and the tracker is not started.
	 */
	private void switchTracker() {
		if (starting) {
			buildAlertDialog(getString(R.string.stop_tracker_alert), switchOff);
		} else {
			if (!isGPSOn()) {
				buildAlertDialog(getString(R.string.gps_disabled), switchOnGps);
			} else {
				buildAlertDialog(getString(R.string.start_tracker_alert), switchOn);
			}
		}
	}

	/**
	 * Checks in order: race service bound, network connected (status refreshed first), paraglider
	 * confirmed, a Day for the contest. The network and Day failures show an alert; an unbound
	 * service or an unconfirmed paraglider returns false with no message.
	 */
	private boolean isCanUploadPhoto() {
		if (raceService == null) {
			return false;
		}
		Paraglider paraglider = raceService.getParaglider();
		NetworkStatus status = NetworkStatus.getInstance();
		status.hardUpdateStatus();
		if (!status.isConnected()) {
			ViewUtils.showAlert(activity, -1, App.getContext().getString(R.string.check_internet_con));
			return false;
		}

		if (paraglider != null && paraglider.isConfirmed()) {
			Day day = ContestRepo.getInstance().getDay(contest.getContestId());
			if (day != null) {
				return true;
			} else {
				ViewUtils.showAlert(activity, -1, App.getContext().getString(R.string.no_day_blog));
			}
		}
		return false;
	}

	/**
	 * Builds a per-call file name from the current milliseconds inside a folder named by contest
	 * id, so each uploaded photo keeps its own copy.
	 */
	private Uri randomPhotoLink() {
		File dir = new File(activity.getExternalCacheDir() + "/" + contest.getContestId());
		File photoFile = new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(photoFile);
	}

	/**
	 * One fixed path shared by the camera, the size check and addPhoto, so each new capture
	 * overwrites the last.
	 */
	private Uri getPhotoLink() {
		File dir = new File(activity.getExternalCacheDir() + "/" + "temp");
		File photoFile = new File(dir, "tmp_image.jpg");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(photoFile);
	}

	private void takePhoto() {
		if (!isCanUploadPhoto()) {
			return;
		}
		log.debug("takePhoto");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// From API 24 a file:// URI may not leave the app, so the camera gets the FileProvider's.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoLink());
		} else {
			File file = new File(getPhotoLink().getPath());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
		}
		// Devices with no camera app throw ActivityNotFoundException; it is only logged, and the
		// user sees nothing.
		try {
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only a successful camera result is checked; a correct photo opens the caption editor, and
	 * the other two outcomes show an error alert.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Photo", "onActivityResult" + requestCode + " " + resultCode);
		if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
			log.debug("addPhoto");
			BitmapUtils.Result correct = BitmapUtils.isPhotoCorrect(getPhotoLink(), 700, 350);
			if (correct == BitmapUtils.Result.SUCCESS) {
				showEditorDialog();
			} else if (correct == BitmapUtils.Result.WRONG_SIZE) {
				Log.d("Photo", "WRONG_SIZE");
				showAlert(App.getContext().getString(R.string.wrong_size), dismissListener);
			} else {
				Log.d("Photo", "Undefined");
				showAlert(App.getContext().getString(R.string.undefined_error), dismissListener);
			}
		}
	}

	/**
	 * Registers this fragment as the editor's ResultListener, so the flow continues in onFinished
	 * with the typed caption.
	 */
	private void showEditorDialog() {
		EditorDialog dialog = EditorDialog.newInstance(this);
		Log.d("Photo", "Show dialog");
		ViewUtils.showDialog(activity, dialog);
	}

	/**
	 * Copies the captured photo to a unique file tagged with the last known GPS location, saves it
	 * to the gallery, posts a progress notification and starts the upload. onRequestComplete
	 * clears the notification and shows the result. Without a Day nothing happens.
	 */
	private void addPhoto(Uri srcUri, String mess) {
		Day day = ContestRepo.getInstance().getDay(contest.getContestId());
		if (day != null) {
			String requestStr = day.getRequestStr();
			Uri scrUri = randomPhotoLink();
			LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location location = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			GeoTagImage.markGeoTagImage(srcUri, scrUri, location);
			BitmapUtils.saveToGallery(scrUri);
			Utils.postNotificationWithProgress(App.getContext().getString(R.string.photo_uploading), R.drawable.icon, BaseActivity.class);
			UploadContestImage request = new UploadContestImage(scrUri, mess, String.valueOf(contest.getContestId()), requestStr);
			executor = new AsyncRequestExecutor(this, request);
			executor.start();
		}
	}

	/**
	 * Tracking mode: the back key is intercepted, the back button and main menu are hidden, and
	 * the button reads "stop tracking".
	 */
	private void setBtnToOnState() {
		starting = true;
		activity.setKeyListener(new BackKey());
		btnSwitchTracker.setSelected(true);
		btnBack.setVisibility(View.INVISIBLE);
		btnSwitchTracker.setText(R.string.stop_tracking);
		activity.hideMainMenu();
	}

	/**
	 * Undoes every change made by setBtnToOnState.
	 */
	private void setBtnToOffState() {
		starting = false;
		activity.setKeyListener(null);
		btnSwitchTracker.setSelected(false);
		btnBack.setVisibility(View.VISIBLE);
		btnSwitchTracker.setText(R.string.start_tracking);
		activity.showMainMenu();
	}

	/**
	 * Reports true only for the back key while tracking, so the activity can treat the back press
	 * as handled.
	 */
	private class BackKey implements MainActivity.KeyListener {

		@Override
		public boolean onKeyPressed(int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}

	/**
	 * Yes runs the given action and No just closes the dialog.
	 */
	private void buildAlertDialog(String string, DialogInterface.OnClickListener listener) {
		ViewUtils.showAlert(
				activity,
				R.string.live_tracking,
				string,
				new ViewUtils.DialogButton(listener, R.string.yes, 1),
				new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.no, 2));
	}

	/**
	 * Any finished request ends the busy indicators first. A list result reaches the activity only
	 * while this fragment is visible. While the race service is running, a null list is dropped so
	 * the activity keeps its current data.
	 */
	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
		hideProgressDialog();
		mSwipe.setRefreshing(false);
		stopRefreshAnimation();
		if (request instanceof CompetitionsListRequest) {
			if (isVisible() && activity != null) {
				if (raceService != null && raceService.isRunNow()) {
					if (result.getResult() != null) {
						activity.onLoadComplete((List<Contest>) result.getResult(), contest, result.getResultCode());
					}
				} else {
					activity.onLoadComplete((List<Contest>) result.getResult(), contest, result.getResultCode());
				}
			}

		}
		// Result code 2 carries a Boolean success flag, 3 carries an error turned into a message,
		// and any other code carries a string resource id.
		if (request instanceof UploadContestImage) {
			Utils.clearProgressNotification();
			if (result.getResultCode() == 2) {
				Boolean isSuccess = (Boolean) result.getResult();
				if (isSuccess != null && isSuccess) {
					ViewUtils.showAlert(activity, -1, App.getContext().getString(R.string.thank_you));
				} else {
					ViewUtils.showAlert(activity, -1, App.getContext().getString(R.string.error));
				}

			} else if (result.getResultCode() == 3) {
				ViewUtils.showAlert(activity, -1, AsyncRequestExecutor.getMessage(result.getError()));
			} else {
				ViewUtils.showAlert(activity, -1, App.getContext().getString(result.getErrorText()));
			}

		}

	}

	/**
	 * Caption editor finished: the captured photo at the fixed path is uploaded with the message.
	 */
	@Override
	public void onFinished(String message) {
		addPhoto(getPhotoLink(), message);
	}

	/**
	 * Loops once a second until interrupted. An interrupt during sleep clears the flag, so it is
	 * set again to end the loop; other exceptions are logged and the loop goes on.
	 */
	class CountDownRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setTimeVisibility(int visibility) {
		timeTitle.setVisibility(visibility);
		txtTime.setVisibility(visibility);
	}


	/**
	 * Skips the tick when detached. The time is computed on the countdown thread and only the view
	 * changes run on the UI thread.
	 */
	private void doWork() {
		if(activity == null || isDetached()) {
			return;
		}
		if (raceService != null && race != null) {
			TimeStatus result = raceService.getTimeForTask(race);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						try {
							switch (result.getType()) {
								// Type 0 shows when the window opens in red, types 1 and 2 show
								// the start time in orange and the normal color, and type 3 hides
								// the timer and marks the task complete.
								case 0:
									setTimeVisibility(View.VISIBLE);
									timeTitle.setText(R.string.window_opens);
									txtTime.setText(result.getTimeValue());
									txtTime.setTextColor(activity.getResources().getColor(R.color.red));
									break;
								case 1:
									setTimeVisibility(View.VISIBLE);
									timeTitle.setText(R.string.start_time);
									txtTime.setText(result.getTimeValue());
									txtTime.setTextColor(activity.getResources().getColor(R.color.orange));
									break;
								case 2:
									setTimeVisibility(View.VISIBLE);
									timeTitle.setText(R.string.start_time);
									txtTime.setText(result.getTimeValue());
									txtTime.setTextColor(activity.getResources().getColor(R.color.status_color));
									break;
								case 3:
									setTimeVisibility(View.INVISIBLE);
									String text = race.getRaceText();
									taskName.setText(text + activity.getString(R.string.complete));
									break;
							}
						}catch (Exception ignored) {

						}
					} else {
						setTimeVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * A chat template row; the ArrayAdapter uses toString for the row label, and sendLocation
	 * decides whether a GPS fix is appended before sending.
	 */
	private class ChatMessage {
		boolean sendImmediately = true;
		public String message;
		boolean sendLocation = false;

		private ChatMessage(String message, boolean sendLocation) {
			this.message = message;
			this.sendLocation = sendLocation;
		}

		private ChatMessage(String message, boolean sendImmediately, boolean sendUserLocation) {
			this.message = message;
			this.sendImmediately = sendImmediately;
			this.sendLocation = sendUserLocation;
		}

		@Override
		public String toString() {
			return message;
		}
	}

	/**
	 * Lists three preset messages plus a final "Chat" entry. Picking the last position opens the
	 * chat screen; the others are sent with double quotes removed, and the retrieve and assistance
	 * requests wait for a GPS fix first.
	 */
	private void showChatTemplatesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		final ArrayAdapter<ChatMessage> adapter = new ArrayAdapter<ChatMessage>(activity, android.R.layout.select_dialog_item);
		adapter.add(new ChatMessage(activity.getString(R.string.dont_need_retrieve), false));
		adapter.add(new ChatMessage(activity.getString(R.string.need_retrieve), true));
		adapter.add(new ChatMessage(activity.getString(R.string.need_assistance), true));
		String text = (msgCount > 0) ? "Chat(" + msgCount + ")" : "Chat";
		adapter.add(new ChatMessage(text, false, false));
		builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
		builder.setAdapter(adapter, (dialog, position) -> {
			ChatMessage item = adapter.getItem(position);
			if (adapter.getCount() - 1 == position) {
				openChatFragment();
			} else {
				if (item.sendLocation) {
					startLocating(item.message.replaceAll("\"", ""));
				} else {
					sendMessage(item.message.replaceAll("\"", ""));
				}
			}
		});
		builder.show();
	}

	/**
	 * The timeout is armed before the GPS check and cancelled when GPS is off. On the first fix,
	 * updates stop (which also cancels the timeout) and the message is sent with the location text
	 * on a new line.
	 */
	private void startLocating(String message) {
		locFixTimeoutTimer = new Timer();
		locFixTimeoutTimer.schedule(new TimeOutTask(), LOCATION_FIX_TIMEOUT);
		if (!isGPSOn()) {
			locFixTimeoutTimer.cancel();
			showAlert(getString(R.string.check_gps_error), dismissListener);
		} else {
			final LocationManager locationManager =
					(LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					String locationParam = Utils.getLocationText(location);
					String text = message + "\n" + locationParam;
					stopLocationUpdates();
					sendMessage(text);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

				public void onProviderEnabled(String provider) {

				}

				public void onProviderDisabled(String provider) {
				}
			};
			showLocationProgressDialog();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
	}

	/**
	 * Needs a current race and a known paraglider. The message is posted with the contest id and
	 * real-time value, and the Retrofit callback closes the progress dialog and shows a toast or
	 * an alert.
	 */
	private void sendMessage(String text) {
		showProgressDialog();
		Race race = RacesGetterService.getCurrentRace();
		if (race == null) {
			hideProgressDialog();
			return;
		}
		Message message = new Message();
		if (raceService.getParaglider() != null) {
			message.setFromID(raceService.getParaglider().getParagliderID());
			message.setSender("mobile_app");
			message.setBody(text);
			ApiRequest.getService().postMessage(String.valueOf(contest.getContestId()), contest.getContestRealTime(), message, new Callback<Message>() {
				@Override
				public void success(Message message, Response response) {
					hideProgressDialog();
					Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void failure(RetrofitError error) {
					hideProgressDialog();
					int errorText = ApiRequest.resolveError(error);
					showAlert(activity.getString(errorText), dismissListener);
				}
			});
		} else {
			hideProgressDialog();
			showAlert(activity.getString(R.string.try_again), dismissListener);
		}
	}

	/**
	 * Checks on each tick whether GPS was switched off during tracking, and warns only while the
	 * fragment is visible.
	 */
	protected class GPSCheckerTimer extends TimerTask {
		public void run() {
				if (!isGPSOn()) {
					if(isVisible()) {
						showGPSDisabledAlertToUser();
					}
				}
		}
	}

	/**
	 * Fires when no fix came within LOCATION_FIX_TIMEOUT: it stops listening, closes the progress
	 * dialog and shows the GPS-fix error.
	 */
	protected class TimeOutTask extends TimerTask {
		public void run() {
			stopLocationUpdates();
			hideProgressDialog();
			showAlert(getString(R.string.gps_fix_error), gpsTimeoutListener);
			if (locFixTimeoutTimer != null) {
				locFixTimeoutTimer.cancel();
			}
		}
	}

	/**
	 * Cancelling the locating dialog also stops location updates and the timeout timer.
	 */
	private void showLocationProgressDialog() {
		hideProgressDialog();
		progressDialog = ViewUtils.showProgressDialog(activity, -1, R.string.locating,
				new ViewUtils.DialogButton((dialog, which) -> {
					dialog.dismiss();
					stopLocationUpdates();
				}, R.string.cancel, -2));
	}

	private void showAlert(String text, DialogInterface.OnClickListener listener) {
		ViewUtils.showAlert(getActivity(), R.string.error_header, text, new ViewUtils.DialogButton(listener, R.string.dialog_ok, 1));
	}

	/**
	 * Also cancels the fix timeout, so a fix or a user cancel keeps the timeout alert from
	 * appearing later.
	 */
	private void stopLocationUpdates() {
		log.debug("stopLocationUpdates");
		LocationManager locationManager = (LocationManager)
				activity.getSystemService(Context.LOCATION_SERVICE);

		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (locFixTimeoutTimer != null) {
			locFixTimeoutTimer.cancel();
		}
	}

	/**
	 * Closes any earlier progress dialog first, so only one is ever referenced and can be
	 * dismissed.
	 */
	public void showProgressDialog() {
		hideProgressDialog();
		progressDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
