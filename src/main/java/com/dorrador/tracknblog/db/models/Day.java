package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A contest day as the server returns it for /contest/{id}/day/{date}. ContestRepo keeps one per
 * contest.
 */
@DatabaseTable
public class Day {
    /**
     * The date form the API takes in its paths, e.g. "2016-07-14".
     */
    static final DateTimeFormatter fmtRequest = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * The form shown to the user, e.g. "14 Jul, 2016", the same as Contest prints its dates.
     */
    static final DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd MMM, yyyy").withLocale(Locale.ENGLISH);

    @DatabaseField(generatedId = true)
    Long id;
    /**
     * Not part of the JSON, so it is set with setContestId after parsing.
     */
    @DatabaseField
    Long contestId;
    @DatabaseField
    @Expose
    @SerializedName("date")
    String date;

    public Long getContestId() {
        return contestId;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    /**
     * DateFormat.parseDate reads and returns UTC, so the calendar date is the one the server sent.
     */
    private DateTime getDate() {
        return DateFormat.parseDate(date);
    }

    /**
     * The day's date as the API paths take it.
     */
    public String getRequestStr() {
        return fmtRequest.print(getDate());
    }

    public String format() {
        return fmtOut.print(getDate());
    }

    public static String formatCurrentDate() {
        return fmtOut.print(DateTime.now());
    }

    public static String getDateStr(DateTime date) {
        return fmtRequest.print(date);
    }
}
