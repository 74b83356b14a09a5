/*
 * Lists the users who liked one track, using the paging built into UserListFragment. For each page
 * it asks for, onLoadNeeds builds a UserLikesLoader for the user and training id and runs it
 * through an AsyncRequestExecutor. The user travels in the arguments as a JSON string and is
 * restored into the inherited user field before the base class sets itself up.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.UserLikesLoader;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.user.UserListFragment;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Fragment showing users who liked the selected track
 */
public class TrackUserLikesFragment extends UserListFragment {

    /**
     * Id of the track whose likes are listed; it is set by initArgs and passed to every page
     * loader.
     */
    String trainingID;

    /**
     * creates instance of Track User Likes Fragment
     */
    public static TrackUserLikesFragment getInstance(User user, String trainingID){
        TrackUserLikesFragment fr = new TrackUserLikesFragment();
        Bundle args = new Bundle();
        args.putString("trainingID",trainingID);
        // The user is stored as a JSON string through TempSaver, not as Serializable, and initArgs
        // decodes it with the same helper.
        args.putString("user", TempSaver.getJson(user));
        fr.setArguments(args);
        return  fr;
    }

    /**
     * initializing fragment arguments
     */
    private void initArgs(){
        Bundle args = getArguments();
        if(args.containsKey("trainingID")){
            trainingID = args.getString("trainingID");
        }
        if(args.containsKey("user")){
            // Fills the inherited user field, which onLoadNeeds then passes to the loader.
            user = TempSaver.getObject(args.getString("user"), User.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated so that user and trainingID are already set when the
        // base class setup runs.
        initArgs();
        super.onActivityCreated(savedInstanceState);
        //updating action bar title
        activity.setTitle(R.string.likes);

        // Text shown by the base list's message view.
        txtMessage.setText(R.string.no_likes);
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
            t.setScreenName(ScreenNames.getName(TrackUserLikesFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected AsyncRequestExecutor onLoadNeeds(int page) {
        // A new loader and executor are created and started for each requested page, and the
        // executor is returned to the base class.
        UserLikesLoader loader = new UserLikesLoader(user, trainingID, page);
        AsyncRequestExecutor executor = new AsyncRequestExecutor(this, loader);
        executor.start();

        return  executor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
