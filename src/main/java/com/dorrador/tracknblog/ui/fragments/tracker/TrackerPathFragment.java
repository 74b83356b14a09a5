/*
 * Draws the live track of the current session on a Google map inside the tracker screen and shows
 * up to three statistic widgets. onActivityCreated binds to the tracking and calculator services
 * and requests the map asynchronously. setUpMap runs once the map is ready, and onPointAdded runs
 * whenever the tracking service reports a point, but it does nothing until both the service and
 * the map are present. Each point redraws a circular start marker, a triangular end marker
 * pointing along the last segment, and the polyline through all service points. The camera follows
 * the last point while `follow` is true, and `manual` marks camera moves started by the fragment
 * so that onCameraChange can tell them apart from user gestures. Widget values arrive as Otto
 * events between onResume and onPause.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.map.MapDialogUtils;
import com.dorrador.tracknblog.ui.map.MapType;
import com.dorrador.tracknblog.utils.Prefs;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("ResourceType")
public class TrackerPathFragment extends Fragment implements BaseLocationService.PathListener,
        NetworkStatus.NetworkStatusListener, BaseLocationService.LiveTrackerListener,
        MainActivity.MenuSwitcher, MapDialogUtils.MapDialogListener {
    /**
     * Logger named after the simple class name, used for debug traces of creation and start.
     */
    private final static Logger log = Logger
            .getLogger(TrackerPathFragment.class.getSimpleName());
    /**
     * Rebuilt in onPointAdded each time a new polyline has to be added to a fresh map; its points
     * are only read once, when the polyline is created.
     */
    PolylineOptions polyLineOptions = new PolylineOptions();
    GoogleMap map;
    /**
     * Camera position saved in onDestroyView and applied again in setUpMap when the view and its
     * map are recreated.
     */
    CameraPosition position;
    TrackerActivity activity;
    /**
     * True while the last network status reported no connection; passed to the snackbar in
     * updateMessages.
     */
    boolean networkError;
    MapView mapView;
    TextView btnSelectType,
            btnSelectOptions,
            btnZoomIn,
            btnZoomOut;
    View messagesBlock;
    BaseLocationService service;
    Polyline polyline;
    Marker startMarker;
    Marker endMarker;
    boolean blockOptionsVisible = false;
    View optionsBlock;
    View optionMe,
            optionFollow,
            optionTrack;
    /**
     * Starts at -1 so that the first camera change always counts as a zoom change.
     */
    private float previousZoomLevel = -1.0f;
    WidgetCalculatorService calculator;
    /**
     * Set just before the fragment animates the camera itself, and cleared at the end of the next
     * camera change callback, so that this move does not switch `follow` off.
     */
    boolean manual;
    /** переменная для включения/выключения следования за точкой на карте */
    boolean follow = true;
    /**
     * Position of the first tracked location; stays null until the service reports one.
     */
    LatLng firstLoc;
    /**
     * Current camera bearing in degrees, used to rotate the end marker against the map rotation.
     */
    float bearing;
    /**
     * Newest known point: the last service point, or the first location while the service list is
     * still empty.
     */
    LatLng lastLoc;
    /**
     * Direction of the last segment in degrees from north; it keeps its last value while fewer
     * than two points exist.
     */
    float lastBearing;
    int sportID;
    List<Widget> widgets;
    /**
     * True once the camera has been centred on the user; reset in onDetach and onDestroyView so
     * that the next map is centred again.
     */
    boolean cameraUpdated;

    public TrackerPathFragment() {
    }

    /**
     * Stores the sport id and widget list in the arguments bundle, which initArgs reads back later
     * in onActivityCreated.
     */
    public static TrackerPathFragment getInstance(int sportID,
                                                  List<Widget> widgets) {
        TrackerPathFragment f = new TrackerPathFragment();
        log.debug("create Maps Screen");
        Bundle b = new Bundle();
        b.putInt("sportID", sportID);
        Widget.saveWidgetsToBundle(widgets, b);
        log.debug("create Maps Screen bundle saved");
        f.setArguments(b);
        return f;
    }

    /**
     * sportID stays 0 when the key is absent. The widget list replaces the field only when it is
     * non-empty, so an empty or missing list leaves the previous value, which matters because the
     * instance is retained.
     */
    private void initArgs() {
        Bundle b = getArguments();

        if (b.containsKey("sportID"))
            sportID = b.getInt("sportID");

        List<Widget> widgets = Widget.getWidgetsFromBundle(b, sportID);
        if (widgets != null && !widgets.isEmpty())
            this.widgets = widgets;
    }

    /**
     * Writes the current state into the given bundle; onSaveInstanceState passes the arguments
     * bundle, so the values return through initArgs.
     */
    private void saveToBundle(Bundle b) {
        b.putInt("sportID", sportID);

        Widget.saveWidgetsToBundle(widgets, b);
    }

    @Override
    public void onStart() {
        super.onStart();
        log.debug("onStart Maps Screen");

        // Sends one screen view hit to the analytics tracker each time the fragment starts; a null
        // tracker just skips it.
        App application = (App) getActivity().getApplication();
        Tracker tracker =
                application.getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(TrackerPathFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Otto throws IllegalArgumentException when the object is not registered. Registration
            // happens in onResume, so a pause without a matching resume is tolerated here.
            EventBus.getBus().unregister(this);
        } catch (IllegalArgumentException ignore) {
        }
        // The MapView has to receive each lifecycle call of the fragment for the map to work.
        mapView.onPause();
    }

    /**
     * Flags of 0 mean the binding does not create a service: a connection is delivered only while
     * the service is running. The application context is used so the bindings do not depend on the
     * current activity, which changes while this retained fragment lives on.
     */
    private void connectServices() {
        Intent intent = new Intent(activity, ParaglidingService.class);
        activity.getApplicationContext().bindService(intent, mTrackerConnection, 0);
        Intent i = new Intent(activity, WidgetCalculatorService.class);
        activity.getApplicationContext().bindService(i, mCalculatorConnection, 0);
    }

    private ServiceConnection mTrackerConnection;
    private ServiceConnection mCalculatorConnection;

    /**
     * Creates fresh connection objects; onActivityCreated unbinds the old ones first, since the
     * same object cannot be bound twice meaningfully.
     */
    private void createConnections() {
        mTrackerConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder serv) {
                Log.d("Lifecycle", "service connect");
                BaseLocationService.LiveTrackerBinder binder =
                        (BaseLocationService.LiveTrackerBinder) serv;

                // Registers this fragment for status and path callbacks, then draws the points
                // already recorded. If the map is not ready yet, onPointAdded does nothing and
                // setUpMap draws them later.
                service = binder.getService();
                service.setListener(TrackerPathFragment.this);
                service.setPathListener(TrackerPathFragment.this);
                onPointAdded();
            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        mCalculatorConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder serv) {
                WidgetCalculatorService.CalculatorBinder binder =
                        (WidgetCalculatorService.CalculatorBinder) serv;
                // The calculator is only stored here; this fragment receives widget values through
                // the event bus instead.
                calculator = binder.getService();
            }

            public void onServiceDisconnected(ComponentName arg0) {
            }
        };
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fr_map, container, false);
        // Must run before BitmapDescriptorFactory and CameraUpdateFactory are used for markers and
        // camera moves.
        MapsInitializer.initialize(getActivity());

        messagesBlock = root.findViewById(R.id.message_block);
        mapView = (MapView) root.findViewById(R.id.mapview);
        btnZoomIn = (TextView) root.findViewById(R.id.btn_zoom_in);
        // Button labels are glyphs drawn from the icon font, so each text button gets that
        // typeface.
        btnZoomIn.setTypeface(RetinaIconsFont.getInstance());
        btnZoomOut = (TextView) root.findViewById(R.id.btn_zoom_out);
        btnZoomOut.setTypeface(RetinaIconsFont.getInstance());
        optionsBlock = root.findViewById(R.id.options_block);
        optionMe = root.findViewById(R.id.option_me);
        optionFollow = root.findViewById(R.id.option_follow);
        optionTrack = root.findViewById(R.id.option_track);
        btnSelectType = (TextView) root.findViewById(R.id.select_map_type);
        btnSelectType.setTypeface(RetinaIconsFont.getInstance());
        btnSelectOptions = (TextView) root.findViewById(R.id.select_options_type);
        btnSelectOptions.setTypeface(RetinaIconsFont.getInstance());


        return root;
    }

    /**
     * The snackbar is shown only while the social widget for public posting is selected, and only
     * when the fragment is still attached to an activity.
     */
    private void updateMessages() {
        if (getActivity() != null) {
            if (SocialWidgetManager.getWidgetByID(SocialWidgetManager.PUBLIC_WIDGET_BEFORE).isSelected())
                ((TrackerActivity) getActivity()).showSnackbar(networkError);
        }
    }

    /**
     * Renders a drawable resource into a square bitmap whose side is the path_icon_size dimension.
     */
    private Bitmap getBitmapMarker(int id) {
        int d = (int) activity.getResources()
                .getDimension(R.dimen.path_icon_size);
        Bitmap b = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable drawable = activity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        drawable.draw(c);

        return b;
    }

    /**
     * An existing marker only gets the new icon here and keeps its position, so callers move it
     * themselves. A null marker is replaced by a new marker centred on loc.
     */
    private Marker setMarker(Marker marker, Bitmap bitmap, LatLng loc) {
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            return marker;
        } else {
            MarkerOptions options = new MarkerOptions()
                    .position(loc)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bitmap));
            return map.addMarker(options);
        }
    }

    /**
     * Anchor 0.5/0.5 puts the centre of the bitmap on the coordinate, so circles and triangles sit
     * on the track.
     */
    private Marker addMarker(Bitmap bitmap, LatLng loc) {
        MarkerOptions options = new MarkerOptions()
                .position(loc)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(bitmap));

        return map.addMarker(options);
    }

    /**
     * FILL_AND_STROKE gives a white outline with a black shadow of alpha 180 and ignores colorId.
     * Any other style gives a plain fill in the colour resource colorId, with no shadow. Icons are
     * drawn twice: outline first, then the fill on top.
     */
    private Paint getPaint(Paint.Style style, int strokeWidth, int shadowWidth,
                           int colorId) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (Paint.Style.FILL_AND_STROKE == style) {
            p.setShadowLayer(shadowWidth, 0, 0, Color.argb(180, 0, 0, 0));
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(strokeWidth);
            p.setStrokeJoin(Paint.Join.ROUND);
        } else {
            p.setStyle(Paint.Style.FILL);
            p.setColor(App.getContext().getResources()
                    .getColor(colorId));
        }

        return p;
    }

    /**
     * The bitmap leaves room for the shadow and stroke on each side. For example, size 20, shadow
     * 3 and stroke 2 give a 30 by 30 bitmap with its centre at 10 + 3 + 2 = 15. The stroke
     * straddles the radius, so the coloured fill covers its inner half and leaves a white ring
     * outside.
     */
    private Bitmap getCircle(int colorId) {
        int strokeWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.circle_stroke);
        int shadowWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.circle_shadow);
        int size = App.getContext().getResources().getDimensionPixelSize(R.dimen.circle_size);
        int xy = size / 2 + shadowWidth + strokeWidth;

        Bitmap b = Bitmap.createBitmap(shadowWidth * 2 + size + strokeWidth * 2,
                shadowWidth * 2 + size + strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        Paint paint = getPaint(Paint.Style.FILL_AND_STROKE, strokeWidth, shadowWidth, 0);
        canvas.drawCircle(xy, xy, size / 2, paint);

        paint = getPaint(Paint.Style.FILL, strokeWidth, shadowWidth, colorId);
        canvas.drawCircle(xy, xy, size / 2, paint);

        return b;
    }

    /**
     * The upright triangle has its apex at the top centre, inset by shadow plus stroke. For
     * example, base 20, height 24, shadow 3 and stroke 2 give a 30 by 34 bitmap with corners at
     * (15,5), (5,29) and (25,29). The bitmap is then rotated by angle, clockwise on screen, so
     * that the point faces the direction of travel.
     */
    private Bitmap getTriangle(float angle) {
        int strokeWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.triangle_stroke);
        int shadowWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.triangle_shadow);
        int base = App.getContext().getResources().getDimensionPixelSize(R.dimen.triangle_width);
        int height = App.getContext().getResources().getDimensionPixelSize(R.dimen.triangle_height);

        Point p = new Point();
        p.x = base / 2 + shadowWidth + strokeWidth;
        p.y = shadowWidth + strokeWidth;

        Path path = calculate(p, base, height);

        Bitmap b = Bitmap.createBitmap(base + shadowWidth * 2 + strokeWidth * 2,
                height + shadowWidth * 2 + strokeWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        Paint paint = getPaint(Paint.Style.FILL_AND_STROKE, strokeWidth, shadowWidth, 0);
        canvas.drawPath(path, paint);

        paint = getPaint(Paint.Style.FILL, strokeWidth, shadowWidth, R.color.path_color);
        canvas.drawPath(path, paint);

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creating a bitmap with a rotation matrix gives a bitmap sized to the rotated bounds, so
        // it is larger for angles that are not multiples of 90 degrees; the centred anchor keeps
        // it on the point.
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        return b;
    }

    /**
     * Builds a closed triangle from the apex down to the left and right base corners, each half
     * the base away from the apex horizontally and height below it.
     */
    private Path calculate(Point top, int base, int height) {
        Point p, p1;

        p = new Point(top.x - base / 2, top.y + height);
        p1 = new Point(top.x + base / 2, top.y + height);

        Path wallpath = new Path();
        wallpath.moveTo(top.x, top.y);
        wallpath.lineTo(p.x, p.y);
        wallpath.lineTo(p1.x, p1.y);
        wallpath.close();
        return wallpath;
    }

    /**
     * Centres on the newest point at zoom 17 with north up. manual is set first so that the camera
     * callback does not read this move as a user gesture and switch following off.
     */
    private void updateCamera() {
        if (lastLoc != null && !isDetached()) {
            manual = true;
            CameraUpdate update = CameraUpdateFactory
                    .newCameraPosition(CameraPosition
                            .builder()
                            .target(lastLoc)
                            .zoom(17f)
                            .bearing(0f).build());
            map.animateCamera(update);
            cameraUpdated = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        // With the instance retained, fields survive a configuration change, so the connections
        // from the previous run are still bound and are released before new ones are made.
        setRetainInstance(true);
        activity = (TrackerActivity) getActivity();
        if (mTrackerConnection != null) {
            activity.getApplicationContext().unbindService(mTrackerConnection);
            activity.getApplicationContext().unbindService(mCalculatorConnection);
        }
        createConnections();
        connectServices();
        setActionBar();
        // mapView.onCreate has to come before getMapAsync; setUpMap then runs in the ready
        // callback.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                TrackerPathFragment.this.map = googleMap;
                setUpMap();
            }
        });
    }

    /**
     * Runs once the map of the current view is ready: listeners, markers, polyline, camera and
     * the buttons.
     */
    private void setUpMap() {
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // пользователь нажал на карту, значит хочет осмотреться и не надо его больше
                // дергать на свою позицию.
                if (follow)
                    follow = false;
            }
        });

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Stores the camera bearing, so the end marker can be turned by the same amount in
                // the opposite direction.
                bearing = cameraPosition.bearing;
                updateAngle();
                // A zoom change that the fragment did not start stops following.
                if (previousZoomLevel != cameraPosition.zoom) {
                    if (!manual) {
                        // пользователь поизичил зум, значит хочет осмотреться и не надо его больше
                        // дергать на свою позицию.
                        follow = false;
                    }
                }
                // пользователь изменил положение камеры, значит хочет осмотреться и не надо его больше
                // дергать на свою позицию.
                if (follow && !manual) {
                    follow = false;
                }
                previousZoomLevel = cameraPosition.zoom;
                // Both zoom buttons are enabled again, then each is disabled when the camera sits
                // exactly on the map's maximum or minimum zoom.
                btnZoomIn.setEnabled(true);
                btnZoomOut.setEnabled(true);
                if (map.getMaxZoomLevel() == cameraPosition.zoom) {
                    btnZoomIn.setEnabled(false);
                }
                if (map.getMinZoomLevel() == cameraPosition.zoom) {
                    btnZoomOut.setEnabled(false);
                }
                // Clearing manual here means only the first camera change after updateCamera is
                // treated as the fragment's own move.
                if (manual)
                    manual = false;
            }
        });
        // A new GoogleMap holds none of the old markers or the old polyline, so the references are
        // dropped and onPointAdded draws them again on this map.
        startMarker = null;
        endMarker = null;
        polyline = null;
        onPointAdded();
        if (!cameraUpdated) {
            updateCamera();
        }
        // The camera saved in onDestroyView is applied after the centring call, so a recreated
        // view returns to where the user left it.
        if (position != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow = false;
                CameraUpdate update = CameraUpdateFactory.zoomIn();
                // Zoom buttons stop following, because the user is choosing the view.
                getMap().animateCamera(update);
            }
        });
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow = false;
                CameraUpdate update = CameraUpdateFactory.zoomOut();
                getMap().animateCamera(update);
            }
        });
        optionMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptions();
                updateCamera();
            }
        });
        // Frames the whole recorded track and stops following, so the next point does not pull the
        // camera back.
        optionTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptions();
                if (service != null) {
                    follow = false;
                    List<LatLng> latLngs = service.getPoints();
                    updateCamera(latLngs );
                }
            }
        });
        optionFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptions();
                // Only sets the flag; the camera moves to the user when the next point arrives.
                follow = true;
            }
        });
        btnSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapDialogUtils.showMapTypesAlert(getActivity(), TrackerPathFragment.this);
            }
        });
        btnSelectOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptionsBlock();
            }
        });
        // The options block starts hidden; no duration is set here, so the animator's default
        // applies, and the view ends up GONE.
        hideBlockNoAnim(optionsBlock);

        // Applies the saved map type, which changeMapType saves again.
        changeMapType(Prefs.getMapType());

        setWidgets();
        NetworkStatus status = NetworkStatus.getInstance();
        // Registers for network changes and forces an immediate status update, so the message
        // state is right from the start.
        status.addListener(this);
        status.hardUpdateStatus();
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setActionBar() {
        activity.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
    }

    public void setWidgets() {
    }

    @Override
    public void updateInternetStatus(int resId) {
    }

    @Override
    public void updateGPSStatus(int resId) {
    }

    /**
     * Returns early on an empty list, because LatLngBounds.Builder.build throws when no point was
     * included. Otherwise the camera fits every point with 50 pixels of padding.
     */
    private void updateCamera(List<LatLng> track) {
        if (track.isEmpty())
            return;

        LatLngBounds.Builder d = LatLngBounds.builder();
        for (LatLng t : track) {
            d.include(t);
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(d.build(), 50);

        map.animateCamera(update);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cameraUpdated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with the unregistration in onPause; widget events are handled only
        // while the fragment is resumed.
        EventBus.getBus().register(this);
        mapView.onResume();

        if (map != null) {
            // Each resume turns following back on and recentres, once a map exists.
            follow = true;
            updateCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both connections are unbound, whether or not they have delivered their service.
        if (service != null) {
            // Only the status listener is cleared here; onDestroyView already called
            // removeListener on the service.
            service.setListener(null);
        }
        activity.getApplicationContext().unbindService(mTrackerConnection);
        activity.getApplicationContext().unbindService(mCalculatorConnection);
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are dropped with the view, since their callbacks touch views and the map.
        NetworkStatus.getInstance().removeListener(this);
        if (service != null)
            service.removeListener();
        cameraUpdated = false;
        // Keeps the camera so setUpMap can restore it for the next view.
        if (map != null)
            position = map.getCameraPosition();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Marker rotation is measured against the screen, so it turns by the negative camera bearing
     * to keep the triangle aligned with the rotated map.
     */
    public void updateAngle() {
        if (endMarker != null)
            endMarker.setRotation(-bearing);
    }

    @Override
    public void onPointAdded() {
        if (service != null && map != null) {

            // firstLoc stays null while the service has no first location, so the start marker
            // waits for a later call.
            if (firstLoc == null) {
                // initialize path
                LocationWithSpeed fLoc = service.getFirstLocation();
                if (fLoc != null) {
                    firstLoc = new LatLng(fLoc.getLatitude(),
                            fLoc.getLongitude());
                }
                lastLoc = firstLoc;
            }

            if (startMarker == null && firstLoc != null) {
                Bitmap b = getCircle(R.color.start_marker_color);
                startMarker = addMarker(b, firstLoc);
            }

            // Location.bearingTo gives degrees east of true north between the last two points. For
            // example, a point due east of the previous one gives about 90, and the triangle is
            // drawn rotated that far.
            List<LatLng> tmp = service.getPoints();
            if (!tmp.isEmpty()) {
                lastLoc = tmp.get(tmp.size() - 1);

                Location curr, prev;
                curr = getLocation(lastLoc);
                prev = null;
                // A previous point is only taken when there are at least two points. With one
                // point, lastBearing keeps its earlier value, which starts at 0.
                if (tmp.size() >= 2)
                    prev = getLocation(tmp.get(tmp.size() - 2));

                // The camera recentres while following, or once if it was never centred for this
                // map.
                if (!cameraUpdated || follow)
                    updateCamera();
                if (prev != null)
                    lastBearing = prev.bearingTo(curr);

                if (endMarker != null) {
                    // The direction is baked into the bitmap, so a new triangle is drawn on every
                    // point and the marker is moved to the newest point.
                    Bitmap b = getTriangle(lastBearing);
                    setMarker(endMarker, b, lastLoc);
                    endMarker.setPosition(lastLoc);
                    endMarker.setRotation(-bearing);
                } else {
                    endMarker = addMarker(getTriangle(lastBearing), lastLoc);
                    endMarker.setRotation(-bearing);
                }
            }
            // The polyline is created once per map with width 6 and geodesic segments; after that,
            // its whole point list is replaced on each call.
            if (polyline == null) {
                polyLineOptions = new PolylineOptions();
                polyLineOptions.width(6);
                polyLineOptions.color(activity
                        .getResources()
                        .getColor(R.color.path_color));
                polyLineOptions.geodesic(true);
                polyLineOptions.addAll(service.getPoints());
                polyline = map.addPolyline(polyLineOptions);
            } else {
                polyline.setPoints(service.getPoints());
            }
        }
    }

    /**
     * Bearing in degrees from src to tgt, computed through Location.bearingTo.
     */
    private float getAngle(LatLng src, LatLng tgt) {
        float bearing;

        Location l1, l2;

        l1 = getLocation(src);
        l2 = getLocation(tgt);
        bearing = l1.bearingTo(l2);

        return bearing;
    }

    /**
     * Wraps a coordinate in a Location with an empty provider name so that Location's bearing math
     * can be used; only latitude and longitude are set.
     */
    private Location getLocation(LatLng v) {
        Location n1 = new Location("");
        n1.setLatitude(v.latitude);
        n1.setLongitude(v.longitude);
        return n1;
    }

    /**
     * Saves the type the map reports after the change, not the requested value.
     */
    private void changeMapType(int type) {
        map.setMapType(type);
        Prefs.saveMapType(map.getMapType());
    }

    private void hideBlockNoAnim(final View v) {
        ObjectAnimator animBottomToTop = ObjectAnimator.ofFloat(v,
                "translationY", 0, 100);
        animBottomToTop.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.clearAnimation();
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animBottomToTop.start();
    }

    /**
     * Slides the view down by 100 pixels over 300 ms and then sets it GONE; showBlock makes it
     * visible first and slides it back up.
     */
    private void hideBlock(final View v) {
        ObjectAnimator animBottomToTop = ObjectAnimator.ofFloat(v,
                "translationY", 0, 100);
        animBottomToTop.setDuration(300);
        animBottomToTop.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.clearAnimation();
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animBottomToTop.start();
    }

    private void showBlock(View v) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator animTopToBottom = ObjectAnimator.ofFloat(v,
                "translationY", 100, 0);
        animTopToBottom.setDuration(300);
        animTopToBottom.start();
    }

    /**
     * blockOptionsVisible mirrors the block state, so hiding only runs when the block is shown.
     */
    private void hideOptions() {
        if (blockOptionsVisible) {
            hideBlock(optionsBlock);
            blockOptionsVisible = false;
        }
    }

    private void toggleOptionsBlock() {
        if (blockOptionsVisible) {
            hideBlock(optionsBlock);
            blockOptionsVisible = false;
        } else {
            showBlock(optionsBlock);
            blockOptionsVisible = true;
        }
    }

    @Override
    public void updateNetworkStatus(boolean connected) {
        // The flag is updated before updateMessages reads it.
        networkError = !connected;
        updateMessages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written into the arguments bundle, not into outState, so it comes back through
        // initArgs.
        saveToBundle(getArguments());
    }

    @Subscribe
    public void onWidgetEvent(WidgetEvent event) {
        Resources res = activity.getResources();
        String packageName = activity.getPackageName();
        // Only the first three widgets have views. An unknown widget gives -1 + 1 = 0 and is
        // ignored. For example, the widget at list position 1 maps to views "istat2" and "stat2",
        // which are looked up by name in the activity.
        int widgetIndex = getWidgetIndex(event.widget) + 1;
        if (widgetIndex > 3 || widgetIndex <= 0) {
            return;
        }
        int stat = res.getIdentifier("istat" + widgetIndex, "id",
                packageName);
        int label = res.getIdentifier("stat" + widgetIndex, "id",
                packageName);

        TextView labelView = (TextView) activity.findViewById(label);
        TextView statView = (TextView) activity.findViewById(stat);

        // Both texts are set only when both views exist in the current activity layout.
        if (labelView != null && statView != null) {
            statView.setTypeface(RetinaIconsFont.getInstance());
            labelView.setText(event.widget.getValue());
            // The icon text is HTML that decodes to a glyph of the icon font set just above.
            statView.setText(Html.fromHtml(event.widget.getIcon()));
        }
    }

    /**
     * Matches on widget id, not on object identity, and returns -1 when the list is null or has no
     * such id.
     */
    private int getWidgetIndex(Widget w) {
        if (widgets != null) {
            for (Widget item : widgets) {
                Integer a = item.getId();
                Integer b = w.getId();
                if (a.equals(b)) {
                    return widgets.indexOf(item);
                }
            }
        }

        return -1;
    }

    @Override
    public void onMapTypeSelected(MapType mapType) {
        changeMapType(mapType.getType());
    }

    @Override
    public void onServiceStop() {

    }

    /**
     * This screen asks for no menu.
     */
    @Override
    public boolean isShowMenu() {
        return false;
    }
}
