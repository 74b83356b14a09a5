/*
 * Feed entry row holding the id, action type and timestamp. actionID links to the FeedAction
 * behind the entry, while the action object itself is neither persisted nor exposed to Gson and is
 * set through setAction.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * FeedItem
 */
@DatabaseTable
public class FeedItem {

    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long id;
    /**
     * Not read from JSON. It is filled through setActionID.
     */
    @DatabaseField
    Long actionID;
    FeedAction action;
    /**
     * Named values for actionType.
     */
    public static final String TYPE_TRAINING = "training";
    public static final String TYPE_NEWS = "news";
    @DatabaseField
    @Expose
    @SerializedName("action_type")
    String actionType;
    @DatabaseField
    @Expose
    @SerializedName("timestamp")
    Date timestamp;

    public FeedAction getAction() {
        return action;
    }

    public void setAction(FeedAction action) {
        this.action = action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Long getActionID() {
        return actionID;
    }

    public void setActionID(Long actionID) {
        this.actionID = actionID;
    }
}
