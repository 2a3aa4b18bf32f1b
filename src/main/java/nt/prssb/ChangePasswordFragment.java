/*
 * Fragment form of the change-password screen for a user who is already logged in: the client id
 * comes from the saved "LoginId" instead of a field, and only the old and new passwords are typed.
 * onCreateView wraps the inflated layout in a FrameLayout. populateViewForOrientation then finds
 * the fields and button inside it and wires the submit listener, which validates, checks the
 * connection and calls ChangePassword. onConfigurationChanged saves the typed text in str_oldPass
 * and str_newPass, inflates the layout again into the same FrameLayout and calls
 * populateViewForOrientation, which puts the text back. The request, its dialogs and the logout on
 * success follow the same rules as ChangePasswordActivity.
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
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nt.common.Api;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePasswordFragment extends Fragment
{
    private static final String TAG = "ChangePasswordFragment";
    private EditText edOldpassword, edNewpassword;
    private Button btnSubmit;
    private String strClientId = null, strOldPassword = null, strNewPassword = null;
    /**
     * These are static, so every instance shares them; newInstance writes them all, and onCreate
     * overwrites globalContext and mActivity with the attached host.
     */
    static Context globalContext;
    static AppCompatActivity mActivity;
    private ApplicationTracker applicationTracker;
    private Utility utility;
    private Webservice wv;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog = null;
    private String Remember;

    /**
     * Bundle key under which newInstance stores the position string; onCreate reads it into
     * tabTitles.
     */
    private static final String ARG_TITLE = "title";
    String tabTitles;
    /**
     * The view returned to the host; it stays the same object while its child layout is swapped on
     * each configuration change.
     */
    private FrameLayout frameLayout = null;
    private View view = null;

    static Toolbar mToolbar;

    static ViewGroup mViewGroup;

    /**
     * Null until the first onConfigurationChanged; after that they hold the text typed before the
     * last inflation.
     */
    private String str_oldPass = null, str_newPass = null;

    /**
     * Sets globalContext and mActivity before onCreate takes them from the host again. The position
     * string is stored as the title argument.
     */
    public static Fragment newInstance(ViewGroup viewGroup, Context context, AppCompatActivity mActivity, Toolbar toolbar, String position) {

        globalContext = context;
        ChangePasswordFragment.mActivity = mActivity;
        mToolbar = toolbar;
        mViewGroup = viewGroup;
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the attached host, so a fragment the system restores without newInstance
        // (after the process was killed) has them too.
        mActivity = (AppCompatActivity) getActivity();
        globalContext = mActivity;
        preferences = globalContext.getSharedPreferences("Userpref", Context.MODE_PRIVATE);
        applicationTracker = (ApplicationTracker) mActivity.getApplication();

        // A retained instance survives activity recreation, and onCreate is not called again then,
        // so fields such as preferences and str_oldPass carry over.
        setRetainInstance(true);

        // The "tagg" value written in onSaveInstanceState is only logged.
        if (null != savedInstanceState) {
            String tag = savedInstanceState.getString("tagg");
            Log.e(TAG, tag + "");
        }
        // getArguments is null for a fragment not made through newInstance, and this line then
        // throws.
        tabTitles = getArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each call builds a new FrameLayout. Inflating with a null parent drops the layout params
        // set on the layout's root element.
        frameLayout = new FrameLayout(getActivity());
        // The inflater passed in is replaced by the activity's, so the layout inflates in the
        // activity's context.
        inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_change_password, null);
        frameLayout.addView(view);
        populateViewForOrientation(inflater, frameLayout);

        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void ChangePassword() {
        // Tied to the host activity; the callbacks dismiss it, or else whichever of onDestroyView,
        // onDestroy or onDetach runs first.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_please_wait));
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utility.sUrl).
                addConverterFactory(GsonConverterFactory.create()).
                client(Utility.getInterceptor()).build();
        Api retroFitApi = retrofit.create(Api.class);
        // strClientId was read from the saved "LoginId" by the submit listener, not typed on this
        // screen.
        Call<String> call = retroFitApi.ChangePassword(strClientId, strOldPassword, strNewPassword);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the isAdded check, so the dialog is not left showing once the
                // fragment is gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An answer that comes after the fragment has left its activity is not shown.
                if (!isAdded()) {
                    return;
                }
                // Same rule as the activity: a missing body or the body "0" is failure.
                if (response.body() == null || response.body().equalsIgnoreCase("0")) {
                    // Built on globalContext, the host activity set in onCreate.
                    new AlertDialog.Builder(globalContext).setMessage(getString(R.string.strChangePasswordFailer))

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    edNewpassword.setText("");
                                    edOldpassword.setText("");

                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(globalContext).setMessage(getString(R.string.strChangePasswordSuccess))

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    edOldpassword.setText("");
                                    edNewpassword.setText("");
                                    // As in the activity, success blanks the saved login and sets
                                    // Remember to "0" with a synchronous commit. The whole host
                                    // activity is then finished, not just this fragment.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("LoginId", "");
                                    editor.putString("Password", "");
                                    editor.putString("Remember", "0");
                                    editor.commit();
                                    Intent intent = new Intent(getActivity(), LoginActivty.class);
                                    startActivity(intent);
                                    getActivity().finish();

                                }
                            }).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getString throws once the fragment is detached, so nothing is shown then.
                if (!isAdded()) {
                    return;
                }
                Utility.showToast(getActivity(), getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.e(TAG, "onDetach");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        // A fixed marker; it is read back and logged in onCreate and onViewStateRestored, and
        // nothing else depends on it.
        String tag = "tttttt";
        outState.putString("tagg", tag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.e(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);

        if (null != savedInstanceState) {
            String tag = savedInstanceState.getString("tagg");
            Log.e(TAG, tag + "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        // Read before the views are thrown away below. This needs onCreateView to have run, since
        // the fields are null until then.
        str_oldPass = edOldpassword.getText().toString();
        str_newPass = edNewpassword.getText().toString();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // Only the dialog is dismissed; the request keeps running, and its callback still arrives
        // to find the dialog already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onConfigurationChanged(newConfig);
        // Inflating again after the change picks up the resources chosen for the new
        // configuration, such as a layout made for one orientation.
        frameLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_change_password, null);
        frameLayout.addView(view);
        populateViewForOrientation(inflater, frameLayout);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // getCurrentFocus is null when nothing has focus. The exception this causes is caught and
        // ignored, as is any other here.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        try {

            // Recreated on every call, so each new inflation gets fresh helpers tied to the
            // current activity.
            utility = new Utility(getActivity());
            wv = new Webservice(globalContext);
            // Looked up inside viewGroup, the FrameLayout, so these references always point to the
            // newest inflated copy.
            edOldpassword = viewGroup.findViewById(R.id.ed_oldPassword);
            edNewpassword = viewGroup.findViewById(R.id.ed_newPassword);

            // restore text typed before the layout was re-inflated
            if (str_oldPass != null) {
                edOldpassword.setText(str_oldPass);
            }

            if (str_newPass != null) {
                edNewpassword.setText(str_newPass);
            }


            btnSubmit = viewGroup.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The client id comes from preferences with an empty default and is not
                    // checked. Only the two password fields are checked, and only the first
                    // failing check shows an alert.
                    strClientId = preferences.getString("LoginId", "");
                    strOldPassword = edOldpassword.getText().toString().trim();
                    strNewPassword = edNewpassword.getText().toString().trim();

                    if (!Utility.isNotNull(strOldPassword)) {
                        Utility.showAlert(getActivity(), getString(R.string.strOldPassword));
                    } else if (!Utility.isNotNull(strNewPassword)) {
                        Utility.showAlert(getActivity(), getString(R.string.strNewPassword));
                    } else if (wv.isonline()) {
                        ChangePassword();
                    } else {
                        Utility.showAlert(getActivity(), getString(R.string.msg_no_internet));
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
