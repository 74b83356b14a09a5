/*
 * Fetches one page of the users who liked a given training of a user and tags the returned results
 * with the requested page number.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;

public class UserLikesLoader extends ServerRequest<SearchResults>{

	private String trainingID;
	private int page;
	User user;
	/**
	 * page is unboxed into an int here, so a null page throws NullPointerException.
	 */
	public UserLikesLoader(User user, String trainingID, Integer page) {
		this.user=user;
		this.trainingID=trainingID;
		this.page=page;
	}

	@Override
	public SearchResults execute() throws Exception {
		SearchResults results = ApiRequest.getService().getUserTrainingLikes(
				String.valueOf(user.getUserId()), trainingID,page);
		results.setPage(page);
		
		return results;
	}

}
