/*
 * Shows the result of a finished training and lets the user save it. The training and its path
 * points come in through the fragment arguments. From them the screen draws the headline stats, a
 * static map with the path, a grid of attached photos, a description field and a list of sharing
 * widgets. Background threads load the sharing widgets, the stored photos and new photos, and all
 * of them post their list changes back to the main thread through one Handler. Camera and gallery
 * results are copied into a per-track cache folder, saved as OfflineImage records and inserted
 * ahead of the trailing null entry in the photo list. The accept action saves the track with its
 * privacy and sharing flags and finishes the activity with RESULT_OK.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.DropImageAdapter;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.dragndrop.DragController;
import com.dorrador.tracknblog.dragndrop.DragSource;
import com.dorrador.tracknblog.dragndrop.DynGridView;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.ui.view.LockableScrollView;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.MaxAslWidget;
import com.dorrador.tracknblog.widget.MaxVSpeedWidget;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcase.ShapeAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeInContentHolderAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeOutContentHolderAnimator;
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder;
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator;
import com.joanfuentes.hintcaseassets.shapes.CircularShape;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own drag listener, grid listener, social-row listener and menu switcher, so
 * the drag controller, photo grid and social adapter all call back into it.
 */
public class TrainingDoneFragment extends SocialFragment implements DragController.DragListener, DynGridView.DynGridViewListener, SocialAdapter.SocialAdapterListener, MainActivity.MenuSwitcher {

    private final static String IMAGES_PREFIX = "OFFLINE";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
     * result from a gallery result.
     */
    private static final int PICK_FROM_CAMERA = 10;
    private static final int PICK_FROM_FILE = 13;
    private DragController dragController;
    private DynGridView grid;
    private TrackerActivity activity;
    private GoogleMap map;
    private MapView mapView;
    /**
     * Set to the temporary photo file before a picker opens, and replaced by the picked content
     * URI on a gallery result. It is kept across recreation under the "imageUri" key.
     */
    private Uri mImageCaptureUri;
    /**
     * Backing list shared with the grid adapter. It starts with a single null entry; scanFolder
     * re-appends that null after reloading, and addPhoto inserts before it, so the null stays
     * last.
     */
    private List<TrackImage> images = new ArrayList<>();
    private View btnBack;
    /**
     * Set from inside scanFolder's thread, so it makes that scan run at most once per fragment
     * instance.
     */
    private boolean scan = false;
    private DropImageAdapter imageAdapter;
    private SocialAdapter socialAdapter;
    /**
     * Shared with socialAdapter; its contents are replaced only inside a Handler post, on the main
     * thread.
     */
    private List<SocialWidget> socialWidgets = new ArrayList<>();
    private OfflineTrack track;
    private List<LatLng> points;
    private EditText edDesc;
    private TextView txtDistance;
    private TextView txtStat1;
    private TextView txtStat2;
    private TextView imgStat1;
    private TextView imgStat2;
    private ListView listSocial;
    private LockableScrollView scrollView;
    /**
     * Created on the main thread in onActivityCreated. The worker threads started later use it to
     * run their UI updates on that thread.
     */
    private Handler handler;
    private TextView actionButton;
    ProgressDialog prDialog;

    /**
     * The training is stored as Serializable, and the LatLng points are copied into an
     * ArrayList<Parcelable> so they fit putParcelableArrayList; initArgs reads both back under the
     * same keys.
     */
    public static TrainingDoneFragment getInstance(OfflineTrack training, List<LatLng> points) {
        TrainingDoneFragment f = new TrainingDoneFragment();
        Bundle args = new Bundle();
        args.putSerializable("training", training);
        args.putParcelableArrayList("points", new ArrayList<Parcelable>(points));
        f.setArguments(args);
        return f;
    }

