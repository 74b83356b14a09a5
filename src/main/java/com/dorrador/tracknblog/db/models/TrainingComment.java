package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * A comment on a training or a news item. toUserID is set when the comment answers another user
 * ("@First_Last ..." at the start of the text).
 */
public class TrainingComment implements Serializable {
    @Expose
    @SerializedName("user")
    User user;
    @Expose
    @SerializedName("text")
    String text;
    @Expose
    @SerializedName("to_user_id")
    Long toUserID;
    @Expose
    @SerializedName("date")
    Date date;

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getToUserID() {
        return toUserID;
    }

    public void setToUserID(Long toUserID) {
        this.toUserID = toUserID;
    }

    /**
     * Joda treats a null Date as the current instant.
     */
    public DateTime getDateTime() {
        return new DateTime(date);
    }
}
