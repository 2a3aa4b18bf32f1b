/*
 * Groups one pie slice's color, percentage, count and label as public fields.
 */
package nt.common;

public class PieDetailsItem {
    public int color;
    public float percent;
    public int count;
    public String label;
}
