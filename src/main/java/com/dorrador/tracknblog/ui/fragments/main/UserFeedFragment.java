/*
 * Shows the user's main feed, loaded page by page with FeedListLoader, and falls back to the feed
 * stored in TrainingRepo when the first load fails. Each time it starts, it checks on a background
 * thread whether the signed-in user has fewer than three followers and, if so, points a hint at
 * the search tab. Database reads run off the main thread and hand their results back through
 * handler, so the list and adapter change only on the main thread.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.os.Bundle;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.FeedListLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcase.ShapeAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeInContentHolderAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeOutContentHolderAnimator;
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder;
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator;
import com.joanfuentes.hintcaseassets.shapes.CircularShape;

import java.util.List;

public class UserFeedFragment extends UserActionsLineFragment {

    public UserFeedFragment() {
    }

    public static UserFeedFragment newInstance() {
        Bundle args = new Bundle();
        UserFeedFragment fragment = new UserFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean isToolTipNeed() {
        // Runs off the main thread; a missing user gives false. With 2 followers the hint shows,
        // with 3 it does not.
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        return user != null && user.getFollowerCount() < 3;
    }

    private void setToolTip() {
        // The hint is posted 300 ms after the check, so the fragment may have left the screen by
        // then; in that case nothing is shown.
        if (isVisible()) {
            SimpleHintContentHolder contentHolder = new SimpleHintContentHolder.Builder(getContext())
                    .setContentTitle("Search")
                    .setContentText("Find your friends and interesting people to follow them")
                    .setTitleStyle(R.style.SwitchText2)
                    .setContentStyle(R.style.SwitchText2)
                    .build();
            HintCase hintCase = new HintCase(activity.getWindow().getDecorView())
                    .setTarget(activity.tabSearch, new CircularShape(), true)
                    .setShapeAnimators(new RevealCircleShapeAnimator(), ShapeAnimator.NO_ANIMATOR)
                    .setHintBlock(contentHolder, new FadeInContentHolderAnimator(300), new FadeOutContentHolderAnimator(300));
            hintCase.show();
        }
    }

    @Override
    protected void loadFromDB() {
        // Set before the read so scroll, swipe and refresh loads are skipped until the stored rows
        // are in place.
        loadNow = true;
        Thread thread = new Thread(() -> {
            List<FeedItem> cache = TrainingRepo.getInstance().getFeed();
            // The list changes back on the main thread; the adapter may have been nulled by
            // onDestroy meanwhile, hence the check.
            handler.post(() -> {
                trainings.clear();
                trainings.addAll(cache);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadNow = false;
            });
        });
        // A daemon thread, so the read does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTab(1);
        activity.setTitle(R.string.trainings_feed);
        Tracker mTracker = ((App) getActivity().getApplication())
                .getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(UserFeedFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        // The user lookup reads the database, so it runs on its own thread; the delayed post goes
        // through handler to the main thread.
        Thread t = new Thread(() -> {
            boolean needToolTip = isToolTipNeed();
            if (needToolTip) {
                handler.postDelayed(() -> setToolTip(), 300);
            }
        });
        t.start();
    }

    @Override
    protected ServerRequest getLoadRequest(Integer page) {
        return new FeedListLoader(page);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        super.onRequestComplete(request, result);
        // Code 2 is success; a success with no payload changes nothing beyond the base class
        // cleanup.
        if (result.getResultCode() == 2) {
            if (result.getResult() != null) {
                ActionResults actionContainer = (ActionResults) result.getResult();
                hideNetworkError();
                nextExist = actionContainer.getNext() != null;
                page = actionContainer.getPage();

                // Page 1 replaces the rows and later pages append: after pages 1 and 2 of 20 rows
                // each, the list holds 40.
                if (page == 1) {
                    trainings.clear();
                    trainings.addAll(actionContainer.getResults());
                } else {
                    trainings.addAll(actionContainer.getResults());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // page stays 0 until a page loads, so only a failed first load shows the stored feed;
            // the offline message shows either way.
            if (page < 1) {
                loadFromDB();
            }
            showNetworkError();
        }
    }

}
