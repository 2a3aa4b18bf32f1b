/*
 * Activity declaring IDLE, TOUCH and PINCH state constants and fields for an image, its bitmap
 * size and pinch distances; onCreate only calls the superclass.
 */
package nt.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ZoomInActivity extends Activity {

    final int IDLE = 0;
    final int TOUCH = 1;
    final int PINCH = 2;
    ImageView myImageView;
    TextView myTouchEvent;
    Bitmap bitmap;

    int touchState;

    float dist0;

    int bmpWidth, bmpHeight;
    float distCurrent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
