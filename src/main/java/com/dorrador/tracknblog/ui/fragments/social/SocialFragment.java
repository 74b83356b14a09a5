/*
 * Links the signed-in user's account to Facebook, Google and Twitter: each provider SDK's login
 * yields a token, the token is posted to the server, and the user's profile is then fetched again
 * and saved. Subclasses start these flows through facebookLogIn, googleLogin and twitterLogin, and
 * learn of results through the empty onWidgetUpdate hook. onActivityCreated must run before
 * anything else, because it creates the Handler, Facebook CallbackManager and GoogleApiClient and
 * loads user, all of which the other methods use. lastWidget holds the widget of the flow in
 * progress and is marked selected when the server accepts its token. onActivityResult routes
 * returning activity results to the Twitter client, the Google error resolution, or Facebook.
 */
package com.dorrador.tracknblog.ui.fragments.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.FacebookRequestResult;
import com.dorrador.tracknblog.api.models.OAuthToken;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final int REQUEST_CODE_RESOLVE_ERR = 1;
    private static final int TWITTER_REQUEST_CODE = 3;
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Starts as the stored user for the saved ID and is replaced by each successful updateProfile;
     * isLogged answers from this object.
     */
    protected User user;
    CallbackManager callbackManager;
    /**
     * Set when a login or disconnect starts and read by the server callbacks; a second flow
     * started before the first finishes overwrites it.
     */
    protected SocialWidget lastWidget;
    protected GoogleApiClient mGoogleApiClient;
    ProgressDialog progressDialog;
    Handler handler;
    TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();

        callbackManager = CallbackManager.Factory.create();
        user = UserRepo.getInstance().getUser(User.loadUserID());

        // A successful Facebook login re-enters checkPermissions, which now finds a current token
        // and posts it; cancel or error only asks the subclass to redraw.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                checkPermissions();
            }

            @Override
            public void onCancel() {
                onWidgetUpdate();
            }

            @Override
            public void onError(FacebookException error) {
                onWidgetUpdate();
            }
        });

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The profile request here answers through its callback, which calls onWidgetUpdate and
        // closeProgressDialog, so handler must already exist at this point.
        updateProfile();
    }

    public boolean isLogged(int widget) {
        return SocialWidgetManager.getWidgetByID(widget).isLogged(user);
    }

    /**
     * Does nothing if a dialog is already showing, so nested calls during one flow keep a single
     * dialog; it is also skipped when the fragment has no activity.
     */
    protected void showProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        if (getActivity() == null) {
            return;
        }
        progressDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
    }


    protected void closeProgressDialog() {
        // Dismissal is posted to the handler created in onActivityCreated, so calling this earlier
        // would throw on the null handler.
        handler.post(() -> {
            if (progressDialog != null) progressDialog.dismiss();
        });
    }

    private void postGoogleToken(String token) {
        showProgressDialog();
        Token t = new Token(token);
        ApiRequest.getService().connectUserGoogle(t, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult obj, Response response) {
                if (obj.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.GOOGLE_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Google connection error", Toast.LENGTH_LONG).show();
                }
                // The dialog is left to updateProfile, which closes it in both its success and
                // failure callbacks.
                updateProfile();
            }

            @Override
            public void failure(RetrofitError e) {
                resolveSocialError(e);
                onWidgetUpdate();
                invalidateGoogleToken();
                closeProgressDialog();
            }
        });
    }

    /**
     * Network errors show a toast with the resolved message. HTTP statuses below 500 show the
     * server's error message in an alert, for example 404. Statuses of 500 and above, for example
     * 503, show nothing.
     */
    private void resolveSocialError(RetrofitError error) {
        if (getActivity() == null) return;

        if (!error.isNetworkError()) {
            int statusCode = error.getResponse().getStatus();
            if (statusCode < 500) {
                com.dorrador.tracknblog.api.models.Error err = ApiRequest.getServerError(error);
                ViewUtils.showAlert(getActivity(), -1, err.getMsg());
            }
        } else {
            int strID = ApiRequest.resolveError(error);
            Toast.makeText(getActivity(), strID, Toast.LENGTH_LONG).show();
        }
    }

    private void postTwitterToken(String token, String secret) {
        showProgressDialog();
        OAuthToken twitterToken = new OAuthToken(token, secret);
        ApiRequest.getService().connectUserTwitter(twitterToken, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult obj, Response response) {
                if (obj.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.TWITTER_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Twitter connection error", Toast.LENGTH_LONG).show();
                }
                // closeProgressDialog runs here and again inside updateProfile; the second
                // dismissal finds the same dialog already dismissed.
                updateProfile();
                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError e) {
                resolveSocialError(e);
                onWidgetUpdate();
                closeProgressDialog();
            }
        });
    }

    private void postFacebookToken() {
        // Called only after checkPermissions has found a current token, so getCurrentAccessToken
        // is not null here.
        final String token = AccessToken.getCurrentAccessToken().getToken();
        Token t = new Token(token);
        showProgressDialog();
        ApiRequest.getService().connectUserFacebook(t, new Callback<FacebookRequestResult>() {
            @Override
            public void success(FacebookRequestResult obj, Response response) {
                if (obj.isSuccess()) {
                    SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET).setSelected(true);
                    if (lastWidget != null) {
                        lastWidget.setSelected(true);
                    }
                } else {
                    Toast.makeText(getActivity(), "Facebook connection error", Toast.LENGTH_LONG).show();
                }
                updateProfile();
                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError e) {
                resolveSocialError(e);
                closeProgressDialog();
                onWidgetUpdate();
            }
        });
    }

    /**
     * Every flow ends here. The server's profile is saved locally and replaces user before
     * onWidgetUpdate, so subclasses redraw from fresh data. Both branches close the progress
     * dialog.
     */
    protected void updateProfile() {
        ApiRequest.getService().getMyProfile(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                UserRepo.getInstance().save(user);
                SocialFragment.this.user = user;
                onWidgetUpdate();
                closeProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                int errorID = ApiRequest.resolveError(error);
                Toast.makeText(App.getContext(), errorID, Toast.LENGTH_SHORT).show();
                closeProgressDialog();
                onWidgetUpdate();
            }
        });
    }

    /**
     * Hook for subclasses to redraw widget state. It is called after every profile refresh and on
     * login failures or cancellations, and does nothing here.
     */
    protected void onWidgetUpdate() {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        if (getActivity() == null) {
            return;
        }

        // The Twitter client's request code is checked first, then the Google resolution code. Any
        // other code is assumed to belong to Facebook. If another request used the same value as
        // REQUEST_CODE_RESOLVE_ERR, it would be taken as a Google result.
        if (requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, responseCode, intent);

        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // After a successful resolution the client is connected if idle, and onConnected then
            // fetches the token. If it is already connected, the token is fetched directly. A
            // cancelled resolution only triggers a redraw.
            if (responseCode == Activity.RESULT_OK
                    && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } else if (responseCode == Activity.RESULT_OK && mGoogleApiClient.isConnected()) {
                onGoogleLogin();
            } else {
                onWidgetUpdate();
            }
        } else {
            // The SDK is initialised before the callback manager handles the result, and any
            // exception from it is dropped, so a failing Facebook result leaves no redraw.
            FacebookSdk.sdkInitialize(App.getContext());
            try {
                callbackManager.onActivityResult(requestCode, responseCode, intent);
            } catch (Exception ignored) {
            }
        }
    }

    protected void onTwitterLogin(String token, String secret) {
        postTwitterToken(token, secret);
    }

    protected void onGoogleLogin() {
        createNewGoogleTokenTask().execute();
    }

    public void twitterLogin(SocialWidget widget) {
        if (!checkLogged(widget)) {
            mTwitterAuthClient.authorize(getActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                    // The token and secret are read from the session manager's active session, not
                    // from the result passed in.
                    TwitterSession session = Twitter.getSessionManager().getActiveSession();
                    TwitterAuthToken authToken = session.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    onTwitterLogin(token, secret);
                }

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                    onWidgetUpdate();
                }
            });
        } else {
            onWidgetUpdate();
        }
    }

    public void googleLogin(SocialWidget widget) {
        if (!checkLogged(widget)) {
            // An unconnected client is connected first, and the token is fetched in onConnected.
            // An already connected client fetches it at once.
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                createNewGoogleTokenTask().execute();
            }
        } else {
            onWidgetUpdate();
        }
    }

    /**
     * Returns true and marks the widget selected when the profile already shows the provider
     * linked. Otherwise it records the widget as lastWidget for the flow about to start.
     */
    private boolean checkLogged(SocialWidget widget) {
        boolean logged = isLogged(widget.getWidgetID());
        if (logged) {
            widget.setSelected(true);
        } else {
            lastWidget = widget;
            return false;
        }
        return true;
    }

    /**
     * With no current token this starts a read-permission login, and the registered callback calls
     * back here on success. A present token, the one the login gave, is posted.
     */
    private void checkPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            postFacebookToken();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    getActivity(), Arrays.asList("email", "public_profile", "user_birthday", "user_location"));
        }
    }

    /**
     * Unlike the Google and Twitter entry points, this does not consult checkLogged. It always
     * records the widget and goes straight to the token check.
     */
    public void facebookLogIn(SocialWidget widget) {
        lastWidget = widget;
        checkPermissions();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        createNewGoogleTokenTask().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        onWidgetUpdate();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure launches the resolution activity, whose result returns to
        // onActivityResult under REQUEST_CODE_RESOLVE_ERR. If the intent cannot be sent, a new
        // connection attempt is made. Failures without a resolution only trigger a redraw.
        if (result.hasResolution()) {
            try {
                if (getActivity() != null) {
                    result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            onWidgetUpdate();
        }
    }

    protected void invalidateGoogleToken() {
        Thread thread = new Thread(() -> {
        });
        thread.start();
    }

    /**
     * Creates verification google task
     *
     * @return task
     */
    private AsyncTask<Void, Void, String> createNewGoogleTokenTask() {
        // Token fetching runs in doInBackground because GoogleAuthUtil.getToken blocks. It needs a
        // connected client to get the account name. Any exception yields null, which onPostExecute
        // turns into a toast and a redraw.
        return new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleAuthUtil.getToken(App.getContext(),
                            Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:" + SCOPES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null) {
                    postGoogleToken(token);
                } else {
                    Toast.makeText(App.getContext(), "Google connection error", Toast.LENGTH_LONG).show();
                    onWidgetUpdate();
                }
            }
        };
    }




    @Override
    public void onDestroy() {
        // The client may be null if the fragment is destroyed before onActivityCreated ran.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    public User getUser() {
        return user;
    }
}
