// Stand-in for MPAndroidChart's Entry (library not served here): one value (y) of a chart with an
// attached object of the caller's choosing.
package com.github.mikephil.charting.data;

public class Entry {

    private final float y;
    private final Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry, y: " + y + ", data: " + data;
    }
}
