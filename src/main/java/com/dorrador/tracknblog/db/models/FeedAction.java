package com.dorrador.tracknblog.db.models;

/**
 * What a FeedItem is about. FeedItem's action_type says which kind the JSON "action" holds:
 * "training" is a FeedTrack, "news" is News.
 */
public interface FeedAction {
}
