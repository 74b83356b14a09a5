/*
 * Hosts the live tracking screen for one sport. The sport id comes from the "sportID" extra, or
 * from TrackInfoSender when the extra is absent; the sport's color tints the toolbar and status
 * bar. restoreFragment reuses an existing or retained fragment, resumes a stored offline track, or
 * starts a new TrackerFragment and stops both tracking services. Back is handled on key-up through
 * a replaceable KeyListener. A no-connection snackbar can be turned off for good by a dismissed
 * flag that survives recreation.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.google.android.material.snackbar.Snackbar;

import org.apache.log4j.Logger;

public class TrackerActivity extends BaseActivity {
    public static final Logger log = Logger.getLogger(TrackerActivity.class.getSimpleName());

    /**
     * Never null after onCreate, because setKeyListener(null) installs BackKey.
     */
    KeyListener keyListener;
    Handler handler;
    Snackbar snackbar;
    /**
     * Once true, showSnackbar(true) shows nothing; it is saved and restored with the instance
     * state.
     */
    boolean dismissed;

    /**
     * The "sportID" extra; readers treat -1 as "not given" and fall back to TrackInfoSender.
     */
    public static Intent getStartIntent(Context context, int sport){
        Intent intent = new Intent(context, TrackerActivity.class);
        intent.putExtra("sportID", sport);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            dismissed  = savedInstanceState.getBoolean("dismissed", false);
        }
        // Handler bound to the thread that runs onCreate.
        handler = new Handler();
        setContentView(R.layout.activity_tracker);
        setActionBar();
        restoreFragment();
        // Installs the default BackKey, so back finishes the activity until another listener is
        // set.
        setKeyListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void showSnackbar(boolean show){
        // Shows an indefinite snackbar only when asked, not dismissed, and the current fragment
        // has a view. Pressing its action sets dismissed, so later calls show nothing.
        if(show && !dismissed){
            Fragment fr = getCurrentFragment();
            if(fr != null && fr.getView() != null){
                snackbar = Snackbar.make(fr.getView(), R.string.no_internet_conn, Snackbar.LENGTH_INDEFINITE).setAction(
                        R.string.dismiss, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissed = true;
                            }
                        });
                snackbar.show();
            }
        }

        // Hiding does not touch the dismissed flag, so the snackbar can come back the next time
        // show is true.
        if(!show){
            if(snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }

    /**
     * Unlike showSnackbar(false), this also blocks the snackbar from showing again.
     */
    public void dismissSnackbar(){
        dismissed = true;
        if(snackbar != null){
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * resColor is a color resource id. On Lollipop and later, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
     * added so that setStatusBarColor takes effect.
     */
    public void setToolbarColor(int resColor) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(resColor)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(resColor));
        }
    }

    void updateBackButton(){
        btnLeft.setText(R.string.font_menu_prev);
        btnBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
    }

    public void updateToolbarColor() {
        // Example: when started without the extra, the id is -1, so the sport id stored in
        // TrackInfoSender is used.
        int sport_id = getIntent().getIntExtra("sportID", -1);
        if (sport_id == -1)
            sport_id = TrackInfoSender.getSportId();
        Sport sport = SportManager.getInstance().getSport(sport_id);
        setToolbarColor(sport.getColor());

    }

    private void restoreFragment() {
        int sport_id = getIntent().getIntExtra("sportID", -1);
        if (sport_id == -1)
            sport_id = TrackInfoSender.getSportId();
        Sport sport = SportManager.getInstance().getSport(sport_id);
        setToolbarColor(sport.getColor());
        updateBackButton();

        // Prefers the fragment already in the container, then a retained TrackerFragment, and
        // re-attaches whichever is found.
        Fragment fr = FragmentResolver.findFragment(this);
        Fragment fr1 = FragmentResolver.findRetainFragment(this, TrackerFragment.class);
        fr = fr == null ? fr1 : fr;
        if (fr != null) {
            FragmentResolver.changeFragment(fr, false, this);
        } else {
            // Check if it's a flight mode
            String trackId = TrackInfoSender.getTrackId();
            Log.d("Fragment", "fly mode");
            // With a stored track id, the offline training is resumed. The sport id is read again
            // from TrackInfoSender, while the title comes from the sport resolved above. No
            // fragment is added when no training matches.
            if (trackId != null) {
                OfflineTrack t = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId);
                sport_id = TrackInfoSender.getSportId();
                if (t != null) {
                    Log.d("Fragment", "training found");
                    TrackerFragment trf = TrackerFragment.getInstance(sport_id, sport.getTitle(), t, trackId);
                    FragmentResolver.changeFragment(trf, false, this);
                }
            } else {
                // No track in progress: a fresh TrackerFragment is shown, and both tracking
                // services are stopped.
                TrackerFragment trf = TrackerFragment.getInstance(sport_id, sport.getTitle());
                FragmentResolver.changeFragment(trf, false, this);
                Log.d("Fragment", "trining not found");
                stopService(new Intent(App.getContext(), ParaglidingService.class));
                stopService(new Intent(App.getContext(), WidgetCalculatorService.class));
            }
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void setKeyListener(KeyListener listener) {
        if (listener == null) {
            keyListener = new BackKey();
        } else {
            keyListener = listener;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes BACK on key-down so the default back handling never runs; the action happens in
        // onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys the listener does not consume fall through to the default key-up handling.
        if(!keyListener.onKeyPressed(keyCode, event)){
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dismissed", dismissed);
    }

    /**
     * Implementations return true to consume the key; false passes it on to the activity's default
     * handling.
     */
    public interface KeyListener {
        boolean onKeyPressed(int keyCode, KeyEvent event);
    }

    private class BackKey implements KeyListener {
        @Override
        public boolean onKeyPressed(int keyCode, KeyEvent event) {
            // Finishes directly on back; every other key is passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }
}
