/*
 * Shrinks a bitmap so its longer side is at most 80 px, keeping its aspect ratio.
 */
package nt.prssb;

import android.graphics.Bitmap;

/**
 * Scales the logo down for the PDF reports' header.
 */
public class BitmapUtility {

    private static final int MAX_SIDE = 80;

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        // For 200×100 the scale is 0.4, giving 80×40. For 50×30 the scale is 1, so the size is
        // unchanged.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
