/*
 * Fetches one page of feed results near the device by first getting a location, then calling
 * getAround with its coordinates. The network provider is preferred, GPS is the fallback, and with
 * neither enabled the result is null. When there is no cached fix, a listener is registered on the
 * main looper while the calling thread polls once a second for up to 30 seconds. The
 * lastKnownLocation and listener fields are shared between the worker thread running execute and
 * the main-thread callback.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.FeedResults;

import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

public class AroundListLoader extends ServerRequest<FeedResults> {

    Integer page;
    /**
     * Set by the location callback on the main thread and polled by execute; the first non-null
     * value ends the wait.
     */
    Location lastKnownLocation;
    /**
     * Kept as a field so the timeout path can unregister it.
     */
    LocationListener listener = null;

    public AroundListLoader(Integer page) {
        this.page = page;
    }

    @Override
    public FeedResults execute() throws Exception {
        LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = LocationManager.NETWORK_PROVIDER;
        if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                provider = null;
            }
        }
        // With no enabled provider, no wait happens and the caller gets a null result.
        if(provider == null) return null;
        lastKnownLocation = locationManager.getLastKnownLocation(provider);
        // Start of the 30-second window checked in the polling loop below.
        DateTime dateTime = DateTime.now();
        if(lastKnownLocation == null) {
            // Location updates have to be requested from a looper thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            lastKnownLocation = location;
                            locationManager.removeUpdates(listener);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    };
                    // GPS updates are requested even when network was the chosen provider; minTime
                    // and minDistance of 0 ask for every update, and one shared listener means
                    // whichever provider reports first supplies the fix and unregisters it.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
                    if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
                    }
                }
            });

        }

        // A fix that arrived in the meantime ends the loop; otherwise, started at time t, the
        // first check after t+30s unregisters and throws, so the wait can run to about 31 seconds.
        while (lastKnownLocation == null) {
            if(dateTime.plusSeconds(30).isBeforeNow()) {
                locationManager.removeUpdates(listener);
                throw new TimeoutException();
            }
            Thread.sleep(1000);
        }

        // The service takes longitude before latitude.
        FeedResults list = ApiRequest.getService().getAround(lastKnownLocation.getLongitude(), lastKnownLocation.getLatitude(), page);
        list.setPage(page);
        return list;
    }
}
