package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The contest this device's tracker is checked in to. ContestRepo keeps at most one row.
 */
@DatabaseTable
public class CheckIn {

    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    Long contestId;
    /**
     * Contest dates, as the contest carries them.
     */
    @DatabaseField
    String startTime;
    @DatabaseField
    String endTime;

    public Long getContestId() {
        return contestId;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