    /**
     * Expects the arguments bundle that getInstance sets. A missing key leaves the matching field
     * as it was, which may be null.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("training")) {
            track = (OfflineTrack) args.getSerializable("training");
        }
        if (args.containsKey("points")) {
            points = args.getParcelableArrayList("points");
        }
    }

    /**
     * Writes the current track and points back into the arguments bundle, so a recreated fragment
     * gets them again through initArgs.
     */
    private void saveToBundle(Bundle args) {
        if (track != null) {
            args.putSerializable("training", track);
        }
        if (points != null) {
            args.putParcelableArrayList("points", new ArrayList<Parcelable>(points));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_training_done, container, false);
        mapView = (MapView) view.findViewById(R.id.mapview);
        txtDistance = (TextView) view.findViewById(R.id.txt_training_distance);
        txtStat1 = (TextView) view.findViewById(R.id.txt_stat1);
        txtStat2 = (TextView) view.findViewById(R.id.txt_stat2);
        imgStat1 = (TextView) view.findViewById(R.id.img_stat1);
        imgStat2 = (TextView) view.findViewById(R.id.img_stat2);
        // The stat icons are glyphs from this icon font; setWidgetIcon later fills these views
        // with the glyph markup.
        imgStat1.setTypeface(RetinaIconsFont.getInstance());
        imgStat2.setTypeface(RetinaIconsFont.getInstance());
        edDesc = (EditText) view.findViewById(R.id.txt_desc);
        scrollView = (LockableScrollView) view.findViewById(R.id.scrollView);
        listSocial = (ListView) view.findViewById(R.id.list_social);
        // A tap on an empty part of the screen hides the soft keyboard.
        view.setOnClickListener(v -> hideKeyboard());
        grid = (DynGridView) view.findViewById(R.id.grid);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because updateTrainingInfo, scanFolder and the path drawing below all
        // read track or points.
        initArgs();
        // Initialises the Maps SDK before BitmapDescriptorFactory is used for the path markers.
        MapsInitializer.initialize(getActivity());
        ImageLoader.getInstance().clearMemoryCache();
        // Restores the capture URI saved in onSaveInstanceState, in case the activity was
        // recreated while a camera or gallery picker was open.
        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString("imageUri");
            if (imagePath != null)
                mImageCaptureUri = Uri.parse(imagePath);
        }
        // The host must be a TrackerActivity, because setKeyListener and setMenu are called on it.
        activity = (TrackerActivity) getActivity();
        setActionBar();
        activity.setTitle(R.string.complete_training);
        // MapView needs each lifecycle call forwarded, starting with onCreate; the other forwards
        // are in onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            // static preview map: no controls, no gestures
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
        });
        // Must exist before loadSocialWidgets and scanFolder start, because their threads post
        // back through it.
        handler = new Handler();
        edDesc.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard();
            }
        });
        // The column count of 6 is repeated in updateGridHeight's row arithmetic; change both
        // together.
        grid.setNumColumns(6);
        loadSocialWidgets();
        dragController = new DragController(getActivity());
        dragController.setDragListener(this);
        // The initial null entry is added before the adapter is built, so the grid already has one
        // item to show and measure.
        images.add(null);
        grid.setSwipeEnabled(true);
        grid.setDragController(dragController);
        imageAdapter = new DropImageAdapter(this, images, dragController, grid);
        grid.setAdapter(imageAdapter);
        // The adapter calls back into this fragment for both of its listener parameters.
        socialAdapter = new SocialAdapter(socialWidgets, this, this, 4);
        // Keeps the outer scroll view from intercepting touches on the list and feeds the same
        // event to it directly. Returning false still lets the list handle the event itself.
        listSocial.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            getScrollView().onTouchEvent(event);
            return false;
        });
        listSocial.setAdapter(socialAdapter);
        updateListHeight();
        scanFolder();
        // Depends on whether the scan thread has already set the flag. Either way, scanFolder's
        // own post recomputes the grid height once the photos arrive.
        if (scan) {
            updateGridHeight();
        }
        updateTrainingInfo();
        if (points != null && !points.isEmpty()) {
            // The map is delivered asynchronously, so drawing waits for it and then 500 ms more.
            mapView.getMapAsync(googleMap -> handler.postDelayed(() -> drawPath(points), 500));
        }
    }

    public LockableScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // BackKey returns true for the back key only.
        activity.setKeyListener(new BackKey());
        // Runs before the menu is normally prepared. On the first start the stored count goes from
        // 0 to 1, and isToolTipNeed then sees 1 < 10.
        incShowCount();
        // Sends a screen view only when the app provides an analytics tracker.
        Tracker mTracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(TrainingDoneFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    private boolean isToolTipNeed() {
        SharedPreferences prefs = activity.getSharedPreferences("Screens", 0);
        // True while the stored count is below 10. Because onStart increments first, the hint
        // appears for stored counts 1 through 9, which is the first nine starts.
        return prefs.getInt("TrainingDone", 0) < 10;
    }

    private void incShowCount() {
        SharedPreferences prefs = activity.getSharedPreferences("Screens", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int cnt = prefs.getInt("TrainingDone", 0);
        // At a count of 10 the method writes 11 and then stops writing, so the count stays at 11
        // and never grows further.
        if (cnt <= 10) {
            editor.putInt("TrainingDone", cnt + 1);
        }
        editor.apply();
    }

    /**
     * Needs actionButton to be set, which onPrepareOptionsMenu does just before calling it. The
     * hint overlays the whole decor view and cuts a circular reveal around the accept button.
     */
    private void setToolTip() {
        SimpleHintContentHolder contentHolder =
                new SimpleHintContentHolder.Builder(getContext())
                        .setContentTitle("Training done")
                        .setContentText("Press here to save.")
                        .setTitleStyle(R.style.SwitchText2)
                        .setContentStyle(R.style.SwitchText2)
                        .build();
        new HintCase(activity.getWindow().getDecorView())
                .setTarget(actionButton, new CircularShape(), true)
                .setShapeAnimators(new RevealCircleShapeAnimator(), ShapeAnimator.NO_ANIMATOR)
                .setHintBlock(contentHolder, new FadeInContentHolderAnimator(), new FadeOutContentHolderAnimator())
                .show();
    }

    /**
     * Runs on every screen start and every time the public widget is toggled. The list is fetched
     * off the main thread, the public widget gets its title, and the swap plus the list-height
     * animation happen inside the Handler post.
     */
    private void loadSocialWidgets() {
        new Thread(() -> {
            List<SocialWidget> list = SocialWidgetManager.getWidgetsDisabled(SocialWidgetManager.PUBLIC_WIDGET_BEFORE, true);
            for (SocialWidget w : list) {
                switch (w.getWidgetID()) {
                    case SocialWidgetManager.PUBLIC_WIDGET_BEFORE:
                        w.setTitle(R.string.public_track);
                        break;
                }
            }
            handler.post(() -> {
                socialWidgets.clear();
                socialWidgets.addAll(list);
                socialAdapter.notifyDataSetChanged();
                updateListHeight();
            });
        }).start();
    }


    /**
     * The flag check and set happen inside the worker thread. The photo rows are read from the
     * repository there, and the list is replaced on the main thread with the trailing null
     * re-appended.
     */
    private void scanFolder() {
        new Thread(() -> {
            if (scan) {
                return;
            }
            scan = true;
            List<TrackImage> list = TrainingRepo.getInstance().getTrackImages(track.getTrackID());
            handler.post(() -> {
                images.clear();
                images.addAll(list);
                images.add(null);
                // The height is recalculated before notifying the adapter, so the grid gets its
                // new size along with the new items.
                updateGridHeight();
                imageAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Draws the drawable into a square bitmap sized by path_icon_size_small, so the marker size
     * follows that dimension and not the drawable's own size.
     */
    private Bitmap getBitmapMarker(int iconID) {
        int pulseIconSize = (int) activity.getResources().getDimension(R.dimen.path_icon_size_small);
        Bitmap myBitmap = Bitmap.createBitmap(pulseIconSize, pulseIconSize, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        Drawable drawable = activity.getResources().getDrawable(iconID);
        drawable.setBounds(0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        drawable.draw(myCanvas);
        return myBitmap;
    }

    private Marker addMarker(int drawableId, LatLng point) {
        Bitmap bitmap = getBitmapMarker(drawableId);
        // An anchor of (0.5, 0.5) centres the icon on the point instead of pinning its bottom edge
        // there.
        return map.addMarker(new MarkerOptions()
                .position(point)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private void saveTraining() {
        String description = edDesc.getText().toString();
        // The "add story" analytics event is sent only when a description was typed.
        if (!TextUtils.isEmpty(description)) {
            Tracker mTracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
            if (mTracker != null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_cat_tracker_finish)).setAction(getString(R.string.ga_actiona_add_story)).build());
            }
        }
        // Privacy is read from the manager's public widget, not from the socialWidgets list, which
        // skips that widget below.
        boolean isPrivate = !SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected();
        if (!isPrivate) {
            // Sharing flags are only ever set to true here, and only for selected Facebook and
            // Twitter widgets. A private track, or an unselected widget, leaves the track's
            // existing values untouched.
            for (SocialWidget w : socialWidgets) {
                if (w.getWidgetID() == SocialWidgetManager.PUBLIC_WIDGET_BEFORE) {
                    continue;
                }
                if (w.isSelected()) {
                    switch (w.getWidgetID()) {
                        case SocialWidgetManager.FACEBOOK_WIDGET:
                            track.setFacebook(true);
                            break;
                        case SocialWidgetManager.TWITTER_WIDGET:
                            track.setTwitter(true);
                            break;
                    }
                }
            }
        }
        track.setPrivateMode(isPrivate);
        track.setDescription(description);
        // The save runs synchronously on the main thread, just before the activity finishes.
        TrainingRepo.getInstance().saveTraining(track, false);
    }

    private void updateTrainingInfo() {
        Stat stats = track.getStats();
        // A sport group other than 0 leads with distance, then duration and average speed. Group 0
        // leads with duration, then maximum altitude and maximum vertical speed.
        if (SportManager.getInstance().getSport(track.getSport()).getGroup() != 0) {
            Double distance = stats.getDistance();
            txtDistance.setText(getDistanceSpannableHeader(distance));
            setWidgetIcon(new DurationWidget(), imgStat1);
            setWidgetIcon(new AvgSpeedWidget(), imgStat2);
            txtStat1.setText(stats.getDurationStr());
            txtStat2.setText(stats.getAvgSpeedStr());
        } else {
            txtDistance.setText(getDurationSpannable(stats.getDurationStr()));
            setWidgetIcon(new MaxAslWidget(), imgStat1);
            txtStat1.setText(stats.getMaxAslStr());
            setWidgetIcon(new MaxVSpeedWidget(), imgStat2);
            txtStat2.setText(stats.getMaxVarioStr());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called and the accept
        // action appears.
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
        // Hands the menu to the host activity.
        activity.setMenu(menu);
        MenuItem done = menu.findItem(R.id.action_accept);
        // The accept item uses a custom action view, and its inner button becomes the tooltip
        // target.
        actionButton = (TextView) done.getActionView().findViewById(R.id.btn_action);
        if (isToolTipNeed()) {
            setToolTip();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The accept action saves the training and closes the screen; any other item is left to
        // other handlers.
        if (item.getItemId() == R.id.action_accept) {
            sendOfflineTrainings();
            return true;
        } else {
            return false;
        }
    }

    public void setActionBar() {
        // Hides the activity's back button while this screen is shown; onDestroyView makes it
        // visible again.
        btnBack = activity.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
    }

    /**
     * Measures the first row and assumes every row has the same height. For example, 3 rows of 120
     * px with a 2 px divider give 3*120 + 2*2 = 364 px. Because the spec is UNSPECIFIED, the
     * list's current width places no limit on the measurement.
     */
    private void updateListHeight() {
        int width = listSocial.getWidth();
        int height = 0;
        int measureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
        if (!socialAdapter.isEmpty()) {
            View listItem = socialAdapter.getView(0, null, listSocial);
            listItem.measure(measureSpec, View.MeasureSpec.UNSPECIFIED);
            height += listItem.getMeasuredHeight() * socialAdapter.getCount();
        }
        height += listSocial.getDividerHeight() * (socialAdapter.getCount() - 1);
        // Animates from the height currently set in the layout params to the new one, instead of
        // jumping.
        animateListHeight(listSocial.getLayoutParams().height, height);

    }

    private void animateListHeight(int start, int height) {
        // Over 300 ms, each animation frame writes the interpolated value into the list's layout
        // params.
        ValueAnimator animator = ValueAnimator.ofInt(start, height);
        animator.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = listSocial.getLayoutParams();
            layoutParams.height = val;
            listSocial.setLayoutParams(layoutParams);
        });
        animator.setDuration(300);
        animator.start();

    }

    /**
     * Works like updateListHeight but for the 6-column photo grid: rows = ceil(count / 6), then
     * rows of the first item's height plus a divider between rows. For example, 6 photos plus the
     * null entry make 7 items, which is 2 rows, so the height is 2 item heights plus 1 divider.
     */
    public void updateGridHeight() {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(grid.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED);
        // Position 0 is always present because of the trailing null entry, so there is always an
        // item to measure.
        View listItem = imageAdapter.getView(0, null, grid);
        listItem.measure(measureSpec, View.MeasureSpec.UNSPECIFIED);
        int countOfRows = imageAdapter.getCount() / 6;
        if (imageAdapter.getCount() % 6 > 0) {
            ++countOfRows;
        }
        double divider = activity.getResources().getDimension(R.dimen.images_divider);
        // Starts at zero, so the total is just the rows plus the dividers.
        double height = 0;
        double itemHeight = listItem.getMeasuredHeight() * countOfRows;
        double dividerHeight = (countOfRows - 1) * divider;
        ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
        layoutParams.height = (int) (height + itemHeight + dividerHeight);
        grid.setLayoutParams(layoutParams);
        grid.requestLayout();
    }


    private void sendOfflineTrainings() {
        saveTraining();
        finishSuccess();
    }

    private void finishSuccess() {
        Intent intent = new Intent();
        // The calling activity receives RESULT_OK with a "fragment" extra of 1.
        intent.putExtra("fragment", 1);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void setWidgetIcon(Widget widget, TextView text) {
        // The widget's icon is markup for a glyph that the icon font, set in onCreateView,
        // renders; its colour comes from a colour resource.
        text.setText(Html.fromHtml(widget.getIcon()));
        text.setTextColor(App.getContext().getResources().getColor(widget.getColor()));
    }

    @Override
    public void onDestroyView() {
        // Removes the tooltip registered under id 4, makes the activity's back button visible
        // again and unregisters from the drag controller before the views go away.
        Tooltip.remove(activity, 4);
        btnBack.setVisibility(View.VISIBLE);
        dragController.removeDragListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image loader's memory cache and initialises the loader again with the
        // application context.
        ImageLoader.getInstance().clearMemoryCache();
        BitmapUtils.initImageLoader(App.getContext());
        if (mapView != null) {
            mapView.onDestroy();
        }

    }

    private void drawPath(List<LatLng> points) {
        // map is assigned in an asynchronous callback, so the path is only drawn once it exists.
        // Callers pass a non-empty list.
        if (map == null) {
            return;
        }
        // Start and finish markers go on the first and last points; a one-point path puts both on
        // the same spot.
        LatLng startPoint = points.get(0);
        if (null != startPoint) {
            addMarker(R.drawable.start, startPoint);
        }
        LatLng stopPoint = points.get(points.size() - 1);
        if (null != stopPoint) {
            addMarker(R.drawable.fifish, stopPoint);
        }
        PolylineOptions lineOptions = new PolylineOptions();
        // A 3 px geodesic line in path_color through every point, after which the camera is fitted
        // to the points.
        lineOptions.width(3);
        lineOptions.color(activity.getResources().getColor(R.color.path_color));
        lineOptions.geodesic(true);
        lineOptions.addAll(points);
        map.addPolyline(lineOptions);
        updateCamera(points);

    }

    public void showAlert(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded because MapView requires its host to pass on each lifecycle event.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDragStart(DragSource source, Object info, int type) {
        // While a photo is dragged the scroll view stops scrolling, so the drag gesture does not
        // scroll the page; onDragEnd turns scrolling back on.
        scrollView.setScrollingEnabled(false);
    }

    @Override
    public void onDragEnd() {
        scrollView.setScrollingEnabled(true);
    }

    /**
     * Refuses to open the picker once the stored image count reaches TrackImage.MAX_IMAGES_COUNT.
     * Otherwise it shows a two-item chooser: item 0 opens the camera and any other item opens the
     * gallery.
     */
    public void captureImageInitialization() {
        int count = TrainingRepo.getInstance().getImagesCount(track.getTrackID());
        if (count >= TrackImage.MAX_IMAGES_COUNT) {
            showAlert(activity.getString(R.string.too_many_photos));
            return;
        }
        final String[] items = new String[]{"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, (dialog, item) -> {
            // Both choices first point mImageCaptureUri at the fixed temporary file. A gallery
            // result later replaces it with the picked URI.
            mImageCaptureUri = getPhotoLink();
            if (item == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android N on, a file URI may not leave the app, so the camera gets the
                // provider's URI for the same file, as TrackerFragment does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".provider", new File(mImageCaptureUri.getPath())));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                try {
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
            }

        });
        builder.create().show();
    }

    private File getTrainingFolder() {
        File dir = new File(activity.getExternalCacheDir() + "/" + track.getTrackID());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Always the same file, temp/tmp_image.jpg under the external cache. onActivityResult
     * recomputes the same URI to find the camera output, and each capture overwrites the previous
     * one.
     */
    private Uri getPhotoLink() {
        File dir = new File(activity.getExternalCacheDir() + "/" + "temp");
        File file = new File(dir, "tmp_image" + ".jpg");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For a camera result, the temporary file is copied on a worker thread to a unique
            // per-track file through addPhoto, which geotags it because the source and the target
            // differ.
            case PICK_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    new Thread(() -> {
                        Uri src = getPhotoLink();
                        Uri dest = randomPhotoLink();
                        addPhoto(dest, src);
                    }).start();
                }
                break;
            case PICK_FROM_FILE:
                // For a gallery result, the picked content is streamed into a unique per-track
                // file. addPhoto then gets the same URI as source and target, so no geotag step
                // runs. A null intent adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    new Thread(() -> {
                        if (data != null) {
                            mImageCaptureUri = data.getData();
                            try {
                                InputStream is = activity.getContentResolver().openInputStream(mImageCaptureUri);
                                Uri output = randomPhotoLink();
                                int copied = copy(is, output);
                                try {
                                    is.close();
                                } catch (Exception ignored) {
                                }
                                // A copy of zero bytes counts as a failure and shows the error
                                // toast instead of adding a photo.
                                if (copied > 0) {
                                    addPhoto(output, output);
                                } else {
                                    handler.post(() -> Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show());
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                handler.post(() -> Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show());
                            }
                        }
                    }).start();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The file goes in the per-track folder under the external cache, named by the current
     * millisecond time, so each result gets its own file there.
     */
    private Uri randomPhotoLink() {
        File dir = new File(activity.getExternalCacheDir() + "/" + track.getTrackID());
        File file = new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Called on a worker thread. The record is stored and the image file is processed there, and
     * only the list insertion runs on the main thread. Any exception along the way ends in the
     * error toast.
     */
    public void addPhoto(Uri link, Uri src) {
        Tracker mTracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(activity.getString(R.string.ga_cat_tracker_finish)).setAction(activity.getString(R.string.ga_actiona_add_photo)).build());
        }
        try {
            if (!link.equals(src)) {
                GeoTagImage.markGeoTagImage(src, link, null);
            }
            OfflineImage image = new OfflineImage();
            image.setTrackID(track.getTrackID());
            image.setLocalPath(link.toString());
            // The position is the list size, which includes the trailing null entry: with two
            // photos listed, the new image gets position 3.
            image.setPos(images.size());
            TrainingRepo.getInstance().saveImage(image);
            BitmapUtils.fixImage(link);
            handler.post(() -> {
                // Inserts just before the trailing null entry, which keeps that null last.
                int index = images.size() - 1;
                images.add(index, image);
                updateGridHeight();
                imageAdapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            handler.post(() -> Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Besides forwarding to the map, this writes the track and points back into the arguments,
        // so initArgs finds them after recreation.
        mapView.onSaveInstanceState(outState);
        saveToBundle(getArguments());
        if (mImageCaptureUri != null) {
            outState.putString("imageUri", mImageCaptureUri.toString());
        }
    }

    /**
     * Returns the number of bytes copied. It returns 0 for empty input and also for any failure,
     * and the caller adds no photo when it is 0.
     */
    public static int copy(InputStream in, Uri output) {
        // try-with-resources closes the output file. The input stream stays open, and the caller
        // closes it.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            // Copies in chunks of up to 50 bytes until read returns -1, adding up the byte count.
            byte[] buffer = new byte[50];
            int read;
            int total = 0;
            while (true) {
                read = in.read(buffer);
                if (-1 == read) {
                    break;
                }
                out.write(buffer, 0, read);
                total += read;
            }
            return total;
        } catch (Exception e) {
            return 0;
        }
    }

    private void updateCamera(List<LatLng> points) {
        // The bounds cover every path point. padding keeps the outermost points away from the map
        // edges.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        int padding = (int) activity.getResources().getDimension(R.dimen.training_done_map_padding); // offset from edges of the map in pixels
        // newLatLngBounds without a size throws if the map view has not been laid out yet. Any
        // exception is swallowed, and the camera stays where it was.
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.animateCamera(cu);
        } catch (Exception e) {
        }
    }

    private SpannableString getDurationSpannable(String str) {
        SpannableString res = new SpannableString(str);
        // Doubles the text size of the whole duration string.
        res.setSpan(new RelativeSizeSpan(2f), 0, str.length(), 0);
        return res;
    }

    private SpannableString getDistanceSpannableHeader(Double distance) {
        SpannableString res;
        String str;
        // Up to 1 the value is shown in metres, otherwise in km. For example, 0.75 gives "750 m",
        // 5.237 gives "5.24 km", 42.36 gives "42.4 km" and 123.9 gives "123 km", because intValue
        // truncates.
        if (distance <= 1) {
            str = String.format("%d", (int) (distance * 1000));
            res = new SpannableString(str + " m");
        } else if (distance < 10) {
            str = String.format("%.2f", distance);
            res = new SpannableString(str + " km");
        } else if (distance < 100) {
            str = String.format("%.1f", distance);
            res = new SpannableString(str + " km");
        } else {
            str = String.format("%d", distance.intValue());
            res = new SpannableString(str + " km");
        }
        // The doubled size covers the number and the space after it, but not the unit.
        // String.format uses the default locale, so the decimal separator follows the device.
        res.setSpan(new RelativeSizeSpan(2f), 0, str.length() + 1, 0);
        return res;
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
    }

    /*----------------------------------------- DynGridViewListener -----------------------------------------*/
    @Override
    public void onItemFavClick(View view, int pos, int id) {
        //do nothing
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        //do nothing
    }

    @Override
    public void onItemDeleted(int position, int id) {
        //do nothing
    }

    @Override
    public void onItemsChanged(int fromIndex, int toIndex) {
        //do nothing
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragStop() {
    }

    @Override
    public void onDropCompleted(View ownerView, View mainDragView) {
    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    /**
     * Handed to TrackerActivity in onStart; returns true for KEYCODE_BACK and false for any other
     * key.
     */
    private class BackKey implements TrackerActivity.KeyListener {

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the description field's window token, so the hide request targets the window that
        // holds that field.
        inputMethodManager.hideSoftInputFromWindow(edDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
        // Unchecking Google, Facebook or Twitter only deselects the widget. Checking starts that
        // network's login. Toggling the public widget reloads all widgets.
        switch (widget.getWidgetID()) {
            case SocialWidgetManager.PUBLIC_WIDGET_BEFORE:
                widget.setSelected(checked);
                loadSocialWidgets();
                break;
            case SocialWidgetManager.GOOGLE_WIDGET:
                if (checked) {
                    googleLogin(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case SocialWidgetManager.FACEBOOK_WIDGET:
                if (checked) {
                    facebookLogIn(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case SocialWidgetManager.TWITTER_WIDGET:
                if (checked) {
                    twitterLogin(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
        }
    }

    /**
     * Redraws the social rows after a widget's selected state has changed.
     */
    @Override
    protected void onWidgetUpdate() {
        socialAdapter.notifyDataSetChanged();
    }


}
