/*
 * Shows the logged-in user's client records as a pie chart, with a list beside it that acts as the
 * legend, and turns a tap on a slice or a row into navigation to another screen. onCreateView
 * wraps the inflated layout in a FrameLayout and calls populateViewForOrientation. That method
 * reads the stored credentials, wires the zoom buttons, configures the chart and starts
 * GetUserData. The response replaces resGetClientData, and each sort rebuilds both the chart and
 * the list through setData. Slice data, list positions and the tap handlers all rely on the same
 * index order of resGetClientData, so any reordering must be followed by setData.
 */
package nt.prssb;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nt.Response.ResGetClientData;
import nt.common.Api;
import nt.common.ColorCodeTemplate;
import nt.common.TypefaceUtils;
import nt.common.Utility;
import nt.common.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment registers itself as the chart's selection listener in populateViewForOrientation,
 * so onValueSelected receives slice taps.
 */
public class DashboardFragment extends Fragment implements
		OnChartValueSelectedListener {
	private static final String ARG_TITLE = "title";
	/**
	 * These statics are shared by every instance; newInstance fills them, and onCreate overwrites
	 * the activity and context with the fragment's real host.
	 */
	static AppCompatActivity mActivity;
	static Toolbar mToolbar;
	static Context globalContext;
	static ViewGroup mViewGroup;
	private static final String TAG = "DashboardFragment";
	/**
	 * Reassigned on every layout rebuild, so it always points at the chart in the current view.
	 */
	public static PieChart mChart;
	ImageView btn_minus, btn_plus;
	private TextView tvClientName, tvClientId;
	private EditText edFromDate, edToDate;
	/**
	 * Both hold dates as zero-padded yyyyMMdd strings, the format the OK button parses and passes
	 * on; opening the date dialog resets them.
	 */
	private String strFromDate = "", strToDate = "";

	private SharedPreferences preferences;
	private Button btnReport, btnTransaction, btnOk, btnDpHolding;
	private ImageView iv_close, ivLogout,ivDashboardAscDesc;
	private AppCompatDialog mDialog = null;
	private Webservice wv;
	private Utility utility;
	private String Remember; 
	/**
	 * Slice data, list row positions and the tap handlers all index into this list, so its order
	 * must match the last setData call.
	 */
	private List<ResGetClientData> resGetClientData = new ArrayList<ResGetClientData>();
	private String strLoginId, strPassword, strFamilycode, strUserData, strClientID;
	/**
	 * Set when the first returned record's FCode matches "zzz" ignoring case; it hides the report
	 * button in the option dialog.
	 */
	private boolean reportStatus = false;
	private ListView mListPieData;
	/**
	 * Renders a name and a value with two decimals and a literal percent sign, for example a value
	 * of 12.5 becomes "Name (12.50%)".
	 */
	private String nameWithPercentFormat ="%s (%.2f%%)";
	private ApplicationTracker applicationTracker;
	String tabTitles;
	FrameLayout frameLayout = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Starts at 1 to match the descending sort applied after each fetch; the sort icon toggles it
	 * between 1 and 0.
	 */
	private int flag_sort=1;

	/**
	 * Factory method for this fragment class. Stores the hosting references
	 * and constructs a new fragment with the given title.
	 */
	public static Fragment newInstance(ViewGroup viewGroup, Context context, AppCompatActivity activity, Toolbar toolBar, String strTitle) {

		// Stored statically before the instance exists, so they are visible to any
		// DashboardFragment created afterwards.
		globalContext= context;
		mActivity=activity;
		mToolbar=toolBar;
		mViewGroup=viewGroup;

		DashboardFragment fragment = new DashboardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, strTitle);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Taken from the attached host, so a fragment the system restores without newInstance has it too.
		mActivity = (AppCompatActivity) getActivity();
		globalContext = mActivity;
		preferences = globalContext.getSharedPreferences("Userpref",
				Context.MODE_PRIVATE);
		applicationTracker = (ApplicationTracker) mActivity.getApplication();
		tabTitles = getArguments().getString(ARG_TITLE);

		ivDashboardAscDesc= getActivity().findViewById(R.id.iv_dashboard_sort);
		// A restored fragment is created before its activity's layout; the activity then shows a new one.
		if (ivDashboardAscDesc == null)
			return;
		// Each tap flips between ascending and descending by the getPer value and swaps the icon
		// to show the order now in effect.
		ivDashboardAscDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(flag_sort!=0)
				{
					flag_sort=0;
					SortAscending();
					ivDashboardAscDesc.setImageResource(R.drawable.ic_dashboard_ascending);
				}else
				{
					flag_sort=1;
					SortDescending();
					ivDashboardAscDesc.setImageResource(R.drawable.ic_dashboard_descending);
				}
			}
		});



	}

	/**
	 * Expects the day, a zero-based month and the year in the message bundle, and builds the
	 * yyyyMMdd string from them; for example month 2 and day 5 give "0305" after the year. It also
	 * overwrites the shared mDay/mMonth/mYear fields.
	 */
	Handler mFromDateHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			int day, month, year;
			Bundle b = m.getData();
			day = b.getInt("set_day");
			month = b.getInt("set_month");
			year = b.getInt("set_year");
			mDay = day;
			mMonth = month;
			mYear = year;
			strFromDate = mYear + String.format("%02d", mMonth + 1)
					+ String.format("%02d", mDay);

			edFromDate.setText(b.getString("set_date"));
		}
	};

	/**
	 * Same conversion as the from-date handler, but it writes strToDate and the to-date field.
	 */
	Handler mToDateHandler = new Handler() {
		@Override
		public void handleMessage(Message s) {
			int day, month, year;
			Bundle b = s.getData();
			day = b.getInt("set_day");
			month = b.getInt("set_month");
			year = b.getInt("set_year");
			mDay = day;
			mMonth = month;
			mYear = year;
			strToDate = mYear + String.format("%02d", mMonth + 1)
					+ String.format("%02d", mDay);

			edToDate.setText(b.getString("set_date"));

		}
	};

	/**
	 * Builds and shows the dialog only while mDialog is null. Every close path nulls it again, so
	 * a later tap can reopen the dialog, and taps made while it is showing are ignored. Because
	 * the dialog is not cancelable, the close icon or one of the buttons is the only way out.
	 */
	void ShowCustomOptionDialog() {

		if (mDialog == null) {
			mDialog = new AppCompatDialog(getActivity(),
					R.style.Theme_PRSSB_Dialog);
			mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setCancelable(false);
			mDialog.setContentView(R.layout.custom_option);

			btnDpHolding = mDialog
					.findViewById(R.id.btn_dashboard_dpholding);
			btnReport = mDialog.findViewById(R.id.btn_dashboard_report);
			btnTransaction = mDialog
					.findViewById(R.id.btn_dashboard_transaction);
			iv_close = mDialog.findViewById(R.id.iv_popup_close);
			tvClientName = mDialog.findViewById(R.id.tv_popup_name);
			tvClientId = mDialog.findViewById(R.id.tv_popup_clientid);

			tvClientName.setTypeface(TypefaceUtils.OpenSansRegular(getActivity()));
			tvClientId.setTypeface(TypefaceUtils.OpenSansRegular(getActivity()));

			// strUserData and strClientID must already hold the tapped client; onValueSelected and
			// the list click handler set them before calling here.
			tvClientName.setText(strUserData);
			tvClientId.setText(strClientID);

			btnDpHolding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
					// On success it starts the new screen and then finishes the host activity, so
					// the dashboard is not left on the back stack.
					if (wv.isonline()) {
						Intent dpholding = new Intent(globalContext,
								HoldingActivity.class);
						dpholding.putExtra("ClientId", strClientID);
						dpholding.putExtra("ClientName", strUserData);
						startActivity(dpholding);
						mActivity.finish();
					} else {
						Utility.showAlert(getActivity(),
								getString(R.string.msg_no_internet));
					}
				}
			});

			btnReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
					if (wv.isonline()) {
						Intent report = new Intent(globalContext,
								CumulativeActivity.class);
						report.putExtra("ClientId", strClientID);
						report.putExtra("FamilyCode", strFamilycode);
						report.putExtra("ClientName", strUserData);
						startActivity(report);
						mActivity.finish();
					} else {
						Utility.showAlert(getActivity(),
								getString(R.string.msg_no_internet));
					}
				}
			});

			btnTransaction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
					// The option dialog is closed and cleared first, so the date dialog replaces
					// it rather than stacking on top of it.
					ShowDateOptionDialog();
				}
			});

			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					mDialog = null;
				}
			});

			if (reportStatus == true) {
				btnReport.setVisibility(View.GONE);
			}

			mDialog.show();

		}

	}

	private Dialog mDatePickerDialog = null;
	private int mYear;
	private int mMonth;
	private int mDay;

	// TransactionDialog

	void ShowDateOptionDialog() {
		// A fresh dialog is built on every call. It rebinds the shared iv_close, tvClientName and
		// tvClientId fields to this dialog's views, away from the option dialog's views.
		mDatePickerDialog = new Dialog(globalContext, R.style.NewDialog);

		mDatePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDatePickerDialog.setCancelable(false);
		mDatePickerDialog.setCanceledOnTouchOutside(false);
		mDatePickerDialog.setContentView(R.layout.custom_date);
		edFromDate = mDatePickerDialog.findViewById(R.id.ed_date_from);
		edToDate = mDatePickerDialog.findViewById(R.id.ed_date_to);
		btnOk = mDatePickerDialog.findViewById(R.id.btn_date_ok);
		iv_close = mDatePickerDialog.findViewById(R.id.iv_popup_close);
		tvClientName = mDatePickerDialog.findViewById(R.id.tv_popup_name);
		tvClientId = mDatePickerDialog.findViewById(R.id.tv_popup_clientid);

		tvClientName.setText(strUserData);
		tvClientId.setText(strClientID);
		// Cleared so dates picked in an earlier dialog cannot carry into this one.
		strFromDate = "";
		strToDate = "";
		edFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final Calendar c = Calendar.getInstance();
				DatePickerDialog lDatePickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The field shows an unpadded d-M-yyyy text for the user, while
						// strFromDate keeps the padded yyyyMMdd form; for example day 5 of the
						// third month shows "5-3-" plus the year and stores the year plus "0305".
						edFromDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-"
								+ year);
						strFromDate = year
								+ String.format("%02d", (monthOfYear + 1))
								+ String.format("%02d", dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				// Capping at the current time stops the user from picking a future start date.
				lDatePickerDialog.getDatePicker().setMaxDate(
						new Date().getTime());
				lDatePickerDialog.setTitle("");
				lDatePickerDialog.show();
			}
		});
		edToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar c = Calendar.getInstance();
				DatePickerDialog lDatePickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						edToDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-"
								+ year);
						strToDate = year
								+ String.format("%02d", (monthOfYear + 1))
								+ String.format("%02d", dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				// Same cap for the end date.
				lDatePickerDialog.getDatePicker().setMaxDate(
						new Date().getTime());
				lDatePickerDialog.setTitle("");
				lDatePickerDialog.show();
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDatePickerDialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// If either date was never picked, parse throws and the exception is caught,
				// leaving both Dates at the current time. Whether the pair is usable is then
				// decided by the isNotNull checks below.
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

				Date dateStart = new Date();
				Date dateEnd = new Date();
				try {
					dateStart = f.parse(strFromDate);
					dateEnd = f.parse(strToDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (Utility.isNotNull(strFromDate)
						&& Utility.isNotNull(strToDate)) {
					// after() is strict, so an equal start and end date is accepted as a one-day
					// range.
					if(dateStart.after(dateEnd)){
						new AlertDialog.Builder(globalContext)
								.setMessage(getString(R.string.msg_select_after_date))
								.setPositiveButton(
										getString(R.string.strok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
					else{
						// The dialog is dismissed before the activity finishes, and the dates are
						// passed as the yyyyMMdd strings.
						mDatePickerDialog.dismiss();
						Intent intent = new Intent(globalContext,
								TransactionActivity.class);
						intent.putExtra("ClientId", strClientID);
						intent.putExtra("FromDate", strFromDate);
						intent.putExtra("ToDate", strToDate);
						intent.putExtra("ClientName", strUserData);
						startActivity(intent);
						mActivity.finish();
					}

				} else {
					new AlertDialog.Builder(globalContext)
							.setMessage(getString(R.string.msg_select_date))
							.setPositiveButton(
									getString(R.string.strok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
				}

			}
		});
		mDatePickerDialog.show();

	}

	/**
	 * Shows a progress dialog, then posts CheckLogin asynchronously through Retrofit with the Gson
	 * converter and the stored credentials. The status of the first record decides the outcome: 1
	 * or 2 loads the chart, 3 and any other value each show their own toast. A null or empty body
	 * only closes the progress dialog. flagAnimation is true on the first build and false after a
	 * configuration change.
	 */
	public void GetUserData(final boolean flagAnimation) {
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_please_wait));

		Retrofit retrofit = new Retrofit.Builder().baseUrl(Utility.sUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.client(Utility.getInterceptor()).build();

		Api api = retrofit.create(Api.class);
		Call<List<ResGetClientData>> call = api.CheckLogin(strLoginId,strPassword);
		call.enqueue(new Callback<List<ResGetClientData>>() {
			@Override
			public void onResponse(Call<List<ResGetClientData>> call,
					Response<List<ResGetClientData>> response) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// The progress dialog is closed before this check, so it still goes away if the
				// fragment was detached meanwhile. The check itself stops getString and the view
				// updates from running without a host.
				if (!isAdded())
					return;
				if (response.body() != null && response.body().size() > 0) {
					if (response.body().get(0).getStatus() == 1
							|| response.body().get(0).getStatus() == 2) {
						resGetClientData = response.body();
						if(resGetClientData.get(0).getFCode().equalsIgnoreCase("zzz"))
						{
							reportStatus = true;
						}
						// The first build uses the server's order; SortDescending then re-sorts
						// and rebuilds, so the user first sees largest-first, which matches
						// flag_sort's initial value.
						setData(resGetClientData.size(), 100);
						SortDescending();
						if(flagAnimation)
						{
							mChart.animateXY(1500, 1500);
							mChart.spin(2000, 0, 360, Easing.EasingOption.EaseInCirc);
						}
						// The chart legend is switched off because the side list, which uses the
						// same colors, serves as the legend.
						Legend l = mChart.getLegend();
						l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
						l.setDrawInside(false);
						l.setXEntrySpace(7f);
						l.setYEntrySpace(5f);
						l.setEnabled(false);

					} else if (response.body().get(0).getStatus() == 3) {
						Utility.showToast(getActivity(), getString(R.string.msg_server_notconnected));
					} else {
						Utility.showToast(getActivity(), getString(R.string.msg_not_connect));
					}
				}
			}

			@Override
			public void onFailure(Call<List<ResGetClientData>> call, Throwable t) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				t.printStackTrace();
				if (!isAdded())
					return;
				Utility.showToast(globalContext, getString(R.string.msg_not_connect));

			}
		});

	}

	/**
	 * Each PieEntry stores its index i as data, which onValueSelected uses to find the record
	 * again. A second set of entries with the same values feeds the list adapter. count must not
	 * exceed resGetClientData's size. The chart and the list share one color list, so list row i
	 * takes the same color the chart gives slice i.
	 */
	private void setData(int count, float range) {

		List<PieEntry> mData = new ArrayList<PieEntry>();
		ArrayList<Entry> listPercentage=new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			mData.add(new PieEntry(resGetClientData.get(i).getPer().floatValue(), i));
			listPercentage.add(new PieEntry(resGetClientData.get(i).getPer().floatValue(), i));
		}

		ArrayList<String> mPieData = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			mPieData.add(resGetClientData.get(i).getCM_Name());
		}

		PieDataSet dataset = new PieDataSet(mData, "PRSSB23");
		dataset.setSliceSpace(3);
		dataset.setValueTextSize(11);
		dataset.setValueTextColor(Color.WHITE);
		dataset.setValueTypeface(Typeface.DEFAULT);
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		for (int i:ColorCodeTemplate.LIBERTY_COLORS)
		{
			colorList.add(i);
		}
		dataset.setColors(colorList);

		PieData data = new PieData(dataset);
		mChart.setData(data);
		// Clears any highlighted slice, since after a re-sort the same slice position can belong
		// to a different client.
		mChart.highlightValues(null);
		mChart.setDrawEntryLabels(false);
		mChart.invalidate();
		mListPieData.setAdapter(new CustomAdapter(mPieData,colorList, listPercentage));
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		Log.e(TAG, "onValueSelected  dataSetIndex:" +e);
		if (e == null)
			return;
		// The entry's data is the Integer index boxed in setData, and an Integer's hashCode equals
		// its value, so this resolves to the tapped record in resGetClientData.
		strClientID = resGetClientData.get(e.getData().hashCode()).getCM_CD();
		strFamilycode = resGetClientData.get(e.getData().hashCode()).getFCode();
		strUserData = resGetClientData.get(e.getData().hashCode()).getCM_Name();
		ShowCustomOptionDialog(); 

	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		/**
		 * Inflate fragment_dashboard and set up views.
		 */

		frameLayout = new FrameLayout(getActivity());
		// The layout sits inside a FrameLayout that stays the fragment's root view, so
		// onConfigurationChanged can swap its contents without replacing the view the fragment
		// manager holds. The zoom buttons are looked up here because populateViewForOrientation
		// attaches their listeners.
		LayoutInflater _inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = _inflater.inflate(R.layout.fragment_dashboard, null);
		btn_plus = view.findViewById(R.id.btn_plus);
		btn_minus = view.findViewById(R.id.btn_minus);
		frameLayout.addView(view);

		populateViewForOrientation(_inflater, frameLayout, true);
		return frameLayout;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putSerializable("101", tabTitles);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.e(TAG, "onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	private Bundle mSavedInstanceState = null;
	private View view = null;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged");

		// getCurrentFocus can return null; the resulting exception is swallowed, so the keyboard
		// is hidden only when a view has focus.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){}

		// mDialog is also nulled, so the next tap can build an option dialog again; the other
		// dialogs are just dismissed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {

			mDatePickerDialog.dismiss();

		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}


		// Rebuild the layout for the new orientation without replaying the chart animation
		frameLayout.removeAllViews();
		LayoutInflater _inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = _inflater.inflate(R.layout.fragment_dashboard, null);
		btn_plus = view.findViewById(R.id.btn_plus);
		btn_minus = view.findViewById(R.id.btn_minus);
		frameLayout.addView(view);
		// Passing false also re-runs GetUserData, so the data is fetched again and the chart is
		// rebuilt from the new response.
		populateViewForOrientation(_inflater, frameLayout,false);

	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView");
		// The progress dialog is dismissed at each teardown stage, so it is not left showing over
		// a host that is going away.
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

	/**
	 * Hides the keyboard, then reads LoginId and Password from the "Userpref" preferences and
	 * finds the list and chart inside viewGroup. Any exception in the setup is printed, and the
	 * setup steps after it are skipped.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,
		ViewGroup viewGroup, boolean flagAnimation) {

		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){}

		utility = new Utility(getActivity());
		try {
			wv = new Webservice(globalContext);

			preferences = globalContext.getSharedPreferences(
					"Userpref", Context.MODE_PRIVATE);
			strLoginId = preferences.getString("LoginId", "");
			strPassword = preferences.getString("Password", "");

			mListPieData= viewGroup.findViewById(R.id.list_pie_data);

			btn_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap moves both axes by 0.1 together so the chart stays circular. The
					// bound is tested before each step, so the scale can end up to one step past
					// the tested value; the plus button works the same way.
					if (mChart.getScaleX() > 0.8) {

						mChart.setScaleX((float) (mChart.getScaleX() - 0.1));
						mChart.setScaleY((float) (mChart.getScaleY() - 0.1));
					} else {
						Utility.showToast(getActivity(),
								getString(R.string.strMinZoomLimit));
					}

				}
			});

			btn_plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mChart.getScaleX() <= 1.1) {

						mChart.setScaleX((float) (mChart.getScaleX() + 0.1));
						mChart.setScaleY((float) (mChart.getScaleY() + 0.1));
					} else {
						Utility.showToast(getActivity(),
								getString(R.string.strMaxZoomLimit));
					}
				}
			});

			mChart = viewGroup.findViewById(R.id.chart1);
			RelativeLayout centerCircle = viewGroup.findViewById(R.id.rel);
			// The request is asynchronous, so the chart settings below are applied before the
			// response callback sets the data.
			if (Utility.isOnline(getActivity())) {
				GetUserData(flagAnimation);
			} else {
				Utility.showAlert(getActivity(),
						getString(R.string.msg_no_internet));
			}
			mChart.setHoleColor(Color.rgb(235, 235, 235));
			mChart.setNoDataTextTypeface(TypefaceUtils.OpenSansRegular(getActivity()));
			mChart.setCenterTextTypeface(TypefaceUtils.OpenSansRegular(getActivity()));
			mChart.setHoleRadius(60f);
			mChart.setDrawEntryLabels(false);

			mChart.getDescription().setEnabled(false);
			mChart.setDrawHoleEnabled(true);
			mChart.setRotationAngle(0);
			mChart.setNoDataText("");
			mChart.setDrawCenterText(true);
			mChart.setRotationEnabled(true);
			// With this on, the slices are drawn as each value's share of the total, while the
			// list shows the raw getPer values.
			mChart.setUsePercentValues(true);
			mChart.setOnChartValueSelectedListener(this);

			mListPieData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A list position indexes resGetClientData directly because the adapter was
					// built from that list in the same order.
					strClientID = resGetClientData.get(position).getCM_CD();
					strFamilycode = resGetClientData.get(position).getFCode();
					strUserData = resGetClientData.get(position).getCM_Name();
					ShowCustomOptionDialog();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Sorts by getPer with the smallest first, then rebuilds the chart and list so indexes stay
	 * aligned. Collections.sort is stable, so ties keep their previous relative order.
	 */
	public void SortAscending() {

		Collections.sort(resGetClientData, new Comparator<ResGetClientData>() {
			public int compare(ResGetClientData o1, ResGetClientData o2) {

				if (o1.getPer() > o2.getPer()) {
					return 1;
				} else if (o1.getPer() < o2.getPer()) {
					return -1;

				}
				return 0;
			}
		});

		setData(resGetClientData.size(), 100);

	}
	/**
	 * Mirror of SortAscending, with the comparisons reversed so the largest value comes first.
	 */
	public void SortDescending() {
		Collections.sort(resGetClientData, new Comparator<ResGetClientData>() {
			public int compare(ResGetClientData o1, ResGetClientData o2) {

				if (o1.getPer() < o2.getPer()) {
					return 1;
				} else if (o1.getPer() > o2.getPer()) {
					return -1;

				}
				return 0;
			}
		});

		setData(resGetClientData.size(), 100);

			}

	/**
	 * Builds each row from three parallel lists indexed by position: names, colors and percentage
	 * entries. getItem and getItemId return placeholders, so click handling works from the
	 * position alone.
	 */
	class CustomAdapter extends BaseAdapter
	{
		ArrayList<String> ListData = new ArrayList<>();
		ArrayList<Integer> ListDataColor = new ArrayList<>();
		ArrayList<Entry> listPercentage =new ArrayList<>();


		public CustomAdapter(ArrayList<String> listData,ArrayList<Integer> ListDataColor, ArrayList<Entry> listPercentage) {
			this.ListData = listData;
			Log.d("ListData",""+ListData.size());
			this.ListDataColor=ListDataColor;
			this.listPercentage=listPercentage;
		}

		@Override
		public int getCount() {
			return ListData.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) globalContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call; the recycled view passed in is not reused.
			View vi = inflater.inflate(R.layout.list_item_data, null);

			Log.d("Position",""+i);
			RelativeLayout colorView = vi.findViewById(R.id.rly_color);
			TextView txtListItemValue = vi.findViewById(R.id.txt_name);
			// Values strictly between 0 and 0.5 are printed as they are, and all others through
			// Math.abs; for example -3.2 shows as "Name (3.20%)", while positive values look the
			// same on either branch.
			double x =listPercentage.get(i).getY();
			if(x>0.0 && x<0.5)
			{
				txtListItemValue.setText(String.format(nameWithPercentFormat, ListData.get(i), listPercentage.get(i).getY()));
			}else
			{
				txtListItemValue.setText(String.format(nameWithPercentFormat, ListData.get(i), Math.abs(listPercentage.get(i).getY())));
			}

			// The color is rebuilt from its red, green and blue parts only, so the swatch is
			// opaque even if the template color has transparency.
			colorView.setBackgroundColor(Color.rgb(Color.red(ListDataColor.get(i)), Color.green(ListDataColor.get(i)),Color.blue(ListDataColor.get(i))));

			return vi;
		}
	}
}
