/*
 * Makes sure this device has a tracker on the server that is owned by the current user. execute
 * first loads page 1 of the user's trainings, then looks up the tracker whose id is kept in
 * preferences: a tracker held by another owner is reassigned to the user, and any non-network
 * server error clears the stored tracker and registers a freshly generated one. Each tracker that
 * execute returns is saved back to preferences.
 */
package com.dorrador.tracknblog.api.async;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.google.android.gms.maps.MapsInitializer;

import retrofit.RetrofitError;

public class TrackerSetter extends ServerRequest<Tracker> {

	@Override
	public Tracker execute() throws Exception {
		MapsInitializer.initialize(App.getContext());
		TrainingsRequest trainingsReq = new TrainingsRequest(
				String.valueOf(User.loadUserID()), 1);
		// Called directly rather than queued, so the trainings are fetched and cached before the
		// tracker check starts.
		trainingsReq.execute();
		Tracker mytracker=Tracker.getTrackerPref();
		String trackerId="";
		if (mytracker!=null){
			trackerId=mytracker.getTrackerId();
		}
		// check tracker exists
		User user = UserRepo.getInstance().getUser((User.loadUserID()));
		try {
			Tracker tracker = ApiRequest.getService().getTracker(trackerId);
			Long user_id = tracker.getOwner();
			if (user.getUserId().equals(user_id)) {
				Tracker.saveInPref(tracker);
				return tracker;
			} else {
				tracker.setOwner(user.getUserId());
				ApiRequest.getService().updateTracker(trackerId, tracker);
				Tracker.saveInPref(tracker);
				return tracker;
			}
		} catch (RetrofitError e) {
			// Network failures propagate instead of replacing the tracker; any other server error,
			// such as a failed lookup, falls through to creating a new one.
			if (e.isNetworkError()) {
				throw e;
			}
			Tracker.clearTracker();
			Tracker tracker = createTracker();
			ApiRequest.getService().createTracker(tracker);
			Tracker.saveInPref(tracker);
			return tracker;
		}
	}

	private Tracker createTracker() {
		User user = UserRepo.getInstance().getUser((User.loadUserID()));
		Tracker tracker = new Tracker();
		tracker.setDeviceId(Tracker.genDeviceID());
		tracker.setTrackerId(Tracker.genTrackerId(tracker.getDeviceId()));
		tracker.setDeviceType("app13");
		tracker.setOwner(user.getUserId());
		tracker.setName("Android");
		tracker.setModel(Build.MODEL + "-" + Build.VERSION.SDK_INT);
		try {
			PackageInfo pInfo = App
					.getContext()
					.getPackageManager()
					.getPackageInfo(App.getContext().getPackageName(), 0);
			tracker.setVersion(pInfo.versionName);
		} catch (Exception e) {
		}
		return tracker;
	}

}
