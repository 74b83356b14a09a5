package com.dorrador.tracknblog.db.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrador.tracknblog.App;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile as the REST API gives it (own profile, other profiles, search and follow lists,
 * authors of feed items and comments), and the body of a social sign-up. Stored by UserRepo under
 * the server id.
 */
@DatabaseTable
public class User implements Serializable {
    /**
     * Key in the app's default shared preferences for the signed-in user's id.
     */
    private static final String USER_ID_PREF = "user_id";

    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long userId;
    @DatabaseField
    @Expose
    @SerializedName("first_name")
    String firstName;
    @DatabaseField
    @Expose
    @SerializedName("last_name")
    String lastName;
    @DatabaseField
    @Expose
    @SerializedName("email")
    String email;
    /**
     * ISO date, e.g. "1985-04-21".
     */
    @DatabaseField
    @Expose
    @SerializedName("birthdate")
    String birthdate;
    /**
     * "M" or "F".
     */
    @DatabaseField
    @Expose
    @SerializedName("gender")
    String gender;
    /**
     * Body weight in kg; the calories widget needs it.
     */
    @DatabaseField
    @Expose
    @SerializedName("weight")
    Double weight;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("country")
    Country country;
    /**
     * Path or URL of the profile picture.
     */
    @DatabaseField
    @Expose
    @SerializedName("avatar")
    String photo;
    /**
     * Picture of a social network account, sent with a social sign-up.
     */
    @DatabaseField
    @Expose
    @SerializedName("avatar_url")
    String avatarUrl;
    /**
     * The user's own name for the public live-tracking page, used in its link instead of the id.
     */
    @DatabaseField
    @Expose
    @SerializedName("optional_url")
    String optionalUrl;
    /**
     * How many users follow this one. The profile shows it as the followers count.
     */
    @DatabaseField
    @Expose
    @SerializedName("follower_count")
    int followsCount;
    /**
     * How many users this one follows. The profile shows it as the followings count.
     */
    @DatabaseField
    @Expose
    @SerializedName("follows_count")
    int followerCount;
    @DatabaseField
    @Expose
    @SerializedName("followed_by_me")
    boolean followedByMe;
    /**
     * Not a column: UserRepo stores the accounts in their own table and attaches them on load.
     */
    @Expose
    @SerializedName("social_accounts")
    List<SocialAccount> socialAccounts;

    /**
     * The signed-in user's id, or null when nobody has signed in.
     */
    public static Long loadUserID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        if (!prefs.contains(USER_ID_PREF))
            return null;
        return prefs.getLong(USER_ID_PREF, 0);
    }

    /**
     * Null forgets the id.
     */
    public static void saveUserID(Long userID) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        if (userID == null)
            editor.remove(USER_ID_PREF);
        else
            editor.putLong(USER_ID_PREF, userID);
        editor.apply();
    }

    /**
     * A social profile with everything a sign-up needs can be registered without the sign-up
     * form.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(birthdate) && !TextUtils.isEmpty(gender);
    }

    /**
     * The account linked for this backend (one of SocialAccount's BACKEND_ values), or null.
     */
    public SocialAccount getSocial(String backend) {
        if (socialAccounts != null) {
            for (SocialAccount account : socialAccounts) {
                if (backend.equals(account.getBackend()))
                    return account;
            }
        }
        return null;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name with a space between; a missing last name is left out.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(lastName))
            return firstName;
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Double getWeight() {
        return weight;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getPhoto() {
        return photo;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getOptionalUrl() {
        return optionalUrl;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public List<SocialAccount> getSocialAccounts() {
        return socialAccounts;
    }

    public void setSocialAccounts(List<SocialAccount> socialAccounts) {
        this.socialAccounts = socialAccounts;
    }
}
