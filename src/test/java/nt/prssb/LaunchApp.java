/*
 * Boots the app the way the launcher does and prints where it ends up. When no URL property is
 * given it first starts a local back office and points both URL properties at it, then builds the
 * manifest's launcher activity and runs the main looper on past the splash. The activity the
 * splash asked to start is built by hand, its view tree is printed through dump, and its decor
 * view is drawn into a bitmap saved as PNG.
 */
package nt.prssb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backoffice.BackOffice;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from the launcher activity its manifest declares, with the back office stand-in
 * running (unless -Dprssb.url points elsewhere), waits past the splash, prints the screen reached
 * with its texts and saves a screenshot. Not matched by surefire's default includes, so run it with
 *   mvn -q test -Dtest=LaunchApp [-Dscreenshot=target/launch.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Both properties are set together only when prssb.url is absent, so passing that property
        // also skips the local directions URL.
        if (System.getProperty("prssb.url") == null) {
            BackOffice backOffice = BackOffice.start(0);
            System.setProperty("prssb.url", backOffice.url("/api/Values/"));
            System.setProperty("prssb.directions.url", backOffice.url("/maps/api/directions/"));
        }
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares the launcher category,
        // hence the check below.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildActivity(cls, intent).setup();
        // Idling three seconds of fake time runs tasks posted with a delay, which is how the run
        // gets past the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric only records started activities, so the intent is taken from the shadow and
        // the next screen is built from it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + cls.getName() + ", reached " + screen.getName());
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        String out = System.getProperty("screenshot", "target/launch.png");
        // The bitmap takes the decor view's size from the layout done by setup; a zero width or
        // height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /**
     * Prints one line per view, depth first, with each level indented two more spaces; views
     * without an id print no id part, and only TextViews print their text.
     */
    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
