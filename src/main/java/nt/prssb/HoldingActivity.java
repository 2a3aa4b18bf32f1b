/*
 * Shows one client's holdings from a web service in a list, with search, column sorting, text
 * zoom, a detail popup for each row and export to a PDF file. onCreate wires the views and, when
 * online, calls getHoldingData, which fills arrholding and filholding from the reply, sums
 * quantity times rate into Total and attaches a HoldingAdapter. Each change to the search text
 * runs an adapter Filter over arrholding; the result replaces filholding and a new adapter is
 * attached from it. The sorts and the detail popup both work on filholding by list position. Right
 * after loading, arrholding and filholding are the same list object, so a sort made before any
 * search also reorders arrholding, which the PDF export reads.
 */
package nt.prssb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import nt.Response.ResGetHoldingData;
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
 * Handles clicks for the back button, the PDF button and the three column headers through onClick;
 * the zoom buttons use their own listeners.
 */
public class HoldingActivity extends Activity implements OnClickListener {
    /**
     * Read from the "ClientId" extra; it is shown in the subtitle and sent as the argument of the
     * holdings request.
     */
    private String strClientID;
    private String strUserData;
    /**
     * Amounts use at least two fraction digits and quantities use the default digits; both group
     * digits by the hi-IN locale.
     */
    private NumberFormat format;
    private NumberFormat qtyFormat;
    /**
     * Holds the full reply from the server; searches always scan this list and not the previous
     * result.
     */
    private List<ResGetHoldingData> arrholding;
    /**
     * Holds the list behind the current adapter; filter results, sorts and the detail popup all
     * read or replace it.
     */
    private List<ResGetHoldingData> filholding;

    private static final String TAG = "HoldingActivity";
    private ListView lvHolding;
    private HorizontalScrollView hsv_holding, hsv_holding_data2;
    private TextView tvHoldingTotal;
    private TextView tvSubTitle;
    private TextView tvNameTitle, tvqtyTitle, tvValueTitle;
    private ImageView ivBack, iv_popup_close, ivPDF, ivHoldingPlus,
        ivHoldingMinus, ivLogout;
    private TextView tvISIN, tvName, tvRateason, tvQty, tvRate, tvValue,
        tvType, tvPercentage;
    // Sort direction flags per column: 0 = next click sorts descending
    private int flagName;
    private int flagQty;
    /**
     * Starts at 1 because the list first arrives in server order. The first tap on the Value
     * header therefore sorts ascending and sets the flag to 0, so the second tap sorts descending.
     */
    private int flagValue = 1;
    private SharedPreferences preferences;
    private String Remember;
    private EditText edSearch;
    private Webservice wv;
    private ApplicationTracker applicationTracker;
    private Utility utility;
    /**
     * Holds the sum of quantity times rate over all rows. It is the denominator for each row's
     * share in the detail popup.
     */
    Double Total = 0.0;
    /**
     * Rebuilt from the company names on every keystroke in the search box.
     */
    private List<String> items;

    /**
     * Row text size in sp, applied in getView. The zoom buttons move it in steps of 2, together
     * with the header sizes.
     */
    private float listItemTextSize = 14;
    /**
     * Shown while the holdings request runs. It is dismissed in both Retrofit callbacks and again
     * in onDestroy.
     */
    private ProgressDialog progressDialog = null;
    LinearLayout mtableRow;

