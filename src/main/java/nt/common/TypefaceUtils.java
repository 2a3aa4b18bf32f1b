/*
 * Loads Open Sans fonts from the app assets; every call builds a new Typeface, because nothing is
 * cached.
 */
package nt.common;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils {

    public static Typeface OpenSansLight(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "OpenSans-Light.ttf");
    }

    public static Typeface OpenSansRegular(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
    }

}
