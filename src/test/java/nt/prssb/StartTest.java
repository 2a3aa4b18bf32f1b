/*
 * Stores a login, reruns the application's onCreate and checks the user id and properties it logs
 * for analytics. It then starts the launcher's splash screen, which must wait and then hand over
 * to the login screen, which shows the version.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheSplashThenTheLoginScreenWithItsVersionAndAnalyticsGetsTheStoredLoginId() {
        storeLogin("C1001", "pass1001", "F001", "0");
        // Clearing first means the list below holds only what app.onCreate logs under that tag, in
        // order.
        ShadowLog.clear();
        app.onCreate();
        assertEquals(Arrays.asList("setUserId: C1001", "setUserProperty: Cid=C1001", "setUserProperty: FamilyCode=F001"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launch);
        assertNull("the splash left before its delay", nextStarted());
        assertFalse(splash.isFinishing());

        // Advancing the main looper's clock by 1500 ms runs the tasks due by then, so the splash's
        // delay must fit within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LoginActivty login = start(LoginActivty.class, waitForStarted(LoginActivty.class));
        assertTrue(splash.isFinishing());
        assertEquals("Version: 1.5", text(login, R.id.tv_login_version));
    }
}
