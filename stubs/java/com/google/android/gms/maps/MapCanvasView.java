// Part of the Google Maps stand-in (Google Play services maps cannot run here): the view a
// SupportMapFragment shows. It draws its GoogleMap's polylines and markers through the map's
// Projection on a light background, and passes taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Draws the map's polylines, then its markers as dots with their titles beside them, then the open
 * info window, all over a flat colour. Unlike Google Maps, there are no map tiles, and a marker's
 * title shows next to it and not only in its info window.
 */
class MapCanvasView extends View {

    private static final int BACKGROUND = Color.rgb(238, 236, 228);
    private static final int MARKER_COLOR = Color.rgb(219, 68, 55);

    private final GoogleMap map;
    private final float density;
    private final int touchSlop;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    private boolean touchDown;
    private float downX;
    private float downY;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(MARKER_COLOR);
        textPaint.setColor(Color.rgb(51, 51, 51));
        textPaint.setTextSize(12f * density);
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(Color.WHITE);
        boxBorderPaint.setStyle(Paint.Style.STROKE);
        boxBorderPaint.setStrokeWidth(density);
        boxBorderPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();

        for (Polyline line : map.polylines) {
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point a = projection.toScreenLocation(points.get(i - 1));
                Point b = projection.toScreenLocation(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
            }
        }

        float dotRadius = 6f * density;
        textPaint.setTypeface(Typeface.DEFAULT);
        float textMiddle = (textPaint.ascent() + textPaint.descent()) / 2f;
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.drawCircle(p.x, p.y, dotRadius, markerPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p.x + dotRadius + 3f * density, p.y - textMiddle, textPaint);
            }
        }

        Marker shown = map.infoWindowMarker;
        if (shown != null) {
            drawInfoWindow(canvas, projection.toScreenLocation(shown.getPosition()), shown, dotRadius);
        }
    }

    /** A box above the marker with its title (bold) and snippet. */
    private void drawInfoWindow(Canvas canvas, Point p, Marker marker, float dotRadius) {
        String title = marker.getTitle() != null ? marker.getTitle() : "";
        String snippet = marker.getSnippet();
        boolean hasSnippet = snippet != null && snippet.length() > 0;
        float pad = 8f * density;
        float lineHeight = textPaint.descent() - textPaint.ascent();

        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float width = textPaint.measureText(title);
        textPaint.setTypeface(Typeface.DEFAULT);
        if (hasSnippet) {
            width = Math.max(width, textPaint.measureText(snippet));
        }
        float height = lineHeight * (hasSnippet ? 2 : 1);

        float bottom = p.y - dotRadius - 4f * density;
        box.set(p.x - width / 2f - pad, bottom - height - 2f * pad, p.x + width / 2f + pad, bottom);
        canvas.drawRect(box, boxPaint);
        canvas.drawRect(box, boxBorderPaint);

        float baseline = box.top + pad - textPaint.ascent();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(title, box.left + pad, baseline, textPaint);
        textPaint.setTypeface(Typeface.DEFAULT);
        if (hasSnippet) {
            canvas.drawText(snippet, box.left + pad, baseline + lineHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                downX = event.getX();
                downY = event.getY();
                return true;
            // A drag only cancels the pending tap; unlike Google Maps, the camera does not pan or
            // zoom by gesture.
            case MotionEvent.ACTION_MOVE:
                if (touchDown && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    touchDown = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchDown) {
                    touchDown = false;
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
