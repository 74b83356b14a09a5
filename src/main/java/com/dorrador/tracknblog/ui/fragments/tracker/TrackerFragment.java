/*
 * Runs the live tracking screen for one sport: a drag-sortable list of live widget values, a slide
 * button that starts and stops a session, and geotagged photo capture while a session runs.
 * Starting may pass through a GPS prompt, a social dialog and a per-sport notice before
 * connectButtonPressed starts and binds ParaglidingService. When the first location point arrives,
 * a 3-2-1 countdown creates the OfflineTrack and binds WidgetCalculatorService. Stopping reads
 * widget values into a Stat, then keeps or deletes the track and stops both services on a worker
 * thread. The track, its ID and its images are copied into the fragment arguments, so a recreated
 * fragment resumes the session.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.WidgetShowAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CurrentWidgetsLoader;
import com.dorrador.tracknblog.api.async.TrainingImageSyncRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.view.GradientTextView;
import com.dorrador.tracknblog.ui.view.SlideButton;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.CustomTypefaceSpan;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.SocialDialog;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Serves as the widget loader's callbacks, the slide button listener, the live tracker and path
 * listener, the network status listener and the activity's menu switcher.
 */
public class TrackerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Widget>>, SlideButton.SlideButtonListener,
        BaseLocationService.LiveTrackerListener, NetworkStatus.NetworkStatusListener,
        BaseLocationService.PathListener, MainActivity.MenuSwitcher {

    /**
     * A session is kept only when the duration read from widget 4 is strictly greater than this
     * value; otherwise the offline track is deleted.
     */
    private static final int MIN_TRAINING_DURATION = 60;

    /**
     * CountDownTask shows 3, 2 and 1 one second apart, then creates the training when the counter
     * reaches 0.
     */
    private static final int START_COUNTDOWN = 3;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int REQUEST_SOCIAL_DIALOG = 2;
    private static final int VIBRATE_DURATION = 1500;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int PUBLISH_SEND_REQUEST_TIME = 5 * 60 * 1000;
    /**
     * Delay in milliseconds between showing the "go" text and GoTask starting the calculator and
     * closing the countdown dialog.
     */
    private static final int GO_DURATION = 1000;

    private final Logger log = Logger.getLogger(TrackerFragment.class.getSimpleName());

    private WidgetShowAdapter adapter;

    private SlideButton btnSwitchTracker;
    private DragSortListView dragSortListView;

    /**
     * Set when the tracker service connects; disconnectButtonPressed and onPointAdded call into
     * it, so it must be bound before either runs.
     */
    private ParaglidingService mService;
    /**
     * Guards connectButtonPressed so a second start does not rebind; cleared on stop or on service
     * disconnect.
     */
    private boolean trackerBound;
    private TrackerActivity activity;

    private AlertDialog countdownAlert;
    private TextView alertMessage;

    private View btnTakePhoto;
    private View btnMenuMap;
    private View btnMenuSocial;
    private View btnMenuWidget;

    private int sportID;
    private Sport sport;

    private View backgroundSlider;
    private GradientTextView txtSlide;

    /**
     * Comes from the TRACK_STARTED event in createTraining, or from the arguments when a session
     * is resumed.
     */
    private String trackID;
    private String name;
    /**
     * A non-null track means a session is in progress; takePhoto, uploadImages and createStats do
     * nothing while it is null.
     */
    private OfflineTrack track;
    private ArrayList<TrackImage> images = new ArrayList<>();
    /**
     * Reset to START_COUNTDOWN by each onPointAdded and decremented by each CountDownTask tick.
     */
    private int currentCounter = START_COUNTDOWN;

    private TextView txtPhotosCount;
    /**
     * True while the slide button is in its red "stop" state; handleSlide uses it to choose
     * between stopping and starting.
     */
    private boolean starting;
    private Loader<List<Widget>> widgetLoader;
    private User user;
    private AsyncRequestExecutor executor;
    private WidgetCalculatorService calculator;

    private boolean networkError;
    private boolean located;
    /**
     * Null means no waiting dialog is shown; showProgressDialog creates one only in that case, so
     * at most one is open.
     */
    private WeakReference<ProgressDialog> pd;
    private Timer countdown;
    /**
     * Created on the thread that builds the fragment; timer tasks and the stop thread post to it
     * so that view work runs there.
     */
    private Handler handler = new Handler();

    /**
     * Moves the dragged widget row in the adapter so the displayed order follows the drop.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            adapter.moveItem(from, to);
        }
    };
    /**
     * Yes button of the stop confirmation: stops the session and puts the slider back to its start
     * state.
     */
    private DialogInterface.OnClickListener switchOff = (dialog, which) -> {
        dialog.cancel();
        disconnectButtonPressed();
        setSlideButtonToOffState();
    };

    /**
     * Yes button of the GPS prompt: opens the location settings only; the user has to slide again
     * to start.
     */
    private DialogInterface.OnClickListener switchOn = (dialog, which) -> {
        dialog.cancel();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    };

    private ServiceConnection mCalculatorConnection;
    private ServiceConnection mTrackerConnection;
    private TextView title;
    private View btnBack;
    private Fragment mapFragment;
    /**
     * Rebuilt on every seek call, so no animator outlives a single progress change.
     */
    private ValueAnimator txtSlideAnim = null;
    private SocialDialog socialDialog;

    /**
     * Arguments for a new session: only the sport and the display name.
     */
    public static TrackerFragment getInstance(int sport, String name) {
        TrackerFragment fr = new TrackerFragment();
        Bundle b = new Bundle();
        b.putInt("sportID", sport);
        b.putString("name", name);
        fr.setArguments(b);
        return fr;
    }

    /**
     * Arguments for resuming a session; initArgs reads "training" back as an OfflineTrack, so the
     * track passed here has to be one.
     */
    public static TrackerFragment getInstance(int sport, String name, Track track, String trackID) {
        TrackerFragment fr = new TrackerFragment();
        Bundle b = new Bundle();
        b.putInt("sportID", sport);
        b.putString("name", name);
        b.putString("trackID", trackID);
        b.putSerializable("training", track);
        fr.setArguments(b);
        return fr;
    }

    /**
     * Reads only keys that are present, so missing values keep their field defaults; "images"
     * exists only after saveToBundle or saveImages has written it.
     */
    private void initArgs() {
        Bundle b = getArguments();
        if (b.containsKey("sportID"))
            sportID = b.getInt("sportID", sportID);
        if (b.containsKey("name"))
            name = b.getString("name");
        if (b.containsKey("trackID"))
            trackID = b.getString("trackID");
        if (b.containsKey("training"))
            track = (OfflineTrack) b.getSerializable("training");
        if (b.containsKey("images"))
            images = (ArrayList<TrackImage>) b.getSerializable("images");
    }

    /**
     * Writes nothing when there is no session; the arguments bundle is written in place, so the
     * fragment gets it back when it is recreated.
     */
    private void saveToBundle(Bundle b) {
        if (track != null) {
            b.putString("trackID", trackID);
            b.putSerializable("training", track);
            b.putSerializable("images", images);
        }
    }

    /**
     * Keeps the photo list in the arguments after each added photo so the count survives
     * recreation.
     */
    private void saveImages() {
        Bundle b = getArguments();
        b.putSerializable("images", images);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_tracker, container, false);
        dragSortListView = (DragSortListView) layout.findViewById(R.id.drag_widget_list);

        // The controller is both the float view manager and the touch listener, which lets a long
        // press on a row's handle start the drag.
        DragSortController controller = buildController(dragSortListView);
        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);

        txtPhotosCount = (TextView) layout.findViewById(R.id.txt_photo_count);

        txtSlide = (GradientTextView) layout.findViewById(R.id.txt_slide);
        btnSwitchTracker = (SlideButton) layout.findViewById(R.id.btn_switch_tracking);
        backgroundSlider = layout.findViewById(R.id.background);

        btnTakePhoto = layout.findViewById(R.id.btn_take_photo);
        TextView icoPhoto = (TextView) layout.findViewById(R.id.ico_take_photo);
        icoPhoto.setTypeface(RetinaIconsFont.getInstance());

        return layout;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TrackerActivity) getActivity();
        // MediaPlayer.create returns null when it fails, so releasePlayer checks for null before
        // releasing.
        releasePlayer(MediaPlayer.create(activity, R.raw.tick_2));
        releasePlayer(MediaPlayer.create(activity, R.raw.tick));
        user = UserRepo.getInstance().getUser(User.loadUserID());
        // Without a stored user, setup stops here: no arguments are read and no adapter, loader or
        // service connection is created.
        if (user == null)
            return;
        initArgs();
        // When resuming with a track but no saved image list, the photos are loaded from the
        // repository by trackID.
        if (track != null && images.isEmpty()) {
            images = new ArrayList<>(TrainingRepo.getInstance().getTrackImages(trackID));
        }

        sport = SportManager.getInstance().getSport(sportID);
        SpannableString t = getTitle(name, null);
        activity.setTitle(t);

        setActionBar();
        btnSwitchTracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips seeking until txtSlide has been laid out and has a height.
                if (txtSlide.getHeight() == 0) return;
                seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSwitchTracker.setSlideButtonListener(this);

        adapter = new WidgetShowAdapter(widgetList, activity, sportID);
        dragSortListView.setAdapter(adapter);

        btnTakePhoto.setOnClickListener(v -> takePhoto());

        dragSortListView.setDropListener(onDrop);
        // The loader ID is derived from the sport, so sport 3 uses ID 503 in the activity's loader
        // manager; forceLoad below fetches the widgets in both branches.
        widgetLoader = activity.getSupportLoaderManager().initLoader(sportID + 500, null, this);

        createTrackerConnection();
        createCalculatorConnection();

        // Idle only when no live tracker is running and no track was restored; otherwise the
        // screen goes straight to its running state and rebinds.
        if (!ParaglidingService.isLiveTrackerRunning(activity.getApplicationContext()) && track == null) {
            setSlideButtonToOffState();
            widgetLoader.forceLoad();
            setToolTip();
        } else {
            widgetLoader.forceLoad();
            setSlideButtonToOnState();
            updateConnectGui();

            Intent serviceIntent = new Intent(activity.getApplicationContext(), ParaglidingService.class);
            serviceIntent.putExtra("currentMode", 2);
            // bindService below passes flags 0, without BIND_AUTO_CREATE, so the service has to be
            // started here first.
            activity.getApplicationContext().startService(serviceIntent);
            Log.d("Tracker", "bindTracker=" + activity.getApplicationContext().bindService(serviceIntent, mTrackerConnection, 0));

        }
    }


    /**
     * The target fragment and request code send the dialog's result to onActivityResult, which
     * continues the start flow.
     */
    private void showSocialDialog() {
        socialDialog = SocialDialog.newInstance();
        socialDialog.setTargetFragment(this, REQUEST_SOCIAL_DIALOG);
        ViewUtils.showDialog(getActivity(), socialDialog);
    }

    /**
     * True until the "WidgetScreen" flag in the "Screens" preferences is set to true.
     */
    private boolean isToolTipNeed() {
        SharedPreferences sp = activity.getSharedPreferences("Screens", Context.MODE_PRIVATE);
        return !sp.getBoolean("WidgetScreen", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Widgets", "onStop");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Widgets", "Destroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t == null) return;
        t.setScreenName(ScreenNames.getName(TrackerFragment.class));
        // Records a screen view each time the fragment becomes visible, if an analytics tracker is
        // available.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widget and social events are received only between onResume and onPause.
        EventBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Otto throws IllegalArgumentException when the object is not registered; that case is
            // ignored here.
            EventBus.getBus().unregister(this);
        }
        catch (IllegalArgumentException e){}
    }

    /**
     * Builds "name " followed by a public or private icon glyph; both spans start at the name's
     * length, so for "Run" they cover index 3 to the end and draw the space and glyph in the icon
     * font at 80% size. A null isPublic means the current public widget state is used.
     */
    private SpannableString getTitle(String sport, Boolean isPublic) {
        StringBuilder title = new StringBuilder(sport);
        title.append(" ");
        if (isPublic == null)
            isPublic = SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected();
        Log.d("SocialDialog", "" + isPublic);
        if (isPublic)
            title.append(getString(R.string.font_public));
        else
            title.append(getString(R.string.font_private));
        SpannableString string = new SpannableString(title.toString());
        string.setSpan(new CustomTypefaceSpan(RetinaIconsFont.getInstance()), sport.length(), string.length(), 0);
        string.setSpan(new RelativeSizeSpan(0.8f), sport.length(), string.length(), 0);
        return string;
    }

    /**
     * State goes into the fragment arguments rather than outState, so initArgs restores it on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveToBundle(getArguments());
    }

    /**
     * Non-cancelable countdown dialog; alertMessage is kept so the countdown can change its text
     * without building a new dialog.
     */
    private void showAlert(String message) {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.tracker_dialog, null);
        alertMessage = (TextView) layout.findViewById(R.id.alert_message);
        builder.setView(layout);
        builder.setCancelable(false);
        alertMessage.setText(message);
        countdownAlert = builder.create();
        countdownAlert.show();
    }

    private boolean isShowSocialMessage() {
        SharedPreferences sp = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // Defaults to true, so the social dialog is shown until "social_checked" is stored as
        // false.
        return sp.getBoolean("social_checked", true);
    }

    /**
     * Applies only to sports in group 0, and only until the user ticks the checkbox in
     * showAssMessage.
     */
    private boolean isShowAssMessage(Sport sport) {
        SharedPreferences sp = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        return sport.getGroup() == 0 && sp.getBoolean("ass_checked", true);
    }

    private void setShowMessage(boolean checked) {
        App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).
                edit().putBoolean("ass_checked", checked).apply();
    }

    /**
     * OK continues the start flow whether or not the box is ticked; a ticked box stores false so
     * the notice is skipped from then on.
     */
    private void showAssMessage() {
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_message, null);
        CheckBox check = (CheckBox) layout.findViewById(R.id.checkbox);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (check.isChecked())
                setShowMessage(false);
            connectButtonPressed();
            setSlideButtonToOnState();
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tracker, menu);
    }

    /**
     * Caches the action views so updateMenu can switch them later, then shows them according to
     * whether the live tracker is running.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
        btnMenuMap = menu.findItem(R.id.action_location).getActionView();
        btnMenuSocial = menu.findItem(R.id.action_share).getActionView();
        btnMenuWidget = menu.findItem(R.id.action_widget).getActionView();
        updateMenu(ParaglidingService.isLiveTrackerRunning(activity.getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_widget) {
            openWidgetSetting();
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            openSocialSetting();
            return true;
        }
        if (item.getItemId() == R.id.action_location) {
            openMapSetting();
            return true;
        }

        return false;
    }

    /**
     * Looks up views in the activity layout; lockAllButtons and unlockAllButtons use btnBack, so
     * this has to run first.
     */
    public void setActionBar() {
        btnBack = activity.findViewById(R.id.btn_back);
        title = (TextView) activity.findViewById(R.id.action_bar_title);
    }

    /**
     * Rows can be reordered by a long press on the drag handle; removal is disabled.
     */
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(App.getContext().getResources().getColor(android.R.color.transparent));
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        controller.setFlingHandleId(R.id.drag_handle);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        return controller;
    }


    private void openWidgetSetting() {
        FragmentResolver.changeFragment(TrackerWidgetsFragment.getInstance(sportID), true, getActivity());
    }

    private void openSocialSetting() {
        FragmentResolver.changeFragment(TrackerSocialFragment.getInstance(true), true, getActivity());
    }

    /**
     * Opens the map only while both services are bound; one map fragment is built and reused until
     * disconnectButtonPressed clears it.
     */
    private void openMapSetting() {
        if (calculator != null && mService != null) {
            getMainActivity().setKeyListener(null);
            if (getMapFragment() == null)
                setMapFragment(TrackerPathFragment.getInstance(sportID, widgetList));
            FragmentResolver.changeFragment(getMapFragment(), true, getMainActivity());
        }
    }

    /**
     * Clears the activity menu and removes the tooltip with ID 3 when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.clearMenu();
        Tooltip.remove(activity, 3);
    }

    @Override
    public Loader<List<Widget>> onCreateLoader(int id, Bundle args) {
        return new CurrentWidgetsLoader(App.getContext(), sportID);
    }

    /**
     * widgetList is cleared and refilled in place because the adapter and the map fragment hold
     * the same list. Removal walks data, not widgetList, so removing widget 8 while iterating does
     * not disturb the loop.
     */
    @Override
    public void onLoadFinished(Loader<List<Widget>> loader, List<Widget> data) {
        widgetList.clear();
        widgetList.addAll(data);
        for (Widget widget : data) {
            if (widget.getId() == 8) {
                // Widget 8 is dropped when the user has no weight or a weight of 0.
                if (user.getWeight() == null || user.getWeight() == 0)
                    widgetList.remove(widget);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The same list instance is passed to the adapter and to TrackerPathFragment, so it is never
     * replaced.
     */
    private List<Widget> widgetList = new ArrayList<>();

    @Override
    public void onLoaderReset(Loader<List<Widget>> loader) {
    }

    private void createCalculatorConnection() {
        // On connect the calculator starts every widget for the current sport and trackID, so
        // trackID has to be set before startCalculator binds it.
        mCalculatorConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("Tracker", "calculator disconnect");
                if (activity != null)
                    ;
            }


            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WidgetCalculatorService.CalculatorBinder calculatorBinder = (WidgetCalculatorService.CalculatorBinder) service;
                calculator = calculatorBinder.getService();
                calculator.startAll(sportID, trackID);


            }
        };
    }

    private void createTrackerConnection() {
        // On connect, registers the path and network listeners and forces a status refresh. With
        // no track yet, it waits for a first point behind a cancelable dialog, and onPointAdded
        // continues from there; a resumed track starts the calculator at once.
        mTrackerConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("Tracker", "service disconnect");
                if (activity != null) {
                    trackerBound = false;
                }
            }


            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("Tracker", "tracker connect");
                BaseLocationService.LiveTrackerBinder b = (BaseLocationService.LiveTrackerBinder) service;
                mService = (ParaglidingService) b.getService();
                mService.setCurrentMode(2);
                mService.setPathListener(TrackerFragment.this);
                NetworkStatus status = NetworkStatus.getInstance();
                status.addListener(TrackerFragment.this);
                status.hardUpdateStatus();
                trackerBound = true;
                updateTrainingPhotosCount(images.size());
                Intent calculatorIntent = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);

                if (track == null) {
                    mService.setListener(TrackerFragment.this);
                    showProgressDialog(R.string.wait_points, cancelTracker);
                } else {
                    log.debug("bind widget calculator");
                    startCalculator();
                }

            }
        };
    }

    /**
     * Hidden at 0. Counts below 10 use text size 12 and larger counts use 10, so 9 shows at 12 and
     * 10 shows at 10.
     */
    private void updateTrainingPhotosCount(int count) {
        if (count == 0)
            txtPhotosCount.setVisibility(View.GONE);
        else {
            txtPhotosCount.setVisibility(View.VISIBLE);
            if (count < 10)
                txtPhotosCount.setTextSize(12);
            else txtPhotosCount.setTextSize(10);
            txtPhotosCount.setText(String.valueOf(count));
        }
    }


    /**
     * Does nothing if a session already exists. Otherwise it sends the start event to get a
     * trackID, clears old photos, sets privacy from the public widget, uses the current
     * millisecond time as training ID, then saves the track and copies it into the arguments.
     */
    private void createTraining() {
        if (track != null) return;
        trackID = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, sportID);
        images.clear();
        track = new OfflineTrack();

        track.setSport(sportID);

        boolean isPublic = SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected();
        track.setPrivateMode(!isPublic);
        track.setStartTime(new Date());
        track.setTrackID(trackID);
        track.setTrainingID(System.currentTimeMillis());
        TrainingRepo.getInstance().saveTraining(track);
        saveToBundle(getArguments());
        log.debug("Create new training training:" + track);
    }

    /**
     * Retains the fragment instance during a session and locks the back controls. A new connection
     * object is created before each bind, and only when the tracker is not already bound.
     */
    private void connectButtonPressed() {
        if (!trackerBound) {
            setRetainInstance(true);
            Tracker t = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
            if (t != null)
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_cat_tracker))
                        .setAction(getString(R.string.ga_action_tracker_start))
                        .build());
            updateConnectGui();
            widgetLoader.forceLoad();

            Intent serviceIntent = new Intent(activity.getApplicationContext(), ParaglidingService.class);
            serviceIntent.putExtra("currentMode", 2);
            activity.getApplicationContext().startService(serviceIntent);
            log.debug("create tracker service");
            createTrackerConnection();
            log.debug("bind tracker service");
            activity.getApplicationContext().bindService(serviceIntent, mTrackerConnection, 0);
        }
    }

    /**
     * During a session only the map action shows; when idle the social and widget actions show
     * instead. Before the menu is prepared it does nothing.
     */
    private void updateMenu(boolean hasTrack) {
        if (btnMenuMap != null) {
            if (hasTrack) {
                btnMenuMap.setVisibility(View.VISIBLE);
                btnMenuSocial.setVisibility(View.GONE);
                btnMenuWidget.setVisibility(View.GONE);
            } else {
                btnMenuMap.setVisibility(View.GONE);
                btnMenuSocial.setVisibility(View.VISIBLE);
                btnMenuWidget.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateConnectGui() {
        lockAllButtons();
        updateMenu(true);
    }

    private TrackerActivity getMainActivity() {
        return activity;
    }

    private Fragment getMapFragment() {
        return mapFragment;
    }

    private void setMapFragment(Fragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /**
     * Shows a progress dialog, then does the slow work on a worker thread. It stamps the end time,
     * builds stats and keeps or deletes the track. Either branch dismisses the dialog through the
     * handler. Finally it unbinds and stops the tracker and calculator services.
     */
    private void disconnectButtonPressed() {
        log.debug("disconnectButtonPressed");
        if (getMainActivity() != null)
            getMainActivity().showSnackbar(false);
        setRetainInstance(false);
        final ProgressDialog pd = getProgressDialog();
        pd.show();
        TrackInfoSender.sendTrackEnd();
        new Thread(() -> {

            boolean deleteOffline = true;
            if (track != null)
                track.setEndTime(new Date());
            // Stats are read from the calculator's widget values, so this has to happen before
            // stopAllWidgets and the unbind below.
            createStats();
            if (track != null) {
                final List<LatLng> points = mService.getPoints();

                // A track is kept only with at least one point and a duration above 60, so 61 is
                // saved and opened for editing while 45 is deleted.
                if (points != null && !points.isEmpty() && track.getStats() != null && track.getStats().getDuration() > MIN_TRAINING_DURATION) {
                    TrainingRepo.getInstance().saveTraining(track);
                    handler.post(() -> {
                        Intent callbackService = StatsCalculatorService.getStartIntent(getActivity(), trackID);
                        getActivity().startService(callbackService);
                        openTrainingEdit(points);
                        pd.dismiss();
                    });
                    deleteOffline = false;
                }
            }
            if (deleteOffline)
                handler.post(() -> {
                    if (track != null) {
                        TrainingRepo.getInstance().deleteOffline(track);
                        images.clear();
                    }
                    trackID = null;
                    track = null;
                    widgetLoader.forceLoad();
                    log.debug("Delete training training:" + track);
                    setDefaultView();
                    pd.dismiss();
                });

            if (mapFragment != null) {
                // The cached map fragment is released so the next session builds a new one.
                mapFragment.setRetainInstance(false);
                mapFragment = null;
            }

            Tracker t = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
            if (t != null)
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_cat_tracker))
                        .setAction(getString(R.string.ga_action_tracker_end))
                        .build());
            try {
                // Unbinding when the service is not bound throws; that failure is ignored.
                activity.getApplicationContext().unbindService(mTrackerConnection);
            } catch (Exception ignore) {
            }

            NetworkStatus.getInstance().removeListener(this);
            networkError = false;
            Utils.clearNotification();
            trackerBound = false;
            // The listener is removed before live tracking is stopped.
            mService.removeListener();
            mService.stopLiveTracking();
            try {
                if (calculator != null)
                    calculator.stopAllWidgets();
                activity.getApplicationContext().unbindService(mCalculatorConnection);
            } catch (Exception ignore) {

            }
            Intent callbackService = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);
            activity.getApplicationContext().stopService(callbackService);
        }).start();


    }

    /**
     * Builds a new non-cancelable dialog on each call; it is separate from the pd field used while
     * waiting for points.
     */
    private ProgressDialog getProgressDialog() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(App.getContext().getString(R.string.please_wait));
        pd.setCancelable(false);
        return pd;
    }

    private void setDefaultView() {
        unlockAllButtons();
    }

    /**
     * Copies the fixed camera output to a unique file, adds a geotag from the last GPS fix, fixes
     * the image and adds it to the gallery. It then records an OfflineImage at position
     * images.size(), so the third photo gets position 2, updates the arguments and starts an
     * upload. A session track has to exist.
     */
    public void addPhoto(Uri uri) {
        log.debug("addPhoto");
        Uri dest = randomPhotoLink();

        Tracker t = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t != null)
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_cat_tracker))
                    .setAction(getString(R.string.ga_actiona_add_photo))
                    .build());

        Location loc = ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        GeoTagImage.markGeoTagImage(uri, dest, loc);
        BitmapUtils.fixImage(dest);
        BitmapUtils.saveToGallery(dest);
        OfflineImage offline = new OfflineImage();
        offline.setTrackID(track.getTrackID());
        offline.setLocalPath(dest.toString());
        offline.setPos(images.size());
        TrainingRepo.getInstance().saveImage(offline);
        images.add(offline);
        updateTrainingPhotosCount(images.size());
        saveImages();
        uploadImages();

    }

    /**
     * Clears the back-key lock before leaving for the training edit screen.
     */
    private void openTrainingEdit(List<LatLng> points) {
        activity.setKeyListener(null);
        FragmentResolver.changeFragment(TrainingDoneFragment.getInstance(track, points), true, activity);
    }


    /**
     * Stat type is 3. For sports not in group 0 it reads widgets 6, 4 and 5, scaling widget 6 by
     * 3.6 (10.0 becomes 36.0). Group 0 reads duration, distance and widgets 9 and 10. Null widget
     * values leave the matching field unset; the casts expect Double, or Integer for duration.
     */
    private void createStats() {
        if (track == null) return;
        Stat stat = new Stat();
        stat.setStatID(System.currentTimeMillis());
        stat.setType(3);
        track.setStats(stat);
        if (sport.getGroup() != 0) {
            Object a = calculator.getValueOfWidget(6);
            Object b = calculator.getValueOfWidget(4);
            Object c = calculator.getValueOfWidget(5);
            if (a != null) {
                stat.setAvgSpeed((Double) a * 3.6);
            }
            if (b != null) {
                stat.setDuration((Integer) b);
            }
            if (c != null) {
                stat.setDistance((Double) c);
            }
        } else {
            Object b = calculator.getValueOfWidget(4);
            Object c = calculator.getValueOfWidget(5);
            if (c != null) {
                stat.setDistance((Double) c);
            }
            if (b != null) {
                stat.setDuration((Integer) b);
            }

            Object m = calculator.getValueOfWidget(9);
            if (m != null) {
                stat.setMaxVario((Double) m);
            }
            Object asl = calculator.getValueOfWidget(10);
            if (asl != null) {
                stat.setMaxAsl((Double) asl);
            }

        }


    }


    /**
     * Names the file by the current millisecond inside a folder per trackID, creating the folder
     * if needed, so each photo gets its own path.
     */
    private Uri randomPhotoLink() {
        File root = new File(activity.getExternalCacheDir() + "/" + trackID);
        File file = new File(root, "tmp_" + System.currentTimeMillis() + ".jpg");
        if (!root.exists()) {
            root.mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * A single fixed path that every capture overwrites; addPhoto copies from it before the next
     * capture starts.
     */
    private Uri getPhotoLink() {
        File root = new File(activity.getExternalCacheDir() + "/temp");
        File file = new File(root, "tmp_image.jpg");
        if (!root.exists()) {
            root.mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * The limit comes from the repository count, so photos saved before recreation still count.
     */
    private void takePhoto() {
        log.debug("takePhoto");
        if (track == null) return;
        // The limit is counted from the repository by track ID, not from the in-memory list.
        int count = TrainingRepo.getInstance().getImagesCount(track.getTrackID());
        if (count >= OfflineImage.MAX_IMAGES_COUNT) {
            ViewUtils.showAlert(activity, -1, activity.getString(R.string.too_many_photos));
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On Android N and later, file URIs passed in intents throw FileUriExposedException,
            // so a FileProvider content URI with the package name plus ".provider" is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoLink());
            } else {
                File file = new File(getPhotoLink().getPath());
                Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            try {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The camera is launched only when some activity can handle the capture intent.
                if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Photo", "onActivityResult");
        // After a saved photo the camera opens again at once; the loop ends when the user cancels
        // or takePhoto reaches the limit.
        if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            addPhoto(getPhotoLink());
            takePhoto();
        }
        // Any result from the social dialog continues the start flow. socialDialog is cleared
        // first, so this result is not forwarded below.
        if (requestCode == REQUEST_SOCIAL_DIALOG) {
            socialDialog = null;
            if (isShowAssMessage(sport))
                showAssMessage();
            else {
                connectButtonPressed();
                setSlideButtonToOnState();
            }
        }
        if (socialDialog != null)
            socialDialog.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * BackKey swallows the back key and the action bar back button is hidden while a session runs.
     */
    private void lockAllButtons() {
        activity.setKeyListener(new BackKey());
        btnBack.setVisibility(View.INVISIBLE);
    }

    private void unlockAllButtons() {
        activity.setKeyListener(null);
        btnBack.setVisibility(View.VISIBLE);
        updateMenu(false);
    }

    private class BackKey implements TrackerActivity.KeyListener {


        /**
         * Returning true only for KEYCODE_BACK consumes that key and lets every other key through.
         */
        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    private void buildAlertDialog(String message, DialogInterface.OnClickListener yesButton) {
        ViewUtils.showAlert(activity,
                -1,
                message,
                new ViewUtils.DialogButton(yesButton, R.string.yes, 1),
                new ViewUtils.DialogButton((dialog, which) -> dialog.dismiss(), R.string.no, 2));
    }

    private boolean isGPSOn() {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks in order: stop confirmation if running, GPS prompt, social dialog, the group-0
     * notice, then a direct start.
     */
    @Override
    public void handleSlide() {
        if (starting) {
            buildAlertDialog(getString(R.string.stop_training_alert), switchOff);
        } else if (!isGPSOn()) {
            buildAlertDialog(getString(R.string.gps_disabled), switchOn);
        } else if (isShowSocialMessage()) {
            showSocialDialog();
        } else if (isShowAssMessage(sport)) {
            showAssMessage();
        } else {
            connectButtonPressed();
            setSlideButtonToOnState();
        }
    }

    @Override
    public void onStartDragButton() {
    }

    @Override
    public void onEndDragButton() {
    }

    /**
     * Idle look: green background, centred animated "start" text, photo button hidden, starting
     * cleared.
     */
    private void setSlideButtonToOffState() {
        backgroundSlider.setBackgroundResource(R.drawable.slide_button_green);
        txtSlide.setText(R.string.start_training);
        txtSlide.setOnTouchListener((v, event) -> false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtSlide.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtSlide.setLayoutParams(layoutParams);
        txtSlide.setAnimate(true);
        starting = false;
        btnTakePhoto.setVisibility(View.GONE);

    }

    /**
     * Running look: red background, text aligned right and not animated, photo button shown,
     * starting set.
     */
    private void setSlideButtonToOnState() {
        backgroundSlider.setBackgroundResource(R.drawable.slide_button_red);
        txtSlide.setAnimate(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtSlide.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        txtSlide.setLayoutParams(layoutParams);
        txtSlide.setText(R.string.stop_training);
        btnTakePhoto.setVisibility(View.VISIBLE);
        starting = true;
    }

    @Subscribe
    public void onWidgetEvent(WidgetEvent event) {
        // Pushes a recalculated widget value into the list.
        adapter.updateWidget(event.widget);
    }

    @Subscribe
    public void onSocialWidgetEvent(SocialWidgetEvent event) {
        // Redraws the title icon from the changed widget, or from the stored public widget when
        // the event has none.
        if (event.widget != null) {
            activity.setTitle(getTitle(name, event.widget.isSelected()));
        } else
            activity.setTitle(getTitle(name, null));
    }

    /**
     * The network snackbar is shown only for public sessions and reflects the last network state.
     */
    private void updateMessages() {
        if (getActivity() == null) return;

        if (SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected())
            ((TrackerActivity) getActivity()).showSnackbar(networkError);

    }

    /**
     * Starts a sync of the whole track's images only when no earlier upload thread is still alive,
     * so at most one runs at a time.
     */
    void uploadImages() {
        if (track == null || images.isEmpty()) return;
        if (executor == null || !executor.isAlive()) {
            TrainingImageSyncRequest request = new TrainingImageSyncRequest(track);
            executor = new AsyncRequestExecutor(null, request);
            executor.start();
        }
    }

    /**
     * The dialog is held weakly; a new one is shown only when none is tracked.
     */
    public void showProgressDialog(int message, DialogInterface.OnClickListener cancelButton) {
        if (pd == null)
            pd = new WeakReference<>(ViewUtils.showProgressDialog(activity, -1, message, new ViewUtils.DialogButton(cancelButton, R.string.cancel, DialogInterface.BUTTON_NEGATIVE)));
    }

    public void closeProgressDialog() {
        try {
            if (pd != null && pd.get() != null)
                pd.get().dismiss();
        } catch (Exception ignore) {
        }
        // Cleared even when dismiss fails, so a later showProgressDialog can show again.
        pd = null;
    }

    @Override
    public void updateNetworkStatus(boolean hasNetwork) {
        // When the network comes back, pending images are uploaded again.
        networkError = !hasNetwork;
        if (hasNetwork)
            uploadImages();
        updateMessages();
    }

    @Override
    public void updateGPSStatus(int status) {

    }

    @Override
    public void updateInternetStatus(int status) {

    }

    @Override
    public void onServiceStop() {

    }

    /**
     * Starts the service before binding with flags 0, since that bind alone would not create it.
     */
    private void startCalculator() {
        Intent calculatorIntent = new Intent(activity.getApplicationContext(), WidgetCalculatorService.class);
        activity.getApplicationContext().startService(calculatorIntent);
        activity.getApplicationContext().bindService(calculatorIntent, mCalculatorConnection, 0);
        log.debug("bind widget calculator");
    }

    /**
     * The first location point ends the wait. The listener is removed so later points do not
     * restart it. The countdown is then restarted from 3 with no delay and a one-second period.
     */
    @Override
    public void onPointAdded() {
        mService.setListener(null);
        if (!activity.isFinishing()) {
            try {
                closeProgressDialog();
            } catch (Exception ignored) {
            }
        }
        if (countdown != null)
            countdown.cancel();
        currentCounter = START_COUNTDOWN;
        countdown = Utils.rescheduleTimer(countdown, new CountDownTask(), 0, 1000);
    }

    @Override
    public boolean isShowMenu() {
        return !ParaglidingService.isLiveTrackerRunning(App.getContext());
    }

    /**
     * Runs on the timer thread and does all its work through the handler. Ticks at 0, 1 and 2
     * seconds show 3, 2 and 1 with a sport-specific tick sound. At 3 seconds the counter is 0, so
     * it creates the training, shows "go", schedules GoTask and plays the start signal.
     */
    protected class CountDownTask extends TimerTask {

        @Override
        public void run() {
            handler.post(() -> {
                closeProgressDialog();
                try {
                    if (currentCounter == 0) {
                        createTraining();
                        countdown.cancel();
                        alertMessage.setText(activity.getString(R.string.go));
                        countdown = new Timer();
                        countdown.schedule(new GoTask(), GO_DURATION);
                        playStartSignal();
                    } else {
                        MediaPlayer tick = (sport.getGroup() != 0) ? MediaPlayer.create(activity, R.raw.tick_2)
                                : MediaPlayer.create(activity, R.raw.tick);
                        // Each tick player releases itself when playback ends.
                        tick.setOnCompletionListener(MediaPlayer::release);
                        tick.start();
                        if (countdownAlert == null) {
                            showAlert(String.valueOf(currentCounter));
                        } else {
                            alertMessage.setText(String.valueOf(currentCounter));
                        }
                        currentCounter--;
                    }
                } catch (Exception ignored) {
                }
            });


        }
    }

    /**
     * Starts the calculator once trackID exists and closes the countdown dialog. Nulling
     * countdownAlert makes the next countdown build a new dialog.
     */
    protected class GoTask extends TimerTask {

        @Override
        public void run() {
            handler.post(() -> {
                try {
                    startCalculator();
                    if (countdownAlert != null) {
                        countdownAlert.dismiss();
                        countdownAlert = null;
                    }
                } catch (Exception ignored) {
                }
            });
        }
    }

    /**
     * A 100 ms fade of txtSlide from opaque to transparent, played once and driven by hand rather
     * than started.
     */
    private void createAnimation() {
        txtSlideAnim = ObjectAnimator.ofFloat(txtSlide, "alpha", 1.f, 0.f).setDuration(100);
        txtSlideAnim.setRepeatCount(0);
        txtSlideAnim.setRepeatMode(0);
    }

    private void seek(long progress) {
        createAnimation();
        // Maps slider progress to play time at 5/4, so progress 40 is 50 ms, halfway through the
        // fade, and progress 80 or more is fully faded.
        txtSlideAnim.setCurrentPlayTime(progress * 5 / 4);
    }

    private DialogInterface.OnClickListener cancelTracker = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // pd is cleared first because the dialog is closing through its own button; the full
            // stop path then runs.
            pd = null;
            located = true;
            setSlideButtonToOffState();
            disconnectButtonPressed();
        }
    };

    /**
     * Plays a sport-specific start sound, which releases itself when done, and vibrates for 1500
     * ms; failures are only printed.
     */
    private void playStartSignal() {
        try {
            MediaPlayer signal = (sport.getGroup() != 0) ? MediaPlayer.create(App.getContext(), R.raw.tracker_start_2)
                    : MediaPlayer.create(App.getContext(), R.raw.traker_start);
            signal.setOnCompletionListener(MediaPlayer::release);
            signal.start();
            Vibrator v = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolTip() {
    }

    private void releasePlayer(MediaPlayer mp) {
        if (mp != null)
            mp.release();
    }
}
