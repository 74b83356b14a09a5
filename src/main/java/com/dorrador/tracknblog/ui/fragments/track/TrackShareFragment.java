/*
 * Lets the owner of a track share it as a link to Facebook, Twitter, Google+ or any app that
 * accepts text, switch it between public and private on the server, and, for some sport types,
 * post it to Facebook as a training. The track and its owner arrive as Serializable arguments and
 * are unpacked in onActivityCreated before any view is set up from them. A public toggle flows
 * from the adapter checkbox to onSocialWidgetChecked, then a confirm dialog, then setPublic, the
 * server edit, a local save through TrainingRepo, and finally loadTrainingData(true) to redraw.
 * The Facebook training post starts by storing a widget in the inherited lastWidget and logging
 * in; the base class then calls onWidgetUpdate, which sends the request.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.social.FacebookWidget;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

@SuppressWarnings({"MissingPermission", "ResourceAsColor"})
public class TrackShareFragment extends SocialFragment implements SocialAdapter.SocialAdapterListener {

    // Set from getActivity() in onActivityCreated and used for the title, dialogs, toasts and the
    // analytics tracker, so it is null until that callback has run.
    BaseActivity activity;

    // Holds the dialog opened by showProgressDialog(int) or setPublic so that
    // dismissProgressDialog can close it; it is nulled after dismissal, so a second dismiss does
    // nothing.
    ProgressDialog prDialog;

    // Private mode and the shared flag are changed on this same object after server calls and then
    // saved through TrainingRepo, so the UI reads the updated values.
    Track track;
    // Owner of the track: it forms part of every share link and is compared with the inherited
    // user to decide whether owner-only controls stay visible.
    User trainingUser;

    Handler handler;

    // Request codes matched in onActivityResult; in this class only GOOGLE_CODE is passed to
    // startActivityForResult.
    private static final int FACEBOOK_CODE = 22;
    private static final int GOOGLE_CODE = 23;


    // Backing list of publicAdapter; loadTrainingData clears it and adds a single widget, so after
    // each load it holds exactly one entry.
    List<SocialWidget> publicWidgets = new ArrayList<>();
    ListView listPublic;
    SocialAdapter publicAdapter;
    View blockPublic;
    View blockShareAsTraining;
    ScrollView scrollView;
    Button btnShareFitneess;



    /**
     * returns instance of Track Share Fragment
     */
    public static TrackShareFragment getInstance(Track track, User user){
        // Both objects go into the Bundle as Serializable under the keys that initArgs reads back,
        // so they survive the fragment being recreated.
        TrackShareFragment fragment = new TrackShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("training", track);
        args.putSerializable("user",user);
        fragment.setArguments(args);
        return fragment;
    }

    // A missing key leaves its field null, but onActivityCreated dereferences both track and
    // trainingUser right after this call.
    private void initArgs(){
        Bundle args = getArguments();
        if(args.containsKey("training")){
            track = (Track) args.getSerializable("training");
        }
        if(args.containsKey("user")){
            trainingUser = (User) args.getSerializable("user");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fr_training_share, container, false);

        blockPublic = viewRoot.findViewById(R.id.block_public);
        blockShareAsTraining = viewRoot.findViewById(R.id.block_as_training);

        listPublic = (ListView)viewRoot.findViewById(R.id.list_public);
        btnShareFitneess = (Button)viewRoot.findViewById(R.id.btnShareFitness);

        //Share button links
        View btnFacebook = viewRoot.findViewById(R.id.btn_share_facebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook();
            }
        });

        View btnTwitter = viewRoot.findViewById(R.id.btn_share_twitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter();
            }
        });

        View btnGoogle = viewRoot.findViewById(R.id.btn_share_google);
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGooglePlus();
            }
        });

        View btnShare = viewRoot.findViewById(R.id.btn_share_other);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOther();
            }
        });

        scrollView = (ScrollView)viewRoot.findViewById(R.id.scrollView);

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        // Initialises the Facebook SDK before any ShareDialog or Facebook login can be opened from
        // this screen.
        FacebookSdk.sdkInitialize(getActivity());

        activity = (BaseActivity)getActivity();

        // Only sport values 4, 5 and 6 reveal the share-as-training block; for any other value it
        // keeps the visibility set in the layout.
        int sportType = track.getSport();

        //show facebook share as training block for limited sport types
        if(sportType == 5 || sportType == 6 || sportType == 4){
            blockShareAsTraining.setVisibility(View.VISIBLE);
            updateFitnessButton();
        }

        //hide public and training block for other user
        if(!trainingUser.getUserId().equals(user.getUserId())){
            // When the viewer is not the owner, the list and the training block are hidden, even
            // if the sport check just above showed the block.
            listPublic.setVisibility(View.GONE);
            blockShareAsTraining.setVisibility(View.GONE);
        }

        //updating action bar title
        setActionBar();

        handler = new Handler();
        // The fragment is passed in as the SocialAdapterListener it implements, which is how
        // checkbox changes in the list reach onSocialWidgetChecked.
        publicAdapter = new SocialAdapter(publicWidgets, this, this, 3);

        listPublic.setAdapter(publicAdapter);

        listPublic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The list sits inside a ScrollView: the parent is told not to intercept, the
                // event is handed to the ScrollView, and returning true consumes it so the list
                // itself never scrolls.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                scrollView.onTouchEvent(event);
                return true;
            }
        });

        btnShareFitneess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget is kept in lastWidget because the Facebook login finishes later;
                // onWidgetUpdate then finds it there and starts the server post.
                FacebookWidget widget = new FacebookWidget(0, 0, 0, 3);
                lastWidget = widget;
                facebookLogIn(lastWidget);
            }
        });

        // Passing false sets the public block's visibility at once, with no fade, on the first
        // display.
        loadTrainingData(false);
    }

    // Once the track is marked shared, the button is disabled so a second post cannot be started;
    // otherwise it is enabled with the normal label.
    private void updateFitnessButton(){
        if(track.isShared()){
            btnShareFitneess.setEnabled(false);
            btnShareFitneess.setText(R.string.share_fitness_done);
            return;
        }

        btnShareFitneess.setEnabled(true);
        btnShareFitneess.setText(R.string.share_fitness);
    }

    /**
     * Other sharing options
     */
    private void shareOther() {
        // Built from RunConfiguration.protoUrl and the training owner's ID, unlike getLink, which
        // uses SERVER_URL.
        String shareBody = "http://"+ RunConfiguration.protoUrl+"/"+trainingUser.getUserId()+"/tracks__" + track.getTrainingID();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share with your friends"));

        // The link is also copied to the clipboard and a toast confirms the copy, whatever the
        // user does in the chooser.
        new MyClipboardManager().copyToClipboard(App.getContext(),shareBody);
        Toast.makeText(getActivity(),R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * function updates list view height according to its children
     * @param myListView
     */

    public void updateListHeight(final ListView myListView, SocialAdapter adapter) {

        // Measures only the first row and multiplies it by the row count, so every row is taken to
        // have the same height. With rows of 96 px and a divider of 1 px, 1 row gives 96 + 1×0 =
        // 96, and 3 rows give 288 + 2 = 290.
        int height = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                myListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        if(!adapter.isEmpty()) {
            // ** first we take only first element, not to call for each element of list which slows down app **
            View listItem = adapter.getView(0, null, myListView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            height = listItem.getMeasuredHeight() * adapter.getCount();
        }

        height += (myListView.getDividerHeight() * (adapter.getCount() - 1));

        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Writes the height into the list's existing LayoutParams object.
        params.height = height;
    }

    private void loadTrainingData(boolean updateUI){
        // A new widget is built from the current track on each call, and its isSelected() decides
        // the public block's visibility. Its fourth argument, 1, is the id that
        // onSocialWidgetChecked reacts to.
        SocialWidget publicWidget = new   SocialWidget (R.string.public_track, R.drawable.logo_wg, 0, 1, track, null);
        // True after a server change, which fades the block in or out; false on the first load,
        // which just sets the visibility.
        if(updateUI){
            setPublicUI(publicWidget.isSelected());
        }
        else{
            if(publicWidget.isSelected()){
                blockPublic.setVisibility(View.VISIBLE);
            }
            else{
                blockPublic.setVisibility(View.GONE);
            }
        }
        publicWidgets.clear();
        publicWidgets.add(publicWidget);

        //updateList
        publicAdapter.notifyDataSetChanged();
        // The adapter always holds one item at this point, because the list was refilled just
        // above.
        updateListHeight(listPublic, publicAdapter);
    }

    /**
     * setting application bar title
     */
    public void setActionBar(){
        activity.setTitle(R.string.training_share);
    }

    /**
     * creating Progress Dialog for long processes
     *
     * @param messageID - message id
     */
    public void showProgressDialog(int messageID) {
        prDialog = ViewUtils.showProgressDialog(activity, messageID);

    }

    /**
     * closing Progress Dialog
     */
    public void dismissProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    /**
     * Dialog with positive button
     *
     * @param message - message string for dialog
     */
    public void buildAlertDialog(String message, DialogInterface.OnClickListener listener) {
        ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(listener, R.string.dialog_ok, 1));
    }

    /**
     * Dialog with 2 buttons
     *
     * @param message        - what to display
     * @param okListener     - positive button listener
     * @param cancelListener - negative button listener
     * @param ids            - {ok, cancel}
     */
    public void buildAlertDialog(String message, DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener, int... ids) {

        // Default labels are used unless ids are given; when given, ids[0] is the OK label and
        // ids[1] the cancel label.
        int ok = R.string.ok;
        int cancel = R.string.cancel;

        if (ids.length > 0) {
            ok = ids[0];
            cancel = ids[1];
        }

        ViewUtils.showAlert(activity,
                -1,
                message,
                new ViewUtils.DialogButton(okListener, ok, 1),
                new ViewUtils.DialogButton(cancelListener, cancel, 2));
    }

    /**
     * returns track share link
     */
    private String getLink() {
        // The link is SERVER_URL followed by the owner's id, "/tracks__" and the training id. It
        // is shared by the Facebook, Twitter and Google+ actions.
        return ApiRequest.SERVER_URL + trainingUser.getUserId() + "/" + "tracks__" + track.getTrainingID();
    }

    /**
     * shares to google plus
     */
    public void shareGooglePlus() {
        // The analytics hit is sent only when a tracker exists; the share goes ahead either way.
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker
                    .send(new HitBuilders.SocialBuilder()
                            .setNetwork(App.getContext().getString(R.string.ga_network_google_plus))
                            .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                            .build());
        }

        Intent shareIntent = new PlusShare.Builder(activity)
                .setType("text/plain")
                .setContentUrl(Uri.parse(getLink()))
                .getIntent();

        // If no activity can handle the Google+ intent, the exception is caught and the user gets
        // no message.
        try {
            startActivityForResult(shareIntent, GOOGLE_CODE);
        } catch (ActivityNotFoundException e) {
            // Google+ is not installed
        }
    }

    /**
     * shares to twitter
     */
    public void shareTwitter() {
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker
                    .send(new HitBuilders.SocialBuilder()
                            .setNetwork(App.getContext().getString(R.string.ga_network_twitter))
                            .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                            .build());
        }

        // The tweet composer opens prefilled with only the track link.
        TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                .text(getLink());
        builder.show();
    }

    /**
     * shares to fb as training
     */
    public void shareFacebookAsTraining(SocialWidget widget)
    {
        // Uses the inherited no-argument progress dialog and closeProgressDialog, not the prDialog
        // pair defined here.
        showProgressDialog();
        // The request carries the inherited user's id; the button that leads here is hidden when
        // the viewer is not the owner.
        ApiRequest.getService().shareFacebookAsTraining(
                String.valueOf(user.getUserId()),
                String.valueOf(track.getTrainingID()),
                new Callback<com.dorrador.tracknblog.api.http.Response>() {
                    @Override
                    public void success(com.dorrador.tracknblog.api.http.Response response, retrofit.client.Response response2) {
                        Toast.makeText(activity,R.string.facebook_share_success, Toast.LENGTH_SHORT).show();
                        // On success the track is marked shared and saved locally, so
                        // updateFitnessButton then disables the button.
                        track.setShared(true);
                        TrainingRepo.getInstance().saveTraining(track);
                        updateFitnessButton();
                        closeProgressDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(activity,R.string.facebook_share_error, Toast.LENGTH_SHORT).show();
                        closeProgressDialog();
                        updateFitnessButton();
                        // By the time this callback runs, onWidgetUpdate has already nulled
                        // lastWidget, so this call only refreshes the adapter.
                        onWidgetUpdate();

                    }
                });
    }


    public void shareFacebook() {
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker
                    .send(new HitBuilders.SocialBuilder()
                            .setNetwork(App.getContext().getString(R.string.ga_network_facebook))
                            .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                            .build());
        }
        // Opens the Facebook share dialog with the track link as its content.
        ShareDialog.show(this, new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getLink()))
                .build());
    }


    /**
     * Google Analytics implementation
     */
    @Override
    public void onStart() {
        super.onStart();

        //Get tracker.
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        //Set screen name.
        if (t != null){
            t.setScreenName(ScreenNames.getName(TrackShareFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean selected) {
        // Only widget id 1, the public widget from loadTrainingData, is handled; other ids are
        // ignored.
        int id = widget.getWidgetID();
        //making training public
        if (id == 1) {
            // Making the track public needs confirmation through the dialog; making it private
            // goes straight to the server.
            if (selected)
                buildAlertDialog(activity.getString(R.string.from_private_to_public),
                        onOkListener, dismissListener);

            else
                setPublic(false);
        }
    }

    /**
     * confirm dialog click listener, closes dialog and makes the track public
     */
    DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            setPublic(true);
        }
    };

    /**
     * public/private dialog click listener
     */
    DialogInterface.OnClickListener dismissListener =  new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // Used on cancel and after a failed setPublic: it re-sends the track's current state,
            // and the reload on success resets the checkbox to match.
            setPublic(!track.getPrivateMode());
        }
    };

    @Override
    protected void onWidgetUpdate() {

        // Only a pending FacebookWidget from the fitness button is handled here; any other update
        // only refreshes the list.
        if(lastWidget != null && lastWidget instanceof FacebookWidget){
            if(lastWidget.isSelected()){
                shareFacebookAsTraining(lastWidget);
                // Cleared so that later updates do not post the training again.
                lastWidget = null;
            }

            // Returns without refreshing the adapter even when the widget ended up unselected.
            return;
        }

        publicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onTwitterLogin(String token, String secret) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only while the fragment is attached to an activity.
        if (getActivity() != null) {
            //facebook
            if (requestCode == FACEBOOK_CODE) {
                // Returns before super.onActivityResult, so the base class never sees this request
                // code.
                return;
            }
            //google plus
            else if (requestCode == GOOGLE_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, R.string.google_plus_share_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.google_plus_share_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Every request code except FACEBOOK_CODE also reaches the base class here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // When fading in, the block is made VISIBLE first so the fade can be seen; when fading out, it
    // is hidden only when the animation ends.
    private void setPublicUI(boolean checked){
        if(checked){
            blockPublic.setVisibility(View.VISIBLE);
            fadeAnimation(blockPublic, 0f, 1f, View.VISIBLE);
        }
        else{
            fadeAnimation(blockPublic, 1f, 0f, View.GONE);
        }
    }


    /**
     * fades the view's alpha and sets the given visibility when done
     */
    private void fadeAnimation(final View view, float fromAlpha, float toAlpha, final int visibility){
        // Uses the nineoldandroids ObjectAnimator on the "alpha" property over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is applied only on end; a cancelled animation leaves it unchanged.
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }


    public void setPublic(final boolean makePublic) {

        // The request body is a fresh OnlineTrack carrying only the private-mode flag, the inverse
        // of makePublic.
        Track track1 = new OnlineTrack();
        track1.setPrivateMode(!makePublic);

        // Stored in prDialog so that dismissProgressDialog in either callback closes it.
        prDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);

        ApiRequest.getService().editTraining(String.valueOf(user.getUserId()),
                String.valueOf(track.getTrainingID()), track1, new Callback<OnlineTrack>() {
                    @Override
                    public void success(OnlineTrack track, retrofit.client.Response response) {
                        // Both callbacks do nothing once the fragment is detached, so no dialog or
                        // view is touched after it leaves.
                        if (getActivity() != null) {
                            dismissProgressDialog();
                            // TrackShareFragment.this is needed because the callback parameter
                            // named track shadows the field.
                            TrackShareFragment.this.track.setPrivateMode(!makePublic);
                            TrainingRepo.getInstance().saveTraining(TrackShareFragment.this.track);
                            loadTrainingData(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (getActivity() != null) {
                            dismissProgressDialog();
                            // resolveError maps the Retrofit error to a string resource id, which
                            // is shown in an alert whose OK button runs dismissListener.
                            int error = ApiRequest.resolveError(retrofitError);
                            buildAlertDialog(activity.getString(error), dismissListener);
                        }
                    }
                });
    }

}
