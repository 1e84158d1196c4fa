/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps). The served SDK
 * draws only through the Google Play services app, which these machines lack, so this one draws
 * nothing: it keeps what the app puts on the map in memory.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    /**
     * Nothing is drawn, so width and colour are not kept.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
