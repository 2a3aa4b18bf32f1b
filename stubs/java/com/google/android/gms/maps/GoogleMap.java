// Stand-in for Google Maps' GoogleMap (Google Play services maps cannot run here): holds the
// markers, polylines and camera of one SupportMapFragment and redraws its view on every change.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when it has handled the click; false lets the map show the info window. */
        boolean onMarkerClick(Marker marker);
    }

    /** How near (in dp) to a marker a tap must be to count as a click on it. */
    static final float MARKER_TAP_RADIUS_DP = 24f;

    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    Marker infoWindowMarker;

    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private OnMarkerClickListener markerClickListener;
    private View view;

    private final MapObjectHost host = new MapObjectHost() {
        @Override
        public void remove(Polyline polyline) {
            polylines.remove(polyline);
            changed();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                infoWindowMarker = marker;
                changed();
            }
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        changed();
    }

    public Projection getProjection() {
        int width = 0;
        int height = 0;
        float density;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            density = view.getResources().getDisplayMetrics().density;
        } else {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return new Projection(cameraTarget, cameraZoom, density, width, height);
    }

    // ---- used by SupportMapFragment and MapCanvasView ----

    void setView(View view) {
        this.view = view;
    }

    /** A tap on the view at (x, y): clicks the nearest marker within MARKER_TAP_RADIUS_DP. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float density = view != null ? view.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        double best = MARKER_TAP_RADIUS_DP * density;
        Marker nearest = null;
        for (Marker marker : new ArrayList<Marker>(markers)) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        if (nearest == null) {
            return;
        }
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(nearest);
        if (!handled) {
            nearest.showInfoWindow();
        }
    }

    private void changed() {
        if (view == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.invalidate();
        } else {
            view.postInvalidate();
        }
    }
}
