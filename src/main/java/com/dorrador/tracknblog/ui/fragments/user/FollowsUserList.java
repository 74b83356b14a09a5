/*
 * Shows a paginated list of the users who follow a given user, or whom that user follows, on top
 * of UserListFragment. getInstance stores the list kind and the user (as JSON) in the arguments,
 * and initArgs reads them back into type and the inherited user field. onActivityCreated uses them
 * to pick the title and the empty-list message, and onLoadNeeds passes them to a UserListLoader
 * for each page. onStart reports a screen view to analytics.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.UserListLoader;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FollowsUserList extends UserListFragment {
    /**
     * List kind from the arguments; it is 0 until initArgs reads the "type" key.
     */
    int type;

    public static FollowsUserList getInstance(User user, int type){
        FollowsUserList list = new FollowsUserList();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The user travels as a JSON string through TempSaver, and initArgs turns it back into a
        // User with the same "user" key.
        bundle.putString("user", TempSaver.getJson(user));
        list.setArguments(bundle);

        return list;
    }

    private void initArgs(){
        Bundle args = getArguments();
        if (args.containsKey("type")) type = args.getInt("type");
        if (args.containsKey("user")) user = TempSaver.getObject(args.getString("user"), User.class);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Reads the arguments before super.onActivityCreated runs, so type and user are set for
        // anything the superclass does there.
        initArgs();

        super.onActivityCreated(bundle);

        User currentUser = UserRepo.getInstance().getUser(User.loadUserID());
        // Compares the shown user's id with the logged-in user's id to choose a first-person
        // message or one naming the other user.
        boolean isMyProfile = user.getUserId().equals(currentUser.getUserId());

        initArgs();

        // 1 = followers, 2 = followings
        switch(type){
            case 1:
                activity.setTitle(R.string.followers);
                if(isMyProfile){
                    txtMessage.setText(R.string.no_followers);
                }else{
                    // Puts the shown user's first name into the message template, so the text
                    // names the person whose list is empty.
                    String noFollowersUser = String.format(activity.getString(R.string.no_followers_user), user.getFirstName());
                    txtMessage.setText(noFollowersUser);
                }
                break;
            case 2:
                activity.setTitle(R.string.followings);
                if(isMyProfile){
                    txtMessage.setText(R.string.no_follows);
                }else{
                    String noFollowsUser = String.format(activity.getString(R.string.no_follows_user), user.getFirstName());
                    txtMessage.setText(noFollowsUser);
                }
                break;
        }
    }

    @Override
    protected AsyncRequestExecutor onLoadNeeds(int fromRecord) {
        // Loads records starting at the fromRecord offset for this user and list kind. The
        // executor is returned already started.
        UserListLoader usersLoader = new UserListLoader(user, fromRecord, type);
        AsyncRequestExecutor executor = new AsyncRequestExecutor(this, usersLoader);
        executor.start();
        return executor;
    }

    @Override
    public void onStart() {
        super.onStart();

        App application = (App)(getActivity().getApplication());
        Tracker mTracker =  application.getTracker(App.TrackerName.APP_TRACKER);

        // The screen view is sent only when the application returns a tracker.
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(FollowsUserList.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
