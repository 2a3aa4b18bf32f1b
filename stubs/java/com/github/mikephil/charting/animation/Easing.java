// Stand-in for MPAndroidChart's Easing (library not served here): only the option names the app
// passes; this chart stand-in does not animate, so the option is not evaluated.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInCirc
    }
}
