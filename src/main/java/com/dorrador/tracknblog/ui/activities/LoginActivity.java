/*
 * Runs sign-in and sign-up by swapping login fragments in the content frame and running server
 * requests through an AsyncRequestExecutor that reports back to onRequestComplete. Login and
 * registration share one flow. An AuthRequest or RegisterRequest whose result code is 2 leads to a
 * TrackerSetter request. A TrackerSetter whose result code is 2, with a stored tracker preference,
 * opens MainActivity and finishes. The executor field always holds the last request started, and
 * its message is read when a request fails. The register flag set by openFragment decides whether
 * MainActivity gets the "register" extra.
 */
package com.dorrador.tracknblog.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.AuthRequest;
import com.dorrador.tracknblog.api.async.RegisterRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.ui.fragments.login.LoginEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.PasswordRecoveryFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpSocialFragment;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LoginActivity extends AppCompatActivity implements AsyncRequestExecutor.RequestListener{
    public static final String CONTENT_TAG = "mContent";

    /**
     * Type codes for openFragment; FACEBOOK_LOGIN opens SocialLoginFragment, the screen shown on
     * first creation.
     */
    public static final int EMAIL_LOGIN = 0;
    public static final int EMAIL_SIGNUP = 1;
    public static final int FACEBOOK_LOGIN = 2;
    public static final int PASSWORD_RECOVERY = 3;
    /**
     * Request code given to the Play Services error dialog, so its outcome comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    final String TAG = LoginActivity.class.getName();
    /**
     * Replaced by each login, register or setTrackerForUser call; onRequestComplete reads the
     * message of whichever request was started last.
     */
    AsyncRequestExecutor executor;
    /**
     * Set by openFragment: true only for EMAIL_SIGNUP, false for the other known types, and left
     * unchanged for an unknown type.
     */
    boolean register;
    /**
     * At most one progress dialog is referenced; showProgressDialog dismisses the old one before
     * storing a new one.
     */
    ProgressDialog prDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login_content_frame);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            openFragment(FACEBOOK_LOGIN);
        }
        // When the check fails, this alert is shown in addition to the error dialog or the
        // finish() call made inside checkPlayServices.
        if(!checkPlayServices()){
            showAlert(R.string.play_services_disabled);
        }
    }

    /**
     * Returns true only when availability is 0, the Play Services success code; a recoverable
     * error shows the resolution dialog, any other error logs and finishes the activity, and both
     * return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the fragment in content_frame under CONTENT_TAG before the framework saves its own
        // state.
        getSupportFragmentManager().putFragment(outState, CONTENT_TAG, getCurrentFragment());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Utils.clearNotification();
        super.onStart();
    }

    /**
     * Shows a progress dialog that stays up until onRequestComplete handles the AuthRequest
     * result.
     */
    public void login(String login, String password) {
        showProgressDialog(R.string.please_wait);
        AuthRequest request = new AuthRequest(new Credentials(login, password));
        executor = new AsyncRequestExecutor<>(this, request);
        executor.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results to the current fragment, so social login and Play Services resolution
        // replies reach the fragment.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Same flow as login, but with a RegisterRequest; success also leads to the tracker step.
     */
    public void register(UserRegister ureg) {
        showProgressDialog(R.string.please_wait);
        RegisterRequest request = new RegisterRequest(ureg);
        executor = new AsyncRequestExecutor<>(this, request);
        executor.start();
    }

    /**
     * An unknown type leaves fr null and register unchanged, and the null is passed to setFragment
     * as is.
     */
    public void openFragment(int type) {
        Fragment fr = null;
        switch (type) {
            case FACEBOOK_LOGIN:
                fr = new SocialLoginFragment();
                register = false;
                break;
            case EMAIL_LOGIN:
                fr = new LoginEmailFragment();
                register = false;
                break;
            case EMAIL_SIGNUP:
                fr = new SignUpEmailFragment();
                register = true;
                break;
            case PASSWORD_RECOVERY:
                fr = new PasswordRecoveryFragment();
                register = false;
                break;
        }
        setFragment(fr, false);
    }

    public void setFragment(Fragment fr, boolean addToBackStack) {
        FragmentResolver.changeFragment(fr, addToBackStack, LoginActivity.this, false);
    }

    public Fragment getCurrentFragment() {
        // Returns whatever fragment sits in content_frame, or null when it is empty.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Second step of sign-in; it replaces the executor, so a later failure message comes from this
     * request.
     */
    private void setTrackerForUser() {
        TrackerSetter request = new TrackerSetter();
        executor = new AsyncRequestExecutor<>(this, request);
        executor.start();
    }

    public void showProgressDialog(int msg) {
        dismissProgressDialog();
        prDialog = ViewUtils.showProgressDialog(this, msg);
    }

    /**
     * Does nothing when no dialog is showing, so it can be called more than once.
     */
    public void dismissProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    private void showAlert(String message) {
        ViewUtils.showAlert(this, -1, message);
    }

    private void showAlert(int message) {
        ViewUtils.showAlert(this, -1, getString(message));
    }

    /**
     * Skips the dialog while the activity is finishing; LinkMovementMethod makes links in the
     * policy text clickable.
     */
    public void showPolicyDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.policy_dialog, null);
            TextView policyTxt = (TextView) view.findViewById(R.id.txt_policy);
            policyTxt.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(view);
            builder.setPositiveButton(R.string.accept, positiveListener);
            builder.setNegativeButton(R.string.cancel, negativeListener);
            builder.create().show();
        }
    }

    public void onUserLoaded(User user) {
        // A null user starts nothing.
        if (user != null) {
            setTrackerForUser();
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Every result, whatever its request type, goes first to a current SocialLoginFragment or
        // SignUpSocialFragment.
        Fragment fr = getCurrentFragment();
        if (fr != null) {
            if ((fr instanceof SocialLoginFragment) || (fr instanceof SignUpSocialFragment)) {
                ((AsyncRequestExecutor.RequestListener) fr).onRequestComplete(request, result);
            }
        }
        if (request instanceof TrackerSetter) {
            // Both conditions are needed: result code 2 and a saved tracker preference. Otherwise
            // all database data is cleared and an error alert is shown.
            if (result.getResultCode() == 2 && Tracker.getTrackerPref() != null) {
                Intent intent = new Intent(this, MainActivity.class);
                // The extra is added when a token was created or when the signup fragment was
                // opened.
                if (Token.isCreated() || register) {
                    intent.putExtra("register", true);
                }
                startActivity(intent);
                finish();
            } else {
                new DatabaseHelper(App.getContext()).clearAll();
                dismissProgressDialog();
                showAlert(R.string.tracker_setting_error);
            }
        } else {
            // Code 2 chains into the tracker request. The progress dialog is still dismissed
            // below, including when that request has just started.
            if (result.getResultCode() == 2) {
                setTrackerForUser();
            } else {
                // A result code other than 1 or 2 prefers the executor's message and falls back to
                // the result's error text. Code 1 always shows the error text.
                if (result.getResultCode() != 1) {
                    String message = executor.getMessage();
                    if (message == null) {
                        showAlert(result.getErrorText());
                    } else {
                        showAlert(message);
                    }
                } else {
                    showAlert(result.getErrorText());
                }
            }
            dismissProgressDialog();
        }
    }
}
