/*
 * Hosts the main screen, which has a drawer holding a left menu fragment, a bottom tab strip and a
 * content frame whose fragment is swapped through FragmentResolver. onCreate first checks for a
 * stored user and logs out if there is none. Otherwise it wires the tabs, restores or picks the
 * first fragment, asks for runtime permissions, and starts the update check, push registration and
 * contest loading. Tab state lives in currentTab and prevTab and is drawn by updateTabs, while a
 * back-stack listener and a one-time layout listener keep the back button and the animated main
 * menu in step with the current fragment. onLoadComplete routes the competition tab, and
 * onNewIntent handles push notifications, fetching a training on a worker thread and posting the
 * result back through handler.
 */
package com.dorrador.tracknblog.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.Version;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.PushNotification;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.contest.BlankLoaderFragment;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestListFragment;
import com.dorrador.tracknblog.ui.fragments.contest.FragmentNoContest;
import com.dorrador.tracknblog.ui.fragments.main.CurrentsSportsFragment;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.ui.fragments.main.SearchFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    private static final String BUGSENSE_KEY = "BUGSENSE_API_KEY";
    /**
     * Tab identifiers kept in currentTab; updateTabs marks the matching tab view as selected, and
     * TAB_NONE (0) leaves every tab unselected.
     */
    public static final int TAB_COMPETITION = 4;
    public static final int TAB_MY_TRAININGS = 3;
    public static final int TAB_FREE_FLY = 2;
    public static final int TAB_LINE = 1;
    /**
     * Request code for TrackerActivity results; onActivityResult reads the "fragment" extra only
     * for this code.
     */
    public static final int REQUEST_TRACKER_ACTIVITY = 9000;
    public static final int TAB_NONE = 0;
    /**
     * Bundle key under which onSaveInstanceState stores currentTab and restoreFragment reads it
     * back.
     */
    public static final String TAB_TAG = "currentTab";
    public TextView tabFree, tabLine;
    public TextView tabMyTrainings;

    DrawerLayout drawerLayout;
    public static final String FRAGMENT_USER = "UserFragment";
    public static final Logger log = Logger.getLogger(MainActivity.class.getSimpleName());
    /**
     * The single batched permission request in onCreate is sent with this code, whichever
     * permissions the batch holds.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 12345;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 12347;
    public static final int TAB_SEARCH = 5;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 12348;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 12346;
    /**
     * Starts at the free-fly tab; restoreFragment overwrites it from saved state after a
     * recreation.
     */
    int currentTab = TAB_FREE_FLY;
    public TextView tabCompetition;
    GoogleCloudMessaging gcm;
    /**
     * Filled from preferences by updateGCM on the main thread, then overwritten by register on the
     * updateTracker worker thread before it is compared with the tracker's push ID.
     */
    String regid;
    View mainMenu;
    /**
     * Preference keys in the file from getGCMPreferences; the registration ID is stored together
     * with the app version code it was obtained under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * The one running height animation of mainMenu; showMainMenu and hideMainMenu cancel it before
     * starting another, so two animators never set the height at once.
     */
    ValueAnimator menuAnimator;
    boolean isFirstRun = true;
    LinearLayout blockMenu;
    /**
     * Receives key-up events in onKeyUp; setKeyListener(null) installs BackKey, so after onCreate
     * this is not null.
     */
    KeyListener keyListener;
    LeftMenuFragment mFrag;
    /**
     * Tab that was active before the last setTab, clearTabs, or switchContent with clearTab set.
     */
    int prevTab;
    public TextView tabSearch;
    public TextView badgeComp;
    /**
     * Set in onCreate only after the user check passes, so if onCreate returns early through
     * logOut, getActivity still gives null or an earlier instance.
     */
    static MainActivity activity;
    /**
     * Created on the main thread in onCreate; openTraining posts its results through it so they
     * run on that thread.
     */
    Handler handler;

    /**
     * Builds an intent whose extras are the given bundle plus the fragment ID under "fragment".
     */
    public static Intent getStartIntent(Context context, Bundle bundle, String fragmentID){

        Intent i = new Intent(context, MainActivity.class);
        i.putExtras(bundle);
        i.putExtra("fragment", fragmentID);
        return i;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App application = (App) getApplication();
        // May be null; the user ID is only attached to analytics hits when a tracker exists.
        Tracker t = application.getTracker(App.TrackerName.APP_TRACKER);

        // The user is looked up by the stored ID; null means there is no session, so logOut clears
        // local data and opens LoginActivity, and the return skips all view setup.
        final User user = UserRepo.getInstance().getUser(User.loadUserID());
        if (user == null) { // User was not login
            log.debug("User null");
            logOut(); // just delete and finish
            return;
        }

        if (t != null)
            t.set("&uid", String.valueOf(user.getUserId()));

        // Assigned before setMenu, which gets the fragment manager through getActivity().
        activity = this;
        handler = new Handler();

        boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        setContentView(R.layout.a_main_content_frame);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);

        mainMenu = findViewById(R.id.main_menu);

        // Each tab view gets the RetinaIconsFont typeface so its text is drawn with that font.
        tabFree = (TextView)findViewById(R.id.tabFreeFly);
        tabFree.setTypeface(RetinaIconsFont.getInstance());

        tabCompetition = (TextView)findViewById(R.id.tabCompTab);
        tabCompetition.setTypeface(RetinaIconsFont.getInstance());

        tabSearch = (TextView)findViewById(R.id.tabSearchTab);
        tabSearch.setTypeface(RetinaIconsFont.getInstance());


        tabLine = (TextView) findViewById(R.id.tabLine);
        tabLine.setTypeface(RetinaIconsFont.getInstance());

        tabMyTrainings = (TextView) findViewById(R.id.tabMyTrainings);
        tabMyTrainings.setTypeface(RetinaIconsFont.getInstance());
        badgeComp = (TextView)findViewById(R.id.badge_comp);

        // Runs before restoreFragment, whose first step, updateBackButton, sets the text and
        // listener of btnLeft and btnBack.
        setActionBar(); // set actionbar

        //restore fragment


        restoreFragment(savedInstanceState);
        // On API 23 and later, every listed permission that is not yet granted is gathered so the
        // user sees one combined request; older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (checkSelfPermission(Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.SEND_SMS);
            }

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // FOREGROUND_SERVICE is only checked on API 28 or later.
            if (Build.VERSION.SDK_INT >= 28) {
                if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.FOREGROUND_SERVICE);

                }
            }
            // No request is made when everything is already granted; otherwise the whole batch
            // goes out under the fine-location request code.
            if(permissions.size()>0)
                ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[permissions.size()]) ,MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);



        }
        // Draws the tab highlight for whatever currentTab restoreFragment left, either the
        // default, the saved value, or the one set by setSportsFragment.
        updateTabs();
        showWelcomeMessage();
        checkForUpdates();
        updateGCM();
        // The launch intent is handled like a new one, so a notification that started the activity
        // is acted on; the "notify" extra is then removed from the stored intent.
        if(getIntent()!=null) {
            onNewIntent(getIntent());
            getIntent().removeExtra("notify");
        }
        // Fetches contests at most once a day; otherwise it only refreshes the badge from the
        // cached list.
        loadContests();

        final View content = findViewById(R.id.drawer);
        ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
        if (viewTreeObserver != null) {
            // Once the first layout pass is done, shows or hides the main menu for the current
            // fragment; the listener removes itself so it runs only once, and later changes come
            // from the back-stack listener.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Fragment frag = getCurrentFragment();
                    resolveMenu(frag);
                }
            });
        }

        // Passing null installs the default BackKey handler.
        setKeyListener(null);
        // Puts a new LeftMenuFragment in menu_frame; updateUser calls into mFrag, so it depends on
        // this having run.
        setMenu();
    }

    /**
     * A non-null track ID from TrackInfoSender means a track is in progress, so TrackerActivity is
     * opened with -1. Called from onNewIntent, so this also runs at startup.
     */
    private void checkTracking() {
        if(TrackInfoSender.getTrackId()!=null) {
            Log.d("Fragment", "fly mode");

            startActivity(TrackerActivity.getStartIntent(this, -1));
        }
    }

    private void setMenu() {
        mFrag = new LeftMenuFragment();
        FragmentManager mFragmentManager = MainActivity.getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.menu_frame, mFrag);
        mFragmentTransaction.commit();
    }
    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) ||
                (requestCode == MY_PERMISSIONS_REQUEST_CAMERA )) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TrackerActivity can return "fragment" = 1, which opens My Trainings and stops there. Any
        // other value, a missing extra or another request code makes the result go to the content
        // fragment instead. For example, data holding fragment=0 gets forwarded.
        if(requestCode==REQUEST_TRACKER_ACTIVITY){
            if(data!=null){
                int fragmentId = data.getIntExtra("fragment",0);

                if(fragmentId==1){
                    openMyTrainings();
                    return;
                }

            }
        }
        Fragment fragment = getCurrentFragment();
        // Forwards the result to the fragment in content_frame, if there is one.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the welcome dialog when the intent carries register=true, then sets the flag to false
     * on that same intent so a later call on it shows nothing.
     */
    private void showWelcomeMessage() {
        Intent intent = getIntent();
        if(intent != null) {
            if(intent.getBooleanExtra("register", false)){
                showAlertDialog(R.string.welcome_message, R.string.welcome_heade);
                intent.putExtra("register", false);
            }
        }
    }

    /**
     * With an empty back stack the left button shows the menu glyph and opens the drawer; with
     * entries it shows the previous glyph and calls onBackPressed. Runs on every back-stack change
     * and in restoreFragment.
     */
    void updateBackButton() {

        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            btnLeft.setText(R.string.font_menu_settings);
            btnBack.setOnClickListener(view -> showMenu());
        }
        else{
            btnLeft.setText(R.string.font_menu_prev);
            btnBack.setOnClickListener(view -> onBackPressed());
        }
    }

    /**
     * Picks the first content in this order. A retained TrackerFragment is pushed onto the back
     * stack. Failing that, after a recreation only currentTab is restored and the fragment manager
     * brings back the fragments. On a fresh start the back stack is cleared and the sports
     * fragment is shown.
     */
    private void restoreFragment(Bundle savedInstanceState) {
        updateBackButton();
        Fragment fragment = FragmentResolver.findFragment(this);
        boolean trackerRunning = false;
        int mode = 0;
        Fragment retainFragment = FragmentResolver.findRetainFragment(this, TrackerFragment.class);
        Log.d("Fragment", "findFragment=" + fragment);
        if (retainFragment != null) {
            switchContent(retainFragment, false, true);
        }
        else if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(TAB_TAG, currentTab);
        }
        else {
            FragmentResolver.clearBackStack(this);
            setSportsFragment();
            // Tracker state comes from the "tracker" and "mode" extras when an intent exists, and
            // from ParaglidingService otherwise, where mode stays 0.
            if (getIntent() != null) {
                trackerRunning = getIntent().getBooleanExtra("tracker", false);
                mode = getIntent().getIntExtra("mode", 0);
            }
            else {
                trackerRunning = ParaglidingService.isLiveTrackerRunning(App.getContext());
            }
            // A contest screen is pushed over the sports fragment only when the tracker runs, the
            // mode is 1 and a check-in is stored. For example, tracker=true with mode=0 leaves
            // just the sports fragment.
            if (trackerRunning && (mode == 1)) {
                CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
                if (checkIn != null) {
                    Contest contest = ContestRepo.getInstance()
                            .getContest(checkIn.getContestId());
                    ContestFragment race = new ContestFragment();
                    race.setCheckIn(checkIn);
                    race.setContest(contest);
                    switchContent(race, false, true);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_TAG, currentTab);
    }

    public boolean isMenuShowing(){
        // True while the left drawer is open.
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void showMenu(){
        drawerLayout.openDrawer(Gravity.START);
    }

    public void updateUser() {
        // Delegates to the left menu fragment created in setMenu.
        mFrag.updateUser();
    }

    /**
     * prevTab is only overwritten when a real tab is active, so calling this twice keeps the last
     * real tab. For example, with currentTab 3 the first call sets prevTab to 3 and currentTab to
     * 0, and the second call leaves prevTab at 3.
     */
    public void clearTabs() {
        if(currentTab!=TAB_NONE)
            prevTab = currentTab;
        currentTab = TAB_NONE;
        updateTabs();
    }

    /**
     * After the base setup, btnBack is made to open the drawer. A back-stack listener is added
     * that updates the back button and the menu for the new top fragment, and then the tab click
     * listeners are attached.
     */
    @Override
    public void setActionBar(int resource){
        super.setActionBar(resource);
        btnBack.setOnClickListener(v -> showMenu());
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getCurrentFragment();
            updateBackButton();
            resolveMenu(fragment);
                });

        initListeners();
    }

    /**
     * "Yes" exits the whole app through ExitActivity, and "No" only closes the dialog.
     */
    public void showShutDownDialog() {

        ViewUtils.showAlert(getActivity(), -1,
                getString(R.string.shutdown),
                new ViewUtils.DialogButton((dialoginterface, i) -> ExitActivity.exitApplication(getActivity()), R.string.yes, 1)
                ,new ViewUtils.DialogButton((dialoginterface, i) -> dialoginterface.dismiss(), R.string.no, 2));
    }
    /**
     * Each tab first clears the back stack, so its fragment becomes the root and updateBackButton
     * goes back to the menu glyph. switchContent is called with clearTab false, so these listeners
     * do not change currentTab themselves.
     */
    private void initListeners() {
        tabMyTrainings.setOnClickListener(view -> {
            FragmentResolver.clearBackStack(MainActivity.this);
            switchContent(new TrainingsFragment(), false, false);

        });
        tabFree.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(MainActivity.this);
            setSportsFragment();

        });
        // With cached contests, the tab is routed through onLoadComplete with no chosen contest;
        // with a null or empty cache it shows BlankLoaderFragment.
        tabCompetition.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(MainActivity.this);
            List<Contest> contests = ContestRepo.getInstance().getContests();
            if (contests != null && !contests.isEmpty()) {
                onLoadComplete(contests, null, -1);
            }
            else {
                switchContent(new BlankLoaderFragment(), false, false);
            }
                });
        tabSearch.setOnClickListener((v) -> {
            FragmentResolver.clearBackStack(MainActivity.this);
            switchContent(new SearchFragment(), false, false);
        });
        tabLine.setOnClickListener(v -> {
            FragmentResolver.clearBackStack(MainActivity.this);
            switchContent(FeedPagerFragment.newInstance(), false, false);
                });
    }

    /**
     * A retained CurrentsSportsFragment is reused as it is. Only when a new one is created is the
     * tab set to free fly, so reusing it leaves currentTab unchanged.
     */
    public void setSportsFragment() {
        Fragment fragment  = FragmentResolver.findRetainFragment(this, CurrentsSportsFragment.class);
        if (fragment == null) {
            fragment = new CurrentsSportsFragment();
            setTab(TAB_FREE_FLY);
        }
        switchContent(fragment, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The executor is given this activity, whose onRequestComplete handles the
     * CompetitionsListRequest result and refreshes the badge on success.
     */
    private void loadContests() {
        if (isNeedContestRequest()) {
            CompetitionsListRequest request = new CompetitionsListRequest();
            AsyncRequestExecutor<List<Contest>> executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        }
        else {
            updateCompBadge();
        }
    }

    /**
     * A stored check-in takes priority and shows the accept glyph in the icon font. Otherwise the
     * number of cached contests is shown in the default typeface, because the same view switches
     * between glyph and digits. With neither, the badge is hidden. For example, no check-in and 3
     * contests shows "3".
     */
    public void updateCompBadge() {
        CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
        if (checkIn != null) {
            badgeComp.setVisibility(View.VISIBLE);
            badgeComp.setTypeface(RetinaIconsFont.getInstance());
            badgeComp.setText(R.string.font_action_accept);
            badgeComp.setBackgroundResource(R.drawable.badge_checkin);
        }
        else {
            List<Contest> list = ContestRepo.getInstance().getContests();
            if (list!=null && list.size()>0) {
                badgeComp.setVisibility(View.VISIBLE);
                badgeComp.setTypeface(Typeface.DEFAULT);
                badgeComp.setText(String.valueOf(list.size()));
                badgeComp.setBackgroundResource(R.drawable.badge_contest);
            }
            else {
                badgeComp.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Unlike setTab, this does not record prevTab.
     */
    public void switchTab(int tab){
        currentTab = tab;
        updateTabs();
    }

    public void setTab(int tab) {
        prevTab = currentTab;
        currentTab = tab;
        updateTabs();
    }

    /**
     * Every tab is cleared before one is selected, so at most one stays highlighted; TAB_NONE or
     * an unknown value leaves none selected.
     */
    private void updateTabs() {
        tabLine.setSelected(false);
        tabCompetition.setSelected(false);
        tabSearch.setSelected(false);
        tabFree.setSelected(false);
        tabMyTrainings.setSelected(false);
        switch (currentTab) {
            case TAB_COMPETITION:
                tabCompetition.setSelected(true);
                break;
            case TAB_MY_TRAININGS:
                tabMyTrainings.setSelected(true);
                break;
            case TAB_FREE_FLY:
                tabFree.setSelected(true);
                break;
            case TAB_LINE:
                tabLine.setSelected(true);
                break;
            case TAB_SEARCH:
                tabSearch.setSelected(true);
            break;
        }
    }

    /**
     * Replaces the content through FragmentResolver and pushes onto the back stack only when
     * asked. clearTab saves prevTab without the TAB_NONE check that clearTabs makes. The drawer is
     * closed so a pick from the menu hides it.
     */
    public void switchContent(Fragment newFragment, boolean clearTab, boolean addToBackStack) {
        FragmentResolver.changeFragment(newFragment, addToBackStack, this);
        if (clearTab) {
            prevTab = currentTab;
            currentTab = TAB_NONE;
            updateTabs();
        }
        drawerLayout.closeDrawers();
    }
    
    /**
     * Unlike the trainings tab listener, this neither closes the drawer nor changes the tab state.
     */
    public void openMyTrainings () {
        FragmentResolver.clearBackStack(MainActivity.this);
        FragmentResolver.changeFragment(new TrainingsFragment(), false, this);
    }

    public Fragment getCurrentFragment() {
        // Null until a fragment has been added to content_frame.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * These switch helpers return null when the current fragment already has the right type,
     * meaning no transaction is needed. Here the existing FragmentNoContest keeps its old message.
     */
    public Fragment switchNoContest(Fragment fragment, int iconMessage) {
        Fragment newFragment = null;
        if (!(fragment instanceof FragmentNoContest)) {
            newFragment = new FragmentNoContest();
            ((FragmentNoContest)newFragment).setMessageID(iconMessage);
        }
        return newFragment;
    }

    public Fragment switchContestList(Fragment fragment, List<Contest> list) {
        Fragment newFragment = null;
        // An existing list fragment gets the new contests in place.
        if (fragment instanceof ContestListFragment) {
            ((ContestListFragment)fragment).setContests(list);
        }
        else {
            newFragment = new ContestListFragment();
            ((ContestListFragment)newFragment).setContests(list);
        }
        return newFragment;
    }

    public Fragment switchToContestFragment(Fragment fragment, CheckIn checkIn, Contest contest) {
        Fragment newFragment = null;
        // An existing ContestFragment is updated in place; otherwise a new one is returned for the
        // caller to show.
        if ((fragment != null) && (fragment instanceof ContestFragment)) {
            ContestFragment cFragment = (ContestFragment)fragment;
            cFragment.setCheckIn(checkIn);
            cFragment.setContest(contest);
        }
        else {
            newFragment = new ContestFragment();
            ContestFragment cFragment = (ContestFragment)newFragment;
            cFragment.setCheckIn(checkIn);
            cFragment.setContest(contest);
        }
        return newFragment;
    }

    public Fragment switchToCheckInFragment(Fragment fragment, Contest contest) {
        Fragment newFragment = null;
        // Same in-place reuse rule for CheckInFragment.
        if ((fragment != null) && (fragment instanceof CheckInFragment)) {
            CheckInFragment cFragment = (CheckInFragment)fragment;
            cFragment.setContest(contest);
        }
        else {
            newFragment = new CheckInFragment();
            CheckInFragment cFragment = (CheckInFragment)newFragment;
            cFragment.setContest(contest);
        }
        return newFragment;
    }

    /**
     * Chooses the competition screen from the contest list, the contest chosen by the caller (may
     * be null) and the stored check-in. The competition tab is selected and the badge refreshed on
     * every path.
     */
    public void onLoadComplete(List<Contest> list, Contest currentContest, int position) {

        Fragment fragment = getCurrentFragment();
        Fragment newFragment = null;
        currentTab = TAB_COMPETITION;
        updateTabs();
        updateCompBadge();
        // With no list, a stored check-in opens its contest. Without one, the no-contest message
        // depends on connectivity: a live network gets the server message, no network gets the
        // internet message.
        if (list == null) { // No contest list, fall back to the stored check-in
            CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
            if (checkIn == null) {
                if (isNetworkAvailable())
                    newFragment = switchNoContest(fragment, R.string.no_server_connection);
                else
                    newFragment = switchNoContest(fragment, R.string.no_internet_comp);
            }
            else {
                Contest contest = ContestRepo.getInstance().getContest(checkIn.getContestId());
                newFragment = switchToContestFragment(fragment, checkIn, contest);
            }
        }
        else {
            // More than one contest with none chosen shows the list. For example, 3 contests and a
            // null currentContest gives ContestListFragment.
            if ((list.size() > 1) && (currentContest == null)) { // Several contests and none chosen
                newFragment = switchContestList(fragment, list);
            }
            else if (!list.isEmpty()){ // Open the chosen contest or the first one
                // Defaults to the first contest; the loop swaps in the entry whose ID matches the
                // chosen one, the last match winning, and keeps the first if none match. For
                // example, with [A, B] and B chosen, B is opened; with [A] and none chosen, A is
                // opened.
                Contest targetContest = list.get(0);
                if (currentContest != null) {
                    for (Contest contest2 : list) {
                        if (contest2.getContestId().equals(currentContest.getContestId())) {
                            targetContest = contest2;
                        }
                    }
                }

                CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
                // The check-in screen is shown when there is no check-in, when the check-in is for
                // another contest, or when the contest's date is already past; only a check-in for
                // an active contest opens ContestFragment.
                if ((checkIn == null) || !(checkIn.getContestId().equals(targetContest.getContestId()))
                        || !isContestActual(targetContest)) {
                    newFragment = switchToCheckInFragment(fragment, targetContest);
                }
                else {
                    newFragment = switchToContestFragment(fragment, checkIn, targetContest);
                }
            }
            else {
                // An empty, non-null list means the server found no contests.
                newFragment = switchNoContest(fragment, R.string.no_comp_found);
            }
        }
        // Null means the current fragment was updated in place, so no transaction is made.
        if (newFragment != null)
            switchContent(newFragment, false, false);
    }

    /**
     * Compares dates only, so a contest that ends earlier today still counts as active. For
     * example, an end at 08:00 checked at 20:00 on the same day compares as 0.
     */
    private boolean isContestActual(Contest targetContest) {
        DateTime endTime = targetContest.getRealEndTime();
        DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
        return (comparator.compare(endTime,  DateTime.now()) >= 0);
    }

    /**
     * True only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        return (active != null) && active.isConnected();
    }

    /**
     * The stored millis default to 0, the epoch, so the first run always asks. Otherwise a request
     * is due one day after the last success; for example, a fetch at 10:00 Monday allows the next
     * after 10:00 Tuesday.
     */
    private boolean isNeedContestRequest() {
        SharedPreferences prefs = getSharedPreferences("requests", MODE_PRIVATE);
        long lastRequest = prefs.getLong("contest", 0);
        DateTime lastRequestDate = new DateTime(lastRequest);
        DateTime tomorrowDate = lastRequestDate.plusDays(1);
        return tomorrowDate.isBeforeNow();
    }

    private void updateLastContestTime() {
        SharedPreferences preferences = getSharedPreferences("requests", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only written after a successful fetch, so a failed one is tried again on the next start.
        editor.putLong("contest", System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        if (request instanceof CompetitionsListRequest) {
            // Only result code 2 records the fetch time and refreshes the badge; any other result
            // leaves the timestamp, so loadContests asks again next time.
            if ((result != null) && (result.getResultCode() == 2)) {
                updateLastContestTime();
                updateCompBadge();
            }
        }
    }

    public TextView getBtnLeft() {
        return btnLeft;
    }

    private void showAlertDialog(int messageId, int headerId){
        ViewUtils.showAlert(this, headerId, getString(messageId));
    }

    /**
     * Also called directly from onCreate with the launch intent. checkTracking runs first, so an
     * active track opens TrackerActivity before the notification is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkTracking();
        PushNotification notification = (PushNotification) intent.getSerializableExtra("notify");

        if(notification != null) {
            // Routes by action. "follow" opens the user's profile. "comment" opens the owner's
            // training when an owner is given and the logged-in user's otherwise. "comment_reply"
            // passes the owner, and "like" opens the logged-in user's training. "training" opens
            // the notification user's training. Other actions are ignored.
            switch (notification.getAction()) {

                case "follow":
                    startActivity(UserActivity.getStartIntent(this, UserFragment.getBundle(notification.getUser(), notification.getUsername())));
                    break;
                case "comment":
                    if (notification.getTrainingOwner() != null)
                        openTraining(notification, false, notification.getTrainingOwner());
                    else
                        openTraining(notification, true);
                    break;

                case "comment_reply":
                    openTraining(notification, false, notification.getTrainingOwner());
                    break;
                case "like":
                    openTraining(notification, true);
                    break;
                case "training":
                    openTraining(notification, false);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Loads the profile and training on a worker thread. A non-null first element in user overrides the
     * user id. Otherwise current selects the logged-in user's id, and false selects the
     * notification's user.
     */
    private void openTraining(final PushNotification notification, boolean current, final String... user){

        // The progress dialog is shown here, and each path that reaches the handler post or the
        // catch closes it on the main thread.
        showProgressDialog();
        Thread th = new Thread(() -> {

            User userEntity = UserRepo.getInstance().getUser(User.loadUserID());
            // The default profile is the logged-in user when current is true, else the user named
            // in the notification.
            String userID = (current) ? String.valueOf(userEntity.getUserId()) : String.valueOf(notification.getUser());

            try {
                User user0;
                // An owner ID in user overrides both the profile and the ID the training is
                // fetched under. For example, a comment_reply with owner "42" fetches profile 42
                // and the training under 42.
                if (user != null && user.length > 0 && user[0] != null){
                    user0 = ApiRequest.getService().getProfile(user[0]);
                    userID = user[0];
                }
                else
                    user0 = ApiRequest.getService().getProfile(userID);
                final Track track = ApiRequest.getService().getTraining(userID, notification.getTrainingID());
                final User currentUser = user0;
                // The views and fragment manager are touched from the main thread through handler,
                // since this lambda runs on the worker.
                handler.post(() -> {
                    closeProgressDialog();
                    if (track != null && currentUser != null){
                        User owner;
                        if (current)
                            owner = userEntity;
                        else
                            owner = currentUser;

                        // Skips the fragment change when the activity is already finishing.
                        if (!isFinishing()) {
                            // The last argument is true when the owner is the logged-in user; with
                            // current true the owner is userEntity, so it is true.
                            TrackFragment trackFragment = TrackFragment.getInstance(track, owner, (userEntity.getUserId().equals(owner.getUserId())));
                            drawerLayout.closeDrawers();
                            FragmentResolver.changeFragment(trackFragment, true, MainActivity.this);
                        }
                    }
                    else {
                        Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                    }
                });
            } catch (RetrofitError retrofitError) {
                // resolveError gives a string resource ID, which is shown as a toast on the main
                // thread.
                final int error = ApiRequest.resolveError(retrofitError);
                runOnUiThread(() -> {
                    closeProgressDialog();
                    Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();

                });
            }

        });
        th.start();
    }

    /**
     * Throttled by Utils.isNeedUpdateRequest, and the server call runs asynchronously through a
     * Retrofit callback. The last update time is only recorded when the server returns a version
     * code, and a failure records nothing.
     */
    public void checkForUpdates() {
        if (!Utils.isNeedUpdateRequest())
            return;
        ApiRequest.getService().getLastVersion(new Callback<Version>() {
            @Override
            public void success(Version version, Response response) {

                final Integer newVersionCode = version.getVersion();
                Integer versionError = 1;
                if (newVersionCode != null) {
                    Utils.setLastUpdateTime();
                    PackageInfo currentPackage = null;
                    try {
                        currentPackage = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                        Integer currentVersionCode = currentPackage.versionCode;
                        // A newer version code on the server than the installed versionCode
                        // triggers the update dialog.
                        if (newVersionCode > currentVersionCode)
                            showAlertNewVersion(currentPackage.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled. "Update now" opens the market details URI for this
     * package, and "later" closes it. The show is posted to the UI thread and skipped if the
     * activity is finishing, since the callback may arrive after it closes.
     */
    private void showAlertNewVersion(final String packageName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.new_app).setCancelable(false).
                setPositiveButton(R.string.update_now, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                }).setNegativeButton(R.string.update_later, (dialog, id) -> dialog.dismiss());
        runOnUiThread(() -> {
            if (!isFinishing())
                builder.create().show();
        });
    }


    /**
     * The cached registration ID is only read when Play services are available; updateTracker runs
     * either way.
     */
    private void updateGCM(){
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);
        }

        updateTracker();

    }

    /**
     * On a worker thread it registers for push and then loads the saved tracker, stopping if there
     * is none. It sends an update when the push ID or app version changed.
     */
    private void updateTracker(){

        Thread th= new Thread(new Runnable() {
            @Override
            public void run() {

                register(MainActivity.this);
                    /*Get tracker from pref*/
                    com.dorrador.tracknblog.models.Tracker tracker = com.dorrador.tracknblog.models.Tracker.getTrackerPref();
                    if (tracker == null)
                        return;
                    /*Check version*/
                    String version = "";
                    try {
                        // If the package lookup fails, version stays "", which then differs from
                        // any stored non-empty version.
                        PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (Exception e) {

                    }
                    // An update is sent only with a non-empty regid, and only when the tracker has
                    // no push ID, a different one, or a different version. For example, stored
                    // push "a" with regid "b" triggers it.
                    if(!TextUtils.isEmpty(regid) && (tracker.getPushID()==null || !tracker.getPushID().equals(regid) || !version.equals(tracker.getVersion()))) {
                        /*Update push ID*/


                        tracker = com.dorrador.tracknblog.models.Tracker.getTrackerPref();
                        if(tracker== null) {
                            log.debug("Logout tracker=null");
                            logOut();
                            return;
                        }
                        tracker.setPushID(regid);
                        tracker.setVersion(version);


                        try {
                            com.dorrador.tracknblog.models.Tracker response = ApiRequest.getService().updateTracker(tracker.getTrackerId(), tracker);
                            // The server's copy replaces the saved tracker. On a Retrofit error
                            // the stored ID is cleared, because putting null removes the key, so
                            // the next getRegistrationId returns "".
                            if(response !=null)
                                com.dorrador.tracknblog.models.Tracker.saveInPref(response);
                        } catch (RetrofitError retrofitError) {
                            storeRegistrationId(MainActivity.this, null);
                        }
                    }

            }
        });

        th.start();

    }

    /**
     * Signs out of Facebook first, initializing the SDK beforehand so LoginManager can be used. It
     * then stops the background services and message sender, wipes the database and token, and
     * unselects the Facebook widget. Finally it opens LoginActivity and finishes this activity.
     */
    public void logOut(){
        log.debug("Logout Call UI");
        FacebookSdk.sdkInitialize(this);
        LoginManager.getInstance().logOut();
        stopService(new Intent(getApplicationContext(), RacesGetterService.class));
        stopService(new Intent(getApplicationContext(), MessagesService.class));
        MessageSender.getInstance().stop();
        new DatabaseHelper(App.getContext()).clearAll();
        com.dorrador.tracknblog.api.models.Token.clearToken();
        SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET).setSelected(false);
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }


    /**
     * Returns "" when nothing is stored or when the ID was stored under a different version code.
     * For example, an ID saved at version 12 is dropped once the app is at 13.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration ID stored by another app version is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Called on the updateTracker worker, since GCM register blocks. On success the new ID goes
     * into regid and preferences. On any exception regid keeps its old value and only the returned
     * message, which the caller ignores, carries the error.
     */
    private String register(Context context){

        String msg = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            regid = gcm.register(RunConfiguration.senderID);
            msg = "Device registered, registration ID=" + regid;
            storeRegistrationId(context, regid);
        } catch (Exception e) {
            msg = "Error :" + e.getMessage();
        }
        return msg;
    }

    /**
     * Stores the ID with the current version code so getRegistrationId can spot a stale ID after
     * an upgrade; commit writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId){
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * The GCM values live in the preferences file named after LoginActivity's simple class name.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private boolean checkPlayServices() {
        // Only SUCCESS counts as available; no resolution dialog is offered.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Only fragments that implement MenuSwitcher change the menu; any other fragment, or null,
     * leaves it as it is.
     */
    private  void resolveMenu(Fragment fragment) {
        Log.d("Menu", "fragment=" + fragment);
        if ((fragment != null) && (fragment instanceof MenuSwitcher)) {
            boolean show = ((MenuSwitcher)fragment).isShowMenu();
            if (show)
                showMainMenu();
            else
                hideMainMenu();
        }
    }

    public void showMainMenu() {
        Log.d("Menu", "showMainMenu");
        if (menuAnimator != null && menuAnimator.isRunning()) {
            menuAnimator.cancel();
        }

        // measure(0, 0) gives the menu's unconstrained natural height. The animation runs from the
        // current height to that one over 200 ms, setting the layout height on each frame. For
        // example, 0 to 56 expands the menu, and nothing happens if it is already 56.
        mainMenu.measure(0, 0);
        int curHeight = mainMenu.getMeasuredHeight();

        if (mainMenu.getHeight() != curHeight) {
            menuAnimator = ValueAnimator.ofInt(mainMenu.getHeight(), curHeight);
            menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mainMenu.getLayoutParams();
                    layoutParams.height = value;
                    mainMenu.setLayoutParams(layoutParams);
                }
            });
            menuAnimator.setDuration(200);
            menuAnimator.start();
        }
    }

    /**
     * Animates the height down to 0 over 200 ms. Returns true when an animation started and false
     * when the menu was already collapsed.
     */
    public boolean hideMainMenu() {
        Log.d("Menu", "hideMainMenu");
        if (menuAnimator != null && menuAnimator.isRunning()) {
            menuAnimator.cancel();
        }

        boolean result = true;
        int curHeight = mainMenu.getMeasuredHeight();

        if (mainMenu.getHeight() != 0) {
            menuAnimator = ValueAnimator.ofInt(mainMenu.getHeight(), 0);
            menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mainMenu.getLayoutParams();
                    layoutParams.height = value;
                    mainMenu.setLayoutParams(layoutParams);
                }
            });
            menuAnimator.setDuration(200);
            menuAnimator.start();
        }
        else
            result = false;
        return result;
    }

    public void setKeyListener(KeyListener keyListener) {
        if (keyListener == null)
            this.keyListener = new BackKey();
        else
            this.keyListener = keyListener;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The listener consumes the event by returning true; otherwise the default handling runs.
        if (!keyListener.onKeyPressed(keyCode, event))
            return super.onKeyUp(keyCode, event);
        return true;
    }

    /**
     * Back pops one fragment when the back stack has entries and falls through to onBackPressed
     * when it is empty, consuming the key in both cases. Other keys are left to the default
     * handling.
     */
    private class BackKey implements KeyListener {

        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    FragmentManager manager = getSupportFragmentManager();
                    manager.popBackStack();
                }
                else {
                    MainActivity.this.onBackPressed();
                }
                return true;
            }
            else {
                return false;
            }
        }
    };
    /**
     * Implemented by content fragments to say whether the bottom main menu should be shown while
     * they are on top.
     */
    public static interface MenuSwitcher {
        public boolean isShowMenu();
    }


    /**
     * Lets a screen take over key-up handling through setKeyListener; returning true consumes the
     * key.
     */
    public interface KeyListener {
         boolean onKeyPressed(int keyCode, KeyEvent event);
    }
}
