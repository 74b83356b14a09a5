/*
 * Fetches one page of search results for the query and tags the result with that page number.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;

public class SearchResultsLoader extends ServerRequest<SearchResults> {

    Integer page;
    String query;

    public SearchResultsLoader(String query, Integer page) {
        this.page = page;
        this.query = query;
    }

    @Override
    public SearchResults execute() throws Exception {
        SearchResults list = ApiRequest.getService().getSearchResults(query, page);
        list.setPage(page);
        return list;
    }
}
