/*
 * Fetches one page of the feed, tags it with the page number and filters the items before
 * returning.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;

import java.util.ArrayList;
import java.util.List;

public class FeedListLoader extends ServerRequest<ActionResults> {

    Integer page;

    public FeedListLoader(Integer page) {
        this.page = page;
    }

    @Override
    public ActionResults execute() throws Exception {

        ActionResults results = ApiRequest.getService().getFeed(page);
        results.setPage(page);
        List<FeedItem> list = new ArrayList<FeedItem>();
        TrainingRepo repo = TrainingRepo.getInstance();
        for(FeedItem item : results.getResults()) {
            // Training items are cast to FeedTrack and kept only when isNotSync returns false for
            // them; items of any other action type are always kept.
            if(item.getActionType().equals("training")) {
                if(!repo.isNotSync((FeedTrack) item.getAction())) list.add(item);
            } else {
                list.add(item);
            }
        }
        results.setResults(list);
        return results;
    }
}
