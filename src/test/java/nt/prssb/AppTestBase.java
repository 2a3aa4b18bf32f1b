package nt.prssb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backoffice.BackOffice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import nt.common.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the back office stand-in on a free port for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackOffice backOffice;
    protected Application app;
    private HttpServer fixedServer;

    @Before
    public void startBackOffice() {
        backOffice = BackOffice.start(0);
        Utility.sUrl = backOffice.url("/api/Values/");
        MapActivity.sDirectionsUrl = backOffice.url("/maps/api/directions/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
        if (fixedServer != null) fixedServer.stop(0);
    }

    /** Points the app at a server that answers every call with the same body. */
    protected void answerEveryCallWith(String json) throws IOException {
        answerEveryCallWith(200, json);
    }

    /** Points the app at a server that answers every call with the same status and body. */
    protected void answerEveryCallWith(int status, String json) throws IOException {
        fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixedServer.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fixedServer.start();
        Utility.sUrl = "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/api/Values/";
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("Userpref", Context.MODE_PRIVATE);
    }

    /** Stores a login as LoginActivty does after a successful CheckLogin. */
    protected void storeLogin(String id, String password, String family, String remember) {
        prefs().edit().putString("LoginId", id).putString("Password", password)
                .putString("Family", family).putString("Remember", remember).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers arrive on OkHttp's thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no call is running, then runs what their answers posted to the main looper. */
    protected static void waitForCalls() {
        waitUntil(() -> Utility.getInterceptor().dispatcher().runningCallsCount() == 0);
        idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected Intent waitForStarted(Class<?> cls) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        org.junit.Assert.assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The message of the newest dialog once one with a message shows. */
    protected static String waitForAlert() {
        String[] text = new String[1];
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            text[0] = message == null ? null : message.getText().toString();
            return text[0] != null && !text[0].isEmpty() && !text[0].equals(app().getString(R.string.msg_please_wait));
        });
        return text[0];
    }

    /** Presses the positive button of the newest dialog. */
    protected static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    protected static String waitForToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
