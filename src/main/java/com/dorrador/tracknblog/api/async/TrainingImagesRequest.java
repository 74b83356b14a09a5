/*
 * Fetches the online images of one training of one user with a single blocking service call and
 * returns the server's list unchanged.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;

import java.util.List;

public class TrainingImagesRequest extends ServerRequest<List<OnlineTrackImage>> {
    String userID;
    String trainingID;

    public TrainingImagesRequest(String userID, String trainingID) {
        this.trainingID = trainingID;
        // The constructor only stores the ids; no request is made until execute runs.
        this.userID = userID;
    }

    @Override
    public List<OnlineTrackImage> execute() {
        return ApiRequest.getService().getTrainingImages(userID, trainingID);
    }
}
