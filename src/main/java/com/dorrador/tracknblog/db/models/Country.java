package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Country of a user, track, stat or contest. The ISO code is the key, so tracks, stats and users
 * that name the same country share one row.
 */
@DatabaseTable
public class Country implements Serializable {

    @DatabaseField(id = true)
    @Expose
    @SerializedName("code")
    String code;
    @DatabaseField
    @Expose
    @SerializedName("name")
    String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }
}
