// Stand-in for MPAndroidChart's PieChart (library not served here): a plain View that draws the
// slices of its PieData as a ring (slice i spans 360 * |value i| / sum of |values| degrees,
// clockwise from the rotation angle, 0 = 3 o'clock) and reports taps on a slice to its listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws the absolute values of its data set as ring slices, with the hole and the value text over
 * them. Dragging turns the ring, and a tap selects the slice under it and tells the listener.
 * Unlike MPAndroidChart's PieChart, which is a ViewGroup, this is a plain View.
 */
public class PieChart extends View {

    /** How far (in dp) a highlighted slice sticks out beyond the others. */
    private static final float HIGHLIGHT_OFFSET_DP = 6f;

    private final Legend legend = new Legend();
    private final Description description = new Description();

    private PieData data;
    private Highlight[] highlights;
    private OnChartValueSelectedListener listener;

    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private Typeface centerTextTypeface;
    private String noDataText = "No chart data";

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final int touchSlop;
    private boolean touchDown;
    private boolean touchMoved;
    private float downX;
    private float downY;
    private float lastTouchAngle;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setColor(Color.rgb(247, 189, 51));
        noDataPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    // ---- data and selection ----

    public void setData(PieData data) {
        this.data = data;
        this.highlights = null;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Marks the given values as selected; null (or an empty array) clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlights = (highs == null || highs.length == 0) ? null : highs.clone();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    // ---- appearance ----

    public Legend getLegend() {
        // The legend's settings change nothing on screen: onDraw draws no legend, while
        // MPAndroidChart draws an enabled legend.
        return legend;
    }

    public Description getDescription() {
        // onDraw never draws a description, while MPAndroidChart draws an enabled description
        // text.
        return description;
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Hole radius in percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /**
     * This flag is only stored and slices get no entry labels, while MPAndroidChart draws each
     * entry's label on its slice when it is on.
     */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /**
     * This flag and the centre text typeface are only stored: onDraw draws no centre text, while
     * MPAndroidChart draws the centre text in the hole.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        noDataPaint.setTypeface(typeface);
        invalidate();
    }

    // ---- rotation and animation ----

    /** Angle in degrees at which the first slice starts, 0 = 3 o'clock, growing clockwise. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Lets the user turn the chart by dragging it. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Not animated here: the chart simply redraws in its final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Not animated here: the chart is turned straight to toAngle. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        setRotationAngle(toAngle);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] sweeps = sliceSweeps();
        float cx = centerX();
        float cy = centerY();
        if (sweeps == null) {
            if (noDataText != null && noDataText.length() > 0) {
                canvas.drawText(noDataText, cx, cy, noDataPaint);
            }
            return;
        }
        float r = radius();
        if (r <= 0f) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float shiftSize = HIGHLIGHT_OFFSET_DP * density;

        int drawnSlices = 0;
        for (float sweep : sweeps) {
            if (sweep > 0f) {
                drawnSlices++;
            }
        }
        float gap = 0f;
        if (drawnSlices > 1 && set.getSliceSpace() > 0f) {
            gap = (float) Math.toDegrees(set.getSliceSpace() * density / r);
        }

        float angle = rotationAngle;
        for (int i = 0; i < sweeps.length; i++) {
            float sweep = sweeps[i];
            if (sweep <= 0f) {
                continue;
            }
            float shift = isHighlighted(i) ? shiftSize : 0f;
            oval.set(cx - r - shift, cy - r - shift, cx + r + shift, cy + r + shift);
            slicePaint.setColor(set.getColor(i));
            if (sweep > gap) {
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            } else {
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
            }
            angle += sweep;
        }

        float holeR = drawHole ? r * holeRadiusPercent / 100f : 0f;
        if (holeR > 0f) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeR, holePaint);
        }

        if (set.getValueTextSize() > 0f) {
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(set.getValueTextSize() * density);
            valuePaint.setTypeface(set.getValueTypeface());
            float textMiddle = (valuePaint.ascent() + valuePaint.descent()) / 2f;
            float labelRadius = holeR > 0f ? (r + holeR) / 2f : r * 0.7f;
            float sum = sumOfValues(set);
            angle = rotationAngle;
            for (int i = 0; i < sweeps.length; i++) {
                float sweep = sweeps[i];
                if (sweep <= 0f) {
                    continue;
                }
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (Math.cos(mid) * labelRadius);
                float y = cy + (float) (Math.sin(mid) * labelRadius);
                float value = set.getEntryForIndex(i).getY();
                String text = usePercentValues
                        ? String.format("%.1f %%", Math.abs(value) / sum * 100f)
                        : String.format("%.1f", value);
                canvas.drawText(text, x, y - textMiddle, valuePaint);
                angle += sweep;
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                touchMoved = false;
                downX = x;
                downY = y;
                lastTouchAngle = touchAngle(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchDown) {
                    return false;
                }
                if (!touchMoved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    touchMoved = true;
                }
                if (touchMoved && rotationEnabled) {
                    float a = touchAngle(x, y);
                    setRotationAngle(rotationAngle + a - lastTouchAngle);
                    lastTouchAngle = a;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!touchDown) {
                    return false;
                }
                touchDown = false;
                if (!touchMoved) {
                    performClick();
                    tapAt(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Tapping the slice that is already selected keeps it selected and calls onValueSelected
     * again, whereas MPAndroidChart clears the selection and calls onNothingSelected.
     */
    private void tapAt(float x, float y) {
        int index = sliceIndexAt(x, y);
        if (index < 0) {
            highlights = null;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        PieEntry entry = data.getDataSet().getEntryForIndex(index);
        Highlight h = new Highlight(index, entry.getY(), 0);
        highlights = new Highlight[] { h };
        invalidate();
        if (listener != null) {
            listener.onValueSelected(entry, h);
        }
    }

    /** The slice under the point, or -1 when the point is outside the ring or in the hole. */
    private int sliceIndexAt(float x, float y) {
        float[] sweeps = sliceSweeps();
        if (sweeps == null) {
            return -1;
        }
        float r = radius();
        double dist = Math.hypot(x - centerX(), y - centerY());
        if (dist > r) {
            return -1;
        }
        if (drawHole && dist < r * holeRadiusPercent / 100f) {
            return -1;
        }
        float a = normalize(touchAngle(x, y) - rotationAngle);
        float start = 0f;
        int last = -1;
        for (int i = 0; i < sweeps.length; i++) {
            if (sweeps[i] <= 0f) {
                continue;
            }
            last = i;
            if (a < start + sweeps[i]) {
                return i;
            }
            start += sweeps[i];
        }
        // only reached through rounding, right at the end of the last slice
        return last;
    }

    // ---- geometry helpers ----

    /** Degrees of each slice, or null when there is nothing to draw. */
    private float[] sliceSweeps() {
        if (data == null || data.getDataSet() == null) {
            return null;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();
        float sum = sumOfValues(set);
        if (count == 0 || !(sum > 0f)) {
            return null;
        }
        float[] sweeps = new float[count];
        for (int i = 0; i < count; i++) {
            sweeps[i] = 360f * Math.abs(set.getEntryForIndex(i).getY()) / sum;
        }
        return sweeps;
    }

    private static float sumOfValues(PieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += Math.abs(set.getEntryForIndex(i).getY());
        }
        return sum;
    }

    private boolean isHighlighted(int index) {
        if (highlights == null) {
            return false;
        }
        for (Highlight h : highlights) {
            if (h != null && h.getDataSetIndex() == 0 && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private float centerX() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + w / 2f;
    }

    private float centerY() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + h / 2f;
    }

    /** Radius of an unselected slice; room is left for a selected slice to stick out. */
    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float shift = HIGHLIGHT_OFFSET_DP * getResources().getDisplayMetrics().density;
        return Math.min(w, h) / 2f - shift;
    }

    /** Angle of the point around the centre, in degrees clockwise from 3 o'clock. */
    private float touchAngle(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX())));
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        if (a < 0f) {
            a += 360f;
        }
        return a >= 360f ? 0f : a;
    }
}
