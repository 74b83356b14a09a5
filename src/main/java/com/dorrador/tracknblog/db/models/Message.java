package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contest chat message. The server id is the key; read, raceID and timestamp are kept only on
 * the device.
 */
@DatabaseTable
public class Message {
    /**
     * Bodies of messages the server generates start with this.
     */
    private static final String SYSTEM_PREFIX = "system";

    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long messageID;
    /**
     * Paraglider id of the sender.
     */
    @DatabaseField
    @Expose
    @SerializedName("from_id")
    String fromID;
    /**
     * Set on messages addressed to the user by the organisers; null on the user's own messages.
     */
    @DatabaseField
    @Expose
    @SerializedName("to_id")
    Long toID;
    @DatabaseField
    @Expose
    @SerializedName("sender")
    String sender;
    @DatabaseField
    @Expose
    @SerializedName("body")
    String body;
    /**
     * ISO date-time the server gives the message.
     */
    @DatabaseField
    @Expose
    @SerializedName("date")
    String date;
    /**
     * 0 for unread, 1 for read.
     */
    @DatabaseField
    int read;
    @DatabaseField
    String raceID;
    /**
     * date in epoch milliseconds, for ordering.
     */
    @DatabaseField
    long timestamp;

    public Long getMessageID() {
        return messageID;
    }

    public void setMessageID(Long messageID) {
        this.messageID = messageID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public Long getToID() {
        return toID;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setRaceID(String raceID) {
        this.raceID = raceID;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSystemMessage() {
        return body != null && body.startsWith(SYSTEM_PREFIX);
    }
}
