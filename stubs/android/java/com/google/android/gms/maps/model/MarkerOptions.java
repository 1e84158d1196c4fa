/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps). The served SDK
 * draws only through the Google Play services app, which these machines lack, so this one draws
 * nothing: it keeps what the app puts on the map in memory.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Nothing is drawn, so the icon is not kept.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
