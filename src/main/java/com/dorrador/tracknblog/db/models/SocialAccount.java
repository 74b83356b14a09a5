/*
 * Social login linked to the user, holding the display name, the avatar URL and the backend name.
 * The backend is the primary key, so at most one row exists per backend.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * SocialAccount
 */
@DatabaseTable
public class SocialAccount implements Serializable {

    @DatabaseField
    @Expose
    @SerializedName("name")
    String name;
    /**
     * Backend name as primary key. Saving a second account with the same backend replaces the
     * first.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("backend")
    String backend;
    @DatabaseField
    @Expose
    @SerializedName("avatar_url")
    String avatarUrl;

    /**
     * Backend names that match the string stored in backend.
     */
    public static final String BACKEND_FACEBOOK = "facebook";
    public static final String BACKEND_TWITTER = "twitter";
    public static final String BACKEND_GOOGLE = "google-plus";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackend() {
        return backend;
    }

    public void setBackend(String backend) {
        this.backend = backend;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
