/* Stand-in for the Google Maps Android SDK's CircleOptions: keeps the centre, radius and stroke
 * the code sets for a new circle, with getters. Only what the app calls. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * @param radius in metres
     */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
