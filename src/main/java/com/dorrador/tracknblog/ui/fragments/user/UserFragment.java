/*
 * Shows a user's profile: a header with avatar, name, profile link, follow counts and per-sport
 * training counts, above a paged list of that user's trainings. onActivityCreated reads the
 * arguments and compares the viewed user with the locally stored signed-in user. It wires the
 * listeners, then either refetches the signed-in user's own profile, shows a user passed in the
 * arguments, or fetches a profile by id. A profile reply goes to setUserView, which fills the
 * header and starts the training list and per-sport summary requests. Training pages return
 * through onRequestComplete, which shares loadNow, page, nextExist and selectedSport with the
 * scroll listener and the sport chips.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.TrainingsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsListLoader;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.json.JsonParser;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Follower;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.ProfileEditActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for every training-list request it starts, so each page for this screen arrives in
 * onRequestComplete.
 */
public class UserFragment extends Fragment implements AsyncRequestExecutor.RequestListener {

    /**
     * In selectedSport, -1 means no sport filter, and a reply whose sport id is null is matched
     * against it. The same value is passed as the second argument of ViewUtils.showAlert.
     */
    private static final int UNDEFINED = -1;
    /**
     * The profile on screen. It is null until a fetch by id succeeds when the arguments carried no
     * User.
     */
    User user;
    /**
     * The signed-in user from the local UserRepo, looked up by User.loadUserID(). isUserEquals and
     * setFollow dereference it, so a stored user must exist.
     */
    User dbUser;
    /**
     * True when the viewed profile is the signed-in user's own; it shows the edit button and hides
     * the follow button.
     */
    boolean userEquals;

    ImageView imgUserAvatar;
    TextView txtUserName;
    LinearLayout trainingsCountBlock;
    TextView txtFollowsCount;
    View blockTrainings;
    View blockFollows;
    TextView txtFollowersCount;
    View blockFollowers;
    TextView txtTrainingsCount;
    View btnFollow;
    TextView txtButtonFollow;
    View btnEditProfile;
    LinearLayout blockLinks;


    /**
     * Page number of the last training reply; the scroll listener requests page + 1.
     */
    int page = 1;
    /**
     * True while a training request is running. Both the scroll listener and loadTrainings start
     * nothing while it is set, and onRequestComplete clears it.
     */
    boolean loadNow;
    /**
     * Set from whether the last reply had a next link; without it, scrolling to the end loads
     * nothing more.
     */
    boolean nextExist;

    View progressView;
    View errorScreen;
    View progressScreen;
    View contentScreen;
    ListView listView;
    TrainingsAdapter adapter;

    Long userID;
    String userName;

    /**
     * Sport id used as the training filter, or UNDEFINED for all sports; selectedView is the
     * header chip showing that selection.
     */
    int selectedSport = UNDEFINED;
    View selectedView;
    /**
     * Backs the adapter and is changed in place, so a notifyDataSetChanged call is enough to show
     * new pages.
     */
    List<Track> tracks = new ArrayList<>();
    SwipeRefreshLayout mSwipe;

    UserActivity activity;
    Handler handler;
    View userView;
    boolean manualSwitch;

    public UserFragment() {
    }

    /**
     * Builds arguments without a User, so the fragment must fetch the profile by this id before
     * showing anything.
     */
    public static Bundle getBundle(Long api, String name) {
        Bundle bundle = new Bundle();
        bundle.putLong("userID", api);
        bundle.putString("userName", name);
        return bundle;
    }

    /**
     * Also stores the User itself, so another user's profile shows at once without a fetch. The
     * title is first and last name joined by a space, e.g. "Ann" and "Lee" give "Ann Lee".
     */
    public static Bundle getBundle(User user) {
        Bundle bundle = new Bundle();
        bundle.putLong("userID", user.getUserId());
        bundle.putString("userName", user.getFirstName() + " " + user.getLastName());
        bundle.putSerializable("user", user);
        return bundle;
    }

    public static UserFragment getInstance(Bundle args) {
        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies only the keys that are present, so an absent key leaves its field null.
     * getArguments() must be non-null, as it is for instances made by getInstance.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("userID")) {
            userID = args.getLong("userID");
        }
        if (args.containsKey("userName")) {
            userName = args.getString("userName");
        }
        if (args.containsKey("user")) {
            user = (User) args.getSerializable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The footer spinner and the profile header are inflated without a parent because they are
        // attached to the list as footer and header in onActivityCreated.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);
        userView = inflater.inflate(R.layout.user_header, null, false);
        View view = inflater.inflate(R.layout.fr_user, container, false);

        progressScreen = view.findViewById(R.id.progress_screen);
        contentScreen = view.findViewById(R.id.content_block);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);


