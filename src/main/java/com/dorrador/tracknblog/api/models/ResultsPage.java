package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged list. The server sends the total count, the URL of the next page (null on
 * the last one) and the page's items. The page number is not in the reply: the loader that asked
 * for it sets it.
 */
public class ResultsPage<T> {

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("next")
    String next;

    @Expose
    @SerializedName("results")
    List<T> results;

    Integer page;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
