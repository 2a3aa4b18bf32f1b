// Stand-in for MPAndroidChart's ComponentBase (library not served here): the enabled flag shared
// by the chart's legend and description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
