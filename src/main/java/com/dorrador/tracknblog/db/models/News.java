/*
 * ORMLite table and Gson model of a news post, also usable as a FeedAction. It holds text, flags,
 * rating, preview image, author and sport tags.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.joda.time.DateTime;

/**
 * News
 */
@DatabaseTable
public class News  implements FeedAction {
    /**
     * Primary key taken straight from the server's "id", so saving the same post again overwrites
     * its row.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long id;
    @DatabaseField
    @Expose
    @SerializedName("title")
    String title;
    @DatabaseField
    @Expose
    @SerializedName("slug")
    String slug;
    @DatabaseField
    @Expose
    @SerializedName("preview_description")
    String previewDescription;
    @DatabaseField
    @Expose
    @SerializedName("full_description")
    String fullDescription;
    @DatabaseField
    @Expose
    @SerializedName("date")
    DateTime date;
    @Expose
    @SerializedName("comments")
    List<TrainingComment> comments;
    @DatabaseField
    @Expose
    @SerializedName("always_on_top")
    boolean alwaysOnTop;
    @DatabaseField
    @Expose
    @SerializedName("liked_by_me")
    boolean likedByMe;
    @DatabaseField
    @Expose
    @SerializedName("rating")
    int rating;
    /**
     * Filled from the JSON key "side_block"; the getter and setter use the field's own name.
     */
    @DatabaseField
    @Expose
    @SerializedName("side_block")
    boolean slideBlock;
    @DatabaseField
    @Expose
    @SerializedName("preview_image")
    String previewImage;
    /**
     * Only the author key is stored in this row. Auto-refresh loads the User on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("author")
    User author;
    /**
     * The whole array is stored as one serialized value, so single tags cannot be matched in a
     * column query.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Expose
    @SerializedName("sport_tags")
    Integer[] sportTags;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public List<TrainingComment> getComments() {
        return comments;
    }

    public void setComments(List<TrainingComment> comments) {
        this.comments = comments;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getPreviewDescription() {
        return previewDescription;
    }

    public void setPreviewDescription(String previewDescription) {
        this.previewDescription = previewDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }

    public boolean isSlideBlock() {
        return slideBlock;
    }

    public void setSlideBlock(boolean slideBlock) {
        this.slideBlock = slideBlock;
    }
}