        errorScreen = view.findViewById(R.id.error_screen);
        listView = (ListView) view.findViewById(R.id.list);

        // user view
        imgUserAvatar = (ImageView) userView.findViewById(R.id.img_user_avatar);
        txtUserName = (TextView) userView.findViewById(R.id.txt_user_name);
        trainingsCountBlock = (LinearLayout) userView.findViewById(R.id.trainings_count_block);
        txtFollowsCount = (TextView) userView.findViewById(R.id.txt_follows_count);
        blockTrainings = userView.findViewById(R.id.block_trainings);
        blockFollows = userView.findViewById(R.id.block_following);
        txtFollowersCount = (TextView) userView.findViewById(R.id.txt_followers_count);
        blockFollowers = userView.findViewById(R.id.block_followers);
        txtTrainingsCount = (TextView) userView.findViewById(R.id.txt_trainings_count);
        btnFollow = userView.findViewById(R.id.btn_follow);
        txtButtonFollow = (TextView) userView.findViewById(R.id.txt_btn_follow);
        blockLinks = (LinearLayout) userView.findViewById(R.id.block_links);
        btnEditProfile = userView.findViewById(R.id.btn_edit_profile);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initArgs must run before the title is set and before isUserEquals, which reads user or
        // userID.
        super.onActivityCreated(savedInstanceState);
        activity = (UserActivity) getActivity();
        initArgs();
        activity.setTitle(userName);
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
        userEquals = isUserEquals();

