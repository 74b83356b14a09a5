package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.User;

/**
 * One page of users: a search, the followers or followings of a user, or the users who liked a
 * training.
 */
public class SearchResults extends ResultsPage<User> {
}
