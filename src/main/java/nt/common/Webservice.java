/*
 * Bundles the base URL string, the private Userpref preferences file and a connectivity check for
 * a given Context.
 */
package nt.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Webservice {

    public String Url = "https://203.0.113.10/api/Values/";

    private Context mContext;
    public SharedPreferences preferences;

    public Webservice(Context context){
        mContext = context;
        preferences = mContext.getSharedPreferences("Userpref", Context.MODE_PRIVATE);
    }

    public Boolean isonline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; with no active network the info is
        // null and the result is false.
        return (nInfo != null && nInfo.isConnectedOrConnecting());
    }

    public void ClearSharedPreference(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so the cleared preferences are on disk when this returns.
        editor.commit();
    }

    public static String getDeviceType() {
        return "Android";
    }

    public String getJsonFromUrl(String URL) {
        return null;
    }
}
