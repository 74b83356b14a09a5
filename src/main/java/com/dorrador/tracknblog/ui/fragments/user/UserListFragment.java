/*
 * Shows a list of users fetched by a request that a subclass starts, switching among a progress
 * view, a message view and the list. Once the host activity exists, it looks up the current user,
 * wires row clicks to open a user screen, binds an adapter to the shared results list and starts
 * the first load. The subclass returns the running executor from onLoadNeeds, and the request's
 * completion arrives in onRequestComplete, which refills the results in place and picks which view
 * to show.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FollowsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class UserListFragment extends Fragment implements
        AsyncRequestExecutor.RequestListener {

    protected TextView txtMessage;
    ListView listResults;
    AsyncRequestExecutor executor;
    View progressScreen;
    View textScreen;
    /**
     * Handed to the adapter in onActivityCreated, then cleared and refilled by onRequestComplete
     * just before notifyDataSetChanged.
     */
    List<User> results = new ArrayList<>();
    FollowsAdapter adapter;
    /**
     * Current user's record, looked up when the activity is created by the id that
     * User.loadUserID() returns.
     */
    User dbUser;
    protected User user;
    /**
     * Set in onActivityCreated; onRequestComplete drops any result that arrives while this is
     * still null.
     */
    protected BaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fr_follows, container, false);
        txtMessage = (TextView) root.findViewById(R.id.message);
        progressScreen = root.findViewById(R.id.progress_screen);
        textScreen = root.findViewById(R.id.text_screen);
        listResults = (ListView) root.findViewById(R.id.list_results);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        long currentUser = User.loadUserID();
        dbUser = UserRepo.getInstance().getUser(currentUser);
        listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is looked up by the row id argument cast to int, not by the position
                // argument.
                User user = (User) adapter.getItem((int) l);
                Intent intent = UserActivity.getStartIntent(getActivity(),
                        UserFragment.getBundle(user));
                startActivity(intent);
            }
        });
        // The click listener reads this field only when a row is clicked, so creating the adapter
        // after registering the listener works.
        adapter = new FollowsAdapter(results, activity);
        listResults.setAdapter(adapter);

        // Runs after the adapter is bound, so a completed request refills a list that is already
        // attached.
        startLoad();
    }

    private void startLoad() {
        switchScreens(progressScreen);
        // An earlier load that is still running is interrupted before the field is pointed at the
        // new executor, so only the latest executor is kept.
        if (executor != null && executor.isAlive()) {
            executor.interrupt();
        }
        executor = onLoadNeeds(1);
    }

    /**
     * Subclasses start the request for the given page and return its executor; this class only
     * asks for page 1.
     */
    protected abstract AsyncRequestExecutor onLoadNeeds(int page);

    @Override
    public void onRequestComplete(ServerRequest serverRequest, ServerRequest.RequestResult result) {
        if (activity != null) {
            // Only result code 2 takes the data path; any other code shows the result's toast and
            // then the message view.
            if (result.getResultCode() == 2) {
                SearchResults collection = (SearchResults) result.getResult();
                results.clear();
                results.addAll(collection.getResults());
                // An empty result shows the message view instead of an empty list; the message
                // text is not set here.
                if (collection.getResults().isEmpty()) {
                    switchScreens(textScreen);
                } else {
                    switchScreens(listResults);
                }
                adapter.notifyDataSetChanged();
            } else {
                result.resolveToast(activity);
                switchScreens(textScreen);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The anonymous click listener refers back to this fragment, so it is removed from the
        // list when the view is torn down.
        listResults.setOnScrollListener(null);
        listResults.setOnItemClickListener(null);
    }

    /**
     * Hides all three views, then shows the one passed, so switchScreens(textScreen) leaves only
     * textScreen visible; INVISIBLE views keep their layout space.
     */
    private void switchScreens(View view) {
        listResults.setVisibility(View.INVISIBLE);
        progressScreen.setVisibility(View.INVISIBLE);
        textScreen.setVisibility(View.INVISIBLE);

        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
