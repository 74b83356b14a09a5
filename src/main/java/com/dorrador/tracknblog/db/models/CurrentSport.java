package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sport the user chose to show. The sport id is the key, so a sport is stored once; position is
 * its place in the list.
 */
@DatabaseTable
public class CurrentSport {

    @DatabaseField(id = true)
    Integer sportId;
    @DatabaseField
    int position;

    public Integer getSportId() {
        return sportId;
    }

    public void setSportId(Integer sportId) {
        this.sportId = sportId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
