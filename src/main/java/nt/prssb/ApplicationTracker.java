/*
 * At process start, reads the saved login id and family code from the private "Userpref"
 * preferences and gives them to Firebase Analytics as the user id and two user properties.
 */
package nt.prssb;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ApplicationTracker extends MultiDexApplication
{
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        preferences = getSharedPreferences("Userpref", Context.MODE_PRIVATE);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // These are read once per process start, so a later login in the same process does not
        // update them here.
        mFirebaseAnalytics.setUserId(preferences.getString("LoginId","")+"");
        mFirebaseAnalytics.setUserProperty("Cid", preferences.getString("LoginId","")+"");
        mFirebaseAnalytics.setUserProperty("FamilyCode", preferences.getString("Family","")+"");
    }
}
