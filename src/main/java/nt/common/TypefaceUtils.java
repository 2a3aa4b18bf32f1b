package nt.common;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils {

    public static Typeface OpenSansLight(Context c) {
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Light.ttf");
        return tf;
    }

    public static Typeface OpenSansRegular(Context c) {
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        return tf;
    }

}
