/*
 * Fetches one page of a user's trainings across all sports. A non-empty page is cached in the
 * training repository and handed to the preview loading service. On page 1 of the signed-in user's
 * list, the summary stats are also fetched and stored.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Intent;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.db.TempPref;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.PreviewLoadService;

public class TrainingsRequest extends ServerRequest<TrainingResults> {

	String userID;
	Integer page;

	public TrainingsRequest(String userID, Integer page) {
		this.userID = userID;
		this.page = page;
	}

	@Override
	public TrainingResults execute() {
		TrainingResults results = ApiRequest.getService().getTrainings(userID, page, null);
		// The ids are compared as strings, so the userID passed in must equal String.valueOf of
		// the stored id exactly.
		if (page==1 && userID.equals(String.valueOf(User.loadUserID()))){
            TempPref.saveStats(ApiRequest.getService().getTrainingSummary(String.valueOf(User.loadUserID())));
		}

		if (results.getCount() > 0) {
			Intent loadIntent = PreviewLoadService.getStartIntent(results
					.getResults());
			App.getContext().startService(loadIntent);
			TrainingRepo.getInstance().saveTrainings(results.getResults());
		}
		return results;
	}
}
