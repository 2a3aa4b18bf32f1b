/*
 * Shows one client's transactions for a date range that arrive as Intent extras, and can export
 * them to a PDF. onCreate wires the views and, when online, calls getTransactionData, whose
 * Retrofit callback fills two parallel lists: transactionsData holds each row's fields and
 * CalculateData holds the running closing balance at the same index. The inner TransactionAdapter
 * and createPDF both read the two lists by the same index, so they must always be filled and
 * cleared together. The zoom buttons change the header text sizes and listItemTextSize, which
 * getView applies to every row when the list is rebuilt.
 */
package nt.prssb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.List;
import java.util.Locale;

import nt.Response.ResGetTransactionData;
import nt.common.Api;
import nt.common.Transaction;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransactionActivity extends Activity {

    private final static String TAG = "TransactionActivity";

    private ArrayList<Transaction> transactionsData;
    /**
     * Parallel to transactionsData: entry i holds the closing balance for row i. Only entry 0 also
     * copies the other fields, so readers take every other field from transactionsData and only
     * getTr_closing_balance from here.
     */
    private ArrayList<Transaction> CalculateData;
    /**
     * Created in onCreate for the "hi"/"in" locale and used for every closing and opening balance
     * shown on screen or written to the PDF.
     */
    private NumberFormat qtyFormat;
    private NumberFormat format;
    /**
     * Running balance carried from one row to the next by the loop in onResponse. Each row's
     * result is copied into CalculateData as text, so the list never reads this field back later.
     */
    private Double Balance = 0.0;
    private String strUserData;
    private TextView tvSubTitle;
    private ApplicationTracker applicationTracker;
    private SharedPreferences preferences;
    private ListView lvTransaction;
    private String Remember;
    private String strClientId;
    private String strFromDate;
    private String strToDate;
    private ImageView iv_back;
    private ImageView ivPDF;
    private ImageView ivLogout;
    private Webservice wv;
    private Utility utility;
    /**
     * Text size in sp that getView applies to every text view of both row layouts. The zoom
     * methods move it by 2 together with the header sizes, so it stays between 14 and 18 as long
     * as it starts at 14.
     */
    private float listItemTextSize = 14;
    private TextView tvTransactionBillingDate, tvTransactionDebit, tvTransactionCredit, tvTransactionClosing;
    private ImageView ivTransactionPlus, ivTransactionMinus;
    /**
     * Shown when a fetch starts and dismissed by either callback or by onDestroy. The null and
     * isShowing checks let any of the three run first without error.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        try {
            // The number format has to exist before the response loop and getView format any
            // balance.
            qtyFormat = NumberFormat.getNumberInstance(new Locale("hi", "in"));

            applicationTracker = (ApplicationTracker) getApplication();
            preferences = getSharedPreferences("Userpref", MODE_PRIVATE);
            wv = new Webservice(this);
            utility = new Utility(this);
            // getStringExtra returns null for a missing extra. The four values are passed to the
            // request and the subtitle as they are, with no check.
            strClientId = getIntent().getStringExtra("ClientId");
            strUserData = getIntent().getStringExtra("ClientName");
            strFromDate = getIntent().getStringExtra("FromDate");
            strToDate = getIntent().getStringExtra("ToDate");

            tvSubTitle = findViewById(R.id.tv_transaction_sub_title);
            tvSubTitle.setText(strClientId + " - " + strUserData);

            lvTransaction = findViewById(R.id.lv_transaction_list);
            iv_back = findViewById(R.id.iv_transaction_back);
            ivPDF = findViewById(R.id.iv_transaction_pdf);
            tvTransactionBillingDate = findViewById(R.id.tv_transaction_BillingDate);
            tvTransactionDebit = findViewById(R.id.tv_transaction_debit);
            tvTransactionCredit = findViewById(R.id.tv_transaction_credit);
            tvTransactionClosing = findViewById(R.id.tv_transaction_Closing);

            // 14 sp is the starting size and also the lower bound used by zoomOutTv.
            tvTransactionBillingDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTransactionDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTransactionCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTransactionClosing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            ivTransactionPlus = findViewById(R.id.iv_transaction_plus);
            ivTransactionMinus = findViewById(R.id.iv_transaction_minus);
            // Each press steps the headers and the rows by 2 sp. The argument passed here is not
            // read by either zoom method.
            ivTransactionPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomInTv(10);
                }
            });
            ivTransactionMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomOutTv(10);
                }
            });

            Remember = preferences.getString("Remember", "");
            // Both lists are created before any fetch, so the PDF click and the adapter see empty
            // lists rather than null when no data has arrived.
            transactionsData = new ArrayList<Transaction>();
            CalculateData = new ArrayList<Transaction>();
            // Offline, nothing is fetched and the lists stay empty, so a later PDF click shows the
            // msg_gen_pdf alert instead.
            if (wv.isonline()) {
                getTransactionData();
            } else {
                Utility.showAlert(TransactionActivity.this, getString(R.string.msg_no_internet));
            }

            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Starts the dashboard and finishes this screen, so going back from the
                    // dashboard does not return here.
                    Intent in = new Intent(TransactionActivity.this, DashboardActivity.class);
                    TransactionActivity.this.startActivity(in);
                    TransactionActivity.this.finish();
                }
            });

            ivPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // The export runs only when at least one row is loaded. Its own
                        // IOException and DocumentException are handled inside createPDF, and any
                        // other exception from it ends in the catch below.
                        if (transactionsData.size() > 0) {
                            createPDF();
                        } else {
                            new AlertDialog.Builder(TransactionActivity.this).setMessage(getString(R.string.msg_gen_pdf))
                                    .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Any exception during setup is only printed, so the steps after the failing one, such
            // as the click listeners, may be left unattached.
            e.printStackTrace();
        }
    }

    /**
     * Grows the four header texts by 2 sp, but only while the billing date header reads below 18
     * sp. Starting from 14 sp this gives 14, 16, 18 and then stops. Only the billing date header
     * is tested, so the four headers stay equal only because they always change together.
     */
    private void zoomInTv(int delta){
        if( Utility.pixelsToSp(TransactionActivity.this, tvTransactionBillingDate.getTextSize()) < 18) {
            listItemTextSize += 2;
            tvTransactionBillingDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionBillingDate.getTextSize()) + 2);
            tvTransactionDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionDebit.getTextSize()) + 2);
            tvTransactionCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionCredit.getTextSize()) + 2);
            tvTransactionClosing.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionClosing.getTextSize()) + 2);

            // notifyDataSetInvalidated makes the list call getView again, which applies the new
            // listItemTextSize. Before the first successful fetch there is no adapter and the call
            // throws, but the size change is already made, so rows built later still use it.
            try {
                ((TransactionAdapter) lvTransaction.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mirror of zoomInTv, with 14 sp as the floor. From 18 sp it goes 18, 16, 14 and then stops.
     */
    private void zoomOutTv(int delta){
        if( Utility.pixelsToSp(TransactionActivity.this, tvTransactionBillingDate.getTextSize()) > 14) {
            listItemTextSize -= 2;
            tvTransactionBillingDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionBillingDate.getTextSize()) - 2);
            tvTransactionDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionDebit.getTextSize()) - 2);
            tvTransactionCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionCredit.getTextSize()) - 2);
            tvTransactionClosing.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utility.pixelsToSp(TransactionActivity.this, tvTransactionClosing.getTextSize()) - 2);

            try {
                ((TransactionAdapter) lvTransaction.getAdapter()).notifyDataSetInvalidated();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Leaves the same way as the back arrow, by opening the dashboard and finishing this
        // activity, before the default handling runs.
        Intent in = new Intent(TransactionActivity.this, DashboardActivity.class);
        startActivity(in);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity goes away during a fetch, so
        // the dialog does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Fetches the rows for strClientId between strFromDate and strToDate. It shows a progress
     * dialog, builds a Retrofit client on Utility.sUrl with a Gson converter and the OkHttp client
     * from Utility.getInterceptor, and enqueues the call. Retrofit delivers both callbacks on the
     * main thread, so they can touch views and the lists directly.
     */
    public void getTransactionData() {
        // The previous dialog reference is replaced on each call. The callbacks and onDestroy
        // dismiss whichever dialog is current.
        progressDialog = ProgressDialog.show(TransactionActivity.this, "", getString(R.string.msg_please_wait));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utility.sUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utility.getInterceptor())
                .build();

        Api service = retrofit.create(Api.class);
        Call<List<ResGetTransactionData>> call = service.getTransactionData(strClientId, strFromDate, strToDate);

        call.enqueue(new Callback<List<ResGetTransactionData>>() {

            @Override
            public void onResponse(Call<List<ResGetTransactionData>> call, Response<List<ResGetTransactionData>> response) {

                // Dismissed first, so every outcome below, including an exception, leaves no
                // spinner on screen.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                // Retrofit returns a null body for a non-2xx reply. rt.get(0) then throws and the
                // catch below reports it.
                List<ResGetTransactionData> rt = response.body();
                try {
                    // Cleared before refilling, so a repeated fetch replaces the rows instead of
                    // appending to them.
                    transactionsData.clear();
                    CalculateData.clear();
                    // The status of the first element decides the whole reply: 0 means no data and
                    // 3 means the server is not connected. Any other value treats every element as
                    // a transaction row. A null body or an empty list throws here and lands in the
                    // catch, which leaves both lists empty and tells the user.
                    if (rt.get(0).getStatus() == 0) {
                        // With status 0 both lists stay empty and no adapter is set, so any
                        // adapter set by an earlier fetch keeps the same, now empty, lists.
                        new AlertDialog.Builder(TransactionActivity.this).setMessage(getString(R.string.msg_no_data))
                                .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (rt.get(0).getStatus() == 3) {
                        new AlertDialog.Builder(TransactionActivity.this).setMessage(getString(R.string.msg_server_notconnected))
                                .setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // Copies every element of the reply into a Transaction, in server order.
                        // The balance loop and getView depend on that order, because they compare
                        // each row only with the row before it.
                        for (int i = 0; i < rt.size(); i++) {
                            Transaction tr = new Transaction();
                            tr.setTr_isin(rt.get(i).getIsin_Code());
                            tr.setTr_company(rt.get(i).getCompany());
                            tr.setTr_isin_name(rt.get(i).getSC_ISIN_Name());
                            // The bill date is stored as reformatted by Utility.DATE_CONVERTER.
                            // The screen and the PDF show this value as stored.
                            String date = Utility.DATE_CONVERTER(rt.get(i).getBill_Date());
                            tr.setTr_date(date);
                            tr.setTr_qty(rt.get(i).getQty());
                            tr.setTr_description(rt.get(i).getDescription());
                            tr.setTr_type(rt.get(i).getDebit_Credit());
                            // A null opening balance throws here and ends the whole reply in the
                            // catch.
                            tr.setTr_opening(rt.get(i).getOpening_Bal().toString());
                            tr.setTr_transaction(rt.get(i).getTransactionNo());
                            tr.setTd_ac_type(rt.get(i).getTd_ac_type());
                            tr.setBt_description(rt.get(i).getBt_description());
                            transactionsData.add(tr);
                        }

                        // Running closing balance, restarted from the opening balance whenever
                        // company, ISIN or account type changes
                        for (int j = 0; j < transactionsData.size(); j++) {


                            // A fresh object for each index keeps CalculateData the same length as
                            // transactionsData, which getView and createPDF index by the same
                            // position.
                            Transaction tr = new Transaction();

                            // The first row always starts from its own opening balance. For
                            // example, opening 100 with a "D" quantity of 30 gives a closing of
                            // 70.
                            if (j == 0) {
                                tr.setTr_isin(transactionsData.get(j).getTr_isin());
                                tr.setTr_company(transactionsData.get(j).getTr_company());
                                tr.setTr_isin_name(transactionsData.get(j).getTr_isin_name());
                                tr.setTr_date(transactionsData.get(j).getTr_date());
                                tr.setTr_qty(transactionsData.get(j).getTr_qty());
                                tr.setTr_description(transactionsData.get(j).getTr_description());
                                tr.setTr_type(transactionsData.get(j).getTr_type());
                                tr.setTr_opening(transactionsData.get(j).getTr_opening());
                                tr.setTr_transaction(transactionsData.get(j).getTr_transaction());
                                tr.setTd_ac_type(transactionsData.get(j).getTd_ac_type());
                                tr.setBt_description(transactionsData.get(j).getBt_description());

                                // "D" (any case) subtracts the quantity; every other type adds it.
                                // Opening balance and quantity are parsed back from strings, so a
                                // non-numeric value throws and ends the whole loop in the catch
                                // below, which empties both lists.
                                if (transactionsData.get(j).getTr_type().equalsIgnoreCase("D")) {
                                    Balance = Double.parseDouble(transactionsData.get(j).getTr_opening()) - Double.parseDouble(transactionsData.get(j).getTr_qty());
                                    tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                } else {
                                    Balance = Double.parseDouble(transactionsData.get(j).getTr_opening()) + Double.parseDouble(transactionsData.get(j).getTr_qty());
                                    tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                }

                            } else {
                                // The row continues the previous group only when company and ISIN
                                // both match, ignoring case. Any other row restarts from its own
                                // opening balance. getView uses these same tests to choose between
                                // the header and the plain row.
                                if (transactionsData.get(j).getTr_company().equalsIgnoreCase(transactionsData.get(j - 1).getTr_company()) &&
                                        transactionsData.get(j).getTr_isin().equalsIgnoreCase(transactionsData.get(j - 1).getTr_isin())) {
                                    // Same company and ISIN but a different account type also
                                    // starts a new group. For example, after a closing of 70 a
                                    // matching "C" row of 10 gives 80, while a new account type
                                    // starts again from that row's opening.
                                    if (transactionsData.get(j).getTd_ac_type().equalsIgnoreCase(transactionsData.get(j - 1).getTd_ac_type())) {
                                        if (transactionsData.get(j).getTr_type().equalsIgnoreCase("D")) {
                                            Balance = Balance - Double.parseDouble(transactionsData.get(j).getTr_qty());
                                            tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                        } else {
                                            Balance = Balance + Double.parseDouble(transactionsData.get(j).getTr_qty());
                                            tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                        }
                                    }else {
                                        // Restarts from this row's opening balance rather than the
                                        // carried one, so balances never run across account types.
                                        Balance =  Double.parseDouble(transactionsData.get(j).getTr_opening());
                                        if (transactionsData.get(j).getTr_type().equalsIgnoreCase("D")) {
                                            Balance = Balance - Double.parseDouble(transactionsData.get(j).getTr_qty());
                                            tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                        } else {
                                            Balance = Balance + Double.parseDouble(transactionsData.get(j).getTr_qty());
                                            tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                        }
                                    }
                                } else {
                                    // This zero is overwritten at once by the opening balance plus
                                    // or minus the quantity.
                                    Balance = 0.0;
                                    if (transactionsData.get(j).getTr_type().equalsIgnoreCase("D")) {
                                        Balance = Double.parseDouble(transactionsData.get(j).getTr_opening()) - Double.parseDouble(transactionsData.get(j).getTr_qty());
                                        tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                    } else {
                                        Balance = Double.parseDouble(transactionsData.get(j).getTr_opening()) + Double.parseDouble(transactionsData.get(j).getTr_qty());
                                        tr.setTr_closing_balance("" + qtyFormat.format(Balance));
                                    }
                                }
                            }
                            // Added for every index, continuing or restarting, so index j here
                            // always matches index j in transactionsData.
                            CalculateData.add(tr);
                        }
                        // The adapter is set only after both lists are fully built, so getView
                        // never indexes a list that is only partly filled.
                        lvTransaction.setAdapter(new TransactionAdapter(TransactionActivity.this));
                    }
                } catch (Exception e) {
                    // Clearing both lists on any failure keeps them the same size, zero, so the
                    // adapter and the PDF button treat the result as no data.
                    e.printStackTrace();
                    transactionsData.clear();
                    CalculateData.clear();
                    Utility.showAlert(TransactionActivity.this, getString(R.string.msg_server_notconnected));
                }

            }

            @Override
            public void onFailure(Call<List<ResGetTransactionData>> call, Throwable e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Utility.showToast(TransactionActivity.this, getString(R.string.msg_not_connect));
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logged at error level, so it shows in logcat under the default filters.
        Log.e(TAG, "onConfigurationChanged");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // swallowed, so the configuration change still reaches super.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds each list row from transactionsData and CalculateData at the same position. It
     * returns the group header layout when the row starts a new company, ISIN or account type, and
     * the plain layout otherwise.
     */
    class TransactionAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        /**
         * The context is used only to look up the layout inflater in getView.
         */
        public TransactionAdapter(Context context) {
            mContext = context;

        }

        @Override
        public int getCount() {
            // The count comes from transactionsData alone, while getView also reads CalculateData
            // at the same position, so the two lists must match in length.
            return transactionsData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null, so rows can only be reached through the activity's lists, not through
            // the adapter or the ListView.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself, because rows carry no stable key.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Both layouts are inflated on every call and only one is returned. The recycled view
            // argument is never read, so each call starts from freshly inflated views.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View plainRow = inflater.inflate(R.layout.custom_transaction, null);
            // groupRow opens a group with the company line and opening balance, and plainRow
            // continues it. Each call returns exactly one of them.
            View groupRow = inflater.inflate(R.layout.custom_transactionf, null);

            TextView tvTransactionDate = plainRow.findViewById(R.id.tv_transaction_Date);
            TextView tvTransactionNo = plainRow.findViewById(R.id.tv_transaction_no);
            TextView tvTransactionDescription = plainRow.findViewById(R.id.tv_transaction_description);
            TextView tvTransactionDebit = plainRow.findViewById(R.id.tv_transaction_debit);
            TextView tvTransactionCredit = plainRow.findViewById(R.id.tv_transaction_credit);
            TextView tvTransactionClosing = plainRow.findViewById(R.id.tv_transaction_closing);

            final TextView tvTransactionCompany = groupRow.findViewById(R.id.tv_transactionf_company);
            final TextView tvTransactionOpeningbalance = groupRow.findViewById(R.id.tv_transactionf_opening_balance);
            final TextView tvTransactionfDate = groupRow.findViewById(R.id.tv_transactionf_Date);
            final TextView tvTransactionNOf = groupRow.findViewById(R.id.tv_transactionf_no);
            final TextView tvTransactionDescriptionf = groupRow.findViewById(R.id.tv_transactionf_description);
            final TextView tvTransactionDebitf = groupRow.findViewById(R.id.tv_debit);
            final TextView tvTransactionCreditf = groupRow.findViewById(R.id.tv_credit);
            final TextView tvTransactionClosingf = groupRow.findViewById(R.id.tv_closing);
            final LinearLayout llExpandableView = groupRow.findViewById(R.id.llExpandableView);
            final Button btnExpandf = groupRow.findViewById(R.id.btnExpand);
            // In both rows a selected button marks a hidden panel. Each click on the button or on
            // the row swaps the panel between VISIBLE and GONE and flips the selection to match.
            btnExpandf.setSelected(true);
            btnExpandf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button and the whole row run the same toggle, so a tap on either one
                    // opens or closes the same panel.
                    if (llExpandableView.getVisibility() == View.VISIBLE) {
                        btnExpandf.setSelected(true);
                        llExpandableView.setVisibility(View.GONE);

                    } else {
                        btnExpandf.setSelected(false);
                        llExpandableView.setVisibility(View.VISIBLE);
                    }
                }
            });
            groupRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llExpandableView.getVisibility() == View.VISIBLE) {
                        btnExpandf.setSelected(true);
                        llExpandableView.setVisibility(View.GONE);

                    } else {
                        btnExpandf.setSelected(false);
                        llExpandableView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The plain row's own panel and button, toggled the same way as the group row's. Each
            // row's toggle state lives only in its views and is lost when getView builds that row
            // again.
            final LinearLayout llExpandableViewf = plainRow.findViewById(R.id.llExpandableViewf);
            final Button btnExpand = plainRow.findViewById(R.id.btnExpandf);
            btnExpand.setSelected(true);
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llExpandableViewf.getVisibility() == View.VISIBLE) {
                        btnExpand.setSelected(true);
                        llExpandableViewf.setVisibility(View.GONE);

                    } else {
                        btnExpand.setSelected(false);
                        llExpandableViewf.setVisibility(View.VISIBLE);
                    }
                }
            });
            plainRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (llExpandableViewf.getVisibility() == View.VISIBLE) {
                        btnExpand.setSelected(true);
                        llExpandableViewf.setVisibility(View.GONE);

                    } else {
                        btnExpand.setSelected(false);
                        llExpandableViewf.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Every text view in both layouts gets listItemTextSize, so a zoom followed by
            // invalidation resizes all rows, not only the headers.
            tvTransactionDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionDebit.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionCredit.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionClosing.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);

            tvTransactionCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionOpeningbalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionfDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionNOf.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionDescriptionf.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionDebitf.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionCreditf.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);
            tvTransactionClosingf.setTextSize(TypedValue.COMPLEX_UNIT_SP, listItemTextSize);

            // A row that starts a new company, ISIN or account type gets the header layout
            if(position == 0){

                // An ISIN containing "INF" adds the ISIN name to the header after the company. Any
                // other ISIN shows only the company in parentheses.
                if (transactionsData.get(position).getTr_isin().contains("INF")) {
                    tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " ( " + transactionsData.get(position).getTr_company() + " - " + transactionsData.get(position).getTr_isin_name() + " )");
                }else{
                    tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " (" + transactionsData.get(position).getTr_company() + ")");
                }

                // Account types "22" and "29", after trimming, put the bt_description text before
                // the opening balance label. Header rows are chosen by the same tests that restart
                // the balance in onResponse, so their opening balance has already parsed once
                // there.
                if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("22")){
                    tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                } else if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("29")){
                    tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                }else {
                    tvTransactionOpeningbalance.setText("Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                }
                tvTransactionfDate.setText(transactionsData.get(position).getTr_date());
                tvTransactionNOf.setText(transactionsData.get(position).getTr_transaction());
                tvTransactionDescriptionf.setText(transactionsData.get(position).getTr_description());
                // A "D" row shows its quantity under debit and blank padding under credit, and
                // every other type the reverse. The closing value comes from CalculateData at the
                // same position.
                if (transactionsData.get(position).getTr_type().equalsIgnoreCase("D")) {
                    tvTransactionDebitf.setText(transactionsData.get(position).getTr_qty());
                    tvTransactionCreditf.setText("         ");
                    tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                } else {
                    tvTransactionDebitf.setText("         ");
                    tvTransactionCreditf.setText(transactionsData.get(position).getTr_qty());
                    tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                }

                return groupRow;
            }else {
                // A row continues its group only when company, ISIN and account type all match the
                // previous row. Each of these tests must stay identical to the ones in onResponse,
                // or headers and balance restarts would fall on different rows.
                if (transactionsData.get(position).getTr_company().equalsIgnoreCase(transactionsData.get(position - 1).getTr_company()) &&
                        transactionsData.get(position).getTr_isin().equalsIgnoreCase(transactionsData.get(position - 1).getTr_isin())) {

                    // Only here is the plain layout returned. Every other branch returns groupRow.
                    if (transactionsData.get(position).getTd_ac_type().equalsIgnoreCase(transactionsData.get(position - 1).getTd_ac_type())) {
                        tvTransactionDate.setText(transactionsData.get(position).getTr_date());
                        tvTransactionNo.setText(transactionsData.get(position).getTr_transaction());
                        tvTransactionDescription.setText(transactionsData.get(position).getTr_description());
                        if (transactionsData.get(position).getTr_type().equalsIgnoreCase("D")) {
                            tvTransactionDebit.setText(transactionsData.get(position).getTr_qty());
                            tvTransactionCredit.setText("         ");
                            tvTransactionClosing.setText(CalculateData.get(position).getTr_closing_balance());
                        } else {
                            tvTransactionDebit.setText("         ");
                            tvTransactionCredit.setText(transactionsData.get(position).getTr_qty());
                            tvTransactionClosing.setText(CalculateData.get(position).getTr_closing_balance());
                        }
                        return plainRow;
                    }else {

                        // Same company and ISIN but a new account type starts a new header,
                        // matching the restart from the opening balance in onResponse.
                        if (transactionsData.get(position).getTr_isin().contains("INF")) {
                            tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " ( " + transactionsData.get(position).getTr_company() + " - " + transactionsData.get(position).getTr_isin_name() + " )");
                        } else {
                            tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " (" + transactionsData.get(position).getTr_company() + " )");
                        }
                        if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("22")){
                            tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                        } else if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("29")){
                            tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                        }else {
                            tvTransactionOpeningbalance.setText("Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                        }
                        tvTransactionfDate.setText(transactionsData.get(position).getTr_date());
                        tvTransactionNOf.setText(transactionsData.get(position).getTr_transaction());
                        tvTransactionDescriptionf.setText(transactionsData.get(position).getTr_description());
                        if (transactionsData.get(position).getTr_type().equalsIgnoreCase("D")) {
                            tvTransactionDebitf.setText(transactionsData.get(position).getTr_qty());
                            tvTransactionCreditf.setText("         ");
                            tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                        } else {
                            tvTransactionDebitf.setText("         ");
                            tvTransactionCreditf.setText(transactionsData.get(position).getTr_qty());
                            tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                        }
                        return groupRow;

                    }
                } else {
                    // Resets the shared balance field, but no closing value here comes from it.
                    // Closing values are read from CalculateData.
                    Balance = 0.0;
                    if (transactionsData.get(position).getTr_isin().contains("INF")) {
                        tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " ( " + transactionsData.get(position).getTr_company() + " - " + transactionsData.get(position).getTr_isin_name() + " )");
                    } else {
                        tvTransactionCompany.setText(transactionsData.get(position).getTr_isin() + " ( " + transactionsData.get(position).getTr_company() + " )");
                    }
                    if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("22")){
                        tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                    } else if (transactionsData.get(position).getTd_ac_type().trim().equalsIgnoreCase("29")){
                        tvTransactionOpeningbalance.setText(transactionsData.get(position).getBt_description()+ " Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                    }else {
                        tvTransactionOpeningbalance.setText("Opening Balance : " + qtyFormat.format(Double.parseDouble(transactionsData.get(position).getTr_opening())));
                    }
                    tvTransactionfDate.setText(transactionsData.get(position).getTr_date());
                    tvTransactionNOf.setText(transactionsData.get(position).getTr_transaction());
                    tvTransactionDescriptionf.setText(transactionsData.get(position).getTr_description());
                    if (transactionsData.get(position).getTr_type().equalsIgnoreCase("D")) {
                        tvTransactionDebitf.setText(transactionsData.get(position).getTr_qty());
                        tvTransactionCreditf.setText("         ");
                        tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                    } else {
                        tvTransactionDebitf.setText("         ");
                        tvTransactionCreditf.setText(transactionsData.get(position).getTr_qty());
                        tvTransactionClosingf.setText(CalculateData.get(position).getTr_closing_balance());
                    }

                    return groupRow;
                }
            }
        }
    }

    /**
     * Writes the loaded rows to a PDF file named Transaction_ plus the epoch seconds, in a PRSSB
     * folder on external storage. The file holds a logo and a seven-column table written 15 rows
     * per page, and the saved path is shown afterwards. It uses the com.lowagie PDF API and reads
     * transactionsData and CalculateData by the same index, as the screen does.
     */
    public void createPDF() {

        Document document = new Document();

        // The trailing slash lets DEST plus fileName form the full path shown in the final dialog.
        String DEST = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PRSSB/";

        String fileName = "";
        boolean written = false;

        try {

            File dir = new File(DEST);
            // The result of mkdirs is not checked. If the folder still does not exist, the
            // FileOutputStream throws FileNotFoundException, an IOException, and the IOException
            // branch shows msg_no_pdf.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileNameStart = "Transaction_";

            // The name uses whole seconds, so two exports within the same second get the same name
            // and the second overwrites the first.
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();

            fileName = fileNameStart + ts +".pdf";
            File file = new File(dir, fileName);

            // The writer must be attached before open, so that open and every later add are
            // written to the file.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The launcher icon is scaled by BitmapUtility.scaleBitmap and encoded as JPEG at
            // quality 100 to give the bytes for the logo image.
            BitmapUtility.scaleBitmap(BitmapFactory.decodeResource(getBaseContext().getResources(),
                    R.drawable.ic_launcher)).compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Image image = Image.getInstance(stream.toByteArray());
            image.setAlignment(Image.LEFT);
            image.setBackgroundColor(Color.WHITE);

            document.add(image);

            Paragraph paragraph = new Paragraph("DP Holding Report");

            Font font = new Font(Font.COURIER);
            font.setSize(14);
            paragraph.setAlignment(Element.ALIGN_TOP);
            paragraph.setFont(font);
            // A HeaderFooter built with false carries no page number. The footer below passes
            // true, which appends the page number.
            HeaderFooter header = new HeaderFooter(paragraph, false);
            header.setAlignment(Paragraph.ALIGN_CENTER);
            document.addTitle("DP Holding Report");
            document.setHeader(header);


            // The widths are relative and sum to 10, so over the 500 pt total each width-1 column
            // gets 50 pt and each width-2 column 100 pt.
            float[] columnWidths = {1f, 2f, 2f, 2f, 1f, 1f, 1f};
            PdfPTable table = new PdfPTable(columnWidths);
            // writeSelectedRows needs an absolute total width. Without one the table has no layout
            // to draw.
            table.setTotalWidth(500f);

            PdfPCell header1 = new PdfPCell(new Phrase("Trx Date"));
            header1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header1);

            PdfPCell header2 = new PdfPCell(new Phrase("Transaction No"));
            header2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header2);

            PdfPCell header3 = new PdfPCell(new Phrase("Company"));
            header3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header3);

            PdfPCell header4 = new PdfPCell(new Phrase("Description"));
            header4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header4);

            PdfPCell header5 = new PdfPCell(new Phrase("Debit"));
            header5.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header5);

            PdfPCell header6 = new PdfPCell(new Phrase("Credit"));
            header6.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header6);

            PdfPCell header7 = new PdfPCell(new Phrase("Closing"));
            header7.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(header7);

            // Marks the column titles as row 0. writeSelectedRows counts that row too, so the
            // table has one more row than there are transactions.
            table.setHeaderRows(1);
            // Seven cells per transaction, in column order. A "D" quantity goes under Debit and
            // any other type under Credit, and the closing value comes from CalculateData at the
            // same index.
            for (int i = 0; i < transactionsData.size(); i++) {
                table.addCell(transactionsData.get(i).getTr_date());
                table.addCell(transactionsData.get(i).getTr_transaction());
                table.addCell(transactionsData.get(i).getTr_company());
                table.addCell(transactionsData.get(i).getTr_description());
                if (transactionsData.get(i).getTr_type().equalsIgnoreCase("D")) {
                    table.addCell(transactionsData.get(i).getTr_qty());
                    table.addCell("");
                } else {
                    table.addCell("");
                    table.addCell(transactionsData.get(i).getTr_qty());
                }
                table.addCell(CalculateData.get(i).getTr_closing_balance());

            }

            Log.d("Data", "" + table.size());
            // Rows are counted from 0, where the title row sits, so the first page holds the
            // titles and 14 transactions.
            int fromRow = 0;
            int int_MaxRowOnPage = 15;

            // Write the table in chunks of 15 rows, one chunk per page
            while (fromRow <= transactionsData.size()) {
                int toRow = fromRow + int_MaxRowOnPage;
                // Draws the rows from fromRow up to toRow with the top at y 650, directly on the
                // page. For 20 transactions the table has 21 rows: rows 0 to 14 go on one page,
                // rows 15 onward on the next, and then fromRow 30 exceeds 20 and ends the loop.
                table.writeSelectedRows(
                        fromRow, toRow, document.leftMargin() + 20,
                        650, writer.getDirectContent());
                fromRow = toRow;
                // Starts a new page after every chunk, so each chunk of at most 15 rows gets a
                // page of its own.
                document.newPage();
            }


            Phrase footerPhrase = new Phrase("This is an example of a footer");
            // The footer is set only after all chunks are written.
            HeaderFooter footer = new HeaderFooter(footerPhrase, true);
            document.setFooter(footer);
            // Set only when every step above has run without an exception, so the success dialog
            // appears only for a complete export.
            written = true;


        } catch (DocumentException de) {
            // A DocumentException from the PDF API is logged and reported with the same msg_no_pdf
            // dialog as an IOException.
            Log.e("PDFCreator", "DocumentException:" + de);
            new AlertDialog.Builder(TransactionActivity.this).setMessage(getString(R.string.msg_no_pdf))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (IOException ioe) {
            Log.e("PDFCreator", "ioException:" + ioe);
            new AlertDialog.Builder(TransactionActivity.this).setMessage(getString(R.string.msg_no_pdf))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        } finally {
            // Runs on the error paths too. Closing the document finishes writing the file, and the
            // path dialog is shown only when no error occurred.
            document.close();
            // Closing in finally ends the document on every path, including exceptions not caught
            // here, which then continue on to the PDF click handler.
            if (written)
                new AlertDialog.Builder(this).setMessage("PDF saved in following path\n" + DEST + fileName)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
        }
    }
}
