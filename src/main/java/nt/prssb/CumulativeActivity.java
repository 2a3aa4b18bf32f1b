/*
 * Fetches a family's holdings from a web service and shows them as a searchable, sortable,
 * zoomable list. Rows expand to show per-account quantities, and the full list can be exported to
 * a PDF. onCreate starts getCumulativeData, whose callback fills arrcumulative and filcumulative,
 * adds each row's quantity times rate into Total and sets the list adapter. Searching, sorting,
 * the detail popup and PDF export all read those shared lists, and the percentage columns divide
 * by Total. They therefore only produce rows after the response has arrived. listItemTextSize is
 * shared state too: the zoom buttons change it and every row build reads it.
 */
package nt.prssb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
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

import nt.Response.ResGetCumulativeData;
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
 * Back, PDF and the three column titles all route through this activity's onClick(View), which
 * switches on the view id. The zoom buttons and the search box use their own listeners.
 */
public class CumulativeActivity extends Activity implements OnClickListener {

    /**
     * Rebuilt from the company names of arrcumulative on every search keystroke.
     */
    private List<String> items;
    private EditText edSearch;
    private ListView lvCumulative;
    private TextView tvSubTitle, tvCumulativeTotal, tvNameTitle, tvqtyTitle, tvValueTitle;
    private RecyclerView rlCumulative;
    private ImageView ivBack, ivPDF, iv_cmreportMinus, iv_cmreportPlus;
    /**
     * Shown when the fetch starts. It is dismissed in both Retrofit callbacks, and in onDestroy if
     * it is still up.
     */
    private ProgressDialog progressDialog = null;
    private SharedPreferences preferences;
    private Webservice wv;
    private Utility utility;
    private ApplicationTracker applicationTracker;
    /**
     * strFamilycode is the key sent to the service. strClientID and strUserData only form the
     * subtitle.
     */
    private String strFamilycode, strUserData, strClientID, Remember;
    private static final String TAG = "CumulativeActivity";
    /**
     * Full list as received from the service. Search always matches against this list, and PDF
     * export writes every row of it in its current order.
     */
    private List<ResGetCumulativeData> arrcumulative;
    /**
     * Grand portfolio value in double precision. It starts at 0.0 and is only added to in
     * onResponse. It is the denominator of every percentage column, so it stays 0.0 when the
     * service returns no rows.
     */
    Double Total = 0.0;
    private ImageView iv_popup_close;
    private TextView tvISIN, tvName, tvRateason, tvQty, tvRate, tvValue, tvType;
    /**
     * The list currently backing the screen, replaced by each search result and sorted in place by
     * the column headers. ShowHoldingDialog indexes into it, so a position must come from the list
     * as currently shown.
     */
    private List<ResGetCumulativeData> filcumulative;
    /**
     * Sort toggles of this screen, so each opening starts fresh like the header icons.
     * 0 means the next click on that header sorts descending and 1 means it sorts ascending.
     * Picking one column resets the other two to 0.
     */
    private int flagName = 0, flagQty = 0, flagValue = 0;
    /**
     * Row text size in sp, applied by getView to every text view of a row and its per-account
     * lines. It moves in the same 2sp steps as the header titles.
     */
    private float listItemTextSize = 14.0f;
    /**
     * Both use the hi-IN locale. format forces at least two fraction digits, so 255 prints with
     * ".00". qtyFormat keeps NumberFormat's defaults, so whole quantities print without decimals.
     */
    private NumberFormat format, qtyFormat;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything after this sits in one try block. If a step throws, the views wired after it
        // stay unwired and only a stack trace is printed.
        setContentView(R.layout.activity_cmreport);
        try {
            qtyFormat = NumberFormat.getNumberInstance(new Locale("hi", "in"));
            format = NumberFormat.getNumberInstance(new Locale("hi", "in"));
            format.setMinimumFractionDigits(2);
            applicationTracker = (ApplicationTracker) getApplication();
            preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
            wv = new Webservice(this);
            utility = new Utility(this);
            strClientID = getIntent().getStringExtra("ClientId");
            strFamilycode = getIntent().getStringExtra("FamilyCode");
            strUserData = getIntent().getStringExtra("ClientName");
            tvSubTitle = findViewById(R.id.tv_cmreport_sub_title);
            // Subtitle reads "ClientId - ClientName" from the two intent extras.
            tvSubTitle.setText(strClientID + " - " + strUserData);
            arrcumulative = new ArrayList<>();
            filcumulative = new ArrayList<>();
            lvCumulative = findViewById(R.id.lv_cmreport_list);
            tvCumulativeTotal = findViewById(R.id.tv_cmreport_total);
            rlCumulative = findViewById(R.id.rl_cmreport_list);
            rlCumulative.setLayoutManager(new LinearLayoutManager(this));
            ivBack = findViewById(R.id.iv_cmreport_back);
            ivPDF = findViewById(R.id.iv_cmreport_pdf);
            tvNameTitle = findViewById(R.id.tv_cmreport_name_title);
            tvqtyTitle = findViewById(R.id.tv_cmreport_qty_title);
            tvValueTitle = findViewById(R.id.tv_cmreport_value_title);
            iv_cmreportPlus = findViewById(R.id.iv_cmreport_plus);
            iv_cmreportMinus = findViewById(R.id.iv_cmreport_minus);
            tvNameTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));
            tvqtyTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));
            tvValueTitle.setTypeface(TypefaceUtils.OpenSansRegular(this));

            // Plus and minus step the header titles and the row text together; see zoomInTv and
            // zoomOutTv for the limits.
            iv_cmreportPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    zoomInTv(10);
                }
            });
            iv_cmreportMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    zoomOutTv(10);
                }
            });
            Remember = preferences.getString("Remember", "");
            edSearch = findViewById(R.id.ed_cmreport_search);
            edSearch.setTypeface(TypefaceUtils.OpenSansRegular(this));
            // Each character typed re-runs the search over the full list. The "" + s turns the
            // CharSequence into a String, so an emptied box searches for "" and brings back every
            // row.
            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    loadHistory("" + s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void afterTextChanged(Editable e) {

                }
            });
            ivBack.setOnClickListener(this);
            ivPDF.setOnClickListener(this);
            tvNameTitle.setOnClickListener(this);
            tvqtyTitle.setOnClickListener(this);
            tvValueTitle.setOnClickListener(this);

            // Without a connection the lists stay empty and only an alert is shown. Search then
            // finds nothing and PDF export answers with msg_gen_pdf.
            if (wv.isonline()) {
                getCumulativeData();
            } else
                Utility.showAlert(this, getString(R.string.msg_no_internet));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void zoomInTv(int zoomBy) {
        Log.e(TAG, "size : " + tvNameTitle.getTextSize() + " new size:" + tvNameTitle.getTextSize() + "1");
        // Header text may grow only while under 18sp and shrink only while above 14sp, in 2sp
        // steps. listItemTextSize moves by the same step, so list rows follow the headers. The
        // plus button is wired to zoomInTv.
        if (Utility.pixelsToSp(CumulativeActivity.this, tvNameTitle.getTextSize()) < 18.0f) {
            // Only the name title's size is checked against the limit. The quantity and value
            // titles each grow from their own current size.
            listItemTextSize += 2.0f;
            tvNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvNameTitle.getTextSize()) + 2.0f);
            tvqtyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvqtyTitle.getTextSize()) + 2.0f);
            tvValueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvValueTitle.getTextSize()) + 2.0f);
            // Invalidating makes the ListView rebuild its rows, and getView then applies the new
            // listItemTextSize. Before the first adapter is set, getAdapter() returns null. The
            // resulting exception is caught and logged, so the titles still change size.
            try {
                ((CumulativeAdapter) lvCumulative.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(CumulativeActivity.this, getString(R.string.strMaxZoomLimit));
        }
    }

    /**
     * Mirror of zoomInTv with a 14sp floor. For example, a name title at 16sp drops to 14sp and
     * listItemTextSize falls by 2. The next press shows the minimum-zoom toast and changes
     * nothing.
     */
    private void zoomOutTv(int zoomBy) {
        if (Utility.pixelsToSp(CumulativeActivity.this, tvNameTitle.getTextSize()) > 14.0f) {
            // Row size drops by the same 2sp as the titles, so rows keep tracking the headers.
            listItemTextSize -= 2.0f;
            tvNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvNameTitle.getTextSize()) - 2.0f);
            tvqtyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvqtyTitle.getTextSize()) - 2.0f);
            tvValueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(CumulativeActivity.this, tvValueTitle.getTextSize()) - 2.0f);
            try {
                ((CumulativeAdapter) lvCumulative.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(CumulativeActivity.this, getString(R.string.strMinZoomLimit));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back from the toolbar opens the dashboard explicitly and finishes this screen
            // instead of returning through the back stack.
            case R.id.iv_cmreport_back:
                startActivity(new Intent(CumulativeActivity.this, DashboardActivity.class));
                finish();
                break;
            case R.id.iv_cmreport_pdf:
                try {
                    // Export requires at least one row in the full list, not in the filtered one,
                    // and always writes the full list.
                    if (arrcumulative.size() > 0)
                        createPDF();
                    else
                        Utility.showAlert(this, getString(R.string.msg_gen_pdf));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_cmreport_name_title:
                // Trace: click Name sorts descending and sets flagName to 1. Click Name again
                // sorts ascending and sets flagName back to 0. Click Qty after Name sorts Qty
                // descending and also resets flagName to 0, so the next Name click sorts
                // descending again.
                if (flagName == 0) {
                    SortDescending("Name");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_descending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    flagName = 1;
                    flagQty = 0;
                    flagValue = 0;
                } else {
                    // Only this column's arrow changes here. The other two titles keep the arrows
                    // they already show.
                    SortAscending("Name");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    flagName = 0;
                }
                break;

            case R.id.tv_cmreport_qty_title:
                // Same toggle as Name, keyed on flagQty. Sorting uses the parsed float quantity,
                // not the displayed integer part.
                if (flagQty == 0) {
                    SortDescending("Qty");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_descending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    flagQty = 1;
                    flagValue = 0;
                    flagName = 0;
                } else {
                    SortAscending("Qty");
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    flagQty = 0;
                }
                break;

            case R.id.tv_cmreport_value_title:
                // Same toggle keyed on flagValue. The comparator recomputes quantity times rate as
                // floats rather than reading the stored Value string.
                if (flagValue == 0) {
                    SortDescending("Value");
                    tvNameTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    tvqtyTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_descending, 0);
                    flagValue = 1;
                    flagName = 0;
                    flagQty = 0;
                } else {
                    SortAscending("Value");
                    tvValueTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ascending, 0);
                    flagValue = 0;
                }
                break;
        }
    }


    /**
     * Called on every text change. Builds a throwaway adapter only to run its filter on
     * filterValue; the filter's result is what ends up in lvCumulative.
     */
    private void loadHistory(String filterValue) {
        items = new ArrayList<>();

        // Names come from the full list in its current order, so a sort done earlier affects the
        // order of this list too.
        for (int i = 0; i < arrcumulative.size(); i++) {
            items.add(arrcumulative.get(i).getSC_Company_Name());
        }

        String[] columns = new String[]{"_name"};

        Object[] temp = new Object[]{"default"};

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        if (items.size() > 0) {
            Log.d("FriendList : " + arrcumulative.size(), "items: " + items.size());
            for (int i = 0; i < items.size(); i++) {
                temp[0] = items.get(i);
                matrixCursor.addRow(temp);
            }
        }

        // Android's Filter runs performFiltering off the UI thread and then publishResults on it.
        // Rapid typing can therefore start several filters, and each one swaps the list's adapter
        // when it publishes.
        new CumulativeAdapter(CumulativeActivity.this, matrixCursor, arrcumulative).getFilter().filter(filterValue);
    }

    void ShowHoldingDialog(int pos) {

        // The dialog is built anew on each call. The popup field references are overwritten each
        // time, so they only point at the most recently shown dialog.
        final Dialog mDialog = new Dialog(CumulativeActivity.this,
                R.style.NewDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.custom_cum_popup);
        iv_popup_close = mDialog.findViewById(R.id.iv_popup_close);
        tvISIN = mDialog.findViewById(R.id.tv_isin_number);
        tvName = mDialog.findViewById(R.id.tv_name);
        tvRateason = mDialog.findViewById(R.id.tv_rateason);
        tvQty = mDialog.findViewById(R.id.tv_qty);
        tvRate = mDialog.findViewById(R.id.tv_rate);
        tvValue = mDialog.findViewById(R.id.tv_value);
        tvType = mDialog.findViewById(R.id.tv_type);

        tvISIN.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvName.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvRateason.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvQty.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvRate.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvValue.setTypeface(TypefaceUtils.OpenSansRegular(this));
        tvType.setTypeface(TypefaceUtils.OpenSansRegular(this));

        // pos indexes filcumulative, so the popup describes the row at that place in the currently
        // filtered and sorted list.
        tvISIN.setText(filcumulative.get(pos).getHLD_Isin_Code());
        tvName.setText(filcumulative.get(pos).getSC_Company_Name());
        tvRateason.setText(Utility.DATE_CONVERTER(filcumulative.get(pos).getHLD_Date()));
        // The popup shows the full parsed quantity, decimals included, unlike the list row, which
        // keeps only the part before the '.'.
        tvQty.setText(qtyFormat.format(Float.parseFloat(filcumulative.get(pos).getQty())));
        tvRate.setText(format.format(Double.parseDouble(filcumulative.get(pos).getSC_Rate())));
        // Value is rounded to two decimals the same way as in getView, so the popup and the row
        // print the same figure.
        Double d = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(filcumulative.get(pos).getQty()) * Double.parseDouble(filcumulative.get(pos).getSC_Rate())));
        tvValue.setText(format.format(d));
        // Percent of Total, e.g. 255 out of 1020 gives "25.00".
        tvType.setText(String.format("%.2f", (Float.parseFloat(filcumulative.get(pos).getQty()) * Float.parseFloat(filcumulative.get(pos).getSC_Rate()) * 100) / Total));

        // Closing only dismisses the dialog. setCancelable(true) also lets back or an outside tap
        // close it.
        iv_popup_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

    }

    /**
     * Serves rows from its data list. Its filter scans the activity's arrcumulative rather than
     * data, then publishes the matches by installing a fresh adapter on lvCumulative. Which
     * adapter runs the filter therefore does not limit which rows can match.
     */
    class CumulativeAdapter extends BaseAdapter implements Filterable {
        private Context mContext;
        private List<ResGetCumulativeData> data;
        /**
         * Filled with data the first time performFiltering runs. It is only checked for being
         * non-empty before the scan.
         */
        private List<ResGetCumulativeData> orig;
        private LayoutInflater inflater;

        /**
         * Leaves data null, so getCount would throw if this adapter were attached to a list.
         */
        public CumulativeAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public CumulativeAdapter(Context context, List<ResGetCumulativeData> data) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
        }

        public CumulativeAdapter(Context context, Cursor cursor, List<ResGetCumulativeData> data) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.data = data;
            getFilter();
        }

        @Override
        public int getCount() {
            // data must be non-null here. Every adapter placed on lvCumulative is built with a
            // list.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_cmreport, null);

            final TextView tvName = convertView.findViewById(R.id.tv_cmreport_name);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            final TextView tvQty = convertView.findViewById(R.id.tv_cmreport_qty);
            tvQty.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            final TextView tvValue = convertView.findViewById(R.id.tv_cmreport_value);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            final ImageView ivInfo = convertView.findViewById(R.id.iv_cmreport_info);
            final LinearLayout llDetails = convertView.findViewById(R.id.ll_cmreport_details);
            final LinearLayout llList = convertView.findViewById(R.id.ll_cumulative_list);

            TextView tvIsin = convertView.findViewById(R.id.tv_cumulative_details_isin);
            tvIsin.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            TextView tvrateason1 = convertView.findViewById(R.id.tv_cumulative_details_rateason);
            tvrateason1.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            TextView tvRate1 = convertView.findViewById(R.id.tv_cumulative_details_rate);
            tvRate1.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            TextView tvper1 = convertView.findViewById(R.id.tv_cumulative_details_per);
            tvper1.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);

            // Rows whose ISIN code contains "INF" also show the ISIN name. For example, company
            // "ABC" with ISIN name "Growth" displays as "ABC ( Growth )".
            if (data.get(position).HLD_Isin_Code.contains("INF"))
                tvName.setText(data.get(position).getSC_Company_Name() + " ( " + data.get(position).getSC_ISIN_Name() + " )");
            else
                tvName.setText(data.get(position).getSC_Company_Name());
            // Only the integer part is shown: "150.000" becomes "150" before formatting. Qty must
            // contain a '.', otherwise indexOf returns -1 and substring throws, which the ListView
            // does not catch.
            tvQty.setText(qtyFormat.format(Double.parseDouble(data.get(position).getQty().substring(0, data.get(position).getQty().indexOf(".")).toString())));

            // The product is rounded through "%.2f" and parsed back, so at most two decimals
            // reach format. Locale.US writes the '.' that parsing back needs.
            Double d = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(data.get(position).getQty()) * Double.parseDouble(data.get(position).getSC_Rate())));
            tvValue.setText(format.format(d));

            tvIsin.setText(data.get(position).getHLD_Isin_Code());
            tvrateason1.setText(Utility.DATE_CONVERTER(data.get(position).getHLD_Date()));
            tvRate1.setText(format.format(Double.parseDouble(data.get(position).getSC_Rate())));
            // The percentage uses the rounded value d. For example, 50.00 out of a Total of 400
            // gives 12.5, printed as "12.50".
            double per = (d * 100.00) / Total;
            // String.format without a Locale uses the device locale, so the decimal mark may
            // differ from the '.' used elsewhere.
            tvper1.setText(String.format("%.2f", (float) (per)));
            // one row per individual account holding this security
            for (int i = 0; i < data.get(position).getListIndividual().size(); i++) {
                // Each per-account line is inflated with the current listItemTextSize, so these
                // lines follow zoom like the main row.
                View view = inflater.inflate(R.layout.custom_cumulative_details, null);
                TextView tvCode = view.findViewById(R.id.tv_cmreport_client_code);
                tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
                TextView tvNm = view.findViewById(R.id.tv_cmreport_client_name);
                tvNm.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
                TextView tvQ = view.findViewById(R.id.tv_cmreport_client_qty);
                tvQ.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);

                tvCode.setText(data.get(position).getListIndividual().get(i).getHld_ac_code());
                tvNm.setText(data.get(position).getListIndividual().get(i).getCm_name());
                // Per-account quantities follow the same rule as the row quantity: the integer
                // part before the '.', which must be present.
                tvQ.setText(qtyFormat.format(Double.parseDouble(data.get(position).getListIndividual().get(i).getHld_ac_pos().substring(0, data.get(position).getListIndividual().get(i).getHld_ac_pos().indexOf(".")).toString())));
                llList.addView(view);
            }

            // A tap hides the keyboard first, then toggles the details panel and swaps the plus
            // and minus icon to match.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.hideSoftKeyboard(CumulativeActivity.this, edSearch);
                    if (llDetails.getVisibility() == View.VISIBLE) {
                        llDetails.setVisibility(View.GONE);
                        ivInfo.setImageResource(R.drawable.ic_plus);
                    } else {
                        llDetails.setVisibility(View.VISIBLE);
                        ivInfo.setImageResource(R.drawable.ic_minus);
                    }
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Log.d("getFilter", "onGetFilters");
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Log.d("publishResults", "pnPublishResults");
                    // Both fields take the published list. With a null constraint the values are
                    // null, which leaves data and filcumulative null for the new adapter.
                    data = (List<ResGetCumulativeData>) results.values;
                    filcumulative = (ArrayList<ResGetCumulativeData>) results.values;
                    notifyDataSetChanged();
                    // The result is shown through a new adapter, so the throwaway adapter built in
                    // loadHistory never becomes the one shown.
                    lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, data));
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    final ArrayList<ResGetCumulativeData> nArrayList = new ArrayList<ResGetCumulativeData>();
                    // For the adapter built by loadHistory, data is arrcumulative, so the size
                    // check below amounts to arrcumulative being non-empty.
                    if (orig == null)
                        orig = data;

                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {
                            for (int i = 0; i < arrcumulative.size(); i++) {
                                // A row is added at most once, because the checks are chained with
                                // else-if and the first hit wins.
                                if (arrcumulative.get(i).getSC_Company_Name().contains(constraint.toString().toUpperCase()) || arrcumulative.get(i).getSC_ISIN_Name().contains(constraint.toString().toUpperCase())) {
                                    nArrayList.add(arrcumulative.get(i));
                                } else if (arrcumulative.get(i).getHLD_Isin_Code().contains(constraint.toString())) {
                                    nArrayList.add(arrcumulative.get(i));
                                } else if (arrcumulative.get(i).getQty().contains(constraint.toString())) {
                                    nArrayList.add(arrcumulative.get(i));
                                } else if (arrcumulative.get(i).getValue().contains(constraint.toString())) {
                                    nArrayList.add(arrcumulative.get(i));
                                } else if (arrcumulative.get(i).getSC_Rate().contains(constraint.toString())) {
                                    nArrayList.add(arrcumulative.get(i));
                                }
                            }
                        }
                        // Only set for a non-null constraint. A null constraint publishes null
                        // values.
                        results.values = nArrayList;
                    }
                    return results;
                }
            };
        }
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(CumulativeActivity.this, DashboardActivity.class));
        finish();
        super.onBackPressed();
    }

    public void getCumulativeData() {
        // The wait dialog stays up until one of the two callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_please_wait));
        // Gson converts the body into a list of ResGetCumulativeData. The base URL and the HTTP
        // client both come from Utility.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Utility.sUrl).addConverterFactory(GsonConverterFactory.create()).client(Utility.getInterceptor()).build();
        Api api = retrofit.create(Api.class);
        Call<List<ResGetCumulativeData>> call = api.getCumulativeData(strFamilycode);

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views directly.
        call.enqueue(new Callback<List<ResGetCumulativeData>>() {
            @Override
            public void onResponse(Call<List<ResGetCumulativeData>> call, Response<List<ResGetCumulativeData>> response) {
                // Dismissed first, so the dialog goes away on every response path, including a
                // null body or an exception below.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // A null body, for example from an HTTP error status, leaves the lists and the
                    // total text untouched and shows no message.
                    if (response.body() != null) {
                        arrcumulative.clear();
                        // Only the first element's Status is checked. An empty list or Status 0
                        // shows the no-data message and Status 3 the no-internet message; both
                        // leave arrcumulative cleared, so PDF export then answers with msg_gen_pdf.
                        if (response.body().isEmpty() || response.body().get(0).Status == 0)
                            Utility.showAlert(CumulativeActivity.this, getString(R.string.msg_no_data));
                        else if (response.body().get(0).Status == 3)
                            Utility.showAlert(CumulativeActivity.this, getString(R.string.msg_no_internet));
                        else {
                            // Both fields are set from response.body(), which Retrofit returns as
                            // one stored list. Header sorts on filcumulative therefore reorder
                            // arrcumulative as well, and so the PDF order, until a search gives
                            // filcumulative a new list.
                            arrcumulative = response.body();
                            filcumulative = response.body();
                            //calculate value
                            for (int i = 0; i < arrcumulative.size(); i++) {
                                // Value is stored as the String of a float product. For example,
                                // qty "10.000" at rate "25.50" gives "255.0", which is the text
                                // the search compares with.
                                arrcumulative.get(i).setValue(String.valueOf(Float.parseFloat(arrcumulative.get(i).getQty()) * Float.parseFloat(arrcumulative.get(i).getSC_Rate())));
                                // The total is summed in double from the same strings, so it can
                                // differ slightly from the float values stored above.
                                Total += (Double.parseDouble(arrcumulative.get(i).getQty()) * Double.parseDouble(arrcumulative.get(i).getSC_Rate()));
                            }

                        }

                        // Also runs on the no-data and Status 3 paths, where Total has not been added to.
                        tvCumulativeTotal.setText(String.format(getString(R.string.strTotalPortfolioValue), format.format(Double.parseDouble(String.format(Locale.US, "%.2f", Total)))));
                        // The first adapter shows the full list, including an empty one on the
                        // no-data paths.
                        lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, arrcumulative));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<ResGetCumulativeData>> call, Throwable t) {
                t.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Utility.showToast(CumulativeActivity.this, getString(R.string.msg_not_connect));
            }
        });
    }

    /**
     * Writes the full list to a new PDF file in a PRSSB folder under external storage, named
     * Cumulative_Report_ plus the current epoch seconds. The file holds the app icon, a
     * seven-column table paged 15 rows at a time, and a header and footer. DocumentException and
     * IOException, including a file that cannot be opened, show msg_no_pdf. Other exceptions
     * propagate to onClick's catch.
     */
    public void createPDF() {
        String fileName = "";
        Document document = new Document();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PRSSB/";
        boolean written = false;

        try {
            File myDir = new File(root);
            // mkdirs' result is not checked. If the folder cannot be created, opening the output
            // stream fails with an IOException and the alert is shown.
            if (!myDir.exists())
                myDir.mkdirs();
            fileName = "Cumulative_Report_" + Long.valueOf(System.currentTimeMillis() / 1000).toString() + ".pdf";
            File file = new File(myDir, fileName);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The launcher icon is scaled, compressed to JPEG at quality 100 into memory, and
            // embedded as an iText image at the top of the first page.
            Bitmap bmSrc = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_launcher);
            bmSrc = BitmapUtility.scaleBitmap(bmSrc);
            bmSrc.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Image img = Image.getInstance(stream.toByteArray());
            img.setAlignment(Image.DEFAULT);
            img.setBackgroundColor(Color.WHITE);
            document.add(img);
            Paragraph headerTxt = new Paragraph("DP Holding Report");
            Font font = new Font(Font.COURIER);
            font.setSize(14);
            headerTxt.setAlignment(Paragraph.ALIGN_TOP);
            headerTxt.setFont(font);
            // The false argument means the header carries no page number. The footer below passes
            // true.
            HeaderFooter header = new HeaderFooter(headerTxt, false);
            header.setAlignment(Paragraph.ALIGN_CENTER);
            document.addTitle("DP Holding Report");
            document.setHeader(header);
            // Relative widths summing to 16 across 500 points: Name gets 4/16, or 125pt, and each
            // other column 62.5pt.
            float[] columnWidths = {2, 4, 2,2,2,2,2};
            PdfPTable table = new PdfPTable(columnWidths);
            // writeSelectedRows places the table at absolute coordinates and needs a total width
            // to lay out its columns.
            table.setTotalWidth(500);
            PdfPCell cell = new PdfPCell(new Phrase("ISIN"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Name"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Rate as on"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Qty"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Rate"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Value"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            cell = new PdfPCell(new Phrase("Type"));
            cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            table.addCell(cell);
            // The titles form row 0 of the table, which matters for the row indices used when
            // paging below.
            table.setHeaderRows(1);
            for (int index = 0; index < arrcumulative.size(); index++) {
                table.addCell(arrcumulative.get(index).getHLD_Isin_Code());
                table.addCell(arrcumulative.get(index).getSC_Company_Name());
                table.addCell(Utility.DATE_CONVERTER(arrcumulative.get(index).getHLD_Date()));
                table.addCell(arrcumulative.get(index).getQty());
                table.addCell(arrcumulative.get(index).getSC_Rate());
                // Value is formatted as in the list, and Type is the row's percentage of Total.
                // Both use the device locale's decimal mark.
                table.addCell(String.format("%.2f",(Double.parseDouble(arrcumulative.get(index).getQty()) * Double.parseDouble(arrcumulative.get(index).getSC_Rate()))));
                table.addCell(String.format("%.2f",(Float.parseFloat(arrcumulative.get(index).getQty()) * Float.parseFloat(arrcumulative.get(index).getSC_Rate()) * 100) / Total));

            }
            Log.d("Data", "" + table.size());
            // write 15 rows per page
            for (int k = 0; k <= arrcumulative.size(); k = k + 15) {
                // Each slice starts 20 points right of the left margin, with its top 650 points
                // above the page bottom.
                table.writeSelectedRows(k, k + 15, document.leftMargin() + 20, 650,
                        writer.getDirectContent());
                document.newPage();
            }
            Phrase phrase = new Phrase("This is an example of a footer");
            HeaderFooter footer = new HeaderFooter(phrase, true);
            document.setFooter(footer);
            // Only reached if nothing above threw, so the saved-path alert appears only after a
            // complete write.
            written = true;

        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
            new AlertDialog.Builder(CumulativeActivity.this)
                    .setMessage(getString(R.string.msg_no_pdf))
                    .setPositiveButton("Ok",
                            (dialog, which) -> dialog.dismiss()).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            new AlertDialog.Builder(CumulativeActivity.this)
                    .setMessage(getString(R.string.msg_no_pdf))
                    .setPositiveButton("Ok",
                            (dialog, which) -> dialog.dismiss()).show();
        } finally {
            // Closing the document finishes writing the file. It runs whether or not an exception
            // occurred above; the saved path is shown only when none did.
            document.close();
            if (written)
                new AlertDialog.Builder(CumulativeActivity.this)
                        .setMessage("PDF saved in following path\n" + root + fileName)
                        .setPositiveButton("Ok",
                                (dialog, which) -> dialog.dismiss()).show();
        }

    }

    /**
     * Sorts filcumulative in place and shows it through a new adapter. Names compare
     * case-insensitively, Qty compares parsed floats, and Value compares float products of
     * quantity and rate. Collections.sort is stable, so equal keys keep their previous order. An
     * unknown key does nothing.
     */
    public void SortAscending(String strSort) {
        switch (strSort) {
            case "Name":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        return o1.getSC_Company_Name().compareToIgnoreCase((o2.getSC_Company_Name()));
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
            case "Qty":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        if (Float.parseFloat(o1.getQty()) > Float.parseFloat(o2.getQty()))
                            return 1;
                        else if (Float.parseFloat(o1.getQty()) < Float.parseFloat(o2.getQty()))
                            return -1;
                        return 0;
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
            case "Value":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        Float float1 = Float.parseFloat(o1.getQty()) * Float.parseFloat(o1.getSC_Rate());
                        Float float2 = Float.parseFloat(o2.getQty()) * Float.parseFloat(o2.getSC_Rate());

                        if (float1 > float2)
                            return 1;
                        else if (float1 < float2)
                            return -1;
                        return 0;
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
        }

    }

    /**
     * Same keys as SortAscending with each comparison reversed. Ties keep their previous order
     * here too.
     */
    public void SortDescending(String strSort) {
        switch (strSort) {
            case "Name":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        return o2.getSC_Company_Name().compareToIgnoreCase((o1.getSC_Company_Name()));
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
            case "Qty":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        if (Float.parseFloat(o1.getQty()) < Float.parseFloat(o2.getQty()))
                            return 1;
                        else if (Float.parseFloat(o1.getQty()) > Float.parseFloat(o2.getQty()))
                            return -1;

                        return 0;
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
            case "Value":
                Collections.sort(filcumulative, new Comparator<ResGetCumulativeData>() {
                    @Override
                    public int compare(ResGetCumulativeData o1, ResGetCumulativeData o2) {
                        Float float1 = Float.parseFloat(o1.getQty()) * Float.parseFloat(o1.getSC_Rate());
                        Float float2 = Float.parseFloat(o2.getQty()) * Float.parseFloat(o2.getSC_Rate());

                        if (float1 < float2)
                            return 1;
                        else if (float1 > float2)
                            return -1;

                        return 0;
                    }
                });
                lvCumulative.setAdapter(new CumulativeAdapter(CumulativeActivity.this, filcumulative));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the wait dialog from outliving the activity's window if the
        // response has not arrived yet.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus() can return null when no view has focus. The empty catch then skips
            // hiding the keyboard.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        super.onConfigurationChanged(newConfig);
    }
}
