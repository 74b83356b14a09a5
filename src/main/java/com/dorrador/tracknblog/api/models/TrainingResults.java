package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.OnlineTrack;

/**
 * One page of a user's trainings.
 */
public class TrainingResults extends ResultsPage<OnlineTrack> {
}
