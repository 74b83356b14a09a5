package com.dorrador.tracknblog.proto;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;

import java.util.UUID;

/**
 * Tells the live-tracking server where a training starts and ends. The track id and the sport
 * are kept in preferences, so a running training is found again after the app restarts.
 */
public abstract class TrackInfoSender {
	
	private static final String PREFS = "TrackInfo";
	private static final String TRACK_ID = "trackID";
	private static final String SPORT_ID = "sportID";
	
	/**
	 * Creates and stores a new track id, then queues the event with it. Returns the track id, which
	 * the server later reports as the training's track_id.
	 */
	public static String sendTrackEvent(TrackEventProto.TrackEvent.Event event, int sport) {
		String trackId = UUID.randomUUID().toString();
		getPrefs().edit().putString(TRACK_ID, trackId).putInt(SPORT_ID, sport).commit();
		send(event, trackId, sport);
		return trackId;
	}
	
	/**
	 * Queues TRACK_ENDED for the running track and forgets its id; does nothing when no training
	 * runs. The sport is kept.
	 */
	public static void sendTrackEnd() {
		String trackId = getTrackId();
		if (trackId == null) {
			return;
		}
		getPrefs().edit().remove(TRACK_ID).commit();
		send(TrackEventProto.TrackEvent.Event.TRACK_ENDED, trackId, getSportId());
	}
	
	/**
	 * Null when no training runs.
	 */
	public static String getTrackId() {
		return getPrefs().getString(TRACK_ID, null);
	}
	
	/**
	 * The sport of the running or last training; -1 before the first one.
	 */
	public static int getSportId() {
		return getPrefs().getInt(SPORT_ID, -1);
	}
	
	private static void send(TrackEventProto.TrackEvent.Event event, String trackId, int sport) {
		TrackEventProto.TrackEvent.Builder builder = TrackEventProto.TrackEvent.newBuilder();
		builder.setEvent(event);
		builder.setTrackId(trackId);
		builder.setSport(sport);
		builder.setTime((int) (System.currentTimeMillis() / 1000));
		MessageSender.getInstance().addToQueue(BufferParser.createByteArray(builder));
	}
	
	private static SharedPreferences getPrefs() {
		return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

}
