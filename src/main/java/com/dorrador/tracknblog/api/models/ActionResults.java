package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.FeedItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's feed: trainings and news of the users followed.
 * The server sends the total count, the URL of the next page (null on the last one) and the
 * page's items. The page number is not in the reply: the loader that asked for it sets it.
 */
public class ActionResults {

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("next")
    String next;

    @Expose
    @SerializedName("results")
    List<FeedItem> results;

    Integer page;

    public String getNext() {
        return next;
    }

    public List<FeedItem> getResults() {
        return results;
    }

    public void setResults(List<FeedItem> results) {
        this.results = results;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
