/*
 * Ends the current track transmission and calls getInstance on the message sender. Then, on the
 * main thread, it calls getInstance on the offline sync executor and publishes a SyncEvent with no
 * track and the flag set to true.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.TrackInfoSender;

import org.apache.log4j.Logger;

public class TrainingsSenderRequest extends ServerRequest<Integer> {
	private final Logger log = Logger.getLogger(TrainingsSenderRequest.class.getSimpleName());
	public TrainingsSenderRequest() {

	}

	@Override
	public Integer execute() {
		log.debug("start");
		// count is not updated anywhere, so execute always returns 0.
		Integer count = 0;
		TrackInfoSender.sendTrackEnd();
		MessageSender.getInstance();
		
		Handler handler = new Handler(Looper.getMainLooper());
		
		// Posted to the main thread; execute returns without waiting for the event.
		handler.post(new Runnable(){
			@Override
			public void run() {
				OfflineSyncExecutor.getInstance();
				EventBus.getBus().post(new SyncEvent(null,true));
			}
		});
		log.debug("return count="+count);

		return count;

	}
}
