package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.Track;

/**
 * Sharing to Google+: logged in while the user has a social account of that backend.
 */
public class GoogleWidget extends SocialWidget {
    public GoogleWidget(int title, int icon, int background, int widgetID) {
        super(title, icon, background, widgetID, SocialAccount.BACKEND_GOOGLE);
    }

    public GoogleWidget(int title, int icon, int background, int widgetID, Track track) {
        super(title, icon, background, widgetID, track, SocialAccount.BACKEND_GOOGLE);
    }
}
