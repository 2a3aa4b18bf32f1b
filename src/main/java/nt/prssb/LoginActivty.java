/*
 * Login screen that takes a login id and password, checks that both are non-empty, and sends them
 * through a Retrofit call. When the first record of the response has status 1 or 2, it saves the
 * credentials and family code in the "Userpref" preferences and opens the dashboard. When the
 * stored "Remember" flag is "1", setup replays the saved credentials straight into LoginCheck
 * without waiting for input. If the launching intent carries extras, all view setup waits until
 * the user dismisses a dialog showing the "message" extra. Other controls open password retrieval,
 * password change, or a branch map that needs location permission.
 */
package nt.prssb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import nt.Response.ResGetClientData;
import nt.common.Api;
import nt.common.TypefaceUtils;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivty extends Activity implements View.OnClickListener{

    private static final String TAG = "LoginActivty";
    private ScrollView scLogin;
    private EditText edLoginId, edPassword;
    private ImageView ivBranchLocator;
    private Button btnLogin;
    private Button btnCancel;
    private SharedPreferences preferences;
    /**
     * strLoginId and strPassword are the values LoginCheck sends, so they must be set first: from
     * preferences during auto-login, or by isDataCheck on a button press. strRemember holds the
     * "Remember" flag as read during setup, and LoginCheck uses it to decide whether to rewrite
     * that flag.
     */
    private String strLoginId, strPassword, strRemember, strFamily;
    private CheckBox chRemember;
    /**
     * Shown by LoginCheck and dismissed by either network callback or by onDestroy, whichever runs
     * first.
     */
    private ProgressDialog progressDialog = null;
    private TextView tvChangePassword, tvGetPassword, tvVersion;
    /**
     * Created during setup and used for the isonline check before any network call or map launch.
     */
    private Webservice wv;
    private ApplicationTracker applicationTracker;
    private Utility utility;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_login);
        try {
            preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
            applicationTracker = (ApplicationTracker)getApplication();
            utility = new Utility(LoginActivty.this);

            // Inner try so that a failure while showing the version, such as getPackageInfo
            // throwing for an unknown package name, does not stop the rest of setup.
            try {
                scLogin = findViewById(R.id.sc_activity_login);
                tvVersion = findViewById(R.id.tv_login_version);
                tvVersion.setTypeface(TypefaceUtils.OpenSansRegular(LoginActivty.this));
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                tvVersion.setText("Version: " + info.versionName);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Any extras at all select the dialog path, even without a "message" key; in that case
            // the dialog's message is null.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String message = extras.getString("message");
                // All field and listener setup runs inside this Ok callback. Until the user taps
                // Ok, wv, the buttons and the edit texts are unassigned and no click listeners are
                // attached.
                new AlertDialog.Builder(LoginActivty.this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        wv = new Webservice(LoginActivty.this);
                        preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
                        chRemember = findViewById(R.id.ch_login_password);
                        ivBranchLocator = findViewById(R.id.iv_login_locator);
                        strRemember = preferences.getString("Remember", "0");
                        tvGetPassword = findViewById(R.id.tv_login_getpassword);
                        tvChangePassword = findViewById(R.id.tv_login_changePassword);
                        tvGetPassword.setTypeface(TypefaceUtils.OpenSansRegular(LoginActivty.this));
                        tvChangePassword.setTypeface(TypefaceUtils.OpenSansRegular(LoginActivty.this));
                        tvGetPassword.setPaintFlags(tvGetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        tvChangePassword.setPaintFlags(tvChangePassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        tvGetPassword.setOnClickListener(LoginActivty.this);
                        tvChangePassword.setOnClickListener(LoginActivty.this);

                        // Auto-login: a stored flag of "1" sends the saved id and password without
                        // the user pressing Login.
                        if (strRemember.equalsIgnoreCase("1")) {
                            strLoginId = preferences.getString("LoginId", "");
                            strPassword = preferences.getString("Password", "");
                            if (wv.isonline()) {
                                try {
                                    // LoginCheck only enqueues the request, so the setup lines
                                    // below finish before its callback can touch chRemember or
                                    // finish the activity.
                                    LoginCheck();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new AlertDialog.Builder(LoginActivty.this)
                                        .setMessage(getString(R.string.msg_no_internet))
                                        .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }

                        // Runs after the auto-login attempt as well. The fields must exist whether
                        // or not that attempt later fails, because a failed attempt leaves the
                        // user on this screen.
                        edLoginId = findViewById(R.id.ed_login_id);
                        edPassword = findViewById(R.id.ed_login_password);
                        edLoginId.setTypeface(TypefaceUtils.OpenSansRegular(LoginActivty.this));
                        edPassword.setTypeface(TypefaceUtils.OpenSansRegular(LoginActivty.this));
                        btnLogin = findViewById(R.id.btn_login_login);
                        btnCancel = findViewById(R.id.btn_login_cancel);
                        btnLogin.setOnClickListener(LoginActivty.this);
                        btnCancel.setOnClickListener(LoginActivty.this);
                        ivBranchLocator.setOnClickListener(LoginActivty.this);

                    }
                }).show();
            } else {
                // Same setup as the dialog path, except that no typefaces are applied to these
                // views and the offline notice goes through Utility.showAlert.
                wv = new Webservice(LoginActivty.this);
                preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
                chRemember = findViewById(R.id.ch_login_password);
                ivBranchLocator = findViewById(R.id.iv_login_locator);
                strRemember = preferences.getString("Remember", "0");
                tvGetPassword = findViewById(R.id.tv_login_getpassword);
                tvChangePassword = findViewById(R.id.tv_login_changePassword);


                tvGetPassword.setPaintFlags(tvGetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvChangePassword.setPaintFlags(tvChangePassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                tvGetPassword.setOnClickListener(LoginActivty.this);
                tvChangePassword.setOnClickListener(LoginActivty.this);

                if (strRemember.equalsIgnoreCase("1")) {
                    strLoginId = preferences.getString("LoginId", "");
                    strPassword = preferences.getString("Password", "");
                    if (wv.isonline()) {
                        try {
                            LoginCheck();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.showAlert(LoginActivty.this, getString(R.string.msg_no_internet));
                    }
                }

                edLoginId = findViewById(R.id.ed_login_id);
                edPassword = findViewById(R.id.ed_login_password);
                btnLogin = findViewById(R.id.btn_login_login);
                btnCancel = findViewById(R.id.btn_login_cancel);
                btnLogin.setOnClickListener(LoginActivty.this);
                btnCancel.setOnClickListener(LoginActivty.this);
                ivBranchLocator.setOnClickListener(LoginActivty.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifecycle overrides from here to onStop only pass through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void recreate() {
        Log.e(TAG, "recreate");
        super.recreate();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Fetched for every click but only used by the login and locator branches to hide the soft
        // keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) LoginActivty.this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.btn_login_login:
                try {
                    // getCurrentFocus returns null when no view has focus. The resulting exception
                    // is swallowed, so hiding the keyboard is best-effort and never blocks login.
                    inputMethodManager.hideSoftInputFromWindow(
                            LoginActivty.this.getCurrentFocus()
                                    .getWindowToken(), 0);
                } catch (Exception ex) {

                }
                // The connectivity check comes before validation, so an offline user gets the
                // no-internet alert even with empty fields.
                if (wv.isonline()) {
                    if (isDataCheck()) {
                        try {
                            LoginCheck();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Utility.showAlert(LoginActivty.this, getString(R.string.msg_no_internet));
                }
                break;
            case R.id.btn_login_cancel:
                // Cancel only clears the two inputs; it neither closes the screen nor changes
                // stored preferences.
                edLoginId.setText("");
                edPassword.setText("");
                break;
            case R.id.tv_login_getpassword:
                // finish removes the login screen from the back stack, so returning from that
                // screen needs its own navigation back here.
                startActivity(new Intent(LoginActivty.this, GetPasswordActivity.class));
                finish();
                break;

            case R.id.tv_login_changePassword:
                startActivity(new Intent(LoginActivty.this, ChangePasswordActivity.class));
                finish();
                break;

            case R.id.iv_login_locator:
                try {
                    inputMethodManager.hideSoftInputFromWindow(
                            LoginActivty.this.getCurrentFocus()
                                    .getWindowToken(), 0);
                } catch (Exception ex) {

                }
                if (wv.isonline()) {
                    // Permission is requested only when neither fine nor coarse location is
                    // granted. Holding either one is enough to open the map right away.
                    if (ActivityCompat.checkSelfPermission(LoginActivty.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LoginActivty.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 100000 is the value onRequestPermissionsResult matches to
                        // handle this result.
                        ActivityCompat.requestPermissions(LoginActivty.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100000);
                    } else {
                        Intent intent = new Intent(LoginActivty.this, MapActivity.class);
                        // The "Check" extra tells MapActivity which screen launched it.
                        intent.putExtra("Check","LoginActivity");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Utility.showAlert(LoginActivty.this, getString(R.string.msg_no_internet));
                }
                break;
        }
    }


    /**
     * Trims both inputs and stores them in the fields LoginCheck sends. For example, "  abc  "
     * becomes "abc", while "   " becomes "" and is rejected. The id is checked before the
     * password, so at most one alert is shown and the method returns false at the first empty
     * value.
     */
    public boolean isDataCheck() {
        strLoginId = edLoginId.getText().toString().trim();
        strPassword = edPassword.getText().toString().trim();
        if (strLoginId.equalsIgnoreCase("")) {
            new AlertDialog.Builder(
                    LoginActivty.this)
                    .setMessage(getString(R.string.msg_loginid_null))
                    .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
            return false;
        } else if (strPassword.equalsIgnoreCase("")) {
            new AlertDialog.Builder(
                    LoginActivty.this)
                    .setMessage(getString(R.string.msg_password_null))
                    .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).show();
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result array follows the request order, fine location then coarse, so a grant of
        // either entry opens the map. Unlike the click path, this launch does not finish the login
        // screen.
        if (requestCode == 100000) {
            if (grantResults.length > 0
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(LoginActivty.this, MapActivity.class);
                intent.putExtra("Check","LoginActivity");
                startActivity(intent);
            } else {
                // Denial only shows a notice; the map is not opened, and the user can tap the
                // locator again to be asked again.
                Utility.showAlert(LoginActivty.this, "Location permission is must require for get nearest branch.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Shows a progress dialog and builds a new Retrofit client on each call, using Utility.sUrl
     * and Utility.getInterceptor, then enqueues CheckLogin asynchronously. Callers must set
     * strLoginId and strPassword beforehand.
     */
    public void LoginCheck() {
        progressDialog = ProgressDialog.show(LoginActivty.this, "", getString(R.string.msg_please_wait));
        Api apiService = new Retrofit.Builder().baseUrl(Utility.sUrl).addConverterFactory(GsonConverterFactory.create()).client(Utility.getInterceptor()).build().create(Api.class);
        Call<List<ResGetClientData>> call = apiService.CheckLogin(strLoginId, strPassword);
        call.enqueue(new Callback<List<ResGetClientData>>() {
            @Override
            public void onResponse(Call<List<ResGetClientData>> call, Response<List<ResGetClientData>> response) {
                // The dialog is dismissed before the body is inspected, so it closes on every
                // response outcome.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("Response Login", String.valueOf(response.body()));
                // Only the first record of the list decides the outcome. A null or empty body is
                // treated the same as a failed connection.
                if (response.body() == null || response.body().isEmpty()) {
                    Utility.showAlert(LoginActivty.this, getString(R.string.msg_not_connect));
                } else if (response.body().get(0).getStatus() == 0) {
                    Utility.showToast(LoginActivty.this, getString(R.string.msg_login_fail));
                } else if (response.body().get(0).getStatus() == 3) {
                    Utility.showToast(LoginActivty.this, getString(R.string.msg_server_notconnected));
                } else if (response.body().get(0).getStatus() == 1 || response.body().get(0).getStatus() == 2) {
                    preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LoginId", strLoginId);
                    editor.putString("Password", strPassword);
                    // The first record's FCode is stored under "Family" for the screens that open
                    // after login.
                    editor.putString("Family", response.body().get(0).getFCode());
                    // Remember is written only while the stored flag is "0". For example, with a
                    // stored "0" and the box checked it becomes "1". On the next auto-login
                    // strRemember is "1", so this block is skipped and the flag stays "1" no
                    // matter what the checkbox shows.
                    if (strRemember.equalsIgnoreCase("0")) {
                        if (chRemember.isChecked()) {
                            editor.putString("Remember", "1");
                        } else {
                            editor.putString("Remember", "0");
                        }
                    }
                    // apply writes in the background, so the dashboard can start before the write
                    // reaches disk; the in-memory preferences already hold the new values.
                    editor.apply();
                    Intent intent = new Intent(LoginActivty.this, DashboardActivity.class);
                    startActivity(intent);
                    // Finishing here keeps the back button on the dashboard from returning to the
                    // login form.
                    LoginActivty.this.finish();
                } else {
                    Utility.showAlert(LoginActivty.this, getString(R.string.msg_not_connect));
                }

            }

            @Override
            public void onFailure(Call<List<ResGetClientData>> call, Throwable t) {
                // Network or conversion errors end up here. The user sees only a toast and stays
                // on the form with the entered values intact.
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utility.showToast(LoginActivty.this, getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Dismisses a dialog still showing from a pending LoginCheck, so it does not outlive the
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");

    }
}
