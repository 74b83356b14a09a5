package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.models.LocationWithSpeed;

/**
 * A GPS fix accepted by the location service.
 */
public class LocationEvent {

    public final LocationWithSpeed location;

    public LocationEvent(LocationWithSpeed location) {
        this.location = location;
    }
}
