/*
 * Forgot-password screen. The submit click trims the three fields, validates them in order and
 * checks connectivity. GetPassword then posts them through a Retrofit built on Utility's base URL
 * and shared client. The trimmed values sit in fields that the asynchronous call reads, and the
 * progress dialog is shared by the callbacks and onDestroy. Success, the back icon and system back
 * all start a new login screen and finish this one.
 */
package nt.prssb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * Asks the back office to send a forgotten password: the client id, registered mobile number and
 * bank must match its records.
 */
public class GetPasswordActivity extends Activity {
    private EditText edClientId, edMobileNo, edBank;
    private Button btnSubmit;
    /**
     * Set by the submit click just before GetPassword runs. GetPassword sends these fields, so it
     * relies on a click having filled them.
     */
    private String strClientId, strMobileNo, strBank;
    private Webservice wv;
    /**
     * Null until the first request. It is kept so that both callbacks and onDestroy can dismiss
     * it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        // Used here only for the isonline check before sending.
        wv = new Webservice(this);
        edClientId = findViewById(R.id.ed_getpassword_clientid);
        edMobileNo = findViewById(R.id.ed_getpassword_mobile);
        edBank = findViewById(R.id.ed_getpassword_bank);
        btnSubmit = findViewById(R.id.btn_getpassword_submit);
        // The same font is applied to every input and the button.
        edClientId.setTypeface(TypefaceUtils.OpenSansRegular(this));
        edMobileNo.setTypeface(TypefaceUtils.OpenSansRegular(this));
        edBank.setTypeface(TypefaceUtils.OpenSansRegular(this));
        btnSubmit.setTypeface(TypefaceUtils.OpenSansRegular(this));

        ImageView ivBack = findViewById(R.id.iv_getpassword_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order; only the first failing check shows its alert.
                strClientId = edClientId.getText().toString().trim();
                strMobileNo = edMobileNo.getText().toString().trim();
                strBank = edBank.getText().toString().trim();
                if (!Utility.isNotNull(strClientId)) {
                    Utility.showAlert(GetPasswordActivity.this, getString(R.string.strClientId));
                } else if (!Utility.isNotNull(strMobileNo)) {
                    Utility.showAlert(GetPasswordActivity.this, getString(R.string.strMobileNo));
                } else if (!Utility.isNotNull(strBank)) {
                    Utility.showAlert(GetPasswordActivity.this, getString(R.string.strBank));
                } else if (wv.isonline()) {
                    GetPassword();
                } else {
                    Utility.showAlert(GetPasswordActivity.this, getString(R.string.msg_no_internet));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh login screen rather than popping the back stack, so back reaches login
        // even when login is not beneath this screen.
        startActivity(new Intent(GetPasswordActivity.this, LoginActivty.class));
        finish();
    }

    public void GetPassword() {
        // This three-argument show is not cancelable, so the spinner blocks further taps until a
        // callback dismisses it.
        progressDialog = ProgressDialog.show(GetPasswordActivity.this, "", getString(R.string.msg_please_wait));
        // A new Retrofit is built per request, but it reuses the single OkHttp client. The base
        // URL is read at this moment.
        Api api = new Retrofit.Builder().baseUrl(Utility.sUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor()).build().create(Api.class);
        // enqueue runs the call off the main thread. Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the UI can be touched there.
        api.GetPassword(strClientId, strMobileNo, strBank).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog may already be gone if onDestroy ran while the call was in flight.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null body or "0" means the details did not match.
                if (response.body() == null || response.body().equalsIgnoreCase("0")) {
                    Utility.showAlert(GetPasswordActivity.this, getString(R.string.strGetPasswordFailer));
                } else {
                    // Any other body, for example "1", counts as success. Login opens only after
                    // OK is pressed, so the message stays readable until then.
                    new AlertDialog.Builder(GetPasswordActivity.this).setMessage(getString(R.string.strGetPasswordSuccess))
                            .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    startActivity(new Intent(GetPasswordActivity.this, LoginActivty.class));
                                    finish();
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Reached on network errors or when the answer cannot be read. No alert is shown;
                // a short toast is used instead.
                throwable.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utility.showToast(GetPasswordActivity.this, getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity. A
        // callback that arrives later finds it no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
