/*
 * Shows the user's non-public social widgets as a list and lets the user connect or disconnect
 * each one by toggling it. Toggle events come from SocialAdapter into onSocialWidgetChecked.
 * Unchecking goes to disconnect, which signs out of the provider SDK and asks the server to drop
 * the link. Checking hands off to the login methods inherited from SocialFragment. Results come
 * back through the inherited updateProfile or failure paths into onWidgetUpdate, which redraws the
 * list.
 */
package com.dorrador.tracknblog.ui.fragments.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.Response;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.Twitter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class SocialAccountFragment extends SocialFragment implements SocialAdapter.SocialAdapterListener {

    ListView listView;
    SocialAdapter adapter;
    BaseActivity activity;
    /**
     * The same list instance is handed to the adapter, so loadWidgets refills it in place rather
     * than replacing it; assigning a new list here would leave the adapter showing the old one.
     */
    List<SocialWidget> widgets = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_accounts, container, false);
        listView = (ListView) view.findViewById(R.id.list_social);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);

        if (t != null) {
            t.setScreenName(ScreenNames.getName(SocialAccountFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call must come first: it creates the handler, loads user and builds the Google
        // client that disconnect and the login methods rely on. It also starts a profile request
        // whose callback calls onWidgetUpdate, which touches adapter, assigned just below.
        super.onActivityCreated(savedInstanceState);

        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.social_accounts_title);
        adapter = new SocialAdapter(widgets, this, this, 1);
        listView.setAdapter(adapter);
        loadWidgets();
    }

    /**
     * Clears and refills the shared list from SocialWidgetManager, then notifies the adapter;
     * calling it before adapter exists would throw.
     */
    void loadWidgets() {
        widgets.clear();
        List<SocialWidget> widgetsNoPublic = SocialWidgetManager.getWidgetsNoPublic();
        widgets.addAll(widgetsNoPublic);
        adapter.notifyDataSetChanged();
    }


    // disconnect
    public void disconnect(SocialWidget widget) {
        // lastWidget is recorded so disconnectCallback knows which widget to unselect once the
        // server answers; an unknown widget ID falls to the default case, leaving the progress
        // dialog open with no request sent.
        showProgressDialog();
        lastWidget = widget;
        switch (widget.getWidgetID()) {
            case SocialWidgetManager.FACEBOOK_WIDGET:
                LoginManager.getInstance().logOut();
                ApiRequest.getService().disconnectUserFacebook(new Stub(), disconnectCallback);
                break;
            case SocialWidgetManager.GOOGLE_WIDGET:
                ApiRequest.getService().disconnectUserGoogle(new Stub(), disconnectCallback);
                // The server request is sent whether or not the Google client is connected; the
                // local client is only torn down when it is actually connected.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    invalidateGoogleToken();
                }
                break;
            case SocialWidgetManager.TWITTER_WIDGET:
                ApiRequest.getService().disconnectUserTwitter(new Stub(), disconnectCallback);
                Twitter.getSessionManager().clearActiveSession();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all three disconnect requests and reads lastWidget, so it assumes only one
     * disconnect is in flight at a time.
     */
    private Callback<Response> disconnectCallback = new Callback<Response>() {
        @Override
        public void success(Response response, retrofit.client.Response response2) {
            // The progress dialog is not closed here; updateProfile closes it once the refreshed
            // profile (or its error) arrives.
            lastWidget.setSelected(false);
            updateProfile();
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the widget's selection is left untouched and no redraw is requested, so
            // the list keeps whatever toggle state the adapter shows.
            Toast.makeText(activity, ApiRequest.resolveError(error), Toast.LENGTH_SHORT).show();
            closeProgressDialog();
        }
    };

    @Override
    protected void onWidgetUpdate() {
        super.onWidgetUpdate();
        // Runs after the base class has refreshed user, so the adapter redraws each widget's state
        // against the new profile.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
        // An unchecked toggle always disconnects; a checked one starts the matching provider
        // login, and an ID outside the three known widgets does nothing.
        if (!checked) {
            disconnect(widget);
        } else {
            switch (widget.getWidgetID()) {
                case SocialWidgetManager.GOOGLE_WIDGET:
                    googleLogin(widget);
                    break;
                case SocialWidgetManager.FACEBOOK_WIDGET:
                    facebookLogIn(widget);
                    break;
                case SocialWidgetManager.TWITTER_WIDGET:
                    twitterLogin(widget);
                    break;
            }
        }
    }
}
