/*
 * Hosts the home screen and its navigation drawer. Each drawer entry swaps a fragment into
 * frame_container, starts another activity and finishes this one, shows an alert, or clears
 * preferences and goes to login. onCreate builds the custom toolbar view, the drawer toggle and
 * the navigation listener, then selects the home entry. It also asks Firebase for the instance-id
 * token, and when the token arrives RegisterPush sends it to the server with the login id and
 * family from "Userpref". The fragments receive this activity, the toolbar and the inflated
 * action-bar view through their newInstance methods. dispatchTouchEvent follows every touch to
 * track a two-finger scale in the matrix fields and then passes the event on.
 */
package nt.prssb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import nt.common.Api;
import nt.common.Utility;
import nt.common.Webservice;
import nt.nav_drawer_library.NavDrawerItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home Screen / Dashboard
 */

public class DashboardActivity extends AppCompatActivity {

    private static final String TAG = "DashboardActivity";

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int SCROLL = 3;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Starts as NONE and becomes ZOOM when a second finger lands more than 5 pixels from the
     * first.
     */
    int mode = NONE;
    PointF start = new PointF(), mid = new PointF();
    /**
     * oldDist is the finger spacing measured at the second finger's down event; later spacings are
     * divided by it to get the scale.
     */
    float oldDist = 1f, oldXDist = 0, oldYDist = 0, centerX = 0, centerY = 0;
    float xxdistLeft, xxdistRight, yydisttop, yydistbottom;
    float scale;

    private String[] mDrawerTitles;
    public TypedArray mDrawerItemImages;

    private ViewGroup v;

    private TextView tvCompanyName;
    private TextView tvPageTitle;
    private TextView tvVersionName;

    private Toolbar toolbar;

    private DrawerLayout mDrawerLayout;
    private ApplicationTracker applicationTracker;

    private Webservice wv;
    private String Remember;

    private ImageView ivDashboardAsc;
    private ChangePasswordFragment changePasswordFragment = null;

    private SharedPreferences preferences;

    /**
     * Filled in asynchronously by the Firebase completion listener; RegisterPush reads it, so it
     * is only called from that listener after a successful result.
     */
    String mToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // Looks for a fragment with the tag "gpass" left behind by state restoration; the result
        // is only logged.
        if (getSupportFragmentManager().findFragmentByTag("gpass")!=null) {
            Log.e(TAG,"not null frag");
        }else{
            Log.e(TAG,"null frag");
        }

