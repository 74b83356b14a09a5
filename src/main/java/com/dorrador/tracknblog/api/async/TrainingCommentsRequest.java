/*
 * Fetches the comments on one training of one user with a single blocking service call and returns
 * the server's list unchanged.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.TrainingComment;

import java.util.List;

public class TrainingCommentsRequest extends ServerRequest<List<TrainingComment>> {
    String userID;
    String trainingID;

    public TrainingCommentsRequest(String userID, String trainingID) {
        // The constructor only stores the ids; no request is made until execute runs.
        this.trainingID = trainingID;
        this.userID = userID;
    }

    @Override
    public List<TrainingComment> execute() {
        return ApiRequest.getService().getTrainingComments(userID, trainingID);
    }
}
