/*
 * Like summary for an item: how many likes it has and whether the current user is one of them. It
 * is stored with a database-generated id.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * LikedThis
 */
@DatabaseTable
public class LikedThis implements Serializable {
    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    @Expose
    @SerializedName("me")
    boolean me;
    @DatabaseField
    @Expose
    @SerializedName("number")
    int number;

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
