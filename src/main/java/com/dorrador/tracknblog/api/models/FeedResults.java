package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.FeedTrack;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of trainings around a place.
 * The server sends the total count, the URL of the next page (null on the last one) and the
 * page's items. The page number is not in the reply: the loader that asked for it sets it.
 */
public class FeedResults {

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("next")
    String next;

    @Expose
    @SerializedName("results")
    List<FeedTrack> results;

    Integer page;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<FeedTrack> getResults() {
        return results;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
