/*
 * Shows one training track in detail: a header with distance and time, a description, a static map
 * image or a path drawn on a live map, up to three photos, stats, comments and like counts, with a
 * bottom action menu. getInstance packs the track, user and edit flag into arguments.
 * onActivityCreated reads them, wires the listeners, asks for comments, prepares the map and calls
 * update, which takes a stored offline copy or a server copy of the track and then renders it. Two
 * progress overlays, one for the map and one for the photos, fade out once every image they cover
 * has loaded or failed. Image load state is kept in each ImageView's tag: null while loading, true
 * after a failure. Like and comment requests return through onRequestComplete, and map lifecycle
 * calls are passed to the MapView only once a GoogleMap exists.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.StatsAdapter;
import com.dorrador.tracknblog.adapters.TrainingCommentsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.LikePostRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.NonScrollableListHelper;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.ui.helper.TableLayoutViewer;
import com.dorrador.tracknblog.ui.view.ResponsiveScrollView;
import com.dorrador.tracknblog.utils.CustomTypefaceSpan;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TrackPointConverter;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the scroll listener, which slides the action menu out and back, and as the request
 * listener, which receives the results of the like and comment requests.
 */
public class TrackFragment extends Fragment implements ResponsiveScrollView.ScrollListener,
        AsyncRequestExecutor.RequestListener {

    /**
     * Line count of the collapsed description. A tap on the description switches between this
     * value and Integer.MAX_VALUE.
     */
    private static final int MAX_LINES = 4;
    /**
     * Milliseconds for one full turn of the refresh icon. The rotation repeats without end until
     * stopRefreshAnimation sets its repeat count to zero.
     */
    private static final int ROTATE_TIME = 700;
    /**
     * Relative size for the distance and time parts of the header. For "12 km in 1:05", both "12
     * km" and "1:05" are drawn 1.3 times larger than " in ".
     */
    private static final float FONT_INCREASE_SIZE = 1.3f;

    private TextView txtTitle;
    private TextView imgSportIcon;
    private ImageView imgFlagPic;
    private TextView txtPreviewText;
    private TableLayoutViewer statsHelper;
    /**
     * Shared with statsAdapter. It is cleared and refilled in place, so the adapter keeps seeing
     * the same list object.
     */
    private List<StatsViewHelper> statsList = new ArrayList<>();
    private StatsAdapter statsAdapter;
    private LinearLayout statsGrid;

    private ImageView imgMapPreview;

    private LinearLayout blockMedia;
    private LinearLayout commentsBlock;
    private NonScrollableListHelper commentsHelper;
    private TrainingCommentsAdapter commentsAdapter;
    /**
     * Shared with commentsAdapter and handed to TrackCommentFragment. onRequestComplete replaces
     * its contents in place.
     */
    private List<TrainingComment> comments = new ArrayList<>();
    private View commentDivider;

    private TextView txtDate;

    private Track track;
    private User user;
    private BaseActivity activity;
    private Sport sport;

    private TextView btnRefresh;
    private TextView btnShare;
    private TextView btnSettings;
    private TextView btnPhoto;
    private TextView btnComment;
    private TextView btnText;
    private TextView btnLike;
    /**
     * Slide animators for the menu, created on first use. onPause sets both to null, so they are
     * built again after a pause.
     */
    private ObjectAnimator show;
    private ObjectAnimator hide;
    private View menuBlock;
    private View previewBlock;
    private ObjectAnimator refreshAnimation;
    private TextView txtViewAllComments;

    private Handler handler;
    private TextView txtViewAllStats;

    private View imagesWrap;
    private View imgPhotoBlock;

    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;

    private View rightBlock;
    private TextView imgLike;
    private TextView txtLike;
    private TextView txtComments;
    private TextView imgComments;

    private View mapHolder;
    private MapView mapView;

    private GoogleMap map;
    /**
     * True while the description is expanded to all its lines.
     */
    private boolean showAllDescription;
    private TextView txtDescription;
    /**
     * True while the menu sits at its resting position. It starts true because the menu is on
     * screen when the view first appears.
     */
    private boolean showMenu = true;

    /**
     * Stays true when the argument is missing. False means the track belongs to someone else: the
     * owner block is shown and the edit buttons are hidden.
     */
    private boolean canEdit = true;

    /**
     * Set after the first fade of each overlay. Once set, later fades skip the 500 ms duration and
     * use the animator's default.
     */
    private boolean mapAnimationPlayed;
    private boolean mediaAnimationPlayed;
    private View blockProgressMedia;
    private View blockProgressMap;

    private boolean manual;

    /**
     * Sorted copy of the track's images. It is rebuilt in place by setImageBlock and passed to the
     * gallery, images and path screens.
     */
    private ArrayList<TrackImage> images = new ArrayList<>();
    private View blockUser;
    private TextView txtUser;
    private ImageView imgUser;
    private ResponsiveScrollView scrollView;

    /**
     * Stores the track, the user and the edit flag under the keys that initArgs reads back. Track
     * and User must be Serializable to go into the bundle.
     */
    public static TrackFragment getInstance(Track track, User user, boolean canEdit) {
        TrackFragment fragment = new TrackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("training", track);
        bundle.putSerializable("user", user);
        bundle.putBoolean("canEdit", canEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the arguments bundle that getInstance sets. If a key is absent, the matching field
     * keeps its default value.
     */
    private void initArgs() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("training")) {
            track = (Track) bundle.getSerializable("training");
        }
        if (bundle.containsKey("user")) {
            user = (User) bundle.getSerializable("user");
        }
        if (bundle.containsKey("canEdit")) {
            canEdit = bundle.getBoolean("canEdit");
        }
    }

    /**
     * Swipe-to-refresh container. Every path through update and updateTraining ends by calling
     * setRefreshing(false) on it.
     */
    private SwipeRefreshLayout mSwipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_training_nav, container, false);

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A swipe reloads both the comments and the track. It goes through update, so a stored
        // offline copy is still taken into account.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshAnimation();
                updateComments();
                update();
            }
        });

        scrollView = (ResponsiveScrollView) view.findViewById(R.id.scrollView);
        // Scroll callbacks from this view drive hideMenu and showMenu.
        scrollView.setmScrollListener(this);

        blockUser = view.findViewById(R.id.block_user_name);
        txtUser = (TextView) view.findViewById(R.id.txt_user);
        imgUser = (ImageView) view.findViewById(R.id.img_user);
        imgSportIcon = (TextView) view.findViewById(R.id.img_sport_icon);
        statsGrid = (LinearLayout) view.findViewById(R.id.stats_grid);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        imgFlagPic = (ImageView) view.findViewById(R.id.img_country_flag);
        txtPreviewText = (TextView) view.findViewById(R.id.txt_preview_text);
        blockMedia = (LinearLayout) view.findViewById(R.id.block_media);
        blockProgressMap = view.findViewById(R.id.block_progress_map);
        blockProgressMedia = view.findViewById(R.id.block_progress_media);
        commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        mapHolder = view.findViewById(R.id.mapHolder);
        imgMapPreview = (ImageView) view.findViewById(R.id.img_map_preview);
        commentDivider = view.findViewById(R.id.comments_divider);
        txtLike = (TextView) view.findViewById(R.id.txt_like);
        txtComments = (TextView) view.findViewById(R.id.txt_comments);
        imgLike = (TextView) view.findViewById(R.id.img_like);
        imgComments = (TextView) view.findViewById(R.id.img_comments);
        menuBlock = view.findViewById(R.id.menu_block);
        previewBlock = view.findViewById(R.id.preview_block);
        imagesWrap = view.findViewById(R.id.images_block_wrap);
        imgPhotoBlock = view.findViewById(R.id.images_block);
        imgPhoto1 = (ImageView) view.findViewById(R.id.img_photo1);
        imgPhoto2 = (ImageView) view.findViewById(R.id.img_photo2);
        imgPhoto3 = (ImageView) view.findViewById(R.id.img_photo3);
        rightBlock = view.findViewById(R.id.right_block);
        btnLike = (TextView) view.findViewById(R.id.btn_like);
        txtDescription = (TextView) view.findViewById(R.id.txt_desc);

        txtViewAllComments = (TextView) view.findViewById(R.id.txt_view_all_comments);
        txtViewAllStats = (TextView) view.findViewById(R.id.txt_view_all_stats);
        btnComment = (TextView) view.findViewById(R.id.btn_comment);
        // The icon font makes the button text draw as a glyph. The same is done for each action
        // button below.
        btnComment.setTypeface(RetinaIconsFont.getInstance());
        btnPhoto = (TextView) view.findViewById(R.id.btn_photo);
        btnPhoto.setTypeface(RetinaIconsFont.getInstance());
        btnText = (TextView) view.findViewById(R.id.btn_desc);
        btnText.setTypeface(RetinaIconsFont.getInstance());
        btnSettings = (TextView) view.findViewById(R.id.btn_settings);
        btnSettings.setTypeface(RetinaIconsFont.getInstance());
        btnShare = (TextView) view.findViewById(R.id.btn_share);
        btnShare.setTypeface(RetinaIconsFont.getInstance());
        // The MapView is only bound here. Its own lifecycle starts in initMap, which
        // onActivityCreated calls.
        mapView = (MapView) view.findViewById(R.id.mapview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no track argument nothing is wired up, and the view stays as it was inflated.
        initArgs();
        if (track == null) {
            return;
        }
        activity = (BaseActivity) getActivity();
        // The sport lookup can return null. In that case the sport icon is simply not set.
        sport = SportManager.getInstance().getSport(track.getSport());
        if (sport != null) {
            IconsHelper.setSportIcon(sport, imgSportIcon);
        }

        // Created on the main thread. Its posts run later on that thread: the delayed stats fill
        // and drawing the path after the points are read in the background.
        handler = new Handler();

        commentsAdapter = new TrainingCommentsAdapter(comments, activity);
        // Renders the adapter's rows straight into commentsBlock instead of using a scrolling
        // list, so the comments scroll with the whole page.
        commentsHelper = new NonScrollableListHelper(commentsBlock, commentsAdapter);

        txtPreviewText.setText(getPreviewText());
        previewBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaps();
            }
        });
        mapHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMaps();
            }
        });

        statsAdapter = new StatsAdapter(activity, statsList);
        // Fills the statsGrid layout from statsAdapter each time fillTable is called.
        statsHelper = new TableLayoutViewer(statsGrid, statsAdapter);

        txtLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikesScreen();
            }
        });
        imgLike.setTypeface(RetinaIconsFont.getInstance());
        imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikesScreen();
            }
        });
        imgComments.setTypeface(RetinaIconsFont.getInstance());

        imgPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity(0);
            }
        });
        imgPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity(1);
            }
        });

        imgPhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity(2);
            }
        });

        // Each tap on the description switches between the collapsed MAX_LINES view and the full
        // text.
        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAllDescription) {
                    txtDescription.setMaxLines(MAX_LINES);
                    showAllDescription = false;
                } else {
                    txtDescription.setMaxLines(Integer.MAX_VALUE);
                    showAllDescription = true;
                }
            }
        });

        txtViewAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments();
            }
        });
        txtViewAllStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllStats();
            }
        });

        btnLike.setTypeface(RetinaIconsFont.getInstance());
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an analytics event for the like. It is skipped when the application
                // returns no tracker.
                Tracker tracker = ((App) activity.getApplication()).getTracker
                        (App.TrackerName.APP_TRACKER);
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(App.getContext().getString(R.string.ga_cat_track))
                            .setAction(App.getContext().getString(R.string.ga_action_like))
                            .build());
                }
                // Flips the like state on screen before the request is sent. The request then gets
                // the state from before the tap: a track that was not liked becomes selected, and
                // the request receives false.
                btnLike.setSelected(!btnLike.isSelected());
                LikePostRequest request =
                        new LikePostRequest(String.valueOf(user.getUserId()), track,
                                !btnLike.isSelected());
                // The result comes back in onRequestComplete. If its result code is not 2, the
                // selection is flipped back there.
                new AsyncRequestExecutor<>(TrackFragment.this, request).start();
            }
        });
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared comments list, so the comment screen starts with the comments
                // already loaded.
                FragmentResolver.changeFragment(
                        TrackCommentFragment.getInstance(track, user, comments),
                        true, activity);
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentResolver.changeFragment(TrackImagesFragment.getInstance(images, track), true,
                        getActivity());
            }
        });
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentResolver.changeFragment(TrackDescriptionFragment.getInstance(track), true,
                        getActivity());
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentResolver.changeFragment(TrackSettingsFragment.getInstance(track), true,
                        getActivity());
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentResolver.changeFragment(TrackShareFragment.getInstance(track, user),
                        true, getActivity());
            }
        });

        // Restores the selected state from the track when the screen opens. The default is
        // unselected.
        if (track.isLikedByMe()) {
            btnLike.setSelected(true);
        }
        // The comments request starts in the background, and updateHeight sizes the map preview
        // and its overlay to half the usable width.
        updateComments();
        updateHeight();

        // For someone else's track, the owner's name and photo are shown and lead to their
        // profile. The settings, photo and description buttons are hidden.
        if (!canEdit) {
            blockUser.setVisibility(View.VISIBLE);
            blockUser.setOnClickListener(v -> {
                startActivity(UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(user)));
            });
            txtUser.setText(MessageFormat.format("{0} {1}", user.getFirstName(), user.getLastName()));
            String url = UrlResolver.getImageUrl(user.getPhoto());
            ImageLoader.getInstance().displayImage(url, imgUser);
            btnSettings.setVisibility(View.GONE);
            btnPhoto.setVisibility(View.GONE);
            btnText.setVisibility(View.GONE);
        }
        //offline
        if (track instanceof OfflineTrack) {
            // An offline track hides the settings, like, comment and share actions. Together with
            // the block above, another user's offline track shows none of the action buttons.
            btnSettings.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
            btnComment.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }

        txtDate.setText(DateFormat.getTimeLeft(track.getEndTime()));
        // initMap has to run before update, because update can reach drawPreview, which calls
        // getMapAsync on the MapView that initMap has created.
        initMap();
        update();
    }

    /**
     * When an offline copy is stored, updateOffline(true) merges it and then fetches from the
     * server. Otherwise the track is fetched directly. In both cases the track in memory is
     * rendered right away, before any network reply.
     */
    private void update() {
        if (TrainingRepo.getInstance().isOfflineExist(track.getTrackID())) {
            updateOffline(true);
        } else {
            updateTraining();
        }
        updateTrainingInfo();
        setImageBlock();
    }

    private void updateOffline(boolean update) {
        // Reads the stored offline copy that has the same track id.
        OfflineTrack offline = TrainingRepo.getInstance().getOffline(track.getTrackID());
        if (offline != null) {
// завантажуємо офлайн трек
            if (this.track instanceof OfflineTrack) {
                // An offline track is replaced by its stored version and is not fetched from the
                // server, so the refresh indicators stop here.
                this.track = offline;
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
            } else {
                // копіюємо офлайновий трек в онлайновий
                offline.copyTo(this.track);
                // updateTraining's success path calls this method with false. Passing true there
                // would start a new fetch after every reply.
                if (update) {
                    updateTraining();
                }  else {
                    mSwipe.setRefreshing(false);
                    stopRefreshAnimation();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the refresh item is added.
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
        // Hands the menu to the activity. onDestroyView clears it again.
        activity.setMenu(menu);
        MenuItem item = menu.findItem(R.id.action_refresh);
        // The refresh icon is looked up only on API 11 and later. Below that, btnRefresh stays
        // null and the refresh animation methods do nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            btnRefresh = (TextView) item.getActionView().findViewById(R.id.btn_action);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu refresh calls updateTraining directly, so unlike the swipe it does not go
        // through the offline check in update.
        if (item.getItemId() == R.id.action_refresh) {
            startRefreshAnimation();
            updateComments();
            updateTraining();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks the analytics action for viewing one's own track or another person's track, using
        // the edit flag.
        int action = canEdit ? R.string.ga_action_look_own_track : R.string.ga_action_look_other_person_track;
        Tracker tracker = ((App) activity.getApplication()).getTracker
                (App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                    .setAction(App.getContext().getString(action))
                    .build());

            tracker.setScreenName(ScreenNames.getName(TrackFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Rebuilds images from the track in TrackImage's natural order. When the list is empty,
     * resolveMediaBlock sees no photo to wait for and fades the media overlay at once, then the
     * photo blocks are hidden.
     */
    public void setImageBlock() {
        images.clear();
        images.addAll(track.getAllImages());
        Collections.sort(images);
        Log.d("TrainingImage", "size=" + images.size());
        updateImagesBlock();
        if (images.isEmpty()) {
            resolveMediaBlock();
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full path screen with the user, the track and the current image list.
     */
    private void openMaps() {
        FragmentResolver.changeFragment(TrackPathFragment.getInstance(user, track, images), true, activity);
    }

    @Override
    public void onDestroyView() {
        // Removes the menu from the activity before the view is torn down.
        activity.clearMenu();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView callbacks are passed on only after getMapAsync has delivered a map. The same
        // rule holds in onPause, onResume, onLowMemory and onSaveInstanceState.
        if (map != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Adds the public or private glyph after the sport title. Both spans start at sport.length(),
     * so for "Running" (7 characters) they cover index 7 to the end: the space and the glyph,
     * drawn in the icon font at 80% size.
     */
    private SpannableString getTitle(String sport, boolean isPublic) {
        SpannableString string;
        if (isPublic) {
            string = new SpannableString(sport + " " + activity.getString(R.string.font_public));
        } else {
            string = new SpannableString(sport + " " + activity.getString(R.string.font_private));
        }
        string.setSpan(new CustomTypefaceSpan(RetinaIconsFont.getInstance()),
                sport.length(), string.length(), 0);
        string.setSpan(new RelativeSizeSpan(0.8f), sport.length(), string.length(), 0);
        return string;
    }

    private void updateComments() {
        // Without a user no comments request is made, and the comment list stays as it was.
        if (user != null) {
            TrainingCommentsRequest request = new TrainingCommentsRequest(
                    String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()));
            new AsyncRequestExecutor<>(this, request).start();

        }
    }

    /**
     * Sets the layout by photo count. One photo gets height = width / 1.5. Two photos get equal
     * weights and height = width / 3.1. Three or more give photo1 one third of the row, and only
     * the first three are shown. With a usable width of 1000 px the heights are 666, 322 and 434.
     */
    public void updateImagesBlock() {
        if ((images == null) || images.isEmpty()) {
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
            return;
        }
        if (images.size() == 1) {
            updateImagesHeight(1.5);
            setPhoto1();
            rightBlock.setVisibility(View.GONE);
            imgPhoto2.setVisibility(View.GONE);
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() == 2) {
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) imgPhoto1.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) rightBlock.getLayoutParams()).weight = 1.5f;
            updateImagesHeight(3.1);
            setPhoto1();
            setPhoto2();
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() >= 3) {
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) imgPhoto1.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) rightBlock.getLayoutParams()).weight = 2f;
            updateImagesHeight(2.3);
            setPhoto1();
            setPhoto2();
            setPhoto3();
        }
        imagesWrap.setVisibility(View.VISIBLE);
        imgPhotoBlock.setVisibility(View.VISIBLE);
    }

    /**
     * When the track has a preview URL, the fade waits until imgMapPreview has a drawable or is
     * tagged as failed. Without a URL, the overlay fades as soon as this is called, which
     * updateCamera does after the path is placed.
     */
    public void resolveMapBlock() {
        Log.d("Tobias", "resolveMapBlock");
        if (!TextUtils.isEmpty(track.getPreviewImage())) {
            Drawable drawable = imgMapPreview.getDrawable();
            Boolean failed = (Boolean) imgMapPreview.getTag();
            if (drawable == null && failed == null) {
                Log.d("TrainingImage", "Animation preview not played");
                return;
            }
        }
        playFadeAnimation(blockProgressMap, mapAnimationPlayed);
        mapAnimationPlayed = true;
    }

    /**
     * The overlay fades only when every photo shown for the current count (the first 1, 2 or 3)
     * has a drawable or a failure tag. A null tag with no drawable means that photo is still
     * loading.
     */
    public void resolveMediaBlock() {
        Drawable drawable1 = imgPhoto1.getDrawable();
        Boolean failed1 = (Boolean) imgPhoto1.getTag();

        Drawable drawable2 = imgPhoto2.getDrawable();
        Boolean failed2 = (Boolean) imgPhoto2.getTag();

        Drawable drawable3 = imgPhoto3.getDrawable();
        Boolean failed3 = (Boolean) imgPhoto3.getTag();

        if (images != null) {
            if (images.size() == 1 && drawable1 == null && failed1 == null) {
                Log.d("TrainingImage", "Animation photo 1 not played");
                return;
            } else if (images.size() == 2) {
                if ((drawable1 == null && failed1 == null)
                        || (drawable2 == null && failed2 == null)) return;
            } else if (images.size() >= 3) {
                if ((drawable1 == null && failed1 == null)
                        || (drawable2 == null && failed2 == null)
                        || (drawable3 == null && failed3 == null)) return;
            }
        }
        Log.d("TrainingImage", "Animation played");
        playFadeAnimation(blockProgressMedia, mediaAnimationPlayed);
        mediaAnimationPlayed = true;
    }

    /**
     * Fades the view from full alpha to zero and then sets it to GONE, so it stops covering the
     * content. The first fade lasts 500 ms.
     */
    private void playFadeAnimation(final View view, boolean played) {
        ObjectAnimator hideMapPreview = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        hideMapPreview.setInterpolator(new AccelerateInterpolator());
        if (!played) {
            hideMapPreview.setDuration(500);
        }
        hideMapPreview.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideMapPreview.start();
    }

    /**
     * Listener for the static map image. On failure it hides the image and draws the path on the
     * live map instead.
     */
    private ImageLoadingListener mapPreviewLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Clearing the tag marks the view as loading again, so resolveMapBlock keeps waiting.
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A true tag lets resolveMapBlock go ahead even though no drawable arrived.
            view.setTag(true);
            imgMapPreview.setVisibility(View.GONE);
            drawPreview();
            resolveMapBlock();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            resolveMapBlock();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Listener shared by the three photo views. The tags it sets are what resolveMediaBlock
     * checks.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            view.setTag(true);
            Log.d("TrainingImage", "failed=" + imageUri);
            // A single failed photo hides the whole photo block. resolveMediaBlock still runs, so
            // the overlay can fade once the other photos finish.
            imgPhotoBlock.setVisibility(View.GONE);
            imagesWrap.setVisibility(View.GONE);
            resolveMediaBlock();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            resolveMediaBlock();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Needs at least three images. updateImagesBlock calls it only in the branch for three or
     * more.
     */
    public void setPhoto3() {
        imgPhoto3.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(images.get(2).getLoadingUri(), imgPhoto3, imageLoadingListener);
    }

    /**
     * Needs at least two images. It is called only for counts of two or more.
     */
    public void setPhoto2() {
        imgPhoto2.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(images.get(1).getLoadingUri(), imgPhoto2, imageLoadingListener);
    }

    /**
     * Loads the first image into the main photo view. The caller makes sure at least one image
     * exists.
     */
    public void setPhoto1() {
        ImageLoader.getInstance().displayImage(images.get(0).getLoadingUri(), imgPhoto1, imageLoadingListener);
    }

    /**
     * Builds "location, date", or just the date when the track has no location.
     */
    private String getPreviewText() {
        StringBuilder builder = new StringBuilder();
        if (track.getLocation() != null) {
            builder.append(track.getLocation());
            builder.append(", ");
        }
        builder.append(DateFormat.getTrainingDate(track.getEndTime()));
        return builder.toString();
    }

    /**
     * For distance "12.5 km" and time "1:02:00" the text is "12.5 km in 1:02:00". The first 7
     * characters are enlarged and set in sans-serif, and the last 7, counted back from the end,
     * are enlarged.
     */
    public SpannableString getSpannableHeader(String distance, String time) {
        SpannableString s = new SpannableString(distance + " in " + time);
        s.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), 0, distance.length(), 0);
        s.setSpan(new TypefaceSpan("sans-serif"), 0, distance.length(), 0);
        s.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), s.length() - time.length(), s.length(), 0);
        return s;
    }

    @Override
    public void onPause() {
        // The animators are dropped here, and showMenu and hideMenu create them again on the next
        // use.
        show = null;
        hide = null;
        if (map != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * The flag makes repeated scroll callbacks start the slide only once. The menu moves from 200
     * px below its place up to 0 in 200 ms.
     */
    public void showMenu() {
        if (!showMenu) {
            showMenu = true;
            if (show == null) {
                show = ObjectAnimator.ofFloat(menuBlock, "translationY", 200f, 0f);
            }
            show.setDuration(200);
            show.start();
        }
    }

    /**
     * Slides the menu 200 px down out of its place. It works only while the menu is shown.
     */
    public void hideMenu() {
        if (showMenu) {
            showMenu = false;
            if (hide == null) {
                hide = ObjectAnimator.ofFloat(menuBlock, "translationY", 0f, 200f);
            }
            hide.setDuration(200);
            hide.start();
        }
    }

    /**
     * Reaching the end of the scroll hides the menu, and ending a scroll or going back to the top
     * brings it back.
     */
    @Override
    public void onScrollToEnd() {
        hideMenu();
    }

    @Override
    public void onScrollEnded() {
        showMenu();
    }

    @Override
    public void onScrollToBegin() {
        showMenu();
    }

    /**
     * Renders everything that comes from the track's fields: the description, the header, the
     * activity title, the map preview or path, the flag, the like and comment counters, and the
     * stats table. It runs both when the screen is first shown and after each server reply.
     */
    private void updateTrainingInfo() {
        String description, time = null;
        final Stat stats = track.getStats();

        if (!TextUtils.isEmpty(track.getDescription())) {
            // The description is treated as HTML, so markup is rendered and not shown as text.
            txtDescription.setText(Html.fromHtml(track.getDescription()));
            txtDescription.setVisibility(View.VISIBLE);
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        if (stats != null) {
            // Sports whose group is not 0 always use the plain duration and distance. Group 0 uses
            // the Xc values, but only when both are present.
            if (sport.getGroup() != 0) {
                time = stats.getDurationStr();
                description = stats.getDistaceSpannableHeader().toString();
            } else {
                if (stats.getXcDuration() != null && stats.getXcDistance() != null) {
                    time = stats.getXcDurationSpannable().toString();
                    description = stats.getXcDistanceSpannable().toString();
                } else {
                    time = stats.getDurationStr();
                    description = stats.getDistaceSpannableHeader().toString();
                }
            }
            // The header is replaced only when both parts were found. Otherwise the previous title
            // text stays.
            if (description != null && time != null) {
                SpannableString spannableHeader = getSpannableHeader(description, time);
                txtTitle.setText(spannableHeader);
            }
        }
        Country country = track.getCountry();
        String url = track.getPreviewImage();
        // The owner sees a public or private glyph next to the sport title, worked out from the
        // negated private mode.
        if (canEdit) {
            activity.setTitle(getTitle(sport.getTitle(), !track.getPrivateMode()));
        } else {
            activity.setTitle(sport.getTitle());
        }


        // With a preview URL, the static image is shown and the live map is hidden. Without one,
        // the path is drawn on the live map.
        if (!TextUtils.isEmpty(url)) {
            imgMapPreview.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            url = UrlResolver.getImageUrl(url);
            ImageLoader.getInstance().displayImage(url, imgMapPreview, mapPreviewLoadingListener);
        } else {
            imgMapPreview.setVisibility(View.GONE);
            drawPreview();
            mSwipe.invalidate();
        }
        // The flag image is requested only when the country has a code.
        if (country != null && country.getCode() != null) {
            url = UrlResolver.getFlagPicUrl(country.getCode());
            ImageLoader.getInstance().displayImage(url, imgFlagPic);
        }
        // Like and comment counters are hidden when their count is zero.
        if (track.getRating() > 0) {
            txtLike.setVisibility(View.VISIBLE);
            imgLike.setVisibility(View.VISIBLE);
            txtLike.setText(track.getRatingStr());
        } else {
            txtLike.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);
        }
        if (track.getNumComments() > 0) {
            txtComments.setVisibility(View.VISIBLE);
            imgComments.setVisibility(View.VISIBLE);
            txtComments.setText(track.getNumCommentsStr());
        } else {
            imgComments.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
        }

        // The stats rows are rebuilt only when the track has stats. Without stats, the previous
        // rows stay in the list.
        if (track.getStats() != null) {
            statsList.clear();
            List<StatsViewHelper> helpersList = StatsViewHelper.getHelpersList(track, sport);
            statsList.addAll(helpersList);
        }

        // Posted to run 500 ms later on the main thread. The "view all" link appears when there
        // are more than two rows and the adapter is not already showing all of them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statsHelper.fillTable();
                if (statsList.size() > 2 && !statsAdapter.isShowAll()) {
                    txtViewAllStats.setText(R.string.view_all_stats);
                    txtViewAllStats.setVisibility(View.VISIBLE);
                } else {
                    txtViewAllStats.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * The height is the usable width divided by the layout ratio. The media progress overlay gets
     * the same height, so it covers exactly the photo block.
     */
    private void updateImagesHeight(double blockWidth) {
        double listWidth = activity.getWindowManager().getDefaultDisplay().getWidth() -
                (int) activity.getResources().getDimension(R.dimen.list_padding);
        int height = (int) (listWidth / blockWidth);
        imgPhotoBlock.getLayoutParams().height = height;
        blockProgressMedia.getLayoutParams().height = height;
    }

    /**
     * The map preview and its overlay are half the usable width tall. For a 1080 px screen with 40
     * px of list padding, that is (1080 - 40) / 2 = 520 px.
     */
    private void updateHeight() {
        int height = (activity.getWindowManager().getDefaultDisplay().getWidth() -
                (int) activity.getResources().getDimension(R.dimen.list_padding)) / 2;
        imgMapPreview.getLayoutParams().height = height;
        imgMapPreview.requestLayout();
        blockProgressMap.getLayoutParams().height = height;
        blockProgressMap.requestLayout();
    }

    /**
     * Passes the whole image list and the tapped index, so the gallery opens on that photo. The
     * list goes in as a Serializable extra.
     */
    public void openGalleryActivity(int position) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("Images", images);
        intent.putExtra("currentPage", position);
        startActivity(intent);
    }

    /**
     * Switches the adapter to show every stat, refills the table and hides the link.
     */
    private void showAllStats() {
        txtViewAllStats.setVisibility(View.GONE);
        statsAdapter.setShowAll(true);
        statsHelper.fillTable();
    }

    /**
     * Any rotation already running is stopped first. The call does nothing while the refresh icon
     * has not been found.
     */
    public void startRefreshAnimation() {
        if (btnRefresh != null) {
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    /**
     * Setting the repeat count to zero lets the current turn finish. The icon then ends at 360
     * degrees, which looks the same as its starting position.
     */
    private void stopRefreshAnimation() {
        if (btnRefresh != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            refreshAnimation.setRepeatCount(0);
        }
    }

    public void updateTraining() {
        // Retrofit calls back with either success or failure. On failure only the refresh
        // indicators stop, and the track in memory stays unchanged.
        ApiRequest.getService().getTraining(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()), new Callback<OnlineTrack>() {
            @Override
            public void success(OnlineTrack newTraining, Response response) {
                // The server copy replaces the track. updateOffline(false) then merges any stored
                // offline copy into it without fetching again.
                track = newTraining;
                updateOffline(false);
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
                // The views are rendered again only while the fragment is visible.
                if (isVisible()) {
                    setImageBlock();
                    updateTrainingInfo();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipe.setRefreshing(false);
                stopRefreshAnimation();
            }
        });
    }

    /**
     * Switches the adapter to show every comment, refills the rows and hides the link.
     */
    private void showAllComments() {
        txtViewAllComments.setVisibility(View.GONE);
        commentsAdapter.setShowAll(true);
        commentsHelper.fillList();
    }

    /**
     * Opens the list of users who liked this track, by training id.
     */
    private void showLikesScreen() {
        TrackUserLikesFragment userLikesFragment =
                TrackUserLikesFragment.getInstance(user, String.valueOf(track.getTrainingID()));
        FragmentResolver.changeFragment(userLikesFragment, true, activity);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            if (request instanceof LikePostRequest) {
                // Renders the track info again after any like result, and reverts the optimistic
                // toggle when the result code is not 2.
                updateTrainingInfo();
                if (result.getResultCode() != 2) {
                    manual = true;
                    btnLike.setSelected(!btnLike.isSelected());
                }
            }
            // Comments are replaced only when the result code is 2. Any other result leaves the
            // shown list as it was.
            if (request instanceof TrainingCommentsRequest &&
                    result.getResultCode() == 2) {
                comments.clear();
                List<TrainingComment> list = (List<TrainingComment>) result.getResult();
                comments.addAll(list);
                // The link appears with the total count when there are more comments than the
                // adapter shows by default and the list has not been expanded.
                if (comments.size() > commentsAdapter.getMinCount() && !commentsAdapter.isShowAll()) {
                    String text = String.format(activity.getString(R.string.view_all_comments), comments.size());
                    txtViewAllComments.setText(text);
                    txtViewAllComments.setVisibility(View.VISIBLE);
                } else {
                    txtViewAllComments.setVisibility(View.GONE);
                }
                commentsHelper.fillList();
                // The divider is shown only when at least one comment exists.
                if (comments.isEmpty()) {
                    commentDivider.setVisibility(View.GONE);
                } else {
                    commentDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Creates the MapView and asks for its map. Touch gestures, zoom controls and the my-location
     * layer are turned off, so the map acts as a fixed preview.
     */
    private void initMap() {
        Log.d("Map", "start initmap");
        MapsInitializer.initialize(getActivity());
        // Passing null means no saved map state is restored into the view.
        mapView.onCreate(null);
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);
            }
            // A map that arrives after the fragment has resumed missed onResume there.
            if (isResumed()) {
                mapView.onResume();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume that happens before the map has arrived is skipped here. The callback in
        // initMap makes up for it.
        if (map != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Draws the drawable resource into a square ARGB bitmap whose side is the small path-icon
     * dimension, so it can be used as a marker icon.
     */
    private Bitmap getBitmapMarker(int icon) {
        int size = (int) activity.getResources().getDimension(R.dimen.path_icon_size_small);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = activity.getResources().getDrawable(icon);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The 0.5 anchor puts the centre of the icon on the point instead of its bottom edge.
     */
    private Marker addMarker(int id, LatLng latLng) {
        Bitmap bitmapMarker = getBitmapMarker(id);
        return map.addMarker(new MarkerOptions()
                .position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));
    }

    private void drawPreview() {
        // initMap, run from onActivityCreated, has asked for the map, and getMapAsync fills it
        // later. Until it does, the preview is drawn once the map arrives.
        if (map == null) {
            mapView.getMapAsync(googleMap -> drawPreview());
            return;
        }
        // The points are read from the repository on a background thread. The drawing, or hiding
        // the preview when there are no points, is posted back to the main thread through the
        // handler.
        new Thread(() -> {
            final List points = TrackPointRepo.getInstance().getAll(track.getTrackID());
            final List<LatLng> pointsList = TrackPointConverter.convert(points);

            handler.post(() -> {
                if (!points.isEmpty()) {
                    drawPath(pointsList);
                } else {
                    previewBlock.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    /**
     * Needs a non-empty list, which drawPreview checks. The map is cleared first, so drawing the
     * preview again does not stack markers or lines.
     */
    private void drawPath(List<LatLng> pathPoints) {
        if (map != null && getActivity() != null) {
            map.clear();
            LatLng beginPoint = pathPoints.get(0);
            if (beginPoint != null) {
                // Start and end markers are placed at the first and last points, and a 3 px
                // geodesic line joins all the points in order.
                addMarker(R.drawable.start, beginPoint);
            }
            LatLng endPoint = pathPoints.get(pathPoints.size() - 1);
            if (endPoint != null) {
                addMarker(R.drawable.fifish, endPoint);
            }
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.width(3f);
            lineOptions.color(activity.getResources().getColor(R.color.path_color));
            lineOptions.geodesic(true);
            lineOptions.addAll(pathPoints);
            map.addPolyline(lineOptions);
            updateCamera(pathPoints);
        }
    }

    /**
     * Builds bounds that hold every point and fits them to the screen width and the MapView's
     * layout height, with padding from resources.
     */
    private void updateCamera(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        float padding = activity.getResources().getDimension(R.dimen.track_preview_map_padding);
        try {
            mapView.setVisibility(View.VISIBLE);
            imgFlagPic.setVisibility(View.GONE);
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int height = mapView.getLayoutParams().height;
            Log.d("Map", "width=" + width + ",height=" + height);
            // Passing an explicit width and height lets the bounds be applied before the MapView
            // has been measured.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width,
                    height, (int) padding);
            map.moveCamera(cu);
            // Showing the live map hides the flag, and the map overlay can then fade.
            resolveMapBlock();
            // Returning true consumes every touch on the MapView, so the preview never moves.
            mapView.setOnTouchListener((v, event) -> true);

        } catch (Exception e) {
            e.printStackTrace();
            // If anything here throws, the whole preview block is hidden.
            previewBlock.setVisibility(View.GONE);
        }
    }

}
