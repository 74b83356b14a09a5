/*
 * Drives the login screen's social sign-in for Facebook, Google+ and Twitter, and has buttons that
 * hand off to the activity's e-mail login and sign-up screens. Each provider flow first gets the
 * provider's credentials, then sends a FindUserRequest through findUser. The callback carried
 * inside that request comes back in onRequestComplete and chooses between logging in with a
 * SocialRegisterRequest and opening SignUpSocialFragment with the profile data the provider
 * returned. New users must accept the privacy dialog, and Twitter users also a create-user dialog,
 * before the callback runs with false. All flows share one progress dialog, and the activity and
 * handler fields set in onActivityCreated must exist before any flow starts.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.FindUserRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.SocialRegisterRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the Google API client's connection listener and as the listener for every server
 * request it starts, so all request results arrive in onRequestComplete and are told apart by
 * request type.
 */
public class SocialLoginFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AsyncRequestExecutor.RequestListener {

    private final static int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    private final static int TWITTER_REQUEST_CODE = 3;

    /**
     * Request code given to the Google connection resolution; onActivityResult uses it to route
     * that result back to the Google client.
     */
    private final static int REQUEST_CODE_RESOLVE_ERR = 1;

    private LoginActivity activity;

    private CallbackManager callbackManager;

    /**
     * twitterLogin starts authorization through this client, and onActivityResult must forward its
     * result here so the authorization callback can be delivered.
     */
    private TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

    /**
     * Created in onActivityCreated on the thread running the fragment's lifecycle.
     * closeProgressDialog and the Twitter callback post through it, so dialog and fragment changes
     * happen there even when a worker thread triggers them.
     */
    Handler handler;
    /**
     * Only one dialog is tracked; showProgressDialog dismisses any existing one before it creates
     * another.
     */
    private ProgressDialog progressDialog;

    private GoogleApiClient mGoogleApiClient;


    /**
     * Google callback for findUser: whatever the lookup says, a fresh OAuth token is fetched
     * first, and the exists flag then chooses between login and building the sign-up profile.
     */
    private SocialCallback googleCallback = exists -> {
        createNewGoogleTokenTask(exists).execute();
    };

    /**
     * Set asynchronously once the map is ready and null until then.
     */
    private GoogleMap map;

    /**
     * Space-separated scope list; createNewGoogleTokenTask prefixes it with "oauth2:" to form the
     * scope string that GoogleAuthUtil.getToken takes.
     */
    public static final String SCOPES = "https://www.googleapis.com/auth/plus.login "
            + "https://www.googleapis.com/auth/plus.me "
            + "https://www.googleapis.com/auth/userinfo.email "
            + "https://www.googleapis.com/auth/userinfo.profile";

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initializes the Maps library before the layout holding the MapView is inflated.
        MapsInitializer.initialize(getContext());
        View v = inflater.inflate(R.layout.fr_social_login, container, false);
        TextView textView = (TextView) v.findViewById(R.id.btnLoginFacebook);
        textView.setTypeface(RetinaIconsFont.getInstance());


        textView = (TextView) v.findViewById(R.id.btnLoginGoogle);
        textView.setTypeface(RetinaIconsFont.getInstance());

        textView = (TextView) v.findViewById(R.id.btnLoginTwitter);
        textView.setTypeface(RetinaIconsFont.getInstance());

        mapView = (MapView) v.findViewById(R.id.mapview);

