/*
 * Abstract model of a recorded workout track. Each track is read from JSON by Gson, which uses
 * only the @Expose fields under their snake_case keys, and is also stored as an ORMLite table row.
 * Country, stats and like info are stored as foreign rows that ORMLite refreshes when the track is
 * loaded. Photos and comments have no column, so they arrive only through JSON. Getters turn
 * stored Date values into Joda DateTime and fill in defaults for missing values: the end time
 * falls back to the start, and the rating and like flag fall back to 0 and false. They also
 * shorten counts for display, and subclasses supply the training id.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

@DatabaseTable
public abstract class Track implements Serializable {

    @Expose
    @SerializedName("track_id")
    @DatabaseField
    String trackID;

    @Expose
    @SerializedName("sport")
    @DatabaseField
    Integer sport;

    @Expose
    @SerializedName("timezone")
    @DatabaseField
    String timezone;

    @Expose
    @SerializedName("end_time")
    @DatabaseField
    Date endTime;

    @Expose
    @SerializedName("start_time")
    @DatabaseField
    Date startTime;

    /**
     * Primitive column, so it is never null here even when the JSON omits it; it then stays false.
     */
    @Expose
    @SerializedName("is_private")
    @DatabaseField
    boolean privateMode;
    @Expose
    @SerializedName("is_finished")
    @DatabaseField
    Boolean finished;

    @Expose
    @SerializedName("location")
    @DatabaseField
    String location;
    @Expose
    @SerializedName("name")
    @DatabaseField
    String name;
    @Expose
    @SerializedName("equipment")
    @DatabaseField
    String equipment;
    @Expose
    @SerializedName("description")
    @DatabaseField
    String description;
    @Expose
    @SerializedName("preview_image")
    @DatabaseField
    String previewImage;


    @Expose
    @SerializedName("country")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Country country;
    @Expose
    @SerializedName("num_comments")
    @DatabaseField
    int numComments;
    @Expose
    @SerializedName("stats")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    Stat stats;

    @Expose
    @SerializedName("liked_this")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    LikedThis likedThis;

    @Expose
    @SerializedName("is_shared")
    @DatabaseField
    Boolean shared;

    @Expose
    @SerializedName("photos")
    List<OnlineTrackImage> images;

    @Expose
    @SerializedName("comments")
    List<TrainingComment> comments;

    /**
     * Neither serialized nor stored; it is the lazily built cache behind getAllImages.
     */
    List<TrackImage> allImages;

    /**
     * On the first call this copies the current online photos into a new list and caches it. Later
     * calls return that same list even if images changes, until setAllImages replaces it; setting
     * it to null makes the next call rebuild it.
     */
    public List<TrackImage> getAllImages() {
        if (allImages == null) {
            allImages = new ArrayList<TrackImage>();
            if (images != null)
                allImages.addAll(images);
        }
        return allImages;
    }

    public void setAllImages(List<TrackImage> allImages) {
        this.allImages = allImages;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getSport() {
        return sport;
    }

    /**
     * A null startTime gives the current instant, because Joda treats a null instant as now.
     */
    public DateTime getStartTime() {
        return new DateTime(startTime);
    }

    /**
     * With no end time recorded, the end equals the start, so a start-to-end span comes out as
     * zero length.
     */
    public DateTime getEndTime() {
        if (endTime == null)
            return new DateTime(startTime);
        return new DateTime(endTime);
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getEquipment() {
        return equipment;
    }

    public Boolean getPrivateMode() {
        return privateMode;
    }

    public Boolean getFinished() {
        return finished;
    }

    /**
     * The rating is the like count carried by LikedThis, and 0 when the track has no like info.
     */
    public int getRating() {
        if (likedThis == null)
            return 0;
        return likedThis.getNumber();
    }

    public Country getCountry() {
        return country;
    }

    public int getNumComments() {
        return numComments;
    }

    /**
     * Counts above 1000 are shortened to one decimal with a "k" suffix: 1500 gives "1.5k" and
     * 12345 gives "12.3k", while exactly 1000 stays "1000". String.format uses the default locale,
     * so the separator may be a comma.
     */
    public String getRatingStr() {
        int r = getRating();
        if (r > 1000) {
            return String.format("%.1f", r / 1000.0) + "k";
        }
        return String.valueOf(r);
    }

    /**
     * Applies the same shortening rule as getRatingStr to the comment count.
     */
    public String getNumCommentsStr() {
        int r = numComments;
        if (r > 1000) {
            return String.format("%.1f", r / 1000.0) + "k";
        }
        return String.valueOf(r);
    }

    public Stat getStats() {
        return stats;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setPrivateMode(Boolean privateMode) {
        this.privateMode = privateMode;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public void setStats(Stat stats) {
        this.stats = stats;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    /**
     * False when no like info is attached.
     */
    public boolean isLikedByMe() {
        if (likedThis != null)
            return likedThis.isMe();
        return false;
    }

    /**
     * Subclasses decide where the training id lives and whether it is stored.
     */
    public abstract Long getTrainingID();

    public abstract void setTrainingID(Long trainingID);

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public LikedThis getLikedThis() {
        return likedThis;
    }

    public void setLikedThis(LikedThis likedThis) {
        this.likedThis = likedThis;
    }

    /**
     * A null list is replaced by an empty one kept in the field, so items a caller adds to the
     * returned list stay on the track.
     */
    public List<TrainingComment> getComments() {
        if (comments == null)
            comments = new ArrayList<>();
        return comments;
    }

    public void setComments(List<TrainingComment> comments) {
        this.comments = comments;
    }

    /**
     * Same lazy empty-list rule as getComments. The list built here feeds getAllImages only if it
     * exists before that cache is first filled.
     */
    public List<OnlineTrackImage> getImages() {
        if (images == null)
            images = new ArrayList<>();
        return images;
    }

    public void setImages(List<OnlineTrackImage> images) {
        this.images = images;
    }

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    /**
     * Treats a missing value as not shared, unlike getShared, which returns the raw field and can
     * return null.
     */
    public Boolean isShared() {
        return shared == null ? false : shared;
    }

    /**
     * Primitive overload next to setShared(Boolean); a call with a boolean literal picks this one.
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Prints only the id, sport, times and privacy flag, labelled "Training".
     */
    @Override
    public String toString() {
        return "Training{" +
                "trackID='" + trackID + '\'' +
                ", sport=" + sport +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", privateMode=" + privateMode +
                '}';
    }
}
