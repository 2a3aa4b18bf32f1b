/*
 * Branch locator. onCreate reads the "Check" extra and requests the map. onMapReady registers
 * marker clicks, takes the device's last known location and, if online, getNearAddress fetches the
 * nearest branches, adds one marker each and centres on the first. Tapping a marker calls
 * getDirection, which asks the directions service for a driving route from that same location and
 * draws its decoded points, replacing any earlier route. Both requests read myLocation, so they
 * run only after onMapReady has set it. The two services use separate base URLs but the same
 * OkHttp client.
 */
package nt.prssb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import nt.Response.ResGetDirection;
import nt.Response.ResGetNearAddress;
import nt.common.Api;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Branch locator ("reach us"): the branches nearest to the device's last known location as
 * markers; tapping one draws the driving route to it. "Check" names the screen back returns to.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /** Base URL of the directions service, unless the system property "prssb.directions.url" points it elsewhere. */
    public static String sDirectionsUrl = System.getProperty("prssb.directions.url", "https://maps.googleapis.com/maps/api/directions/");

    /**
     * Null until onMapReady; both callbacks draw on it.
     */
    private GoogleMap mMap;
    /**
     * Set once in onMapReady and used as the origin of both requests.
     */
    private Location myLocation;
    /**
     * The route currently drawn, kept so the next tap can remove it first.
     */
    private Polyline route;
    private String strCheck;
    private Webservice wv;
    /**
     * Shared by both requests; a new request replaces the reference.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        strCheck = getIntent().getStringExtra("Check");
        wv = new Webservice(this);
        ImageView ivBack = findViewById(R.id.iv_map_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called on the main thread once the map can be used.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Registered before any marker is added, so taps on every branch marker reach
        // onMarkerClick.
        mMap.setOnMarkerClickListener(this);
        // No fresh fix is requested. If neither provider has a cached location, the screen shows
        // an alert and loads nothing.
        myLocation = getLastLocation();
        if (myLocation == null) {
            Utility.showAlert(this, getString(R.string.msg_no_location));
        } else if (wv.isonline()) {
            getNearAddress();
        } else {
            Utility.showAlert(this, getString(R.string.msg_no_internet));
        }
    }

    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS is preferred and the network provider is the fallback. Either may return null.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private Api api(String baseUrl) {
        // Retrofit for either service: the base URL varies, the client is shared.
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor()).build().create(Api.class);
    }

    public void getNearAddress() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_please_wait));
        // Coordinates are sent as decimal text, for example 3.1 becomes "3.1".
        api(Utility.sUrl).GetNearAddress(String.valueOf(myLocation.getLatitude()), String.valueOf(myLocation.getLongitude()))
                .enqueue(new Callback<List<ResGetNearAddress>>() {
                    @Override
                    public void onResponse(Call<List<ResGetNearAddress>> call, Response<List<ResGetNearAddress>> response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        List<ResGetNearAddress> branches = response.body();
                        // A non-2xx status also gives a null body. A status of 0 in the first
                        // entry means the back office found no branch.
                        if (branches == null || branches.isEmpty() || branches.get(0).getStatus() == 0) {
                            Utility.showAlert(MapActivity.this, getString(R.string.msg_no_data));
                            return;
                        }
                        // The back office lists the nearest branch first.
                        for (ResGetNearAddress branch : branches) {
                            // The title reads "address, city". The snippet reads the phone
                            // followed by the distance, for example a distance of 2.5 gives "(2.5
                            // km)".
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(branch.getLat(), branch.getLon()))
                                    .title(branch.getAddress() + ", " + branch.getCity())
                                    .snippet(branch.getPhone() + " (" + branch.getDist() + " km)"));
                        }
                        // Jumps without animation to zoom 12, centred on the first entry.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(branches.get(0).getLat(), branches.get(0).getLon()), 12));
                    }

                    @Override
                    public void onFailure(Call<List<ResGetNearAddress>> call, Throwable t) {
                        t.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Utility.showToast(MapActivity.this, getString(R.string.msg_not_connect));
                    }
                });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default handling does not run. That is
        // why the info window is opened here by hand.
        marker.showInfoWindow();
        getDirection(marker.getPosition());
        return true;
    }

    public void getDirection(LatLng destination) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_please_wait));
        // Origin and destination go as "lat,lng" text, with mode "driving" and the key from
        // resources.
        api(sDirectionsUrl).GetDirection(myLocation.getLatitude() + "," + myLocation.getLongitude(),
                destination.latitude + "," + destination.longitude, "driving", getString(R.string.google_maps_key))
                .enqueue(new Callback<ResGetDirection>() {
                    @Override
                    public void onResponse(Call<ResGetDirection> call, Response<ResGetDirection> response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ResGetDirection direction = response.body();
                        // Only a status of exactly "OK" is drawn. Anything else, or a null body,
                        // shows the no-route alert.
                        if (direction == null || !"OK".equals(direction.getStatus())) {
                            Utility.showAlert(MapActivity.this, getString(R.string.msg_no_route));
                            return;
                        }
                        List<LatLng> points = new ArrayList<>();
                        // Only the first route and its first leg are used. Each step's encoded
                        // polyline is decoded and appended in step order.
                        for (ResGetDirection.routes.legs.steps step : direction.routes.get(0).legs.get(0).steps) {
                            points.addAll(decodePoly(step.polyline.points));
                        }
                        // Removing the old line first keeps a single route on the map.
                        if (route != null) {
                            route.remove();
                        }
                        // Width 8 pixels, blue.
                        route = mMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.BLUE));
                    }

                    @Override
                    public void onFailure(Call<ResGetDirection> call, Throwable t) {
                        t.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Utility.showToast(MapActivity.this, getString(R.string.msg_not_connect));
                    }
                });
    }

    /** Decodes Google's encoded polyline format: per point, zig-zag deltas of lat and lng in 1e-5 degrees, 5 bits a character. */
    static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // lat and lng accumulate because every point is stored as a difference from the previous
        // one, starting at 0,0.
        int index = 0, lat = 0, lng = 0;
        // One pass decodes a latitude and a longitude. Text that ends partway through a value
        // throws StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Subtracting 63 turns each character back into six bits. The 0x20 bit set
                    // means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    // Chunks arrive least significant first, five bits each.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // An odd value is negative. Example: "A" gives b=2, result 2, delta 1; "@" gives
                // b=1, result 1, delta ~0 = -1. So "A@" decodes to one point at 0.00001, -0.00001.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Dividing by 1E5 turns the integer units back into degrees as doubles.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    @Override
    public void onBackPressed() {
        // The constant is compared first, so a missing extra (null) goes to the dashboard.
        if ("LoginActivity".equals(strCheck)) {
            startActivity(new Intent(MapActivity.this, LoginActivty.class));
        } else {
            startActivity(new Intent(MapActivity.this, DashboardActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing if the activity dies during a request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
