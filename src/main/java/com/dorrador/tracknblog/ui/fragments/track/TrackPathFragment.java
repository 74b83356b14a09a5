/*
 * Shows one track on a Google map: the route as a polyline with start and finish circles, an
 * optional cross-country (XC) path with its distance circle and point markers, and the track's
 * photos as clustered thumbnail markers. Arguments from getInstance are read in onActivityCreated.
 * Once getMapAsync delivers the map, the cluster manager is set up, stored track points are drawn
 * from a background thread (or a progress dialog is shown), a TrainingTrackRequest is started
 * whose result onRequestComplete draws, and photo thumbnails are loaded off the UI thread and
 * posted back through the Handler. All map drawing starts from that map callback, because the map
 * field is null before it. Each MapView lifecycle call is forwarded from the matching fragment
 * callback.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingTrackRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.models.XCCircle;
import com.dorrador.tracknblog.models.XCPath;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;
import com.dorrador.tracknblog.ui.map.MapType;
import com.dorrador.tracknblog.utils.Prefs;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TrackPointConverter;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the request, menu, cluster-click and map-type-dialog callbacks itself, so track
 * results, map type choices and taps on photo markers all arrive at this fragment.
 */
public class TrackPathFragment extends Fragment implements AsyncRequestExecutor.RequestListener,
        MainActivity.MenuSwitcher,
        ClusterManager.OnClusterClickListener<TrackImage>,
        ClusterManager.OnClusterInfoWindowClickListener<TrackImage>,
        ClusterManager.OnClusterItemClickListener<TrackImage>,
        ClusterManager.OnClusterItemInfoWindowClickListener<TrackImage>,
        MapDialogUtils.MapDialogListener {

    /**
     * Supplies the sport, track ID and training ID used for loading; user supplies the ID sent
     * with the request and compared with the logged-in user for analytics.
     */
    private Track track;
    private User user;

    private MapView mapView;
    private TextView btnZoomIn, btnZoomOut, btnSelectType, btnXCPath, btnPhoto;
    private View btnSelectOptions;
    private View options;
    /**
     * Only read in drawPath: while it is false, every drawPath call refits the camera to the path.
     */
    private boolean cameraUpdated;
    /**
     * Null until the getMapAsync callback in onActivityCreated assigns it.
     */
    private GoogleMap map;

    private LatLng firstLoc, lastLoc;

    /**
     * Replaced on each drawPath call: the old line is removed before the new one is added.
     */
    private Polyline polyLine;
    private PolylineOptions polyLineOptions = new PolylineOptions();
    /**
     * Held weakly; closeProgressDialog checks both the reference and the dialog it points to
     * before dismissing.
     */
    private WeakReference<ProgressDialog> prDialog;

    private BaseActivity activity;

    /**
     * Set when the track's sport group is 0; it shows the XC button and asks the request for XC
     * data.
     */
    private boolean loadXC;

    private View widgetBlock;

    /**
     * The XC overlay objects below are kept so setXCVisibility can show or hide them together.
     */
    private XCPath xcPath;

    private Polyline xcPolyline;
    private Circle xcCircle;
    private Marker circleText;
    private List<Marker> xcMarkers = new ArrayList<>();

    private boolean showXC = true;

    /**
     * The track polyline uses the full 6 px, the XC polyline and circle use 6 / 2 = 3 px (integer
     * division), and label text gets a 6 px outline.
     */
    private static final int XC_STROKE_WIDTH = 6;

    boolean blockVisible = false;

    /**
     * Created with the fragment, so posted runnables run on the thread that constructed it;
     * background threads use it to touch views and the map.
     */
    private Handler handler = new Handler();

    /**
     * Thumbnail per photo, filled by showImages; only photos with coordinates and a decoded bitmap
     * get an entry, and its keys become the cluster items.
     */
    private Map<TrackImage, Bitmap> mBitmaps = new HashMap<>();

    /**
     * Read by the renderer for newly drawn markers and flipped by switchImages for markers already
     * on the map.
     */
    private boolean imagesVisible;
    /**
     * Null when getInstance got no image list.
     */
    private List<TrackImage> images;

    private ClusterManager<TrackImage> mClusterManager;

    /**
     * The image list is copied into an ArrayList so it can go into the Bundle as a Serializable;
     * with null images the key is left out and the images field stays null.
     */
    public static TrackPathFragment getInstance (User user, Track training, List<TrackImage> images) {
        TrackPathFragment instance = new TrackPathFragment();
        Bundle args = new Bundle();
        args.putSerializable("training", training);
        args.putSerializable("user", user);
        if (images != null) {
            args.putSerializable("images", new ArrayList<>(images));
        }
        instance.setArguments(args);
        return instance;
    }

    /**
     * Each key is optional, and a missing key leaves its field null; track and user are then used
     * without checks later.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("training")) {
            track = (Track) args.getSerializable("training");
        }
        if (args.containsKey("user")) {
            user = (User) args.getSerializable("user");
        }
        if (args.containsKey("images")) {
            images = (List<TrackImage>) args.getSerializable("images");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and sets the icon font here; listeners are attached in
        // onActivityCreated, which needs the arguments and the activity first.
        View root = inflater.inflate(R.layout.fr_map, container, false);
        // Initializes the Maps SDK before any BitmapDescriptorFactory call made when drawing
        // markers.
        MapsInitializer.initialize(getActivity());
        mapView = (MapView) root.findViewById(R.id.mapview);
        btnZoomIn = (TextView) root.findViewById(R.id.btn_zoom_in);
        btnZoomIn.setTypeface(RetinaIconsFont.getInstance());
        btnZoomOut = (TextView) root.findViewById(R.id.btn_zoom_out);
        btnZoomOut.setTypeface(RetinaIconsFont.getInstance());
        btnPhoto = (TextView) root.findViewById(R.id.btn_photo);
        btnPhoto.setTypeface(RetinaIconsFont.getInstance());

        options = root.findViewById(R.id.options_block);

        btnSelectType = (TextView) root.findViewById(R.id.select_map_type);
        btnSelectType.setTypeface(RetinaIconsFont.getInstance());

        btnXCPath = (TextView) root.findViewById(R.id.btn_xc_path);
        btnXCPath.setTypeface(RetinaIconsFont.getInstance());

        btnSelectOptions = root.findViewById(R.id.select_options_type);

        return root;
    }

    /**
     * Scales the bitmap to a size-by-size square and crops it to a circle; the result is size + 2
     * px per side because getCircleBitmap adds a border.
     */
    private Bitmap getBitmapMarker(Bitmap bitmap, int size) {
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        bitmap = getCircleBitmap(bitmap);
        return bitmap;
    }

    /**
     * Draws a drawable resource into a transparent square bitmap; a fractional size is truncated,
     * for example 22.5 becomes 22 px.
     */
    private Bitmap getBitmapMarker(int resId, float size) {
        Bitmap bMap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bMap);
        Drawable drawable = activity.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, bMap.getWidth(), bMap.getHeight());
        drawable.draw(canvas);
        return bMap;
    }

    /**
     * Anchor 0.5, 0.5 centers the icon on the coordinate instead of its bottom-center.
     */
    private Marker addMarker(Bitmap bitmap, LatLng latLng) {
        return map.addMarker(new MarkerOptions().position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        );
    }

    /**
     * FILL_AND_STROKE gives a white, round-joined stroke with a dark shadow and ignores color; any
     * other style gives a plain fill whose color is looked up as a color resource ID, not an ARGB
     * value.
     */
    private Paint getPaint(Paint.Style style, int strokeWidth, int shadowRadius, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Paint.Style.FILL_AND_STROKE == style) {
            paint.setShadowLayer(shadowRadius, 0, 0, Color.argb(180, 0, 0, 0));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(App.getContext().getResources().getColor(color));
        }
        return paint;
    }

    /**
     * Builds the round start and finish marker: a white ring with a shadow around a colored disk,
     * sized from three dimension resources.
     */
    private Bitmap getCircle(int color) {
        /*
            some parameters and size for markers
         */
        Resources r = App.getContext().getResources();
        int marginLeft = r.getDimensionPixelSize(R.dimen.circle_stroke);
        int marginTop = marginLeft;
        int shadow = r.getDimensionPixelSize(R.dimen.circle_shadow);
        int size = r.getDimensionPixelSize(R.dimen.circle_size);
        // The center is inset by stroke + shadow + size/2, which is half the bitmap side, so both
        // circles sit in the middle. Example: size 20, stroke 4, shadow 3 gives a 34 px bitmap
        // centered at 17.
        int marginCircle = shadow + (size / 2);
        int centerPoint = marginLeft + marginCircle;

        //create bitmap, Canvas and paint for rendering marker bitmap
        Bitmap bMap = Bitmap.createBitmap(size + ((shadow + marginLeft) * 2), size + ((shadow + marginTop) * 2), Bitmap.Config.ARGB_8888);
        Canvas canvasBitmap = new Canvas(bMap);
        //draw external circle
        Paint paintOut = getPaint(Paint.Style.FILL_AND_STROKE, marginLeft, shadow, 0);
        // The outer circle's radius is size/2 + stroke/2 and its stroke adds another stroke/2, so
        // it ends stroke px beyond the disk and leaves shadow px for the shadow; with the numbers
        // above it reaches 14 of the 17 px.
        canvasBitmap.drawCircle(centerPoint, centerPoint, size / 2f + marginLeft / 2f, paintOut);
        //draw inner circle
        Paint paintIn = getPaint(Paint.Style.FILL, marginLeft, shadow, color);
        // Drawn last so the colored disk covers the white fill inside the ring.
        canvasBitmap.drawCircle(centerPoint, centerPoint, size / 2f, paintIn);
        return bMap;
    }

    private Marker addMarker(int resId, LatLng latLng, float size) {
        Bitmap bitmap = getBitmapMarker(resId, size);
        return map.addMarker(new MarkerOptions().position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        );
    }

    public void setActionBar() {
        activity.setTitle(R.string.map_str);
    }

    /**
     * Crops a bitmap to a circle with a 1 px white border. The output is 2 px larger than the
     * source and everything is shifted by 0.5 px; for example 40 x 40 gives 42 x 42 with center
     * 20.5 and radius 20.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // Compute the center of the bitmap
        float centerX = sourceWidth / 2f;
        float centerY = sourceHeight / 2f;
        float radius = (float) Math.min(centerX, centerY);

        Bitmap dstBitmap = Bitmap.createBitmap(
                sourceWidth + 2, // Width
                sourceHeight + 2, // Height
                Bitmap.Config.ARGB_8888 // Config
        );

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        Canvas c = new Canvas(dstBitmap);
        // Starts from a fully transparent canvas, so everything outside the disk stays
        // see-through.
        c.drawARGB(0, 0, 0, 0);

        p.setStyle(Paint.Style.FILL);
        c.drawCircle(centerX + 0.5f, centerY + 0.5f, radius, p);

        // With SRC_IN the source bitmap is kept only where the white disk was already drawn, which
        // cuts it to the circle.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 0.5f, 0.5f, p);

        // The mode is cleared so the border ring draws normally over the image.
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(1);
        c.drawCircle(centerX + 0.5f, centerY + 0.5f, radius, p);
        return dstBitmap;
    }

    /**
     * Fits the camera to all points. drawPath returns on an empty list, so any points passed in
     * from there include at least one location.
     */
    private void updateCamera(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : points) {
            builder.include(p);
        }
        final LatLngBounds bounds = builder.build();
        if (!points.isEmpty()) {
            try {
                // Pads the bounds by 50 px. newLatLngBounds throws IllegalStateException when the
                // map view has no size yet, which is why the catch defers the same move.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } catch (IllegalStateException ex) {
                final View mapView = getView();
                if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
                    // Waits for the next layout pass, removes itself so it runs once, and then
                    // retries the move; removeGlobalOnLayoutListener is the older name used below
                    // Jelly Bean.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi") // We check which build version we are using.
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        this.activity = (BaseActivity) getActivity();
        setActionBar();
        if (SportManager.getInstance().getSport(track.getSport()).getGroup() == 0) {
            loadXC = true;
        }
        btnZoomIn.setOnClickListener(v -> {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
            getMap().animateCamera(cameraUpdate);
        });
        btnZoomOut.setOnClickListener(v -> {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomOut();
            getMap().animateCamera(cameraUpdate);
        });
        btnPhoto.setOnClickListener(v -> switchImages());
        // Hides a view that belongs to the hosting activity, not to this fragment's layout.
        widgetBlock = activity.findViewById(R.id.widget_block);
        widgetBlock.setVisibility(View.GONE);
        mapView.onCreate(savedInstanceState);
        // Everything that touches the map runs inside this callback, after the map field is
        // assigned.
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            if (loadXC) {
                btnXCPath.setVisibility(View.VISIBLE);
                btnXCPath.setOnClickListener(v -> {
                    showXC = !showXC;
                    setXCVisibility(showXC);
                });
            }
            // The cluster manager must exist before showImages, whose posted addItems call uses
            // it.
            setupCluster();
            // Any camera movement turns both zoom buttons back on.
            map.setOnCameraMoveStartedListener(reason -> {
                btnZoomIn.setEnabled(true);
                btnZoomOut.setEnabled(true);
            });
            btnSelectOptions.setVisibility(View.INVISIBLE);
            // Applies the map type saved by changeMapType.
            changeMapType(Prefs.getMapType());

            // When points for this track are stored locally they are drawn at once; otherwise a
            // progress dialog covers the wait. The server request runs in both cases, and its path
            // replaces the stored polyline.
            if (TrackPointRepo.getInstance().getAllCount(track.getTrackID()) > 0) {
                Log.d("mapcallback", "count > 0");
                loadOffline();
            } else {
                Log.d("mapcallback", "count = 0");
                showProgressDialog();
            }
            // The track request is started here, once the map is available.
            TrainingTrackRequest trackRequest = new TrainingTrackRequest(String.valueOf(user.getUserId()),
                    String.valueOf(track.getTrainingID()), loadXC);
            AsyncRequestExecutor executor = new AsyncRequestExecutor<>(this, trackRequest);
            executor.start();
            showImages();
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Flips visibility of both single-photo markers and cluster markers on the map; imagesVisible
     * also makes markers rendered later by reclustering match.
     */
    private void switchImages() {
        imagesVisible = !imagesVisible;
        for (Marker marker : mClusterManager.getMarkerCollection().getMarkers()) {
            marker.setVisible(imagesVisible);
        }
        for (Marker marker : mClusterManager.getClusterMarkerCollection().getMarkers()) {
            marker.setVisible(imagesVisible);
        }
    }

    /**
     * Loads each thumbnail synchronously on a worker thread. A local copy's URI is used first,
     * otherwise the online thumbnail URL; photos without coordinates or with no decoded bitmap are
     * skipped. Markers are added through the Handler once the whole list is done.
     */
    private void showImages() {
        new Thread(() -> {
            List<TrackImage> images = TrackPathFragment.this.images;
            if (images != null && !images.isEmpty()) {
                // The photo toggle button appears only when there is at least one image.
                handler.post(() -> btnPhoto.setVisibility(View.VISIBLE));
                imagesVisible = true;
                for (TrackImage image: images) {
                    String uri = null;
                    if (image.isLocalExist()) {
                        uri = image.getLoadingUri();
                    } else if (image instanceof OnlineTrackImage) {
                        uri = UrlResolver.getImageUrl(((OnlineTrackImage) image).getThumbnail());
                    }
                    if (image.getLatitude() != null && image.getLongitude() != null) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
                        if (bitmap != null) {
                            mBitmaps.put(image, bitmap);
                        }
                    }
                }
                handler.post(this::addItems);
            }
        }).start();
    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    /**
     * Reports an analytics event, which is own-track or other-person's-track depending on whether
     * the stored user's ID equals the track owner's, and then a screen view. Both are skipped when
     * no tracker is returned.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();

        int resId = R.string.ga_action_look_other_person_map_track;
        if (UserRepo.getInstance().getUser(User.loadUserID()).getUserId().equals(user.getUserId())) {
            resId = R.string.ga_action_look_map_own_track;
        }
        Tracker t = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(resId))
                    .build());
        }

        if (t != null) {
            t.setScreenName(ScreenNames.getName(TrackPathFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Each lifecycle method below passes the same event to the MapView, as MapView requires of
        // its host.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without onCreateView having set mapView, hence the null check.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * The XC radius is in kilometres and CircleOptions takes metres, hence the factor of 1000. The
     * label shows the diameter cut to whole km, for example radius 2.7 gives 5.4 and then 5, and
     * sits flat on the map beside the circle.
     */
    private void drawCircle(XCCircle circle) {
        xcCircle = map.addCircle(new CircleOptions()
            .center(new LatLng(circle.getCenterLat(), circle.getCenterLon()))
            .radius(circle.getRadius() * 1000)
            .strokeColor(activity.getResources().getColor(R.color.map_gray))
                .strokeWidth(XC_STROKE_WIDTH / 2));
        double km = circle.getRadius() * 2;
        String text = String.format(activity.getString(R.string.circuit_gap), (int) km);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                textAsBitmap(text, activity.getResources().getDimension(R.dimen.xc_text_size)));
        circleText = map.addMarker(new MarkerOptions()
                .icon(icon)
                .position(getCircleRight(circle))
                .anchor(0.5f, 0.5f)
                .flat(true));

    }

    /**
     * Returns a point due north of the circle center, at the radius plus 500 m, turned into
     * degrees of latitude. Example: radius 1 km gives 1500 m, 1500 / 6378137 ≈ 0.000235 rad ≈
     * 0.0135°. The returned longitude stays the center's.
     */
    private LatLng getCircleRight(XCCircle circle) {
        double lon = circle.getCenterLon();
        double lat = circle.getCenterLat();
        float earthRad = 6378137;
        double dist = (circle.getRadius() * 1000) + 250 * 2;
        double radLon = lon * Math.PI / 180;
        double dLat = dist / earthRad;
        dLat *= 180;
        dLat /= Math.PI;
        double dLon = dist / (earthRad * Math.cos(Math.PI * lat / 180));
        dLon *= 180;
        dLon /= Math.PI;
        Double newLon = radLon + dLon;
        return new LatLng(lat + dLat, lon);
    }

    /**
     * Draws the text twice at the same spot, first with a 6 px black stroke and then with white
     * fill, which gives white text with a dark outline. The bitmap size is measured with the
     * stroke paint.
     */
    private Bitmap textAsBitmap(String text, float textSize) {
        Paint textPaintIn = new Paint();
        textPaintIn.setTextSize(textSize);
        textPaintIn.setColor(activity.getResources().getColor(R.color.white));
        textPaintIn.setTextAlign(Paint.Align.LEFT);

        Paint textPaintOut = new Paint();
        textPaintOut.setTextSize(textSize);
        textPaintOut.setColor(activity.getResources().getColor(R.color.black));
        textPaintOut.setStrokeWidth(XC_STROKE_WIDTH);
        textPaintOut.setStyle(Paint.Style.STROKE);
        textPaintOut.setTextAlign(Paint.Align.LEFT);

        int width = (int) (textPaintOut.measureText(text));
        // ascent() is negative, so negating it and rounding gives the baseline's distance from the
        // top; adding descent() gives the full height.
        int height = (int) (-textPaintOut.ascent() + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(width, (int) (textPaintOut.descent() + height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, height, textPaintOut);
        canvas.drawText(text, 0, height, textPaintIn);
        return bitmap;
    }

    /**
     * circleText is created together with xcCircle in drawCircle, so checking xcCircle covers
     * both.
     */
    private void setXCVisibility(boolean visible) {
        for (Marker m : xcMarkers) {
            m.setVisible(visible);
        }
        if (xcPolyline != null) {
            xcPolyline.setVisible(visible);
        }
        if (xcCircle != null) {
            xcCircle.setVisible(visible);
            circleText.setVisible(visible);
        }
    }

    /**
     * The first XC point gets a start icon and the last a finish icon, both at half the icon size;
     * points in between get gray dots at a third. A single-point path only gets the start icon.
     * Every marker is stored in xcMarkers so the XC button can toggle it.
     */
    private void drawXCPath(XCPath path) {
        float size = activity.getResources().getDimension(R.dimen.xc_icon_size);
        if (path.getXcCircle() != null) {
            drawCircle(path.getXcCircle());
        }
        List<LatLng> latLngs = path.getConvertedPoints();
        for (int i = 0; i < latLngs.size(); i++) {
            if (i == 0) {
                Marker m = addMarker(R.drawable.point_start, latLngs.get(i), size / 2);
                xcMarkers.add(m);
            } else if (i == latLngs.size()-1) {
                Marker m = addMarker(R.drawable.point_finish, latLngs.get(i), size / 2);
                xcMarkers.add(m);
            } else {
                Marker m = addMarker(R.drawable.point_gray, latLngs.get(i), size / 3);
                xcMarkers.add(m);

            }
        }
        PolylineOptions op = new PolylineOptions();
        op.width(XC_STROKE_WIDTH / 2);
        op.color(activity.getResources().getColor(R.color.map_gray));
        op.geodesic(true);
        op.addAll(latLngs);
        xcPolyline = map.addPolyline(op);
    }

    /**
     * Adds a start circle and a finish circle, then draws the path line in the path color,
     * replacing any line from an earlier call.
     */
    private void drawPath(List<LatLng> latLngs) {
        if (latLngs.isEmpty()) {
            return;
        }
        firstLoc = latLngs.get(0);
        float size = activity.getResources().getDimension(R.dimen.path_icon_size);
        if (firstLoc != null) {
            addMarker(getCircle(R.color.start_marker_color), firstLoc);
        }

        lastLoc = latLngs.get(latLngs.size() - 1);
        if (lastLoc != null) {
            addMarker(getCircle(R.color.path_color), lastLoc);
        }
        polyLineOptions = new PolylineOptions();
        polyLineOptions.width(XC_STROKE_WIDTH);
        polyLineOptions.color(activity.getResources().getColor(R.color.path_color));
        polyLineOptions.geodesic(true);
        polyLineOptions.addAll(latLngs);
        if (polyLine != null) {
            polyLine.remove();
        }
        polyLine = map.addPolyline(polyLineOptions);
        if (!cameraUpdated) {
            updateCamera(latLngs);
        }
    }

    /**
     * Saves the type the map reports after the change, not the requested value.
     */
    private void changeMapType(int type) {
        map.setMapType(type);
        Prefs.saveMapType(map.getMapType());
    }

    public void showAlert(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }


    public void showProgressDialog() {
        prDialog = new WeakReference<>(ViewUtils.showProgressDialog(activity, R.string.please_wait));
    }

    public void closeProgressDialog() {
        if (prDialog != null && prDialog.get() != null) {
            prDialog.get().dismiss();
        }
    }

    /**
     * Reads stored points on a worker thread and draws them through the Handler; the XC button is
     * hidden whenever this runs.
     */
    private void loadOffline() {
        new Thread(() -> {
            List trackPoints = TrackPointRepo.getInstance().getAll(track.getTrackID());
            List<LatLng> latLngs = TrackPointConverter.convert(trackPoints);
            handler.post(() -> {
                btnXCPath.setVisibility(View.GONE);
                if (!trackPoints.isEmpty()) {
                    drawPath(latLngs);
                }
            });
        }).start();
    }

    /**
     * Result code 2 is taken as success, with a Pair of path points and an XC path that may be
     * null. Any other code shows the error text, which getErrorText returns as a string resource
     * ID.
     */
    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        closeProgressDialog();
        if (result.getResultCode() == 2) {
            Pair<List<LatLng>, XCPath> results = (Pair<List<LatLng>, XCPath>) result.getResult();
            drawPath(results.first);
            // The XC path is only drawn for XC sports; when none comes back, the XC button is
            // hidden.
            if (loadXC) {
                xcPath = results.second;
                if (xcPath != null) {
                    drawXCPath(xcPath);
                } else {
                    btnXCPath.setVisibility(View.GONE);
                }
            }
        } else {
            int errorText = result.getErrorText();
            showAlert(activity.getString(errorText));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the map type dialog.
     */
    @Override
    public void onMapTypeSelected(MapType type) {
        changeMapType(type.getType());
    }

    @Override
    public boolean onClusterClick(Cluster<TrackImage> cluster) {
        Intent activity = new Intent(this.activity, GalleryActivity.class);
        activity.putExtra("Images", new ArrayList(this.images));
        activity.putExtra("currentPage", 0);
        startActivity(activity);

        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<TrackImage> cluster) {

    }

    @Override
    public boolean onClusterItemClick(TrackImage item) {
        // The page is the tapped photo's position in the full list. Cluster items are the same
        // objects taken from that list, so indexOf finds them.
        int current = this.images.indexOf(item);

        Intent activity = new Intent(this.activity, GalleryActivity.class);
        activity.putExtra("Images", new ArrayList(this.images));
        activity.putExtra("currentPage", current);
        startActivity(activity);

        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(TrackImage item) {

    }

    /**
     * mClusterManager is assigned before PersonRenderer is built because the renderer's
     * constructor reads it.
     */
    private void setupCluster() {
        Log.d("Cluster", "start setupCluster");
        mClusterManager = new ClusterManager<>(getActivity(), getMap());
        mClusterManager.setRenderer(new PersonRenderer());


        // Camera idle events go to mClusterManager, which reclusters for the new zoom.
        getMap().setOnCameraIdleListener(mClusterManager);

        // Marker and info window taps go to the manager, which forwards them to the four listener
        // methods on this fragment.
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * Renders photo markers from two reusable views taken from the same layout: the single-photo
     * view hides the text and the cluster view keeps it for the count.
     */
    private class PersonRenderer extends DefaultClusterRenderer<TrackImage> {
        private final IconGenerator mIconGenerator = new IconGenerator(App.getContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(App.getContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        PersonRenderer() {
            super(App.getContext(), TrackPathFragment.this.getMap(), TrackPathFragment.this.mClusterManager);
            mIconGenerator.setBackground(null);
            mClusterIconGenerator.setBackground(null);

            View multiProfile = LayoutInflater.from(getActivity()).inflate(R.layout.multi_image, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            View picture = LayoutInflater.from(getActivity()).inflate(R.layout.multi_image, null);
            View text = picture.findViewById(R.id.text);
            text.setVisibility(View.GONE);
            mImageView = (ImageView) picture.findViewById(R.id.image);
            // Size of the drawable placed into the cluster image.
            mDimension = (int) getResources().getDimension(R.dimen.multi_image_size);

            mIconGenerator.setContentView(picture);
        }

        @Override
        protected void onBeforeClusterItemRendered(TrackImage item, MarkerOptions markerOptions) {
            mImageView.setImageBitmap(mBitmaps.get(item));
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.visible(imagesVisible);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<TrackImage> cluster, MarkerOptions markerOptions) {
            Bitmap bitmap = null;
            int width = mDimension;
            int height = mDimension;

            // the first image of the cluster is used as its icon
            for (TrackImage track : cluster.getItems()) {
                bitmap = mBitmaps.get(track);
                break;
            }

            Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            drawable.setBounds(0, 0, width, height);
            mClusterImageView.setImageDrawable(drawable);
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            markerOptions.visible(imagesVisible);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }
    }

    /**
     * Adds only photos that have a thumbnail, then cluster() triggers rendering with the renderer
     * above.
     */
    private void addItems() {
        mClusterManager.addItems(mBitmaps.keySet());
        mClusterManager.cluster();
    }
}
