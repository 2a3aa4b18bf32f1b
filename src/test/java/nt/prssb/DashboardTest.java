/*
 * Drives the dashboard after a stored login. It covers the family pie chart and member list, the
 * member options dialog and the screens it opens, and the navigation drawer's fragments and
 * activities. It also covers restoring each drawer screen after process death, chart zoom,
 * Firebase token registration and logout. openDashboard stores a remembered login and waits until
 * the member list has rows, so most tests start with data loaded. Drawer items are fired through
 * the NavigationView menu, and dialogs are reached through ShadowDialog's latest dialog, so each
 * step reads whichever dialog the previous action opened.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTestBase {

    private DashboardActivity openDashboard(String id, String password, String family) {
        storeLogin(id, password, family, "1");
        DashboardActivity dashboard = start(DashboardActivity.class);
        ListView members = dashboard.findViewById(R.id.list_pie_data);
        // The wait ends only once the member list has an adapter holding at least one row.
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        return dashboard;
    }

    private static String row(ListView list, int position) {
        // Builds the row view fresh from the adapter, so it reflects the adapter's current order
        // even for rows that are not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_name)).getText().toString();
    }

    private static void drawer(DashboardActivity dashboard, int item) {
        NavigationView navigation = dashboard.findViewById(R.id.navigation);
        // performIdentifierAction fires the menu item as a tap would; idle then runs the fragment
        // change or launch that follows.
        navigation.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Dialog tapMember(DashboardActivity dashboard, int position) {
        ListView members = dashboard.findViewById(R.id.list_pie_data);
        // The row is clicked with a freshly built view and its position, so the listener gets the
        // right member without relying on layout.
        members.performItemClick(members.getAdapter().getView(position, null, members), position, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The month is zero-based, as DatePickerDialog expects, so 5 is June and 0 is January.
     */
    private static void pickDate(Dialog dateDialog, int field, int year, int month, int day) {
        // Tapping the field opens a DatePickerDialog, which becomes the latest dialog; the date is
        // set on it and its positive button confirms the choice.
        dateDialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void familyMembersAreListedWithTheirSharesLargestFirstAndTheSortIconToggles() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        ListView members = dashboard.findViewById(R.id.list_pie_data);
        assertEquals(3, members.getAdapter().getCount());
        // Each row shows the member's share of the family with two decimals in brackets after the
        // name.
        assertEquals("RAMESH KUMAR (75.70%)", row(members, 0));
        assertEquals("ANIL RAMESH KUMAR (2.91%)", row(members, 2));
        PieChart chart = dashboard.findViewById(R.id.chart1);
        // The pie has one entry per member.
        assertEquals(3, chart.getData().getDataSet().getEntryCount());

        // The list loads largest first, so the first tap sorts smallest first, the next largest first.
        click(dashboard, R.id.iv_dashboard_sort);
        assertEquals("ANIL RAMESH KUMAR (2.91%)", row(members, 0));
        click(dashboard, R.id.iv_dashboard_sort);
        assertEquals("RAMESH KUMAR (75.70%)", row(members, 0));
    }

    @Test
    public void anErrorStatusFromTheServerLeavesTheListEmptyAndNotificationsSayNoData() throws Exception {
        storeLogin("C1001", "pass1001", "F001", "1");
        // With every call answered by status 500 and an empty body, the member list never gets an
        // adapter, and the notifications screen shows the no-data alert.
        answerEveryCallWith(500, "");
        DashboardActivity dashboard = start(DashboardActivity.class);
        waitForCalls();
        assertNull(((ListView) dashboard.findViewById(R.id.list_pie_data)).getAdapter());
        drawer(dashboard, R.id.drawer_notification);
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
    }

    @Test
    public void eachScreenOfTheDashboardIsRestoredAfterTheProcessWasKilled() {
        storeLogin("C1001", "pass1001", "F001", "1");
        // setup runs the activity through create, start, resume and visible before the loop opens
        // each drawer item.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        for (int item : new int[] {R.id.drawer_home, R.id.drawer_notification, R.id.drawer_change_password, R.id.drawer_customer_support}) {
            drawer(dashboard.get(), item);
            Bundle saved = new Bundle();
            // Pausing, saving state and stopping stands in for the system saving the activity
            // before the process dies; the bundle then seeds a brand new activity.
            dashboard.pause().saveInstanceState(saved).stop();
            // A new process starts with the fragments' static host fields unset.
            DashboardFragment.mActivity = null;
            DashboardFragment.globalContext = null;
            NotificationFragment.mActivity = null;
            NotificationFragment.globalContext = null;
            ChangePasswordFragment.mActivity = null;
            ChangePasswordFragment.globalContext = null;
            CustomerSupportFragment.mActivity = null;
            CustomerSupportFragment.globalContext = null;
            // The test passes when rebuilding from the bundle succeeds for each of the four drawer
            // screens.
            dashboard = Robolectric.buildActivity(DashboardActivity.class).setup(saved);
        }
    }

    @Test
    public void anAnswerArrivingAfterLeavingChangePasswordOrSupportIsNotShown() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_change_password);
        // The dashboard's change-password form has no client id field, and the request uses the id
        // from the login.
        type(dashboard, R.id.ed_oldPassword, "pass1001");
        type(dashboard, R.id.ed_newPassword, "new1001");
        dashboard.findViewById(R.id.btn_submit).performClick();
        // Leaving before the queued answer is handled means the reply reaches a screen that is no
        // longer shown.
        leaveForHome(dashboard);
        waitForCalls();
        drawer(dashboard, R.id.drawer_customer_support);
        type(dashboard, R.id.message_id, "Please call me");
        dashboard.findViewById(R.id.btn_submit).performClick();
        leaveForHome(dashboard);
        waitForCalls();
        // Neither late reply may leave a dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the home screen without running anything else posted to the main looper. */
    private static void leaveForHome(DashboardActivity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.drawer_home, 0);
        // Only the fragment transaction is flushed, so the pending reply is still unprocessed when
        // the test moves on.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void plusAndMinusZoomTheChartWithinItsLimits() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        PieChart chart = dashboard.findViewById(R.id.chart1);
        // One plus raises the scale from 1.0 to 1.1; a second plus is refused with the max-zoom
        // toast and the scale stays at 1.1.
        click(dashboard, R.id.btn_plus);
        assertEquals(1.1f, chart.getScaleX(), 0.001f);
        click(dashboard, R.id.btn_plus);
        assertEquals(app.getString(R.string.strMaxZoomLimit), waitForToast());
        assertEquals(1.1f, chart.getScaleX(), 0.001f);
        // Four minus taps from 1.1 give 1.0, 0.9 and 0.8, and the fourth is refused at 0.8 with
        // the min-zoom toast.
        for (int i = 0; i < 4; i++) click(dashboard, R.id.btn_minus);
        assertEquals(0.8f, chart.getScaleX(), 0.001f);
        assertEquals(app.getString(R.string.strMinZoomLimit), waitForToast());
    }

    @Test
    public void tappingASliceOrARowOpensTheMemberOptions() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        PieChart chart = dashboard.findViewById(R.id.chart1);
        // A non-zero width shows that the chart was laid out, which the touch coordinates depend
        // on.
        assertTrue(chart.getWidth() > 0);
        // The largest slice starts at 3 o'clock and runs clockwise; tap it at 45 degrees.
        float radius = Math.min(chart.getWidth(), chart.getHeight()) * 0.4f;
        float x = chart.getWidth() / 2f + radius * 0.7071f, y = chart.getHeight() / 2f + radius * 0.7071f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point register as a tap on the slice.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("RAMESH KUMAR", ((TextView) options.findViewById(R.id.tv_popup_name)).getText().toString());
        options.findViewById(R.id.btn_dashboard_dpholding).performClick();
        // The holding screen receives the tapped member's client id.
        Intent holding = waitForStarted(HoldingActivity.class);
        assertEquals("C1001", holding.getStringExtra("ClientId"));

        // Row 1 is the second-largest member, client C1002.
        options = tapMember(dashboard, 1);
        assertEquals("C1002", ((TextView) options.findViewById(R.id.tv_popup_clientid)).getText().toString());
        options.findViewById(R.id.btn_dashboard_report).performClick();
        // The report intent carries the family code together with the member's name.
        Intent report = waitForStarted(CumulativeActivity.class);
        assertEquals("F001", report.getStringExtra("FamilyCode"));
        assertEquals("SUNITA RAMESH KUMAR", report.getStringExtra("ClientName"));
    }

    @Test
    public void aClientWithoutAFamilyGetsNoReportButton() {
        // Client Z2001 has the family "zzz", and its options hide the report button but keep the
        // transaction button.
        DashboardActivity dashboard = openDashboard("Z2001", "pass2001", "zzz");
        Dialog options = tapMember(dashboard, 0);
        assertEquals(View.GONE, options.findViewById(R.id.btn_dashboard_report).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.btn_dashboard_transaction).getVisibility());
    }

    @Test
    public void theTransactionDateRangeNeedsBothDatesInOrder() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        tapMember(dashboard, 0).findViewById(R.id.btn_dashboard_transaction).performClick();
        idle();
        Dialog dates = ShadowDialog.getLatestDialog();
        // With neither date chosen, OK asks for dates.
        dates.findViewById(R.id.btn_date_ok).performClick();
        assertEquals(app.getString(R.string.msg_select_date), waitForAlert());
        pressOk();

        // A from date alone still gets the same prompt.
        pickDate(dates, R.id.ed_date_from, 2024, 5, 30);
        dates.findViewById(R.id.btn_date_ok).performClick();
        assertEquals(app.getString(R.string.msg_select_date), waitForAlert());
        pressOk();

        // A to date earlier than the from date gets its own refusal message.
        pickDate(dates, R.id.ed_date_to, 2024, 0, 1);
        dates.findViewById(R.id.btn_date_ok).performClick();
        assertEquals(app.getString(R.string.msg_select_after_date), waitForAlert());
        pressOk();

        pickDate(dates, R.id.ed_date_from, 2024, 0, 1);
        pickDate(dates, R.id.ed_date_to, 2024, 5, 30);
        // The field shows day-month-year without zero padding, while the intent below carries the
        // same dates as yyyyMMdd.
        assertEquals("30-6-2024", ((TextView) dates.findViewById(R.id.ed_date_to)).getText().toString());
        dates.findViewById(R.id.btn_date_ok).performClick();
        Intent transactions = waitForStarted(TransactionActivity.class);
        assertEquals("C1001", transactions.getStringExtra("ClientId"));
        assertEquals("20240101", transactions.getStringExtra("FromDate"));
        assertEquals("20240630", transactions.getStringExtra("ToDate"));
    }

    @Test
    public void theFirebaseTokenIsRegisteredWithTheLoginAndFamily() {
        openDashboard("C1001", "pass1001", "F001");
        // Waits for a SaveGCM request whose regid value is not empty and that carries the client
        // id and the family code.
        waitUntil(() -> backOffice.requests().stream().anyMatch(r -> r.startsWith("SaveGCM?regid=")
                && !r.startsWith("SaveGCM?regid=&") && r.contains("cid=C1001") && r.contains("family=F001")));
    }

    @Test
    public void notificationsAreListedWithImagesAndATapShowsTheMessage() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_notification);
        RecyclerView list = dashboard.findViewById(R.id.rv_notification);
        // Waits until the adapter is set and position 1, the notification with an image, has been
        // bound.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        View withImage = list.findViewHolderForAdapterPosition(1).itemView;
        ImageView image = withImage.findViewById(R.id.ivNotificationImage);
        // The image arrives later than the row, so the wait ends once the view holds a drawable.
        waitUntil(() -> image.getDrawable() != null);
        // A notification without an image hides its image view.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivNotificationImage).getVisibility());
        String message = ((TextView) withImage.findViewById(R.id.tv_custom_notification_message)).getText().toString();
        // Tapping the row shows the same message text in an alert.
        withImage.performClick();
        assertEquals(message, waitForAlert());
    }

    @Test
    public void aClientWithoutNotificationsIsToldSo() {
        DashboardActivity dashboard = openDashboard("Z2001", "pass2001", "zzz");
        drawer(dashboard, R.id.drawer_notification);
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
    }

    @Test
    public void changingThePasswordInTheDashboardClearsTheLoginAndReturnsToLogin() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_change_password);
        click(dashboard, R.id.btn_submit);
        // Only the old password is prompted for, because the client id comes from the stored
        // login.
        assertEquals(app.getString(R.string.strOldPassword), waitForAlert());
        pressOk();
        type(dashboard, R.id.ed_oldPassword, "pass1001");
        type(dashboard, R.id.ed_newPassword, "new1001");
        click(dashboard, R.id.btn_submit);
        assertEquals(app.getString(R.string.strChangePasswordSuccess), waitForAlert());
        // The request sends cid from the stored login first, then both passwords as query values.
        assertTrue(backOffice.requests().contains("ChangePassword?cid=C1001&OldPassword=pass1001&NewPassword=new1001"));
        pressOk();
        waitForStarted(LoginActivty.class);
        assertEquals("", prefs().getString("LoginId", null));
        assertEquals("0", prefs().getString("Remember", null));
    }

    @Test
    public void customerSupportSendsTheMessageAndAnEmptyOneIsRefused() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_customer_support);
        click(dashboard, R.id.btn_submit);
        // An empty message is refused with this literal text.
        assertEquals("Please enter some feedback.", waitForAlert());
        pressOk();
        // The surrounding spaces are trimmed before sending, and the inner spaces travel as %20,
        // as the request below shows.
        type(dashboard, R.id.message_id, "  Please call me  ");
        click(dashboard, R.id.btn_submit);
        assertEquals(app.getString(R.string.strCustomersuppotSend), waitForAlert());
        assertTrue(backOffice.requests().contains("CustomeSupport?cid=C1001&Message=Please%20call%20me"));
        pressOk();
        // OK launches the dashboard again.
        waitForStarted(DashboardActivity.class);
    }

    @Test
    public void productsOpenFromTheDrawerAndGoBackToTheDashboard() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_product);
        Intent products = waitForStarted(ProductActivity.class);
        // The Check extra names the dashboard as the screen that opened the product page.
        assertEquals("DashBoardActivity", products.getStringExtra("Check"));
        ProductActivity page = start(ProductActivity.class, products);
        assertEquals(app.getString(R.string.strProducts), text(page, R.id.tv_product_text));
        // The back icon launches the dashboard again.
        click(page, R.id.iv_product_back);
        waitForStarted(DashboardActivity.class);
    }

    @Test
    public void reachUsOpensTheBranchLocatorMarkedFromTheDashboard() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_reach_us);
        assertEquals("DashBoardActivity", waitForStarted(MapActivity.class).getStringExtra("Check"));
    }

    @Test
    public void theDisclaimerShowsInAnAlert() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_disclaimer);
        assertEquals(app.getString(R.string.msg_disclaimer), waitForAlert());
    }

    @Test
    public void logoutClearsTheStoredLoginAndShowsTheLoginScreen() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        drawer(dashboard, R.id.drawer_logout);
        waitForStarted(LoginActivty.class);
        // Logout removes every preference key, whereas a password change leaves the keys present
        // with blank values.
        assertTrue(prefs().getAll().isEmpty());
    }
}
