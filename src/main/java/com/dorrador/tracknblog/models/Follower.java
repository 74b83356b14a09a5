/*
 * Carries a single follower count decoded from the "follower_count" JSON field, zero when absent.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Follower {
    @SerializedName("follower_count")
    @Expose
    int followerCount;

    public int getFollowerCount() {
        return followerCount;
    }
}
