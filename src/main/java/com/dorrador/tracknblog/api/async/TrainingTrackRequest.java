/*
 * Downloads a training's track as GeoJSON and turns its positions into LatLng points, optionally
 * also fetching the XC route. Both are returned as a Pair, and the XCPath is null when it was not
 * requested or the route call failed with a non-network error.
 */
package com.dorrador.tracknblog.api.async;

import android.util.Log;
import android.util.Pair;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.models.XCPath;
import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Position;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrainingTrackRequest extends ServerRequest<Pair<List<LatLng>,XCPath>> {
	private String trainingID;
	private String userID;
    private boolean loadXC = false;
	/**
	 * Kept as a field, so running execute twice on one instance appends the points a second time.
	 */
	private List<LatLng> result = new ArrayList<>();
    private XCPath xcPath;

	public TrainingTrackRequest(String userID, String trainingID, boolean loadXC) {
		Log.d("Trainingtrackrequest", trainingID + " " + userID + " " + loadXC);
		this.trainingID = trainingID;
		this.userID = userID;
        this.loadXC = loadXC;
	}

	@Override
	public Pair<List<LatLng>,XCPath> execute() throws Exception {
		Response resp = ApiRequest.getService().getTrainingTrack(userID,
				trainingID);
		GeoJSONObject json = GeoJSON.parse(AsyncRequestExecutor.slurp(resp.getBody().in(), 1024));
        if (loadXC) {
            try {
                xcPath = ApiRequest.getService().getXCRoute(userID, trainingID);
            } catch (RetrofitError e) {
                // Only network errors abort the request; any other route error leaves xcPath null
                // and the track is still returned.
                if (e.isNetworkError()) {
                    throw e;
                }
            }
        }
		// The parsed object must be a Feature with a LineString geometry; anything else makes
		// these casts throw ClassCastException out of execute.
		for (Position p: ((LineString)((Feature)json).getGeometry()).getPositions()){
				result.add(new LatLng(p.getLatitude(),p.getLongitude()));
		}
		return new Pair<>(result,xcPath);
	}
}
