// Stand-in for Google Maps' Projection (Google Play services maps cannot run here): turns a
// LatLng into a point on the map view, equirectangular around the camera target with
// 256 * 2^zoom / 360 pixels per degree (times the display density). It is a snapshot of the
// camera and view size at the time GoogleMap.getProjection was called.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.scale = 256.0 * Math.pow(2.0, zoom) / 360.0 * density;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = (location.longitude - target.longitude) * scale + width / 2.0;
        double y = (target.latitude - location.latitude) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
