/*
 * Requests an image sync for one track. execute posts a task to the main thread that calls
 * getInstance on the offline sync executor and then publishes a SyncEvent for the track, and
 * returns null without waiting for it.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;

import org.apache.log4j.Logger;

public class TrainingImageSyncRequest extends ServerRequest<Void>{
	private static final Logger log=Logger.getLogger(TrainingImageSyncRequest.class.getSimpleName());
	Track track;
	Handler handler;

	public TrainingImageSyncRequest(Track track) {
		this.track = track;
		// Bound to the main looper, so the posted task runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public Void execute() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				OfflineSyncExecutor.getInstance();
				EventBus.getBus().post(new SyncEvent(track,false));
			}
		});
		return null;
	}
}
