/*
 * Loads either the followers or the followed users of a user, picked by type (FOLLOWERS or
 * FOLLOWS), and stamps the results with the given page.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;

public class UserListLoader extends ServerRequest<SearchResults> {
	User user;
	public static final  int FOLLOWERS=1;
	public static final int FOLLOWS=2;
	int type;
	int page;
	SearchResults results;
	public UserListLoader (User user,Integer page,int type) {
		this.user=user;
		this.type=type;
		this.page=page;
	}

	@Override
	public SearchResults execute() throws Exception {
		// The page number is not sent to the server; both calls fetch by user id only.
		switch (type){
			case FOLLOWERS:
				results= ApiRequest.getService().getUserFollowers(String.valueOf(user.getUserId()));
				break;
			case FOLLOWS:
				results= ApiRequest.getService().getUserFollows(String.valueOf(user.getUserId()));
				break;
		}
		results.setPage(page);


		return results;
	}

}
