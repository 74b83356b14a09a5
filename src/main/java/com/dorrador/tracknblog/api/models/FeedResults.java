package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.FeedTrack;

/**
 * One page of trainings around a place.
 */
public class FeedResults extends ResultsPage<FeedTrack> {
}