        // The token request starts here and finishes later on its listener; on failure the
        // exception is logged and registration is skipped.
        try {

            //Get token
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    mToken = task.getResult().getToken();

                    Log.d("Firebase Token", mToken);
                    // Reached only on success, so mToken holds the token just received when
                    // RegisterPush reads it.
                    RegisterPush();
                }
            });

            applicationTracker = (ApplicationTracker) getApplication();

            // RegisterPush reads preferences; Task listeners run on the main thread by default, so
            // onCreate has finished assigning this before the listener can use it.
            preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
            wv = new Webservice(this);
            Remember = preferences.getString("Remember", "");

            mDrawerLayout = findViewById(R.id.drawer_layout);

            // load slide menu items
            mDrawerTitles = getResources().getStringArray(R.array.drawer_menu_array);

            // nav drawer icons from resources
            mDrawerItemImages = getResources().obtainTypedArray(R.array.drawer_menu_icon_array);

            // Get custom action bar
            v = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_custom_actionbar_home, null);

            // Set page title
            tvPageTitle = v.findViewById(R.id.tvPageTitle);
            tvPageTitle.setText(R.string.title_dashboard);

            //Set CompanyName text
            tvCompanyName = findViewById(R.id.tv_company_name);
            tvCompanyName.setText(getString(R.string.strCompanyName));

            toolbar = findViewById(R.id.home_toolbar);
            // The custom view is added and the title blanked before setSupportActionBar, so only
            // the custom title shows.
            toolbar.addView(v);
            toolbar.setTitle("");

            ivDashboardAsc = findViewById(R.id.iv_dashboard_sort);

            tvVersionName = findViewById(R.id.tvVersion);
            tvVersionName.setText("Version 1.5");

            setSupportActionBar(toolbar);
            ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[0], R.drawable.ic_home)); // Home
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[1], R.drawable.ic_product)); // product
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[2], R.drawable.ic_notifications)); // Notification
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[3], R.drawable.ic_changepassword)); // Change Password
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[4], R.drawable.ic_customer_support)); // Customer Support
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[5], R.drawable.ic_map)); // Reach Us
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[6], R.drawable.ic_disclaimer)); // Disclaimer
            navDrawerItems.add(new NavDrawerItem(mDrawerTitles[7], R.drawable.ic_logout)); // Logout

            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                    mDrawerLayout, toolbar, R.string.drawer_open,
                    R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {

                    // The sort icon is disabled while the drawer is open and re-enabled on close,
                    // and the keyboard is hidden in both directions.
                    ivDashboardAsc.setEnabled(true);

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        View focus = getCurrentFocus();
                        // getCurrentFocus may be null when no view has focus; the check skips
                        // hiding the keyboard in that case.
                        if (focus != null) {
                            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }

                    super.onDrawerClosed(view);
                    // Rebuilds the options menu so it matches the drawer state.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {

                    ivDashboardAsc.setEnabled(false);

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        View focus = getCurrentFocus();
                        if (focus != null) {
                            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }
                    super.onDrawerOpened(drawerView);
                    supportInvalidateOptionsMenu();
                }
            };

            Remember = preferences.getString("Remember", "");

            NavigationView navigationView = findViewById(R.id.navigation);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Marks the chosen entry as checked so the drawer highlights the current
                    // screen.
                    if (!menuItem.isChecked()) {
                        menuItem.setChecked(true);
                    }
                    navigationItem(menuItem.getItemId());
                    return true;
                }
            });

            supportInvalidateOptionsMenu();
            // The toggle must be registered as the drawer listener before syncState, which sets
            // the toolbar icon to match the drawer's current open or closed state.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();

            // Home is selected on every onCreate, including recreation after a configuration
            // change, replacing whatever fragment frame_container held.
            navigationItem(R.id.drawer_home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a drawer menu id to an action. Fragment entries call replace without adding to the back
     * stack, so Back does not return to the previous fragment. Activity entries finish this
     * activity. An id matching no case only closes the drawer.
     */
    private void navigationItem(int id) {
        switch (id) {
            case R.id.drawer_home:
                ivDashboardAsc.setVisibility(View.VISIBLE);
                tvPageTitle.setText(R.string.title_dashboard);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.frame_container,
                                DashboardFragment.newInstance(v, this,
                                        this, toolbar, getString(R.string.title_dashboard)))
                        .commit();
                break;

            case R.id.drawer_product: {
                ivDashboardAsc.setVisibility(View.GONE);
                tvPageTitle.setText(R.string.drawer_product);
                // The "Check" extra tells the started activity which screen launched it; this
                // activity finishes right after.
                final Intent intent = new Intent(this, ProductActivity.class);
                intent.putExtra("Check","DashBoardActivity");
                startActivity(intent);
                finish();
                break;
            }

            case R.id.drawer_notification:
                ivDashboardAsc.setVisibility(View.GONE);
                tvPageTitle.setText(getString(R.string.drawer_notification));
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.frame_container,
                                NotificationFragment.newInstance(v, this,
                                        this, toolbar, getString(R.string.drawer_notification)))
                        .commit();
                break;

            case R.id.drawer_change_password:
                ivDashboardAsc.setVisibility(View.GONE);
                tvPageTitle.setText(R.string.drawer_change_password);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.frame_container,
                                ChangePasswordFragment.newInstance(v, this,
                                        this, toolbar, getString(R.string.title_dashboard)))
                        .commit();
                break;

            case R.id.drawer_reach_us: {
                tvPageTitle.setText(R.string.drawer_reach_us);
                // Reach Us passes the same "Check" extra as Product and also finishes this
                // activity.
                Intent i = new Intent(this, MapActivity.class);
                i.putExtra("Check","DashBoardActivity");
                startActivity(i);
                finish();
            }

                break;

            case R.id.drawer_customer_support:
                ivDashboardAsc.setVisibility(View.GONE);
                tvPageTitle.setText(R.string.drawer_customer_support);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.frame_container,
                                CustomerSupportFragment.newInstance(v, this,
                                        this, toolbar, getString(R.string.drawer_customer_support)))
                        .commit();

                break;

            case R.id.drawer_disclaimer:
                ivDashboardAsc.setVisibility(View.GONE);
                Utility.showAlert(this, getString(R.string.msg_disclaimer));
                break;

            case R.id.drawer_logout:
                // Stored preferences are cleared through Webservice before the login screen opens,
                // and this activity is finished.
                wv.ClearSharedPreference();
                startActivity(new Intent(this, LoginActivty.class));
                finish();
                break;
        }
        // close the drawer
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, when the stored "Remember" value is "0" in
        // any letter case, the preferences are cleared, then the activity finishes and the process
        // exits.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (Remember.equalsIgnoreCase("0")) {
                wv.ClearSharedPreference();
            }
            finish();
            System.exit(1);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    String strRegid,strMobile,strCid,strType,strFamily;

    /**
     * Sends the token with an empty mobile field, the stored login id, type "0" and the stored
     * family; both callbacks are empty, so the outcome is neither checked nor retried.
     */
    public void RegisterPush() {

        Api api = new Retrofit.Builder()
                .baseUrl(Utility.sUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor())
                .build()
                .create(Api.class);

        // Missing preference keys give empty strings, which are sent as they are.
        strRegid = mToken;
        strMobile = "";
        strCid = preferences.getString("LoginId","");
        strType = "0";
        strFamily = preferences.getString("Family","");

        api.SaveGCM(strRegid,strMobile,strCid,strType,strFamily).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e(TAG, "onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /** Tracks the pinch-zoom scale of two-finger gestures */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN matches whichever
        // finger joins.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Spacings of 5 pixels or less are ignored so that oldDist is never tiny or 0 when
                // it is divided by. For example, fingers at (100,100) and (160,180) give a spacing
                // of 100.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);

                    if (newDist > 5f) {

                        // Resetting to savedMatrix first makes each move's scale relative to the
                        // gesture start, not cumulative across moves.
                        matrix.set(savedMatrix);
                        // Example: with oldDist 100 and newDist 110 the scale is 1.1, which lies
                        // within 0.75 to 1.18 and is applied about the midpoint; with newDist 130
                        // the scale is 1.3, and the matrix stays at its saved state.
                        scale = (newDist / oldDist);
                        Log.d(TAG, "scale=" + scale);

                        if (scale >= 0.75 && scale <= 1.18) {
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }

                    }
                }
                break;
        }
        // Every event is still forwarded, so this tracking never consumes touches meant for the
        // views.
        return super.dispatchTouchEvent(event);
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // With only one pointer, getX(1) throws; the catch returns 0, which is below the 5-pixel
        // threshold used by the callers.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // The double result of Math.sqrt is turned into a float by way of its decimal string.
            String s = Math.sqrt(x * x + y * y) + "";
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0f;
        }

    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers; for example, (100,100) and (160,180) give the midpoint
        // (130,140).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
