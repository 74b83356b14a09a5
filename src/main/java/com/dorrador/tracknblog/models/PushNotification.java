package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A push message as MainActivity receives it in the "notify" extra. action is "follow", "comment",
 * "comment_reply", "like" or "training"; user is the user it is about (the new follower, or the
 * author), trainingID and trainingOwner name the training it concerns.
 */
public class PushNotification implements Serializable {

    @Expose
    @SerializedName("action")
    String action;

    @Expose
    @SerializedName("user")
    Long user;

    @Expose
    @SerializedName("username")
    String username;

    @Expose
    @SerializedName("training_id")
    String trainingID;

    /**
     * Id of the user whose training it is, when that is not the signed-in user.
     */
    @Expose
    @SerializedName("training_owner")
    String trainingOwner;

    public String getAction() {
        return action;
    }

    public Long getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public String getTrainingID() {
        return trainingID;
    }

    public String getTrainingOwner() {
        return trainingOwner;
    }
}
