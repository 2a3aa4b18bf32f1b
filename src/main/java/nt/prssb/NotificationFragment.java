/*
 * Notifications list. newInstance stores the container, context, host activity and toolbar in
 * static fields and puts only the title in the arguments. onCreate resets the activity and context
 * from the real host and opens the "Userpref" preferences. onCreateView sets up the RecyclerView
 * and, if online, getNotifications fetches the list for the stored LoginId. An answer is shown
 * through a NotificationList adapter whose item click opens that notification's message in an
 * alert. The static fields are shared by every instance, so the most recently created one wins.
 */
package nt.prssb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nt.Response.ResGetNotificationData;
import nt.common.Api;
import nt.common.NotificationList;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client's notifications from the back office; tapping one shows its message.
 */
public class NotificationFragment extends Fragment {

    private static final String ARG_TITLE = "title";

    /**
     * Static host references, set by newInstance and overwritten in onCreate.
     */
    static AppCompatActivity mActivity;

    static Toolbar mToolbar;

    static ViewGroup mViewGroup;

    static Context globalContext;

    /**
     * The title from the arguments, read in onCreate.
     */
    String tabTitles;

    /**
     * The preferences file that holds "LoginId" after a login.
     */
    private SharedPreferences preferences;

    /**
     * Null until the first fetch; dismissed by the callbacks and onDestroy.
     */
    private ProgressDialog progressDialog = null;

    private Webservice wv;

    private RecyclerView rvNotification;

    /**
     * Like its sibling fragments, keeps the host references in static fields; only the title
     * travels in the arguments.
     */
    public static Fragment newInstance(ViewGroup viewGroup, Context context, AppCompatActivity activity, Toolbar toolbar, String title) {
        globalContext = context;
        mActivity = activity;
        mToolbar = toolbar;
        mViewGroup = viewGroup;

        Fragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment, newInstance is not called. Reading getActivity
        // keeps the statics pointing at the current host. The cast fails if the host is not an
        // AppCompatActivity.
        mActivity = (AppCompatActivity) getActivity();
        globalContext = mActivity;
        preferences = globalContext.getSharedPreferences("Userpref", Context.MODE_PRIVATE);
        // getArguments is null, and this throws, if the fragment was made without newInstance.
        tabTitles = getArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        rvNotification = v.findViewById(R.id.rv_notification);
        rvNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fetch starts here, so each time the view is rebuilt, for example on a return from
        // the back stack, it fetches again.
        wv = new Webservice(globalContext);
        if (wv.isonline()) {
            getNotifications();
        } else {
            Utility.showAlert(getActivity(), getString(R.string.msg_no_internet));
        }
        return v;
    }

    public void getNotifications() {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_please_wait));
        Api api = new Retrofit.Builder()
                .baseUrl(Utility.sUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor())
                .build()
                .create(Api.class);

        // An empty id is sent when no login is stored.
        api.NotificationList(preferences.getString("LoginId", "")).enqueue(new Callback<List<ResGetNotificationData>>() {
            @Override
            public void onResponse(Call<List<ResGetNotificationData>> call, Response<List<ResGetNotificationData>> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Once the fragment is detached, getActivity is null and building a dialog would
                // fail. The spinner is still dismissed before this check.
                if (!isAdded()) {
                    return;
                }
                final List<ResGetNotificationData> notifications = response.body();
                // A null body covers non-2xx answers. A status of "0" in the first entry means
                // there are no notifications.
                if (notifications == null || notifications.isEmpty() || "0".equals(notifications.get(0).getStatus())) {
                    Utility.showAlert(getActivity(), getString(R.string.msg_no_data));
                    return;
                }
                // The list is final so the click listener can index it. Adapter positions match
                // list positions.
                NotificationList adapter = new NotificationList(getActivity(), notifications);
                adapter.setOnItemClickListener(new NotificationList.ClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Utility.showAlert(getActivity(), notifications.get(position).getMessages());
                    }
                });
                // Replaces any adapter set by an earlier fetch.
                rvNotification.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<List<ResGetNotificationData>> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }
                // Reached on network errors or unreadable answers.
                Utility.showToast(getActivity(), getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
