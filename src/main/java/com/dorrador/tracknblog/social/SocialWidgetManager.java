/*
 * Builds the lists of sharing widgets a screen shows. A static map keyed by widget ID caches one
 * preference-backed widget per ID. update() rebuilds that map when the class loads and again at
 * the start of each list method except getWidgets(Track), so those calls re-read saved selections
 * and login state. getWidgets(Track) instead builds fresh per-track widgets whose selection comes
 * from the track's privacy mode. Reads and rebuilds of the map synchronize on the map itself.
 */
package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialWidgetManager {

    public static final int PUBLIC_WIDGET_AFTER = 1;
    public static final int PUBLIC_WIDGET_BEFORE = 2;
    public static final int FACEBOOK_WIDGET = 3;
    public static final int VK_WIDGET = 4;
    public static final int TWITTER_WIDGET = 5;
    public static final int GOOGLE_WIDGET = 6;

    /**
     * Holds entries for the public-before, public-after, Facebook, Twitter and Google IDs;
     * VK_WIDGET has no entry, so getWidgetByID returns null for it.
     */
    static final Map<Integer, SocialWidget> widgets = new HashMap<>();

    static {
        update();
    }

    public static void update() {
        synchronized (widgets) {
            // Clearing and refilling replaces every instance, so widgets handed out before this
            // call are no longer in the map and their selection may be stale.
            widgets.clear();
            widgets.put(PUBLIC_WIDGET_BEFORE, new SocialWidget(R.string.widget_public_before, R.drawable.logo_wg, 0, PUBLIC_WIDGET_BEFORE, (String) null));
            widgets.put(PUBLIC_WIDGET_AFTER, new SocialWidget(R.string.widget_public, R.drawable.logo_wg, 0, PUBLIC_WIDGET_AFTER, (String) null));
            widgets.put(FACEBOOK_WIDGET, new FacebookWidget(R.string.widget_facebook, R.string.font_facebook, R.color.facebook, FACEBOOK_WIDGET));
            widgets.put(TWITTER_WIDGET, new TwitterWidget(R.string.widget_twitter, R.string.font_twitter, R.color.twitter, TWITTER_WIDGET));
            widgets.put(GOOGLE_WIDGET, new GoogleWidget(R.string.widget_google, R.string.font_google, R.color.google_plus, GOOGLE_WIDGET));
        }
    }

    private SocialWidgetManager() {
    }

    public static List<SocialWidget> getWidgets(Track track) {
        List<SocialWidget> widgets = new ArrayList<>();
        SocialWidget pub = new SocialWidget(R.string.widget_public, R.drawable.logo_wg, 0, PUBLIC_WIDGET_AFTER, track, null);
        widgets.add(pub);///public track allways sending
        SocialWidget facebook = new FacebookWidget(R.string.widget_facebook, R.string.font_facebook, R.color.facebook, FACEBOOK_WIDGET, track);
        SocialWidget twitter = new TwitterWidget(R.string.widget_twitter, R.string.font_twitter, R.color.twitter, TWITTER_WIDGET, track);
        SocialWidget google = new GoogleWidget(R.string.widget_google, R.string.font_google, R.color.google_plus, GOOGLE_WIDGET, track);

        // For a private track pub is unselected, and only the social widgets that report
        // themselves selected are added; for a public track all three are added whatever their own
        // flags say.
        if (!pub.isSelected()) {

            if (facebook.isSelected()) {
                widgets.add(facebook);
            }
            if (twitter.isSelected()) {
                widgets.add(twitter);
            }
            if (google.isSelected()) {
                widgets.add(google);
            }
        } else {
            widgets.add(facebook);
            widgets.add(twitter);
            widgets.add(google);

        }
        return widgets;
    }


    /**
     * Returns the refreshed Facebook, Twitter and Google widgets in that order, without checking
     * their selection.
     */
    public static List<SocialWidget> getWidgetsNoPublic() {
        update();
        List<SocialWidget> widgets = new ArrayList<>();
        SocialWidget facebook = getWidgetByID(FACEBOOK_WIDGET);
        SocialWidget twitter = getWidgetByID(TWITTER_WIDGET);
        SocialWidget google = getWidgetByID(GOOGLE_WIDGET);

        widgets.add(facebook);
        widgets.add(twitter);
        widgets.add(google);
        return widgets;
    }

    /**
     * Unlike getWidgets(int, boolean), the social widgets are added whatever the public widget's
     * state; widgetID picks the entry that heads the list, and autoSave is applied to all three.
     */
    public static List<SocialWidget> getWidgetsDisabled(int widgetID, boolean autoSave) {
        update();
        List<SocialWidget> widgets = new ArrayList<>();
        SocialWidget facebook = getWidgetByID(FACEBOOK_WIDGET);
        SocialWidget twitter = getWidgetByID(TWITTER_WIDGET);
        SocialWidget pub = getWidgetByID(widgetID);

        widgets.add(pub);
        widgets.add(facebook);
        widgets.add(twitter);

        for (SocialWidget w : widgets) {
            w.setAutoSave(autoSave);
        }

        return widgets;
    }

    /**
     * The social widgets appear only when the public widget's saved selection is true; otherwise
     * the list holds only the public widget, and its autoSave keeps its default of true.
     */
    public static List<SocialWidget> getWidgets(int publicWidgetID, boolean autoSave) {

        update();
        List<SocialWidget> widgets = new ArrayList<>();
        SocialWidget pub = getWidgetByID(publicWidgetID);
        widgets.add(pub);
        if (pub.isSelected()) {
            SocialWidget facebook = getWidgetByID(FACEBOOK_WIDGET);
            SocialWidget twitter = getWidgetByID(TWITTER_WIDGET);

            widgets.add(facebook);
            widgets.add(twitter);

            for (SocialWidget w : widgets) {
                w.setAutoSave(autoSave);
            }

        }

        return widgets;
    }

    /**
     * Returns null for an ID that update() did not register.
     */
    public static SocialWidget getWidgetByID(int widgetID) {
        synchronized (widgets) {
            return widgets.get(widgetID);
        }
    }
}
