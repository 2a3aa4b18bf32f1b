/*
 * Lets the user change a password by typing a client id, the old password and a new one. The
 * submit listener copies the trimmed fields into strClientId, strOldPassword and strNewPassword,
 * checks them and the connection, and only then calls ChangePassword. ChangePassword reads those
 * fields and sends them through Retrofit's Api.ChangePassword without blocking. The answer is
 * shown in a dialog; on success the saved login in "Userpref" is cleared and the user is sent to
 * LoginActivty. The back arrow and the back key also lead to LoginActivty, and progressDialog is
 * shared by ChangePassword, its callbacks and onDestroy.
 */
package nt.prssb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import nt.common.Api;
import nt.common.TypefaceUtils;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePasswordActivity extends Activity {
    private static final String TAG = "ChangePasswordActivity";
    private EditText edClientId, edOldpassword, edNewpassword;
    private Button btnSubmit;
    /**
     * Set only by the submit listener, just before ChangePassword runs; ChangePassword reads them
     * instead of taking parameters.
     */
    private String strClientId = null, strOldPassword = null, strNewPassword = null;
    private ImageView ivBack;

    private ApplicationTracker applicationTracker;
    private Utility utility;
    private Webservice wv;
    private SharedPreferences preferences;
    /**
     * Created anew by each ChangePassword call and dismissed by whichever comes first, a Retrofit
     * callback or onDestroy; each dismiss checks isShowing first.
     */
    private ProgressDialog progressDialog = null;
    private String Remember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Any exception while wiring the views is printed and swallowed, so the screen can open
        // with some listeners missing instead of crashing.
        try {
            applicationTracker = (ApplicationTracker) getApplication();
            preferences = getSharedPreferences("Userpref", Context.MODE_PRIVATE);
            wv = new Webservice(this);
            utility = new Utility(this);
            edClientId = findViewById(R.id.ed_ClientID);
            edOldpassword = findViewById(R.id.ed_oldPassword);
            edNewpassword = findViewById(R.id.ed_newPassword);
            btnSubmit = findViewById(R.id.btn_submit);
            edClientId.setTypeface(TypefaceUtils.OpenSansRegular(this));
            edOldpassword.setTypeface(TypefaceUtils.OpenSansRegular(this));
            edNewpassword.setTypeface(TypefaceUtils.OpenSansRegular(this));
            btnSubmit.setTypeface(TypefaceUtils.OpenSansRegular(this));

            ivBack = findViewById(R.id.iv_changepassword_back);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivty.class);
                    startActivity(intent);
                    finish();
                }
            });



            // The checks run in screen order, and the else-if chain reports only the first one
            // that fails; with all three fields blank, only the client-id message appears. The
            // connection check and the request come only after all three pass.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed values are kept in fields because ChangePassword reads them from
                    // there.
                    strClientId = edClientId.getText().toString().trim();
                    strOldPassword = edOldpassword.getText().toString().trim();
                    strNewPassword = edNewpassword.getText().toString().trim();
                    if (!Utility.isNotNull(strClientId)) {
                        Utility.showAlert(ChangePasswordActivity.this, getString(R.string.strClientId));
                    } else if (!Utility.isNotNull(strOldPassword)) {
                        Utility.showAlert(ChangePasswordActivity.this, getString(R.string.strOldPassword));
                    } else if (!Utility.isNotNull(strNewPassword)) {
                        Utility.showAlert(ChangePasswordActivity.this, getString(R.string.strNewPassword));
                    } else if (wv.isonline()) {
                        ChangePassword();
                    } else {
                        Utility.showAlert(ChangePasswordActivity.this, getString(R.string.msg_no_internet));
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and LoginActivty is then started explicitly, so back
        // always leads to the login screen.
        super.onBackPressed();
        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivty.class);
        startActivity(intent);
        finish();
    }

    public void ChangePassword() {
        progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", getString(R.string.msg_please_wait));
        // A new Retrofit instance is built for each request, using the base URL, Gson converter
        // and HTTP client from Utility.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utility.sUrl).
                addConverterFactory(GsonConverterFactory.create()).
                client(Utility.getInterceptor()).build();
        Api retroFitApi = retrofit.create(Api.class);
        Call<String> call = retroFitApi.ChangePassword(strClientId, strOldPassword, strNewPassword);
        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, so the callbacks may touch views and dialogs.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the isFinishing check, so the dialog does not outlive a closing
                // screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An answer that comes after the user has left the screen is not shown.
                if (isFinishing()) {
                    return;
                }
                // A missing body (an error status) or the body "0", in any letter case, is treated
                // as failure. Every other body counts as success.
                if (response.body() == null || response.body().equalsIgnoreCase("0")) {
                    // The password fields are cleared when the user confirms, and the client id is
                    // kept for another try.
                    new AlertDialog.Builder(ChangePasswordActivity.this).setMessage(getString(R.string.strChangePasswordFailer))

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    edNewpassword.setText("");
                                    edOldpassword.setText("");

                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(ChangePasswordActivity.this).setMessage(getString(R.string.strChangePasswordSuccess))

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    edOldpassword.setText("");
                                    edNewpassword.setText("");
                                    // Success logs the user out: the saved id and password are
                                    // blanked and Remember is set to "0". commit writes
                                    // synchronously, so LoginActivty, which is started next, reads
                                    // the cleared values.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("LoginId", "");
                                    editor.putString("Password", "");
                                    editor.putString("Remember", "0");
                                    editor.commit();
                                    Intent intent = new Intent(ChangePasswordActivity.this, LoginActivty.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Called for network errors and for unexpected exceptions while making the request
                // or converting the body; an error HTTP status goes to onResponse instead.
                throwable.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utility.showToast(ChangePasswordActivity.this, getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a request still in flight from leaving its dialog attached to a
        // destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");

        // Hides the keyboard when the activity handles a configuration change itself.
        // getCurrentFocus returns null when nothing has focus, and the exception that follows is
        // caught and ignored.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        super.onConfigurationChanged(newConfig);
    }

}
