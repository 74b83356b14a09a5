/*
 * ORMLite table and Gson model of a contest. Start and end dates are kept as strings and parsed
 * with DateFormat.parseDate into Joda DateTime for the days-left count, the period label and the
 * offset-adjusted times. timeOffset is read as seconds and turned into a fixed time zone. When it
 * is null, the device's default zone is used.
 */
package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.tz.FixedDateTimeZone;

/**
 * Contest
 */
@DatabaseTable
public class Contest {
    private static final float MAX_DISTANCE = 500;
    /**
     * Date-only format used by getContestRealTime.
     */
    static final DateTimeFormatter fmtRequest = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * Display format used by getPeriod.
     */
    static final DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd MMM, yyyy");
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long contestId;
    @DatabaseField
    @Expose
    @SerializedName("end_date")
    String endTime;
    @DatabaseField
    @Expose
    @SerializedName("start_date")
    String startTime;
    @DatabaseField
    @Expose
    @SerializedName("title")
    String title;
    @DatabaseField
    @Expose
    @SerializedName("city")
    String place;
    /**
     * Only the country key is in this row. Auto-refresh loads the full Country when the contest is
     * read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("country")
    Country country;
    /**
     * Offset in seconds, since it is multiplied by 1000 to get milliseconds. Null means no offset
     * is applied.
     */
    @DatabaseField
    @Expose
    @SerializedName("timeoffset")
    Integer timeOffset;
    @DatabaseField
    @Expose
    @SerializedName("lat")
    double lat;
    @DatabaseField
    @Expose
    @SerializedName("lon")
    double lon;
    @DatabaseField
    @Expose
    @SerializedName("sport")
    int sport;

    private static final long ONE_SECOND = 1000;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAYS = 24 * 60 * 60 * ONE_SECOND;

    /**
     * Get place in human readable case
     *
     * @return place
     */
    public String getFullPlace() {
        // Changes the default locale for the whole process, not just this call.
        Locale.setDefault(Locale.ENGLISH);
        // A null country still leaves the trailing ", ".
        return place + ", " + (this.country != null ? this.country.getName() : "");
    }

    /**
     * Gives fractional days until the start, and a negative value once the start has passed. A
     * start 36 hours away gives 129,600,000 / 86,400,000 = 1.5.
     */
    public double getDayLeft() {
        DateTime today = DateTime.now();
        DateTime start = DateFormat.parseDate(startTime);
        long difference = start.getMillis() - today.getMillis();
        return ((double) difference) / DAYS;
    }

    public String getPeriod() {
        StringBuilder s = new StringBuilder();

        DateTime start = DateFormat.parseDate(startTime);
        DateTime end = DateFormat.parseDate(endTime);

        // If start and end fall in the same month and year, only the start's day number is
        // printed, unpadded. Start day 3 and end day 17 give "3 - 17 <month>, <year>". Otherwise
        // both dates are printed in full.
        if (start.getMonthOfYear() != end.getMonthOfYear() || start.getYear() != end.getYear()) {
            s.append(fmtOut.print(start));
        } else {
            s.append(start.getDayOfMonth());
        }
        s.append(" - ");
        s.append(fmtOut.print(end));
        return s.toString();
    }

    public String getContestRealTime(){
        DateTime now = DateTime.now();
        if (timeOffset != null){
            // Seconds × 1000 gives milliseconds. An offset of 3600 gives a fixed zone of +01:00.
            DateTimeZone zone = FixedDateTimeZone.forOffsetMillis(timeOffset * 1000);
            now = DateTime.now().withZone(zone);
        }
        // Today's date as yyyy-MM-dd in the contest's zone. This can differ by one day from the
        // device's date.
        return fmtRequest.print(now);

    }

    public DateTime getRealEndTime(){
        DateTime time = DateFormat.parseDate(endTime);
        if (timeOffset != null){
            DateTimeZone zone = FixedDateTimeZone.forOffsetMillis(timeOffset * 1000);
            // withZone keeps the same instant and only changes the zone used for the field values.
            time = time.withZone(zone);
        }
        return time;
    }

    public Long getContestId() {
        return contestId;
    }

    public void setContestId(Long id) {
        this.contestId = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Country getCountry() {
        return country;
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }
}
