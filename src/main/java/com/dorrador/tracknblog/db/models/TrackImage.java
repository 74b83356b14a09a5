/*
 * Abstract photo belonging to a track, usable as gallery content, as a map cluster marker, and as
 * a sortable item ordered by position. Coordinates, altitude, order and the remote image name come
 * from JSON, while trackID and localPath are database-only columns. The loading methods prefer the
 * on-device copy and its "_preview" sibling file. If the local copy is absent, they fall back to
 * the remote URL that UrlResolver builds from the image name.
 */
package com.dorrador.tracknblog.db.models;

import android.net.Uri;

import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.Serializable;

public abstract class TrackImage implements GalleryActivity.GalleryContent, ClusterItem, Serializable, Comparable<TrackImage> {

    @DatabaseField
    String trackID;
    public static int MAX_IMAGES_COUNT = 50;
    @Expose
    @SerializedName("lat")
    @DatabaseField
    Double latitude;
    @Expose
    @SerializedName("lon")
    @DatabaseField
    Double longitude;
    @Expose
    @SerializedName("alt")
    @DatabaseField
    Integer altitude;
    @Expose
    @SerializedName("order")
    @DatabaseField
    int pos;
    @Expose
    @SerializedName("image")
    @DatabaseField
    String image;

    @DatabaseField
    String localPath;


    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    /**
     * Both coordinates must be set; unboxing a null latitude or longitude throws
     * NullPointerException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Photo markers carry no info window text.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public String getImage() {
        return image;
    }

    /**
     * The gallery receives the remote image name, not a local or resolved URI.
     */
    @Override
    public String getContent() {
        return getImage();
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Suffix added to the local path to name the preview file stored beside the full image.
     */
    final public static String PREVIEW = "_preview";

    public String getLocalPath() {
        return localPath;
    }

    /**
     * "content" URIs are reported as present without a check because they do not map to a file
     * path. Other values are turned into a file path and tested on disk, and any exception is
     * logged and gives false.
     */
    public boolean isLocalExist() {
        if (getLocalPath() == null)
            return false;
        try {
            if (localPath.startsWith("content"))
                return true;
            return new File(Uri.parse(getLocalPath()).getPath()).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Has no null check; an exception from a missing or unparsable path is caught and treated as
     * no preview.
     */
    public boolean isPreviewExist() {
        try {
            return new File(Uri.parse(getLocalPath()).getPath() + PREVIEW).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Requires localPath to be set; callers check isLocalExist first.
     */
    public String getLocalUri() {
        return Uri.parse(getLocalPath()).toString();
    }

    public String getLocalPreviewUri() {
        return Uri.parse(getLocalPath() + PREVIEW).toString();
    }

    /**
     * Full-size source: the local copy if present, otherwise the remote URL.
     */
    public String getLoadingUriFull() {
        if (isLocalExist()) {
            return getLocalUri();
        } else {
            return UrlResolver.getImageUrl(getImage());
        }
    }

    /**
     * Display source in order of preference: the local preview, then the full local file, then the
     * remote URL. The remote URL is used even when a preview file exists but the main local file
     * does not.
     */
    public String getLoadingUri() {
        if (isLocalExist()) {
            if (isPreviewExist()) {
                return getLocalPreviewUri();
            } else {
                return getLocalUri();
            }
        } else {
            return UrlResolver.getImageUrl(getImage());
        }
    }

    /**
     * Removes both the full file and its preview. The delete results are not checked, and an
     * exception from a null path is only logged.
     */
    public void deleteLocal() {
        try {
            File img = new File(Uri.parse(getLocalPath()).getPath());
            if (img.exists()) {
                img.delete();
            }
            File preview = new File(Uri.parse(getLocalPath()).getPath() + PREVIEW);
            if (preview.exists()) {
                preview.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts by position ascending, and on a tie an OfflineImage comes before any other kind. For
     * example, offline at pos 2 against online at pos 2 gives -1, and pos 3 against pos 5 gives
     * -2.
     */
    @Override
    public int compareTo(TrackImage image) {
        if (pos == image.pos && (this instanceof OfflineImage) != (image instanceof OfflineImage))
            return this instanceof OfflineImage ? -1 : 1;
        return pos - image.pos;
    }

}
