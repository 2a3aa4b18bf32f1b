// Stand-in for Google Maps' OnMapReadyCallback (Google Play services maps cannot run here): told
// when a SupportMapFragment's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
