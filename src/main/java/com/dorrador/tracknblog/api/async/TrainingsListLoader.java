/*
 * Loads one page of a user's trainings, optionally filtered by sport. In the signed-in user's own
 * list, tracks that lack stats take them from the locally stored offline copy. When page is 1 and
 * saveToDB is set, the page is also cached in the training repository, and a preview loading
 * service is started for it.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Intent;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.PreviewLoadService;

import java.util.ArrayList;
import java.util.List;

public class TrainingsListLoader extends ServerRequest<TrainingResults> {

	boolean saveToDB = false;
	TrainingResults results;
	User user;
	Integer page;
	Integer sportID;
	
	
	public TrainingsListLoader(User _user, Integer _page, Integer _sportID,
			boolean saveToDB) {
		user = _user;
		this.saveToDB = saveToDB;
		this.page = _page;
		// A null or -1 sport id leaves sportID null, which means all sports.
		if (_sportID != null) {
			if (_sportID != -1) {
				sportID = _sportID;
			}
		}
	}

	/**
	 * The sport asked for, or null for all sports.
	 */
	public Integer getSportID() {
		return sportID;
	}

	@Override
	public TrainingResults execute() throws Exception {
		results = ApiRequest.getService().getTrainings(
				String.valueOf(user.getUserId()), page, sportID);
		results.setPage(page);
		List<Track> resultTracks = new ArrayList<>();
		if (user.getUserId().equals(User.loadUserID())) {
			for (Track track: results.getResults()){
				// Tracks that already carry stats from the server keep them.
				if (track.getStats()==null) {
					OfflineTrack offline = TrainingRepo.getInstance().getOffline(track.getTrackID());
					if (offline!=null){
						track.setStats(offline.getStats());
					}
				}
			}
		}

		// Later pages are never persisted or previewed, whatever saveToDB says.
		if (page == 1 && saveToDB) {
			Intent loadIntent=PreviewLoadService.getStartIntent(results.getResults());
			App.getContext().startService(loadIntent);
			TrainingRepo.getInstance().saveTrainings(results.getResults());
		}
		return results;
	}

}
