package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.Track;

/**
 * Sharing to Facebook: logged in while the user has a social account of that backend.
 */
public class FacebookWidget extends SocialWidget {
    public FacebookWidget(int title, int icon, int background, int widgetID) {
        super(title, icon, background, widgetID, SocialAccount.BACKEND_FACEBOOK);
    }

    public FacebookWidget(int title, int icon, int background, int widgetID, Track track) {
        super(title, icon, background, widgetID, track, SocialAccount.BACKEND_FACEBOOK);
    }
}
