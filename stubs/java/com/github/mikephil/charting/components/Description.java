// Stand-in for MPAndroidChart's Description (library not served here): the chart's description
// component; only its enabled flag is used.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
