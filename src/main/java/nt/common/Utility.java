/*
 * Static helpers shared by the screens: the back office base URL, one lazily built OkHttp client
 * that every Retrofit builder reuses, alert and toast shortcuts, a blank-text check used by form
 * validation, an online check handed to Webservice, a date reformatter, and keyboard and unit
 * helpers. Screens read sUrl each time they build a Retrofit, so reassigning it changes only calls
 * built afterwards.
 */
package nt.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nt.prssb.R;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Helpers shared by every screen. sUrl is the back office's base URL: the address Webservice
 * names, unless the system property "prssb.url" points it elsewhere.
 */
public class Utility {

    /**
     * Public and not final, so a new value takes effect at the next Retrofit build. Retrofit
     * rejects a base URL that does not end in "/".
     */
    public static String sUrl = System.getProperty("prssb.url", "https://203.0.113.10/api/Values/");

    /**
     * Null until the first getInterceptor call; from then on it is the one client behind every
     * request.
     */
    private static OkHttpClient client;

    private Context mContext;

    public Utility(Context context) {
        mContext = context;
    }

    /** One OkHttp client for every Retrofit builder, logging each request and answer. */
    public static synchronized OkHttpClient getInterceptor() {
        // The method is synchronized, so two threads cannot both build a client. All callers share
        // one dispatcher and connection pool.
        if (client == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY logs the headers and full bodies of every request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client = new OkHttpClient.Builder().addInterceptor(logging).build();
        }
        return client;
    }

    /**
     * The context must be able to host a dialog, such as an activity. OK only dismisses it.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.strok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNotNull(String value) {
        // Trimming makes whitespace-only text count as empty: "  " gives false and " a " gives
        // true.
        return value != null && value.trim().length() > 0;
    }

    public static boolean isOnline(Context context) {
        return new Webservice(context).isonline();
    }

    /** The back office's "yyyy-MM-dd'T'HH:mm:ss" as "dd-MM-yyyy"; other text is returned as it is. */
    public static String DATE_CONVERTER(String date) {
        try {
            // parse reads from the start of the text and ignores anything after the matched
            // pattern, so seconds followed by a fraction still convert. Text that does not match
            // throws ParseException, and the input is returned unchanged.
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for no special hiding behaviour. The token comes from the EditText's window,
        // so the field must be attached.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale. For example, 48 px at a scaledDensity of
        // 3.0 gives 16 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
