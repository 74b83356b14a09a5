/*
 * Models one sharing target shown as a toggle, with resource IDs for its title, icon and
 * background and a selected flag. A widget built with a track takes its selection from the track's
 * privacy mode and never writes it back. A widget built without a track reads and writes its
 * selection in the default shared preferences under "social_widget_" plus its widget ID. A widget
 * with a non-null backend is tied to the current user's social account, found by that backend
 * name.
 */
package com.dorrador.tracknblog.social;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;

public class SocialWidget {

    int title;
    int icon;
    int background;

    int widgetID;
    Track track;
    String backend;
    boolean selected;
    boolean global = true;
    /**
     * When false, setSelected changes only the in-memory flag, and saveInstance must be called to
     * persist it.
     */
    boolean autoSave = true;

    public int getBackground() {
        return background;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Persists only for widgets without a track, so toggling a per-track widget never touches the
     * shared preference.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (track == null && autoSave) {
            saveInstance();
        }
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * later getSelected in the same process sees the new value.
     */
    public void saveInstance() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("social_widget_" + widgetID, selected);
        editor.apply();
    }

    /**
     * Get widget current state.
     *
     * @return true if widget is selected otherwise false;
     */
    boolean getSelected() {
        // If no user is stored, logged stays false and any widget with a backend reads as
        // unselected.
        User u = UserRepo.getInstance().getUser(User.loadUserID());
        boolean logged = false;
        if (u != null) {
            logged = isLogged(u);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to true, so a widget that was never toggled starts selected; widgets without a
        // backend keep the stored value whether or not a user is logged in.
        boolean r = prefs.getBoolean("social_widget_" + widgetID, true);
        // a social widget is never selected while its user is not logged in
        if (!logged && r && backend != null) {
            r = false;
        }
        selected = r;
        return selected;
    }

    public SocialWidget(int title, int icon, int background, int widgetID, Track track, String backend) {
        this.title = title;
        this.icon = icon;
        this.background = background;
        this.widgetID = widgetID;
        this.track = track;
        this.backend = backend;
        // The track must be non-null; a private track gives false and a public one gives true.
        this.selected = !track.getPrivateMode();
    }

    public SocialWidget(int title, int icon, int background, int widgetID, String backend) {
        this.title = title;
        this.icon = icon;
        this.background = background;
        this.widgetID = widgetID;
        this.backend = backend;
        // Selection is read from preferences and the user repository during construction, so
        // building this kind of widget touches storage.
        this.selected = getSelected();
    }

    public boolean isLogged(User u) {
        return backend != null && u.getSocial(backend) != null;
    }

    /**
     * Call only when isLogged(u) is true, because the social entry is used without a null check;
     * null is returned only for widgets without a backend.
     */
    public String getName(User u) {
        if (backend != null) {
            return u.getSocial(backend).getName();
        }
        return null;
    }

    public String getUserPicUrl(User u) {
        if (backend != null) {
            return u.getSocial(backend).getAvatarUrl();
        }
        return null;
    }
}
