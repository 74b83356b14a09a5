/*
 * Tests the friends feed on the Line tab. The signed-in user follows a second user, who has 21
 * trainings with distinct locations and hourly start times. Only part of them fits the first page.
 * On the top row the test likes the training, opens the comment screen and opens the training. It
 * checks the started intents' mode, training and canEdit extras. After scrolling to the end it
 * waits for the oldest training. It then shares a row and checks that the Twitter and Other links
 * carry the owner's id.
 */
package com.dorrador.tracknblog.trainings;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.fragments.main.UserFeedFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends feed, its paging and its rows' actions: open, like, comment, share. */
public class FeedTest extends TrainingsTestCase {

    @Test
    public void feedPagesAndItsRowsOpenLikeCommentAndShare() throws Exception {
        User me = signIn(EMAIL);
        String bob = api.addUser("bob@example.com", PASSWORD, "Bob", "Stone");
        long bobId = idOf("bob@example.com");
        // Following makes the second user's trainings part of the signed-in user's feed.
        http("POST", "/user/" + bobId + "/follow", api.tokenOf(EMAIL), "{}");
        long newest = 0;
        // Training i starts (100 - i) hours before now: i = 21 starts 79 hours ago and is the
        // newest, and i = 1 starts 99 hours ago and is the oldest. After the loop, newest holds
        // the id of i = 21.
        for (int i = 1; i <= 21; i++) {
            newest = api.addTraining(bobId, "bob-" + i, Sport.RUNNING, System.currentTimeMillis() / 1000 - (100 - i) * 3600L);
            // Each training gets its own location "Bob place i" so rows can be told apart by text.
            http("PATCH", "/user/" + bobId + "/training/" + newest, bob, "{\"location\": \"Bob place " + i + "\"}");
        }
        long top = newest;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabLine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment feed = pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserFeedFragment).findFirst().get();
        ListView list = feed.getView().findViewById(R.id.list);
        await("feed", () -> shown(list).contains("Bob place 21,") && shown(list).contains("Bob Stone"));
        // The comma keeps "Bob place 1," from matching "Bob place 10," through "Bob place 19,";
        // its absence proves the first page holds fewer than all 21.
        assertFalse(rows(list).contains("Bob place 1,"));
        screenshot(main, "trainings-8-feed");

        // Child 0 is the top row, the newest training, whose id is top.
        View row = list.getChildAt(0);
        row.findViewById(R.id.btn_like_wrap).performClick();
        // the answer comes back whenever the phone collects garbage meanwhile
        System.gc();
        // The like counter's shown text ends with a newline, so "1\n" means exactly one like.
        await("liked", () -> api.likes().size() == 1 && shown(row.findViewById(R.id.txt_like)).equals("1\n"));
        assertEquals(top, api.likes().get(0).get("training").getAsLong());

        row.findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(TrainingActivity.MODE_COMMENT, comment.getStringExtra("mode"));
        // The comment screen receives the training itself as a serializable Track, whose id must
        // be the top one.
        assertEquals(top, (long) ((Track) comment.getSerializableExtra("training")).getTrainingID());
        row.findViewById(R.id.block_title).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TrainingActivity.MODE_TRAINING, open.getStringExtra("mode"));
        // The default passed is true, so false proves the extra was set: a feed training belongs
        // to someone else and cannot be edited.
        assertFalse(open.getBooleanExtra("canEdit", true));

        // Each attempt jumps to the last item and advances the looper 50 ms so the list lays out
        // there and can ask for the next page.
        await("page 2", () -> {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows(list).contains("Bob place 1,");
        });

        // After the scroll, child 0 is the first visible row, not the top of the feed.
        View last = list.getChildAt(0);
        last.findViewById(R.id.btn_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        // Choosing Share replaces the content of content_frame with the share page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrackShareFragment);
        // the links name Bob, whose training it is
        main.findViewById(R.id.btn_share_twitter).performClick();
        // The link must hold the second user's id, the owner of the training, not the signed-in
        // user's id.
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getQueryParameter("text").contains("/" + bobId + "/tracks__"));
        main.findViewById(R.id.btn_share_other).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/" + bobId + "/tracks__"));
        screenshot(main, "trainings-8-feed-share");
    }
}
