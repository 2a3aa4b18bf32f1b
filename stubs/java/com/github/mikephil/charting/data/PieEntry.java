// Stand-in for MPAndroidChart's PieEntry (library not served here): one slice value of a pie
// chart with an attached object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(value, data);
    }
}
