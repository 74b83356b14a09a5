/*
 * Posts a like, or with delete set an unlike, for the track's training ID. A returned LikedThis is
 * stored on the track and saved locally before being returned; a null one leaves the local track
 * unchanged.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.LikedThis;
import com.dorrador.tracknblog.db.models.Track;

public class LikePostRequest extends ServerRequest<LikedThis> {

    String userID;
    boolean delete;
    Track track;

    public LikePostRequest(String userID, Track track, boolean delete) {
        this.userID = userID;
        this.track = track;
        this.delete = delete;
    }

    @Override
    public LikedThis execute() {
        LikedThis likedThis = ApiRequest.getService().postLike(userID, String.valueOf(track.getTrainingID()), new Delete(delete)).getLikedThis();
        if(likedThis != null) {
            track.setLikedThis(likedThis);
            TrainingRepo.getInstance().saveTraining(track);
        }
        return likedThis;
    }
}
