// Stand-in helper for the Google Maps stand-in (Google Play services maps cannot run here): the
// link from a Marker or Polyline back to the GoogleMap that holds it. Only GoogleMap implements
// it; the app does not use it.
package com.google.android.gms.maps.model;

public interface MapObjectHost {

    /** The polyline asks to be taken off the map. */
    void remove(Polyline polyline);

    /** The marker asks to be the one whose info window is shown. */
    void showInfoWindow(Marker marker);
}
