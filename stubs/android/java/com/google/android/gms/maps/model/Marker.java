/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps). The served SDK
 * draws only through the Google Play services app, which these machines lack, so this one draws
 * nothing: it keeps what the app puts on the map in memory.
 */
package com.google.android.gms.maps.model;

/**
 * A marker the map holds.
 */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;

    public Marker(String id, LatLng position, String title) {
        this.id = id;
        this.position = position;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Nothing is drawn, so there is no window to show.
     */
    public void showInfoWindow() {
    }
}
