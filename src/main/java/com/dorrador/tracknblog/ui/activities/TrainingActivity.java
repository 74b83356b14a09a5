/*
 * Opens a track either as a TrackFragment or as a TrackCommentFragment, chosen by the "mode"
 * extra. getStartIntent packs the track, its user, an edit permission and the mode, and onCreate
 * unpacks them on first creation only.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.fragments.track.TrackCommentFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class TrainingActivity extends PageActivity {
    public static final String MODE_TRAINING = "training";
    public static final String MODE_COMMENT = "comment";

    /**
     * Track and User are stored as Serializable extras and read back with getSerializableExtra.
     */
    public static Intent getStartIntent(Context context, Track t, User user, boolean canEdit, String mode) {
        Intent intent = new Intent(context, TrainingActivity.class);
        intent.putExtra("training", t);
        intent.putExtra("user", user);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("mode", mode);
        return intent;
    }

    public static Intent getStartIntent(Context context, Track t, User user, boolean canEdit) {
        // Defaults to MODE_TRAINING, so the track view opens.
        return getStartIntent(context, t, user, canEdit, MODE_TRAINING);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept.
        if (savedInstanceState != null)
            return;
        Intent i = getIntent();
        Track track = (Track) i.getSerializableExtra("training");
        User user = (User) i.getSerializableExtra("user");
        // A missing canEdit extra means editing is off.
        boolean canEdit = i.getBooleanExtra("canEdit", false);
        String mode = i.getStringExtra("mode");
        // Switching on a null String throws NullPointerException, so the mode extra must be
        // present; an unknown mode adds no fragment.
        switch (mode) {
            case MODE_TRAINING:
                // Added on first create only, and not placed on the back stack.
                FragmentResolver.changeFragment(TrackFragment.getInstance(track, user, canEdit), false, this);
                break;
            case MODE_COMMENT:
                // Added on first creation only, and not placed on the back stack; this fragment
                // gets no edit flag.
                FragmentResolver.changeFragment(TrackCommentFragment.getInstance(track, user), false, this);
                break;
        }
    }

}
