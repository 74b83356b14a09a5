/* Stand-in for the Google Maps Android SDK's Polyline: a line on a GoogleMap stand-in that
 * keeps its points and style, with getters. remove() takes it off its map. Only what the app
 * calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private boolean visible = true;

    /**
     * @param owner the map's polyline list, which this line leaves on remove()
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * The list is copied, as the SDK does, so later changes to the caller's list do not show.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
