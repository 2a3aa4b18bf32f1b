/*
 * Checks the branch locator map by reading what the map view draws: under legacy graphics the
 * canvas shadow keeps every circle, line and text call, so markers, the route and labels are found
 * by count and position. The device position comes from a simulated GPS fix and the branches and
 * directions from the back office, whose recorded requests show what was asked. The long test
 * walks from login to the map, taps the nearest marker, checks the drawn route and uses the back
 * arrow, in that order; the other two cover an error status and a missing location.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Reads the map from what its view draws (legacy graphics keep the canvas's drawing calls). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapTest extends AppTestBase {

    /**
     * The simulated device position and the route's expected origin.
     */
    private static final LatLng HERE = new LatLng(19.07, 72.87);
    /**
     * The branch expected as the nearest marker and as the route's destination.
     */
    private static final LatLng KURLA = new LatLng(19.0726, 72.8794);

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Draws into a fresh canvas each time, so its histories hold only that one frame.
     */
    private static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    /**
     * Sends a down and an up at the same point and time, then idles the looper so the map handles
     * the tap.
     */
    private static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Grants the location permissions first, then hands the location manager a GPS fix at HERE
     * stamped with the current time.
     */
    private void locateHere() {
        grantLocation();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(HERE.latitude);
        location.setLongitude(HERE.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void nearestBranchesAreMarkedTappingOneDrawsItsRouteAndBackReturnsToLogin() {
        locateHere();

        LoginActivty login = start(LoginActivty.class);
        click(login, R.id.iv_login_locator);
        Intent started = waitForStarted(MapActivity.class);
        // The Check extra records which screen opened the map; back later returns there.
        assertEquals("LoginActivity", started.getStringExtra("Check"));
        MapActivity map = start(MapActivity.class, started);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        View view = fragment.getView();
        // Polling redraws until four circles appear, that is until the branch markers are on the
        // map.
        waitUntil(() -> draw(view).getCirclePaintHistoryCount() == 4);
        // So far the only request is the branch lookup for the simulated position.
        assertEquals(Collections.singletonList("GetBranch?Latitude=19.07&Longitude=72.87"), backOffice.requests());
        assertTrue(texts(draw(view)).contains("Shop 4, Kapadia Nagar, C.S.T. Road, Kurla West, Mumbai"));

        // A one-element array lets the callback store the map; the next line reads it at once, so
        // this relies on the callback running before getMapAsync returns.
        GoogleMap[] googleMap = new GoogleMap[1];
        fragment.getMapAsync(ready -> googleMap[0] = ready);
        Point kurla = googleMap[0].getProjection().toScreenLocation(KURLA);
        Point here = googleMap[0].getProjection().toScreenLocation(HERE);
        // The first circle drawn is the one at KURLA, within one pixel.
        ShadowCanvas.CirclePaintHistoryEvent nearest = draw(view).getDrawnCircle(0);
        assertEquals(kurla.x, nearest.centerX, 1);
        assertEquals(kurla.y, nearest.centerY, 1);

        tap(view, kurla);
        waitUntil(() -> draw(view).getLinePaintHistoryCount() > 0);
        // The second request is the directions query; decoding it first lets the regex match the
        // commas in origin and destination as written.
        String directions = URLDecoder.decode(backOffice.requests().get(1), StandardCharsets.UTF_8);
        Matcher route = Pattern.compile("json\\?origin=19\\.07,72\\.87&destination=([-.\\d]+),([-.\\d]+)&mode=driving&key=.+")
                .matcher(directions);
        assertTrue(directions, route.matches());
        // The branch's coordinates pass through the app's Float fields, so they come back to about 1e-6.
        assertEquals(KURLA.latitude, Double.parseDouble(route.group(1)), 1e-5);
        assertEquals(KURLA.longitude, Double.parseDouble(route.group(2)), 1e-5);
        // One fresh frame supplies both lines and texts: the route starts in blue at HERE and its
        // last segment ends at the branch.
        ShadowLegacyCanvas canvas = draw(view);
        ShadowCanvas.LinePaintHistoryEvent first = canvas.getDrawnLine(0);
        ShadowCanvas.LinePaintHistoryEvent last = canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1);
        assertEquals(Color.BLUE, first.paint.getColor());
        assertEquals(here.x, first.startX, 1);
        assertEquals(here.y, first.startY, 1);
        assertEquals(kurla.x, last.stopX, 1);
        assertEquals(kurla.y, last.stopY, 1);
        List<String> texts = texts(canvas);
        // The last text drawn is the tapped branch's phone number and distance.
        assertEquals("the tapped branch's details", "022-26501100 (1.03 km)", texts.get(texts.size() - 1));

        // A map opened from login returns to login on the back arrow and finishes.
        click(map, R.id.iv_map_back);
        waitForStarted(LoginActivty.class);
        assertTrue(map.isFinishing());
    }

    @Test
    public void anErrorStatusForTheBranchesShowsNoData() throws Exception {
        locateHere();
        // A 500 for the branch lookup gives the no-data alert.
        answerEveryCallWith(500, "");
        start(MapActivity.class, new Intent(app, MapActivity.class).putExtra("Check", "LoginActivity"));
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
    }

    @Test
    public void withoutALocationTheMapSaysSoAndBackFromTheDashboardsMapReturnsToTheDashboard() {
        // Permission is granted but no fix is simulated, so the map reports no location and sends
        // the back office no request.
        grantLocation();
        MapActivity map = start(MapActivity.class, new Intent(app, MapActivity.class).putExtra("Check", "DashBoardActivity"));
        assertEquals(app.getString(R.string.msg_no_location), waitForAlert());
        assertTrue(backOffice.requests().isEmpty());
        pressOk();
        // With Check set for the dashboard, the back key leads to the dashboard.
        map.onBackPressed();
        waitForStarted(DashboardActivity.class);
    }
}