        // Created here on the main thread, so runnables posted to it from worker threads run on
        // the UI thread.
        handler = new Handler();
        // The header and footer are both added before setAdapter is called below.
        listView.addHeaderView(userView, null, false);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUser();
            }
        });

        adapter = new TrainingsAdapter(tracks, TrainingRepo.getInstance().getOfflineTrackIDs(), activity);
        adapter.setShowMode(false);
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);
        // Wrapping in HeaderViewListAdapter keeps header and footer rows outside the adapter's
        // positions. The click handler treats the id it receives as an index into adapter.
        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row, with header and footer counted.
                // For example, first 5 and 6 visible of 11 give 11 == 11. The total > 0 check
                // stops an empty list from matching.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
                // The request uses page + 1 and whatever sport is selected now; loadNow stays set
                // until onRequestComplete runs.
                if (loadMore && nextExist && !loadNow) {
                    progressView.setVisibility(View.VISIBLE);
                    loadNow = true;
                    AsyncRequestExecutor task = new AsyncRequestExecutor(UserFragment.this,
                            new TrainingsListLoader(user, page + 1, selectedSport, false));
                    task.start();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Track track = (Track) adapter.getItem((int) id);
                // Only the signed-in user may edit the opened training.
                boolean canEdit = dbUser.getUserId().equals(user.getUserId());
                Intent intent = TrainingActivity.getStartIntent(getActivity(), track, user, canEdit);
                startActivity(intent);
            }
        });
        blockTrainings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the trainings total clears the sport filter and deselects any chip
                // before reloading from page 1.
                selectedSport = UNDEFINED;
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = null;
                loadTrainings();
            }
        });
        blockFollows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follows and followers blocks open the same list fragment and differ only in
                // the second argument.
                FragmentResolver.changeFragment(FollowsUserList.getInstance(user, 2), true, activity);
            }
        });
        blockFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentResolver.changeFragment(FollowsUserList.getInstance(user, 1), true, activity);
            }
        });
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // follow is the state the button will take after this tap, so the analytics event
                // names the new action.
                boolean follow = !btnFollow.isSelected();
                App application = (App) activity.getApplication();
                Tracker mTracker = application.getTracker(App.TrackerName.APP_TRACKER);
                if (mTracker != null) {
                    HitBuilders.EventBuilder eventTracker = new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_cat_user));
                    if (follow) {
                        mTracker.send(eventTracker.setAction(getString(R.string.ga_action_follow)).build());
                    } else {
                        mTracker.send(eventTracker.setAction(getString(R.string.ga_action_unfollow)).build());
                    }
                }
                // The button flips at once, before the server answers. setFollow sends the new
                // state, and on failure returnCheckedListener flips the button back.
                btnFollow.setSelected(!btnFollow.isSelected());
                toggleFollowBtn(btnFollow.isSelected());
                setFollow(btnFollow.isSelected());
            }
        });

        if (userEquals) {
            btnEditProfile.setVisibility(View.VISIBLE);
            btnFollow.setVisibility(View.GONE);
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ProfileEditActivity.getStartIntent(getActivity());
                    // Any return from profile editing refreshes the profile, because
                    // onActivityResult ignores both codes.
                    startActivityForResult(intent, 1);
                }
            });
        }

        // With a user already known the header shows at once; otherwise only the progress screen
        // stays until the fetch finishes.
        if (user != null) {
            progressScreen.setVisibility(View.GONE);
        } else {
            contentScreen.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        selectedSport = UNDEFINED;
        selectedView = null;
        // The signed-in user's own profile is always fetched again even when passed in, so the
        // copy in UserRepo gets refreshed.
        if (user != null && user.getUserId().equals(User.loadUserID())) {
            loadSelfUser();
        } else if (user != null) {
            setUserView();
        } else {
            loadUser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker mTracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(UserFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sets the selection state and the label together, so the label always matches the selection.
     */
    private void toggleFollowBtn(boolean select) {
        btnFollow.setSelected(select);
        if (btnFollow.isSelected()) {
            txtButtonFollow.setText(R.string.following);
        } else {
            txtButtonFollow.setText(R.string.follow);
        }
    }

    /**
     * Shows one link and prefers the user's optional URL over the numeric id, e.g. protoUrl + "/"
     * + 42 when no optional URL is set.
     */
    private void setLinks() {
        blockLinks.removeAllViews();
        if (user.getOptionalUrl() != null) {
            addTextLink(RunConfiguration.protoUrl + "/" + user.getOptionalUrl());
        } else {
            addTextLink(RunConfiguration.protoUrl + "/" + user.getUserId());
        }
    }

    private void addTextLink(final String text) {
        TextView txtLink = (TextView) LayoutInflater
                .from(activity).inflate(R.layout.txt_user_link, null);
        txtLink.setText(text.replaceFirst("http.*://(www\\.)*", ""));
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(text);
            }
        });
        blockLinks.addView(txtLink);
    }

    private void openLink(String text) {
        final String redirect;
        if (text.startsWith("htt")) {
            redirect = text;
        } else {
            redirect = "http://" + text;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                activity, android.R.layout.select_dialog_item);
        arrayAdapter.add("Copy");
        arrayAdapter.add("Open in browser");

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positions match the order of the two add calls above: 0 copies the URL and 1
                // opens it in a browser.
                switch (which) {
                    case 0:
                        MyClipboardManager clipboardManager = new MyClipboardManager();
                        clipboardManager.copyToClipboard(getActivity(), redirect);
                        Toast.makeText(getActivity(), R.string.coppied, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
                        startActivity(i);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Switches to the content screen, then fills the header and starts both training requests;
     * user must be non-null here.
     */
    private void setUserView() {
        progressScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.VISIBLE);
        updateUserInfo();
        loadTrainings();
        loadTrainingsSummary();
    }

    private void loadSelfUser() {
        ApiRequest.getService().getMyProfile(userCallback);
    }

    private void loadUser() {
        ApiRequest.getService().getProfile(String.valueOf(userID), userCallback);
    }

    /**
     * Handles both profile fetches. Its success parameter user hides the field, so
     * UserFragment.this.user is written explicitly.
     */
    Callback<User> userCallback = new Callback<User>() {
        @Override
        public void success(User user, Response response) {
            mSwipe.setRefreshing(false);
            // The reply is saved locally only when the profile held before the call was the
            // signed-in user's own. A first fetch by id, with user still null, saves nothing.
            if (UserFragment.this.user != null) {
                if (UserFragment.this.user.getUserId().equals(User.loadUserID())) {
                    UserRepo.getInstance().save(user);
                }
            }
            UserFragment.this.user = user;
            errorScreen.setVisibility(View.INVISIBLE);
            setUserView();
        }

        @Override
        public void failure(RetrofitError error) {
            mSwipe.setRefreshing(false);
            final int errMsg = ApiRequest.resolveError(error);
            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            // Here user is the field. With an earlier profile, the failure still shows that
            // profile and reloads its trainings; without one, only the error screen is left
            // visible.
            if (user == null) {
                errorScreen.setVisibility(View.VISIBLE);
                progressScreen.setVisibility(View.GONE);
                contentScreen.setVisibility(View.GONE);
            } else if (user != null) {
                setUserView();
            }
        }
    };


    /**
     * Failures are ignored, so the per-sport block keeps whatever it showed before.
     */
    private void loadTrainingsSummary() {
        ApiRequest.getService().getTrainingSummary(String.valueOf(
                user.getUserId()), new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // The reply is parsed into a map from sport id to training count.
                final Map<Integer, Integer> values = JsonParser.getMap(jsonObject.toString());
                fillTrainingsSportCount(values);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Fades the block out over 400 ms, clears it after 200 ms, then builds the chips on a worker
     * thread in descending count order. Each addView and the final fade-in are posted to handler,
     * so they run on the UI thread in posting order, and the fade-in comes after every chip is
     * added.
     */
    private void fillTrainingsSportCount(final Map<Integer, Integer> values) {
        hideView(trainingsCountBlock);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trainingsCountBlock.removeAllViews();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        Map<Integer, Integer> sortedSports = sortByComparator(values);
                        for (Map.Entry<Integer, Integer> entry : sortedSports.entrySet()) {
                            final Sport sport = SportManager.getInstance().getSport(entry.getKey());
                            // Sport ids unknown to SportManager and zero counts get no chip.
                            if (sport != null && entry.getValue() > 0) {
                                final View sportView = inflater.inflate(R.layout.training_sport_count, null);
                                sportView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the selected chip clears the filter. Tapping
                                        // another chip moves the selection to it, so at most one
                                        // chip is selected, and either way the list reloads from
                                        // page 1.
                                        if (v.isSelected()) {
                                            selectedSport = UNDEFINED;
                                            selectedView = null;
                                            v.setSelected(false);
                                        } else {
                                            selectedSport = sport.getSportId();
                                            if (selectedView != null) {
                                                selectedView.setSelected(false);
                                            }
                                            selectedView = v;
                                            v.setSelected(true);
                                        }
                                        loadTrainings();
                                    }
                                });
                                TextView txtSportIcon = (TextView) sportView.findViewById(R.id.img_sport_icon);
                                TextView txtTrainingsCount = (TextView) sportView.findViewById(R.id.txt_count);
                                txtSportIcon.setText(Html.fromHtml(sport.getIcon()));
                                txtSportIcon.setTypeface(RetinaIconsFont.getInstance());
                                txtTrainingsCount.setText(String.valueOf(entry.getValue()));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        trainingsCountBlock.addView(sportView);
                                    }
                                });
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showView(trainingsCountBlock);
                            }
                        });
                    }
                });
                thread.start();
            }
        }, 200);
    }

    /**
     * Animates alpha from 1 to 0 over 400 ms with the nineoldandroids ObjectAnimator. The view
     * stays in the layout.
     */
    public void hideView(View v) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    public void showView(View v) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    /**
     * The result code and data are not checked; any returning activity triggers a full profile
     * refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateUser();
    }

    /**
     * Called by pull-to-refresh and after editing. It resets the sport filter and refetches, by id
     * unless the profile is the signed-in user's own.
     */
    public void updateUser() {
        selectedSport = UNDEFINED;
        selectedView = null;
        if (user != null && user.getUserId().equals(User.loadUserID())) {
            loadSelfUser();
        } else {
            loadUser();
        }
    }

    public void loadTrainings() {
        // A call made while any trainings request is running is dropped, not queued: when its reply
        // is not for the sport selected by then, onRequestComplete loads again. Nothing loads
        // before user is known.
        if (!loadNow && user != null) {
            loadNow = true;
            progressView.setVisibility(View.VISIBLE);

            // Always page 1, since a new filter or refresh replaces the list; this local hides the
            // page field.
            int page = 1;
            AsyncRequestExecutor executor = new AsyncRequestExecutor(this,
                    new TrainingsListLoader(user, page, selectedSport, false));
            executor.start();
        }
    }

    /**
     * user must be non-null. The follow button state comes from the server's isFollowedByMe each
     * time this runs.
     */
    public void updateUserInfo() {
        String url = UrlResolver.getImageUrl(user.getPhoto());
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, imgUserAvatar);
        txtUserName.setText(user.getFirstName() + " " + user.getLastName());
        setLinks();
        toggleFollowBtn(user.isFollowedByMe());
        txtFollowersCount.setText(String.valueOf(user.getFollowsCount()));
        txtFollowsCount.setText(String.valueOf(user.getFollowerCount()));
        adapter.notifyDataSetChanged();
    }


    private void setFollow(final boolean follow) {
        // The Delete body carries the inverse of follow, so it is true when unfollowing.
        ApiRequest.getService().postFollowUser(String.valueOf(user.getUserId()), new Delete(!follow), new Callback<Follower>() {
            @Override
            public void success(Follower follower, Response response) {
                // The viewed user's count comes from the reply. The signed-in user's stored count
                // changes by one instead, e.g. 10 becomes 11 on follow and 9 on unfollow, and is
                // saved to UserRepo.
                user.setFollowedByMe(follow);
                user.setFollowsCount(follower.getFollowerCount());
                int followerCount = dbUser.getFollowerCount();
                if (follow) {
                    dbUser.setFollowerCount(++followerCount);
                } else {
                    dbUser.setFollowerCount(--followerCount);
                }
                UserRepo.getInstance().save(dbUser);

                updateUserInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                int errMsg = ApiRequest.resolveError(error);
                buildAlertDialog(activity.getString(errMsg), returnCheckedListener);
            }
        });
    }

    /**
     * On an OK after a failed follow request, this flips the button back to its state before the
     * tap.
     */
    DialogInterface.OnClickListener returnCheckedListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            manualSwitch = true;
            toggleFollowBtn(!btnFollow.isSelected());
        }
    };

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();

        }
    };

    /**
     * Shows an alert with a single OK button that runs positive.
     */
    public void buildAlertDialog(String title, DialogInterface.OnClickListener positive) {
        ViewUtils.showAlert(activity, UNDEFINED, title,
                new ViewUtils.DialogButton(positive, R.string.dialog_ok, 1)
        );
    }

    /**
     * Orders entries by count, highest first, and a LinkedHashMap keeps that order. For {1:3, 5:7,
     * 2:0} the result is 5:7, 1:3, 2:0. Collections.sort is stable, so equal counts keep the input
     * map's order.
     */
    private static Map<Integer, Integer> sortByComparator(Map<Integer, Integer> unsortMap) {
        List<Map.Entry<Integer, Integer>> list = new LinkedList<>(unsortMap.entrySet());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return (((Comparable)((Map.Entry)(o2)).getValue()).compareTo(((Map.Entry)(o1)).getValue()));
            }
        });

        Map sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Before the profile is loaded, it compares with the userID from the arguments, so the edit
     * button can show at once.
     */
    private boolean isUserEquals() {
        if (user == null) {
            return dbUser.getUserId().equals(userID);
        } else {
            return dbUser.getUserId().equals(user.getUserId());
        }
    }

    @Override
    public void onRequestComplete(ServerRequest sender, ServerRequest.RequestResult result) {
        // Runs for every finished training request, so the spinners and loadNow are reset before
        // the sport check can trigger another load.
        mSwipe.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        loadNow = false;
        // A reply for a sport no longer selected is not shown; the selected sport loads instead.
        Integer sport = ((TrainingsListLoader) sender).getSportID();
        // A null sport id in the request counts as UNDEFINED, so an unfiltered reply matches the
        // all-sports state.
        if (selectedSport != (sport == null ? UNDEFINED : sport)) {
            loadTrainings();
            return;
        }
        final int resultCode = result.getResultCode();
        // Only result code 2 updates the list; any other code just ends the load and leaves the
        // current list.
        if (resultCode == 2) {
            TrainingResults trainingResults = (TrainingResults) result.getResult();
            // The header total counts all sports, so a filtered reply leaves it unchanged.
            if (selectedSport == UNDEFINED) {
                txtTrainingsCount.setText(
                        String.valueOf(
                                trainingResults.getCount()
                        )
                );
            }
            // page comes from the reply, not from the request, so the next scroll asks for the
            // page after the one actually received.
            nextExist = trainingResults.getNext() != null;
            page = trainingResults.getPage();
            // Page 1 replaces the list and later pages append. For example, after page 1 with 20
            // tracks and page 2 with 20, tracks holds 40.
            if (page == 1) {
                tracks.clear();
                tracks.addAll(trainingResults.getResults());
            } else {
                tracks.addAll(trainingResults.getResults());
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