    /**
     * Sets up the formats, services, views and listeners, then starts loading. Everything sits
     * inside one try block, so a failure part way through leaves the rest of the screen without
     * its setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holding);
        try {

            qtyFormat = NumberFormat.getNumberInstance(new Locale("hi", "in"));

            // With two minimum fraction digits, 1500 is shown with ".00" after it, while qtyFormat
            // shows 1500 with no fraction.
            format = NumberFormat.getNumberInstance(new Locale("hi", "in"));
            format.setMinimumFractionDigits(2);

            applicationTracker = (ApplicationTracker) getApplication();
            preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
            wv = new Webservice(HoldingActivity.this);
            utility = new Utility(HoldingActivity.this);
            arrholding = new ArrayList<>();
            filholding = new ArrayList<>();
            strClientID = getIntent().getStringExtra("ClientId");
            strUserData = getIntent().getStringExtra("ClientName");

            lvHolding = findViewById(R.id.lv_holding_list);
            hsv_holding_data2 = findViewById( R.id.hsv_holding_data2);
            tvHoldingTotal = findViewById(R.id.tv_holding_total);
            tvSubTitle = findViewById(R.id.tv_holding_sub_title);
            // Builds the subtitle from the two intent extras, as "id - name".
            tvSubTitle.setText(strClientID + " - " + strUserData);
            ivBack = findViewById(R.id.iv_holding_back);
            ivPDF = findViewById(R.id.iv_holding_pdf);
            mtableRow = findViewById(R.id.tableRow1);
            ivHoldingPlus = findViewById(R.id.iv_holding_plus);
            ivHoldingMinus = findViewById(R.id.iv_holding_minus);
            ivHoldingPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomInTv(10);
                }
            });
            ivHoldingMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoomOutTv(10);
                }
            });

            tvNameTitle = findViewById(R.id.tv_holding_name_title);
            tvqtyTitle = findViewById(R.id.tv_holding_qty_title);
            tvValueTitle = findViewById(R.id.tv_holding_value_title);

            // The headers start at 14 sp, the same as listItemTextSize and the lower limit of
            // zoomOutTv. The headers and the rows move in step only because both start at this
            // value.
            tvNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvqtyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvValueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            tvNameTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));
            tvqtyTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));
            tvValueTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));

            tvHoldingTotal.setTypeface(TypefaceUtils.OpenSansRegular(this));
            edSearch = findViewById(R.id.ed_holding_search);
            edSearch.setTypeface(TypefaceUtils.OpenSansRegular(this));

            // Filtering starts on each change of text, not on submit. An empty text matches every
            // row, because every string contains the empty string.
            edSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    loadHistory(s + "");

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            Remember = preferences.getString("Remember", "");

            ivBack.setOnClickListener(this);
            tvNameTitle.setOnClickListener(this);
            tvqtyTitle.setOnClickListener(this);
            tvValueTitle.setOnClickListener(this);
            ivPDF.setOnClickListener(this);

            // arrholding was set to an empty list a few lines above, so when the device is online
            // this check always reaches getHoldingData.
            if (wv.isonline()) {
                if (arrholding != null && arrholding.size() > 0) {
                    lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, arrholding));
                } else {

                    getHoldingData();
                }
            } else {
                // When offline, only the alert is shown. No request is made and the list stays
                // empty until the screen is opened again.
                Utility.showAlert(HoldingActivity.this,
                    getString(R.string.msg_no_internet));
            }

            // The tapped position indexes filholding in ShowHoldingDialog, so filholding must hold
            // the same rows, in the same order, as the adapter.
            lvHolding.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Hides the keyboard so the popup that follows is not covered by it.
                    Utility.hideSoftKeyboard(HoldingActivity.this, edSearch);

                    ShowHoldingDialog(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current header size back in sp and grows it only while it is below 18. Starting
     * from 14, taps give 16 and then 18, and a third tap shows the max-zoom toast.
     * listItemTextSize grows by the same 2 sp so the rows match the headers.
     */
    private void zoomInTv(int flag) {
        if (Utility.pixelsToSp(HoldingActivity.this, tvNameTitle.getTextSize()) < 18) {
            listItemTextSize += 2;
            tvNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvNameTitle.getTextSize())
                    + 2);
            tvqtyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvqtyTitle.getTextSize())
                    + 2);
            tvValueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvValueTitle.getTextSize())
                    + 2);
            // Invalidating makes the list call getView again, which applies the new
            // listItemTextSize. Before any data arrives getAdapter returns null; the resulting
            // exception is caught here, and the new size still takes effect once an adapter is
            // attached.
            try {
                ((HoldingAdapter)lvHolding.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(HoldingActivity.this,
                getString(R.string.strMaxZoomLimit));
        }
    }

    /**
     * The minus button lands here and makes text smaller, in 2 sp steps down to 14 sp. It mirrors
     * zoomInTv, so both limits must stay consistent with each other.
     */
    private void zoomOutTv(int flag) {
        // listItemTextSize is not checked here; it stays in line with the header size only because
        // both change by 2 together in this method and in zoomInTv.
        if (Utility.pixelsToSp(HoldingActivity.this, tvNameTitle.getTextSize()) > 14) {
            listItemTextSize -= 2;
            tvNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvNameTitle.getTextSize())
                    - 2);
            tvqtyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvqtyTitle.getTextSize())
                    - 2);
            tvValueTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                Utility.pixelsToSp(HoldingActivity.this, tvValueTitle.getTextSize())
                    - 2);
            try {
                ((HoldingAdapter)lvHolding.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(HoldingActivity.this,
                getString(R.string.strMinZoomLimit));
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

    /**
     * A tap on a column header sorts filholding by that column. If the column's flag is 0 it sorts
     * descending, marks that header descending and the other two ascending, and clears the other
     * flags. Otherwise it sorts ascending and updates only its own icon. For example, tapping Name
     * twice gives descending (flagName becomes 1) and then ascending (flagName becomes 0).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Starts the dashboard explicitly and finishes this screen, so returning does not rely
            // on the back stack.
            case R.id.iv_holding_back:
                startActivity(new Intent(HoldingActivity.this, DashboardActivity.class));
                finish();
                break;
            case R.id.iv_holding_pdf:
                try {

                    // Exports only when the server list is non-empty; otherwise a dismiss-only
                    // message is shown. Runtime errors thrown in createPDF end up in the catch
                    // below.
                    if (arrholding.size() > 0)
                        createPDF();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                            HoldingActivity.this).setMessage(
                            getString(R.string.msg_gen_pdf));

                        builder.setPositiveButton(getString(R.string.strok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_holding_name_title:

                if (flagName == 0) {
                    SortDescending("Name");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_descending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    // Clearing the other flags means the next tap on Qty or Value sorts
                    // descending, which matches the ascending icons just set on those headers.
                    flagName = 1;
                    flagQty = 0;
                    flagValue = 0;
                } else {
                    SortAscending("Name");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    flagName = 0;
                }
                break;
            case R.id.tv_holding_qty_title:
                if (flagQty == 0) {
                    SortDescending("Qty");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_descending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    flagQty = 1;
                    flagValue = 0;
                    flagName = 0;
                } else {
                    SortAscending("Qty");
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    flagQty = 0;
                }
                break;
            case R.id.tv_holding_value_title:
                if (flagValue == 0) {
                    SortDescending("Value");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_descending, 0);
                    flagValue = 1;
                    flagName = 0;
                    flagQty = 0;
                } else {
                    SortAscending("Value");
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_ascending, 0);
                    flagValue = 0;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Collects the company names into a one-column cursor, builds an adapter over arrholding and
     * runs its filter with the search text. The filtered rows reach the screen through
     * publishResults, which attaches a new adapter; the adapter built here is never attached to
     * the list.
     */
    private void loadHistory(String search) {

        items = new ArrayList<String>();
        for (int i=0;i<arrholding.size();i++){
            items.add(arrholding.get(i).getSC_Company_Name());
        }
        String[] columns = new String[] { "_name" };
        Object[] temp = new Object[] { "default" };

        MatrixCursor cursor = new MatrixCursor(columns);

        if (items.size() > 0) {

            for(int i = 0; i < items.size(); i++) {

                temp[0] = items.get(i);

                cursor.addRow(temp);

            }

        }

        // The filter works in the background and reports back later, so the list changes after
        // this method returns.
        HoldingAdapter listAdapter = new HoldingAdapter(this, cursor,arrholding);
        listAdapter.getFilter().filter(search);
    }
    /**
     * Goes to the dashboard and finishes before calling super, in the same way as the back button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(HoldingActivity.this, DashboardActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Fills and shows the detail popup for one row. It reads filholding at the tapped position, so
     * the position must be valid for that list.
     */
    void ShowHoldingDialog(int position) {
        final Dialog mDialog = new Dialog(HoldingActivity.this, R.style.NewDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.custom_popup);
        iv_popup_close = mDialog.findViewById(R.id.iv_popup_close);
        tvISIN = mDialog.findViewById(R.id.tv_isin_number);
        tvName = mDialog.findViewById(R.id.tv_name);
        tvRateason = mDialog.findViewById(R.id.tv_rateason);
        tvQty = mDialog.findViewById(R.id.tv_qty);
        tvRate = mDialog.findViewById(R.id.tv_rate);
        tvValue = mDialog.findViewById(R.id.tv_value);
        tvType = mDialog.findViewById(R.id.tv_type);
        tvPercentage = mDialog.findViewById(R.id.tv_percentage);
        tvISIN.setText(filholding.get(position).getHLD_Isin_Code());
        // ISIN codes containing "INF" also show the scheme name, on a second line.
        if (filholding.get(position).getHLD_Isin_Code().contains("INF"))
            tvName.setText(filholding.get(position).getSC_Company_Name() + "\n" + filholding.get(position).getSC_ISIN_Name());
        else
            tvName.setText(filholding.get(position).getSC_Company_Name());

        tvRateason.setText(Utility.DATE_CONVERTER(filholding.get(position)
            .getHLD_Date()));

        // Shows only the part of the quantity before the first dot, so "125.500" is shown as 125.
        // The string must contain a dot; with no dot, indexOf returns -1 and substring throws.
        tvQty.setText(qtyFormat.format(Double.parseDouble(filholding.get(
            position).getHLD_ac_Pos()
            .substring(0, filholding.get(position).getHLD_ac_Pos().indexOf(".")))));
        tvRate.setText(format.format(Double.parseDouble(filholding.get(position)
            .getSC_Rate())));
        // The value is computed as quantity times rate. It is rounded to two places by printing
        // with Locale.US, which always uses a dot as the decimal separator, and parsing the text
        // back. For example, 125.5 × 312.40 gives 39206.2, printed as "39206.20" and parsed back
        // before grouping.
        Double dRate = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(filholding.get(position)
            .getHLD_ac_Pos()) * Double.parseDouble(filholding.get(position)
            .getSC_Rate())));
        tvValue.setText(format.format(dRate));
        tvType.setText(filholding.get(position).getHLD_Type());
        // Gives the row's share of Total as a percentage with two decimals. For example, a value
        // of 39206.2 against a Total of 200000 shows 19.60.
        tvPercentage.setText(String.format("%.2f", (dRate / Total) * 100) + "");
        iv_popup_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    /**
     * Builds a Retrofit client on each call and queues the request for the current client id.
     * Retrofit on Android delivers both callbacks on the main thread, so they may update the views
     * directly.
     */
    public void getHoldingData() {
        progressDialog = ProgressDialog.show(HoldingActivity.this, "", getString(R.string.msg_please_wait));
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Utility.sUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(Utility.getInterceptor())
            .build();
        Api service = retrofit.create(Api.class);
        Call< List< ResGetHoldingData > > call = service.getHoldingData(strClientID);
        call.enqueue(new Callback< List< ResGetHoldingData > >() {
            @Override
            public void onResponse(Call< List< ResGetHoldingData > > call, Response< List< ResGetHoldingData > > response) {
                if (progressDialog != null)
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                // Both fields now point to the same list object, or both are null.
                arrholding = response.body();
                filholding = response.body();
                // An error reply has no body and gets the not-connected alert; an empty list
                // gets the no-data alert.
                if (arrholding != null && (arrholding.isEmpty() || arrholding.get(0).getStatus() == 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                        HoldingActivity.this).setMessage(getString(R.string.msg_no_data)).setCancelable(false);

                    builder.setPositiveButton(getString(R.string.strok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(HoldingActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                } else if (arrholding == null || arrholding.get(0).getStatus() == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                        HoldingActivity.this).setMessage(getString(R.string.msg_server_notconnected)).setCancelable(false);

                    builder.setPositiveButton(getString(R.string.strok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(HoldingActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                } else {
                    // Adds quantity times rate for each row to Total. For example, rows of 10 ×
                    // 100 and 5 × 20.5 add 1102.5. The sum is added to the value Total already
                    // holds, not to a fresh zero.
                    for (int i = 0; i < arrholding.size(); i++) {
                        Total = Total + Double.parseDouble(arrholding.get(i).getHLD_ac_Pos()) * Double.parseDouble(arrholding.get(i).getSC_Rate());
                    }
                    // Rounds Total to two places with a Locale.US string, then formats it for
                    // display inside the strTotalPortfolioValue text.
                    tvHoldingTotal.setText(String.format(getString(R.string.strTotalPortfolioValue), format.format(Double.parseDouble(String.format(Locale.US, "%.2f", Total)))));
                    lvHolding.setAdapter(new HoldingAdapter(
                        HoldingActivity.this, arrholding));
                }
            }

            @Override
            public void onFailure(Call< List< ResGetHoldingData > > call, Throwable t) {
                // On a network failure only a toast is shown; the list stays empty and the user
                // stays on this screen.
                t.printStackTrace();
                if (progressDialog != null)
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                Utility.showToast(HoldingActivity.this, getString(R.string.msg_not_connect));
            }
        });

    }

    /**
     * Hides the keyboard when the configuration changes. If nothing has focus, getCurrentFocus
     * returns null, and the exception this raises is swallowed by the empty catch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            imm.hideSoftInputFromWindow(HoldingActivity.this.getCurrentFocus()
                .getWindowToken(), 0);
        } catch (Exception e) {
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    /**
     * Shows rows from data and produces the search filter. orig keeps the list data held when the
     * first filter ran.
     */
    class HoldingAdapter extends BaseAdapter implements Filterable {
        private Context mContext;
        LayoutInflater inflater;

        private List<ResGetHoldingData> data;
        private List<ResGetHoldingData> orig;

        public HoldingAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public HoldingAdapter(Context context, List<ResGetHoldingData> data) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        /**
         * Keeps only the list; the cursor argument is not stored.
         */
        public HoldingAdapter(Context context, Cursor cursor, List<ResGetHoldingData> datas) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = datas;
            getFilter();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int Pos) {
            return data.get(Pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Inflates a new row on every call rather than reusing convertView. Every row therefore
         * gets the current listItemTextSize and background.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            convertView = inflater.inflate(R.layout.custom_holding, null);
            try {

                // Colours each row by holding type, ignoring case: Beneficiary, Pledge, or any
                // other type.
                if (data.get(pos).getHLD_Type().equalsIgnoreCase("Beneficiary"))
                    convertView.setBackgroundResource(R.color.BeneficiaryColor);
                else if (data.get(pos).getHLD_Type().equalsIgnoreCase("Pledge"))
                    convertView.setBackgroundResource(R.color.PledgeColor);
                else
                    convertView.setBackgroundResource(R.color.OtherColor);

                TextView tvHoldingName = convertView.findViewById(R.id.tv_holding_name);

                TextView tvHoldingClosing = convertView.findViewById(R.id.tv_holding_closing);

                TextView tvvalue = convertView.findViewById(R.id.tv_holding_value);

                tvHoldingName.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
                tvHoldingClosing.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
                tvvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);

                // In the list the scheme name for an "INF" code appears in parentheses on the same
                // line, while the popup puts it on a new line.
                if (data.get(pos).HLD_Isin_Code.contains("INF"))
                    tvHoldingName.setText(data.get(pos).getSC_Company_Name() + " ( " + data.get(pos).getSC_ISIN_Name() + " )");
                else
                    tvHoldingName.setText(data.get(pos).getSC_Company_Name());
                // Shows the quantity the same way as the popup: only the part before the first
                // dot, which must be present.
                tvHoldingClosing.setText(qtyFormat.format(Double
                    .parseDouble(data.get(pos).getHLD_ac_Pos().substring(
                        0,
                        data.get(pos).getHLD_ac_Pos()
                            .indexOf(".")))));
                // The list shows the value field from the server, rounded to two places through a
                // Locale.US string. The popup, the total and the sorts use quantity times rate
                // instead.
                tvvalue.setText(format.format(Double.parseDouble(String.format(Locale.US,
                    "%.2f",
                    Double.parseDouble(data.get(pos).getValue()))))
                    + "");

            } catch (Exception e) {
                e.printStackTrace();

            }
            return convertView;
        }

        /**
         * Returns a new Filter on each call. As with any Android Filter, performFiltering runs off
         * the main thread and publishResults runs on it.
         */
        @Override
        public Filter getFilter() {
            Log.d("getFilter", "onGetFilters");
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {

                    Log.d("publishResults", "pnPublishResults");

                    // The result replaces the adapter's data and filholding, and a new adapter is
                    // attached. After this, taps and sorts refer to the filtered rows.
                    data = (List<ResGetHoldingData>) results.values;
                    filholding = (ArrayList<ResGetHoldingData>) results.values;
                    notifyDataSetChanged();
                    lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, data));
                }

                @Override
                protected FilterResults performFiltering(
                    CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<ResGetHoldingData> filteredArrList = new ArrayList<>();

                    // orig only decides whether the scan runs. The scan itself always goes over
                    // arrholding, so each search starts from the full list.
                    if (orig == null) {
                        orig = data;
                    }

                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {

                            // Each row is added at most once, on the first field that matches. The
                            // company name and scheme name are compared with the upper-cased text;
                            // the ISIN code, quantity, value and rate are compared with the text
                            // as typed. For example, "reli" matches a company name containing
                            // "RELI", but "inf" does not match an ISIN code starting with "INF".
                            for (int j = 0; j < arrholding.size(); j++) {
                                if (arrholding.get(j).getSC_Company_Name()
                                    .contains(
                                        constraint.toString()
                                            .toUpperCase())) {

                                    filteredArrList.add(arrholding.get(j));
                                } else if (arrholding.get(j).getSC_ISIN_Name()
                                    .contains(
                                        constraint.toString()
                                            .toUpperCase())) {
                                    filteredArrList.add(arrholding.get(j));
                                } else if (arrholding.get(j).getHLD_Isin_Code()
                                    .contains(constraint.toString())) {

                                    filteredArrList.add(arrholding.get(j));
                                } else if (arrholding.get(j).getHLD_ac_Pos()
                                    .contains(constraint.toString())) {
                                    filteredArrList.add(arrholding.get(j));
                                } else if (arrholding.get(j).getValue().contains(constraint.toString())) {
                                    filteredArrList.add(arrholding.get(j));
                                } else if (arrholding.get(j).getSC_Rate().contains(constraint.toString())) {
                                    filteredArrList.add(arrholding.get(j));
                                }
                            }
                        }

                        // Set whenever a constraint is given, even an empty result, so a search
                        // with no matches empties the list.
                        results.values = filteredArrList;

                    }
                    return results;
                }
            };
        }
    }

    /**
     * Dismisses a progress dialog still showing so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {

        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Writes every row of arrholding into a PDF table and shows the saved path. The file goes in a
     * PRSSB folder on external storage and is named from the current time in seconds, so two
     * exports within the same second use the same name and the later one overwrites the earlier.
     */
    public void createPDF() {
        Document document = new Document();
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PRSSB/";
        String filePathWithName = "";
        boolean written = false;
        try {
            File pdfDir = new File(filePath);

            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            long timestamp = System.currentTimeMillis() / 1000;

            String timestamps = Long.valueOf(timestamp).toString();

            filePathWithName = "Dp_Holding_" + timestamps + ".pdf";

            File pdfFile = new File(pdfDir, filePathWithName);
            PdfWriter pwriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            // App logo at the top of the report
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Decodes the launcher icon, scales it with BitmapUtility and re-encodes it as JPEG at
            // quality 100, so iText can build an Image from the bytes.
            Bitmap bm = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher);

            bm = BitmapUtility.scaleBitmap(bm);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            Image chartImage = Image.getInstance(stream.toByteArray());

            Paragraph headerFooter = new Paragraph("DP Holding Report");
            Font fontHeaderFooter = new Font(Font.COURIER);
            fontHeaderFooter.setSize(14);
            chartImage.setAlignment(Element.ALIGN_LEFT);
            chartImage.setBackgroundColor(Color.WHITE);
            document.add(chartImage);

            headerFooter.setAlignment(Element.ALIGN_TOP);
            headerFooter.setFont(fontHeaderFooter);

            // The false argument means the header carries no page number.
            HeaderFooter headerOrFooter = new HeaderFooter(headerFooter, false);
            headerOrFooter.setAlignment(Element.ALIGN_CENTER);
            document.addTitle("DP Holding Report");

            document.setHeader(headerOrFooter);

            // Gives seven relative column widths, with Name twice as wide as the others.
            // writeSelectedRows places the table by absolute width, which is why a total width of
            // 500 points is set.
            float[] columnWidths = {2, 4, 2, 2, 2, 2, 2};
            PdfPTable datatable = new PdfPTable(columnWidths);
            datatable.setTotalWidth(500);

            PdfPCell cell = new PdfPCell(new Phrase("ISIN"));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell);
            PdfPCell cell2 = new PdfPCell(new Phrase("Name"));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Phrase("Rate as on"));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell3);
            PdfPCell cell4 = new PdfPCell(new Phrase("Qty"));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell4);
            PdfPCell cell5 = new PdfPCell(new Phrase("Rate"));
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell5);
            PdfPCell cell6 = new PdfPCell(new Phrase("Value"));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell6);
            PdfPCell cell7 = new PdfPCell(new Phrase("Type"));
            cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell(cell7);

            // Marks the title row as a header. In the row indexes used by writeSelectedRows below,
            // the header is row 0 and data starts at row 1.
            datatable.setHeaderRows(1);
            for (int i = 0; i < arrholding.size(); i++) {
                datatable.addCell(arrholding.get(i).getHLD_Isin_Code());
                datatable.addCell(arrholding.get(i).getSC_Company_Name());
                datatable.addCell(Utility.DATE_CONVERTER(arrholding.get(i)
                    .getHLD_Date()));
                datatable.addCell(arrholding.get(i).getHLD_ac_Pos());
                datatable.addCell(arrholding.get(i).getSC_Rate());
                // The Value cell is computed as quantity times rate and printed with two decimals
                // in the device locale. The Qty and Rate cells show the raw server strings.
                datatable.addCell(String.format("%.2f", Double.parseDouble(arrholding.get(i).getHLD_ac_Pos()) * Double.parseDouble(arrholding.get(i).getSC_Rate())));
                datatable.addCell(arrholding.get(i).getHLD_Type());
            }

            Log.d("Data", datatable.size() + "");

            // For example, with 20 holdings the table has 21 rows. The first pass writes rows 0 to
            // 14, the header plus 14 holdings, on one page. The second pass writes rows 15 to 29,
            // and the table is cut off at its last row, 20. startRow then becomes 30, which is
            // greater than 20, and the loop ends. Only the first page carries the header row.
            int rowsPerPage = 15;
            int startRow = 0;
            // Write the table in chunks of rowsPerPage rows, one chunk per page
            while (startRow <= arrholding.size()) {
                int endRow = startRow + rowsPerPage;

                // Each chunk is drawn at a fixed position, 20 points right of the left margin and
                // at height 650, on the page's direct content. newPage then moves on so the next
                // chunk starts on a fresh page.
                datatable.writeSelectedRows(startRow, endRow, document.leftMargin() + 20, 650, pwriter.getDirectContent());
                document.newPage();

                startRow += rowsPerPage;
            }

            Phrase footerPhrase = new Phrase("This is an example of a footer");

            HeaderFooter footerSection = new HeaderFooter(footerPhrase, true);

            document.setFooter(footerSection);
            // Set only after every step has succeeded; the finally block checks it to decide
            // whether to show the saved path.
            written = true;
        } catch (DocumentException documentException) {
            Log.e("PDFCreator", "DocumentException:" + documentException);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                HoldingActivity.this).setMessage(getString(R.string.msg_no_pdf));

            builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

        } catch (IOException ioException) {
            Log.e("PDFCreator", "ioException:" + ioException);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                HoldingActivity.this).setMessage(getString(R.string.msg_no_pdf));

            builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        } finally {
            // Closing flushes the file. It runs in the finally block, so it happens whether or not
            // writing failed; the saved path is shown only when it did not.
            document.close();
            if (written) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    HoldingActivity.this).setMessage("PDF saved in following path\n" + filePath + filePathWithName);

                builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            }
        }

    }

    /**
     * Sorts filholding in place and attaches a new adapter from it. Names compare ignoring case,
     * Qty compares as a float, and Value compares quantity times rate as floats. Collections.sort
     * is stable, so equal rows keep their order. An unknown key changes nothing.
     */
    public void SortAscending(String strSort) {
        switch (strSort) {
            case "Name":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            return one.getSC_Company_Name().compareToIgnoreCase(
                                other.getSC_Company_Name());
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
            case "Qty":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            if (Float.parseFloat(one.getHLD_ac_Pos()) > Float.parseFloat(other.getHLD_ac_Pos())) {
                                return 1;
                            } else if (Float.parseFloat(one.getHLD_ac_Pos()) < Float.parseFloat(other.getHLD_ac_Pos())) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
            case "Value":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            // The comparison uses quantity times rate, not the server value field
                            // shown in the list, so the order can differ from the displayed
                            // values.
                            Float ValueOne = Float.parseFloat(one.getHLD_ac_Pos()) * Float.parseFloat(one.getSC_Rate());
                            Float ValueTwo = Float.parseFloat(other.getHLD_ac_Pos()) * Float.parseFloat(other.getSC_Rate());
                            if (ValueOne > ValueTwo) {
                                return 1;
                            } else if (ValueOne < ValueTwo) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
        }
    }

    /**
     * Does the same as SortAscending with the comparisons reversed, so the largest name, quantity
     * or value comes first.
     */
    public void SortDescending(String strSort) {
        switch (strSort) {
            case "Name":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            return other.getSC_Company_Name().compareToIgnoreCase(
                                one.getSC_Company_Name());
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
            case "Qty":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            if (Float.parseFloat(one.getHLD_ac_Pos()) < Float.parseFloat(other.getHLD_ac_Pos())) {
                                return 1;
                            } else if (Float.parseFloat(one.getHLD_ac_Pos()) > Float.parseFloat(other.getHLD_ac_Pos())) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
            case "Value":
                Collections.sort(filholding,
                    new Comparator<ResGetHoldingData>() {
                        public int compare(ResGetHoldingData one,
                                           ResGetHoldingData other) {
                            // Uses the same quantity-times-rate value as the ascending sort, with
                            // the results of the comparisons swapped.
                            Float ValueOne = Float.parseFloat(one.getHLD_ac_Pos()) * Float.parseFloat(one.getSC_Rate());
                            Float ValueTwo = Float.parseFloat(other.getHLD_ac_Pos()) * Float.parseFloat(other.getSC_Rate());
                            if (ValueOne < ValueTwo) {
                                return 1;
                            } else if (ValueOne > ValueTwo) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                lvHolding.setAdapter(new HoldingAdapter(HoldingActivity.this, filholding));
                break;
        }
    }

}
