package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of users: a search, the followers or followings of a user, or the users who
 * liked a training.
 * The server sends the total count, the URL of the next page (null on the last one) and the
 * page's items. The page number is not in the reply: the loader that asked for it sets it.
 */
public class SearchResults {

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("next")
    String next;

    @Expose
    @SerializedName("results")
    List<User> results;

    Integer page;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<User> getResults() {
        return results;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
