package com.dorrador.tracknblog.service;

import android.app.ActivityManager;
import android.content.Context;

import com.dorrador.tracknblog.events.LocationEvent;
import com.squareup.otto.Produce;

/**
 * The live tracking service. TrackerFragment starts it in free-fly mode for a training and
 * RacesGetterService in competition mode for a contest task; both bind to it through
 * BaseLocationService's binder.
 */
public class ParaglidingService extends BaseLocationService {

    /**
     * Matches by class name among the running services. On newer Android versions
     * getRunningServices returns only the caller's own services, which still includes this one.
     */
    public static boolean isLiveTrackerRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ParaglidingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Otto looks for producers on the registered object's own class, not its superclasses, so the
     * producer is declared here too.
     */
    @Produce
    @Override
    public LocationEvent produceLocationEvent() {
        return super.produceLocationEvent();
    }
}