        v.findViewById(R.id.btnLoginFacebook).setOnClickListener(vi -> facebookLogIn());
        v.findViewById(R.id.btnLoginGoogle).setOnClickListener(view -> googleLogin());
        v.findViewById(R.id.btnLoginTwitter).setOnClickListener(view -> twitterLogin());
        v.findViewById(R.id.btnLoginEmail).setOnClickListener(view -> activity.openFragment(0));
        v.findViewById(R.id.btnSignUp).setOnClickListener(view -> activity.openFragment(1));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView must receive lifecycle calls from its host; forwarding starts here and continues
        // in onStart, onResume, onPause, onStop, onLowMemory and onDestroyView.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
        });
        // The click handlers and closeProgressDialog use activity and handler, which exist only
        // from this point on.
        activity = (LoginActivity) getActivity();
        handler = new Handler();
        // The Facebook login result arrives through onActivityResult, which forwards to this
        // manager any request code not claimed by Twitter or the Google resolution.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a successful Facebook login, the Graph "me" request fetches the
                        // fields listed below; a null object is ignored and the flow stops there.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {
                                    if (object != null)
                                        findFacebook(object);
                                });
                        Bundle parameters = new Bundle();
                        // findFacebook and openUserFacebook read exactly these fields from the
                        // response.
                        parameters.putString("fields", "id,first_name,last_name,email,location,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        // Built but not connected here; googleLogin connects it, and onConnected or
        // onConnectionFailed receives the outcome.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    /**
     * Dismissing first means a second call, such as googleLogin followed by onConnected, leaves no
     * untracked dialog on screen. Unlike closeProgressDialog it runs directly, so it must be
     * called on the UI thread; with no activity attached, no dialog is created.
     */
    protected void showProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null)
            progressDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
    }

    /**
     * Posts the dismissal through the handler, so callers on worker threads such as the Twitter
     * thread can use it; when no dialog is shown it does nothing.
     */
    protected void closeProgressDialog() {
        handler.post(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * The Google client is disconnected together with the view, so a later googleLogin finds it
     * unconnected and connects again.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();

        // Records a screen view each time the fragment starts, if the app supplies a tracker.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(SocialLoginFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch order matters: Twitter's own request code is checked first, then the Google
        // resolution code, and everything else goes to Facebook's callback manager.
        if (requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // After a successful resolution, an idle client connects again and an already
            // connected client goes straight to onConnected. A cancelled resolution, or one that
            // finishes while the client is still connecting, only closes the dialog.
            if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnected()
                    && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } else if (resultCode == Activity.RESULT_OK && mGoogleApiClient.isConnected()) {
                onConnected(null);
            } else
                closeProgressDialog();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs in an existing Twitter user by sending only the token and secret, with no profile; the
     * result arrives in onRequestComplete.
     */
    protected void loginTwitter(final String token, final String secret) {
        SocialUserRegister socialUserRegister = new SocialUserRegister(token, secret, null);
        SocialRegisterRequest request = new SocialRegisterRequest(socialUserRegister, "twitter");
        new AsyncRequestExecutor(this, request).start();
    }

    /**
     * Runs on a new thread because verifyCredentials blocks. The Twitter profile fills a local
     * User that is used only if the backend has no account for this Twitter id.
     */
    protected void onTwitterLogin(final String token, final String secret, String name, String userId) {
        showProgressDialog();
        new Thread(() -> {
            try {
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                User apiUser = new TwitterApiClient(session).getAccountService().verifyCredentials(true, false);
                final com.dorrador.tracknblog.db.models.User user = new com.dorrador.tracknblog.db.models.User();
                user.setAvatarUrl(apiUser.profileImageUrl);

                if (apiUser.name != null) {
                    // Only the first two space-separated parts are kept: "Ada Byron King" gives
                    // first name "Ada" and last name "Byron", while "Ada" sets just the first
                    // name.
                    String[] userNameSplit = apiUser.name.split(" ");
                    user.setFirstName(userNameSplit[0]);
                    if (userNameSplit.length > 1) {
                        user.setLastName(userNameSplit[1]);
                    }
                }
                // The lookup uses the numeric Twitter user id and no email. The callback posts to
                // the handler so the login request or the fragment change starts on the UI thread.
                findUser("twitter", userId, null, new SocialCallback() {
                    @Override
                    public void call(boolean exists) {
                        handler.post(() -> {
                            if (exists) {
                                loginTwitter(token, secret);
                            } else {
                                closeProgressDialog();
                                openSignUpFragment(new SocialUserRegister(token, secret, user),
                                        "twitter");
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Any failure here, such as no active session or a failed credentials call, only
                // closes the dialog.
                e.printStackTrace();
                handler.post(() -> {
                    closeProgressDialog();
                });
            }
        }).start();
    }


    public void twitterLogin() {

        // Counts a Twitter login attempt before authorization starts.
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_twitter))
                    .setAction(App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }


        // Opens Twitter authorization; its result comes back through onActivityResult, which
        // forwards it to mTwitterAuthClient.
        mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Token and secret are read from the session manager's active session, which the
                // authorization has just set.
                TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
                TwitterAuthToken authToken = twitterSession.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                String name = result.data.getUserName();
                onTwitterLogin(token, secret, name, String.valueOf(result.data.getUserId()));
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                onWidgetUpdate();
            }
        });
    }

    private void googleLogin() {
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_google_plus))
                    .setAction(App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }
        mGoogleApiClient.registerConnectionCallbacks(this);
        // An unconnected client is connected, and the flow continues in onConnected or
        // onConnectionFailed; a connected client calls onConnected directly.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            Log.d("GoogleLogin", "Already connected");
        } else {
            Log.d("GoogleLogin", "Not yet connected");
            showProgressDialog();
            onConnected(null);
        }
    }

    private void facebookLogIn() {
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_facebook))
                    .setAction(App.getContext().getString(R.string.ga_network_action_login_attempt))
                    .build());
        }
        // The result comes back through onActivityResult into callbackManager and from there to
        // the callback registered in onActivityCreated.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_birthday", "user_location"));
    }

    /**
     * Called by the Google client once it connects, and called directly by googleLogin and
     * onActivityResult. The account name serves as both the user id and the email for the lookup;
     * googleCallback then fetches a token.
     */
    @Override
    public void onConnected(Bundle bundle) {
        showProgressDialog();
        final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
        Log.d("Google", "Connected callback " + accountName);

        findUser("google-plus", accountName, accountName, googleCallback);


    }


    @Override
    public void onConnectionSuspended(int i) {
        onWidgetUpdate();
    }

    /**
     * When a resolution exists, the user is asked to fix the problem and the outcome returns under
     * REQUEST_CODE_RESOLVE_ERR; if the resolution intent cannot be sent, connecting is tried
     * again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                if (getActivity() != null) {
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            closeProgressDialog();
            onWidgetUpdate();
        }
    }

    /**
     * Maps the request's backend name to its analytics network label. An unknown backend leaves
     * the network null, but the success hit is still sent.
     */
    private void sendSocialLoginSuccessEvent(SocialRegisterRequest request) {
        String backend = null;
        switch (request.getBackend()) {
            case "facebook":
                backend = App.getContext().getString(R.string.ga_network_facebook);
                break;
            case "google-plus":
                backend = App.getContext().getString(R.string.ga_network_google_plus);
                break;
            case "twitter":
                backend = App.getContext().getString(R.string.ga_network_twitter);
                break;
        }
        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(backend)
                    .setAction(App.getContext().getString(R.string.ga_network_action_login_success))
                    .build());
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, final ServerRequest.RequestResult requestResult) {
        // Result code 2 is the branch that reads the request's result; any other code closes the
        // dialog and reports the error.
        if (requestResult.getResultCode() == 2) {
            if (request instanceof SocialRegisterRequest) {
                // A null user from a register request only closes the dialog. Otherwise the user
                // goes to the activity as the logged-in user and the success is recorded.
                final com.dorrador.tracknblog.db.models.User user = (com.dorrador.tracknblog.db.models.User) requestResult.getResult();
                if (user == null) {
                    closeProgressDialog();
                } else {
                    sendSocialLoginSuccessEvent((SocialRegisterRequest) request);
                    activity.onUserLoaded(user);
                }
            }
            if (request instanceof FindUserRequest) {
                // For a FindUserRequest the result is a Boolean, and the callback stored in the
                // request decides what follows.
                boolean exists = (Boolean) requestResult.getResult();
                FindUserRequest findUserRequest = (FindUserRequest) request;
                final SocialCallback callback = findUserRequest.getCallback();
                // An unknown user must confirm the privacy dialog before the callback runs with
                // false. Twitter users see the create-user dialog first, and declining either
                // dialog ends the flow.
                if (!exists) {
                    if (findUserRequest.getBackend().equals("twitter")) {
                        closeProgressDialog();
                        showNewUserDialog((dialog, which) -> {
                            dialog.dismiss();
                            showPrivacyDialog(callback);
                        }, (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                    } else {
                        showPrivacyDialog(callback);
                    }
                } else {
                    // A known user goes straight to the callback with true.
                    callback.call(true);
                }
            }
        } else {
            closeProgressDialog();
            // Code 4 on a Google register request also calls invalidateGoogleToken. Code 3 shows
            // the error's message in an alert, and every other code lets the result show its own
            // toast.
            if (requestResult.getResultCode() == 4
                    && request instanceof SocialRegisterRequest
                    && ((SocialRegisterRequest) request).getBackend().equals("google-plus")) {
                invalidateGoogleToken();
            }
            if (requestResult.getResultCode() == 3) {
                String message = AsyncRequestExecutor.getMessage(requestResult.getError());
                ViewUtils.showAlert(activity, -1, message);
            } else {
                requestResult.resolveToast(activity);
            }
        }
    }

    /**
     * Accepting the activity's policy dialog continues the flow with exists false; refusing it
     * closes the progress dialog and stops.
     */
    private void showPrivacyDialog(SocialCallback callback) {
        activity.showPolicyDialog((dialog, which) -> {
            dialog.dismiss();
            callback.call(false);
        }, (dialog1, which) -> {
            dialog1.dismiss();
            closeProgressDialog();
        });
    }

    /**
     * Asks whether to create a new account; the two listeners decide what each button does.
     */
    private void showNewUserDialog(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int message = R.string.create_user_message;
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_create_new_user, positive);
        builder.setNegativeButton(R.string.cancel, negative);
        builder.create().show();
    }

    private void findFacebook(final JSONObject object) {
        try {
            // A profile without an email is looked up with a null one. getString throws if "id" is
            // absent, and that exception is swallowed.
            String email = object.optString("email", null);
            // The lookup uses the Facebook id. The callback reads the current access token set by
            // the login and either logs in or builds the sign-up profile.
            findUser("facebook", object.getString("id"), email, exists -> {
                AccessToken currentToken = AccessToken.getCurrentAccessToken();
                if (exists) {
                    facebookLogin(currentToken.getToken());
                } else {
                    openUserFacebook(object, currentToken.getToken());
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a User from the Graph response. A profile that passes isValid is registered directly;
     * any other opens the sign-up form filled in with it. If first_name, last_name or id is
     * absent, the exception is swallowed and neither branch runs.
     */
    private void openUserFacebook(final JSONObject object, final String token) {
        try {
            com.dorrador.tracknblog.db.models.User user = new com.dorrador.tracknblog.db.models.User();
            SocialUserRegister socialUserRegister = new SocialUserRegister(token, user);
            user.setFirstName(object.getString("first_name"));
            user.setLastName(object.getString("last_name"));
            // The location name is geocoded to one best match and only its country code is kept;
            // no match, no code or a geocoder exception leaves the country unset.
            if (object.has("location")) {
                final String location = object.getJSONObject("location").getString("name");
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocationName(location, 1);
                    if (!addresses.isEmpty()) {
                        String code = addresses.get(0).getCountryCode();
                        if (code != null) {
                            Country country = new Country();
                            country.setCode(code);
                            user.setCountry(country);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Birthday, gender and email that Facebook leaves out are null, so the profile is
            // incomplete and the sign-up form asks for them.
            user.setBirthdate(DateFormat.convertFacebookDate(object.optString("birthday", null)));
            String gender = object.optString("gender", null);
            // "male" becomes "M" and any other present value becomes "F"; an absent gender stays
            // unset.
            if (gender != null)
                if (gender.equals("male")) {
                    user.setGender("M");
                } else {
                    user.setGender("F");
                }
            user.setEmail(object.optString("email", null));
            // The avatar points at the Graph picture endpoint for this id, in large size.
            user.setAvatarUrl(String.format("https://graph.facebook.com/%s/picture?type=large",
                    object.getString("id")));

            if (user.isValid()) {
                showProgressDialog();
                SocialRegisterRequest registerRequest = new SocialRegisterRequest(socialUserRegister,
                        "facebook");
                new AsyncRequestExecutor(this, registerRequest).start();
            } else
                openSignUpFragment(socialUserRegister, "facebook");
        } catch (Exception ignored) {
        }
    }

    protected void invalidateGoogleToken() {
        new Thread(() -> {
        }).start();
    }

    /**
     * getToken blocks, so it runs in doInBackground, and any exception yields null. onPostExecute
     * runs on the UI thread: null closes the dialog; otherwise exists chooses login with the token
     * or building the sign-up profile.
     */
    private AsyncTask<Void, Void, String> createNewGoogleTokenTask(boolean exists) {
        return new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleAuthUtil.getToken(activity,
                            Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:" + SCOPES);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null)
                    closeProgressDialog();
                if (s != null)
                    if (!exists) {
                        getGooglePlusProfile(s);
                    } else {
                        googleLogin(s);
                    }
            }

        };
    }

    /**
     * Logs in a known Facebook user with only the access token; the result arrives in
     * onRequestComplete.
     */
    private void facebookLogin(String token) {
        showProgressDialog();

        SocialRegisterRequest request = new SocialRegisterRequest(new SocialUserRegister(token, null), "facebook");
        new AsyncRequestExecutor(this, request).start();
    }

    /**
     * Sends the Google token with no profile. Unlike facebookLogin it opens no dialog of its own,
     * because onConnected has already shown one.
     */
    private void googleLogin(String token) {
        SocialRegisterRequest request = new SocialRegisterRequest(new SocialUserRegister(token, null), "google-plus");
        new AsyncRequestExecutor(this, request).start();
    }

    /**
     * Runs from onPostExecute on the UI thread and uses the still-connected client. If there is no
     * current person, the dialog closes and nothing more happens.
     */
    private void getGooglePlusProfile(String token) {
        com.dorrador.tracknblog.db.models.User user = new com.dorrador.tracknblog.db.models.User();


        Person personObj = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (personObj == null) {
            closeProgressDialog();
            return;
        }
        Person.Image img = personObj.getImage();
        if (img != null && img.getUrl() != null)
            user.setAvatarUrl(img.getUrl() + "0");
        user.setBirthdate(personObj.getBirthday());
        if (personObj.hasName()) {
            Person.Name name = personObj.getName();
            user.setFirstName(name.getGivenName());
            user.setLastName(name.getFamilyName());
        }
        if (personObj.hasGender()) {
            // MALE maps to "M", FEMALE to "F", and any other gender to null.
            String male = personObj.getGender() == Person.Gender.MALE ? "M" : null;
            user.setGender(personObj.getGender() == Person.Gender.FEMALE ? "F" : male);
        }
        // The account name serves as the email, matching the lookup made in onConnected.
        user.setEmail(Plus.AccountApi.getAccountName(mGoogleApiClient));
        if (progressDialog != null) progressDialog.dismiss();
        openSignUpFragment(new SocialUserRegister(token, user), "google-plus");
    }

    /**
     * Shared end of every new-user path: closes the dialog and shows SignUpSocialFragment with the
     * collected credentials and backend name, passing true to setFragment.
     */
    final void openSignUpFragment(SocialUserRegister user, String backend) {
        closeProgressDialog();
        SignUpSocialFragment fragment = SignUpSocialFragment.getInstance(user, backend);
        activity.setFragment(fragment, true);
    }

    /**
     * The callback travels inside the request and comes back through getCallback in
     * onRequestComplete.
     */
    private void findUser(String backend, String userId, String email, SocialCallback callback) {
        FindUserRequest request = new FindUserRequest(backend, userId, email, callback);
        new AsyncRequestExecutor(this, request).start();
    }

    /**
     * exists is true when the backend already knows the social account.
     */
    public interface SocialCallback {
        void call(boolean exists);
    }

    protected void onWidgetUpdate() {
    }
}
