/*
 * Supplies a fixed palette of 25 opaque colors in one public array, built once when the class
 * loads; Color.rgb packs each red, green, blue triple into an ARGB int with alpha set to 255, so
 * entries can go straight to Android drawing calls.
 */
package nt.common;

import android.graphics.Color;

public class ColorCodeTemplate {
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(63, 92, 169), Color.rgb(0, 150, 120), Color.rgb(15, 157, 88),
            Color.rgb(239, 108, 0), Color.rgb(0, 138, 167), Color.rgb(224, 151, 33),
            Color.rgb(126, 55, 148), Color.rgb(219, 97, 128), Color.rgb(37, 101, 83),
            Color.rgb(93, 53, 83), Color.rgb(179, 76, 36), Color.rgb(124, 113, 197),
            Color.rgb(192, 64, 0), Color.rgb(51, 187, 187),
            Color.rgb(176, 184, 0), Color.rgb(120, 42, 42),
            Color.rgb(255, 102, 0), Color.rgb(120, 10, 63),
            Color.rgb(106, 150, 31), Color.rgb(14, 158, 139),
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140),
            Color.rgb(5, 63, 55), Color.rgb(140, 234, 255),
            Color.rgb(255, 140, 157)
    };
}
