/*
 * Sends a customer-support message to the server and reports the result in dialogs. It shows one
 * text box and a submit button. The host activity, toolbar, view group and context sit in static
 * fields that newInstance fills and onCreate refreshes from the attached activity, so onCreateView
 * and the click handler depend on onCreate having run first. A click checks for non-empty text and
 * connectivity before CustomerSupport sends the trimmed message and the stored login id through
 * Retrofit. The callbacks and onDestroy share one progress dialog, and on success control moves to
 * DashboardActivity while the current activity is finished.
 */
package nt.prssb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nt.common.Api;
import nt.common.TypefaceUtils;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CustomerSupportFragment extends Fragment {

    private static final String ARG_TITLE = "title";

    /**
     * Static, so a single value is shared by every instance of this fragment; it is overwritten
     * with the current host in onCreate.
     */
    static AppCompatActivity mActivity;

    static Toolbar mToolbar;

    static ViewGroup mViewGroup;

    private Utility utility;

    private static final String TAG = "CustomerSupportFragment";

    /**
     * Stores the host's context, activity, toolbar and view group in static fields shared by every
     * instance; onCreate takes the context and activity from the attached host again, so a
     * restored fragment has them too. Only the title travels in the arguments bundle.
     */
    public static Fragment newInstance(ViewGroup mViewGroup, Context context, AppCompatActivity mActivity, Toolbar toolbar, String title) {
        globalContext = context;
        CustomerSupportFragment.mActivity = mActivity;
        mToolbar = toolbar;
        CustomerSupportFragment.mViewGroup = mViewGroup;

        Fragment fragment = new CustomerSupportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Title carried in the arguments bundle and read back in onCreate.
     */
    String tabTitles;

    public CustomerSupportFragment() {

    }

    static Context globalContext;

    private SharedPreferences preferences;

    /**
     * Created by CustomerSupport; both callbacks and onDestroy check it for null and for showing
     * before dismissing, since any of them may run first.
     */
    private ProgressDialog progressDialog = null;

    private ApplicationTracker applicationTracker;

    EditText edtMessage;
    Button btnSubmit;
    String strClientId, strMessage;

    private String Remember;

    private Webservice wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity) getActivity();
        globalContext = mActivity;
        preferences = globalContext.getSharedPreferences("Userpref", Context.MODE_PRIVATE);

        applicationTracker = (ApplicationTracker) mActivity.getApplication();

        // The framework keeps a fragment's arguments across recreation, so the title set by
        // newInstance is still found after a restore.
        tabTitles = getArguments().getString(ARG_TITLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the keyboard when the view is built; getCurrentFocus returns null when nothing has
        // focus, and the empty catch absorbs the resulting exception so view creation goes on.
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try
        {
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),0);
        }catch (Exception e){}

        utility = new Utility(getActivity());
        View v = inflater.inflate(R.layout.fragment_customer_support, container, false);
        try {
            // The Webservice must exist before the click listener runs, since the listener calls
            // wv.isonline(); if anything in this block throws, the view is still returned, but
            // without the listener.
            wv = new Webservice(globalContext);
            preferences = globalContext.getSharedPreferences("Userpref", Context.MODE_PRIVATE);
            Remember = preferences.getString("Remember", "");

            edtMessage = v.findViewById(R.id.message_id);
            btnSubmit = v.findViewById(R.id.btn_submit);

            edtMessage.setTypeface(TypefaceUtils.OpenSansRegular(getActivity()));
            btnSubmit.setTypeface(TypefaceUtils.OpenSansRegular(getActivity()));

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login id is read at click time, so it reflects the preferences as they
                    // are then; a missing key yields an empty string, which is still sent.
                    strClientId = preferences.getString("LoginId","");
                    // Trimming turns whitespace-only input such as "   " into an empty string
                    // before the Utility.isNotNull check.
                    strMessage = edtMessage.getText().toString().trim();
                    if (Utility.isNotNull(strMessage)) {
                        if (wv.isonline()) {
                            CustomerSupport();
                        } else {
                            Utility.showAlert(getActivity(), getString(R.string.msg_no_internet));
                        }
                    } else {
                        Utility.showAlert(getActivity(), "Please enter some feedback.");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public void CustomerSupport() {
        // Shown before the request starts and dismissed in onResponse, onFailure or onDestroy,
        // whichever comes first.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_please_wait));
        // A fresh Retrofit client is built on each submit from the shared base URL and HTTP client
        // in Utility, with Gson for conversion.
        Api api = new Retrofit.Builder()
                .baseUrl(Utility.sUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor())
                .build()
                .create(Api.class);

        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // or onFailure on the main thread, so the UI can be touched directly in them.
        api.CustomeSupport(strClientId,strMessage).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // An answer that comes after the fragment has left its activity is not shown.
                if (!isAdded()) {
                    return;
                }
                // A missing body, or the text "0" in any letter case, counts as not sent; any
                // other body, for example "1", is taken as success.
                if (response.body() == null || response.body().equalsIgnoreCase("0")){
                    Utility.showAlert(getActivity(),"Message Not Send.Please Try Again Later.");
                }else {
                    // Pressing OK clears the field, opens DashboardActivity and finishes the host,
                    // so Back does not lead back to this form.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.strCustomersuppotSend))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    edtMessage.setText("");
                                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Same detachment guard as in onResponse: without it getActivity() would be null
                // here and the toast would fail.
                if (!isAdded()) {
                    return;
                }
                Utility.showToast(getActivity(), getString(R.string.msg_not_connect));
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Keeps the progress dialog from outliving the fragment when it is destroyed while a
        // request is still pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.e(TAG, "onConfigurationChanged");
        // Hides the keyboard on a configuration change, with the same null-focus catch as in
        // onCreateView.
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try
        {
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),0);
        }catch (Exception e){}
        super.onConfigurationChanged(newConfig);
    }
}
