// Stand-in for Google Maps' Marker (Google Play services maps cannot run here): a marker on a
// map, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MapObjectHost host;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker; the app does not call it. */
    public Marker(MarkerOptions options, MapObjectHost host) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Makes this the marker whose title and snippet the map shows in a box. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
