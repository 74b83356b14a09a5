package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.FeedItem;

/**
 * One page of the user's feed: trainings and news of the users followed.
 */
public class ActionResults extends ResultsPage<FeedItem> {
}
