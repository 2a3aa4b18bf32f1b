/*
 * Drives the transaction report screen against server answers, either the default data or per-test
 * replacements built with transaction(). Each test calls open() or start() first. open() stores
 * the screen and its list in the fields that rows() and the assertions read. rows() flattens each
 * adapter row into one string, so a whole grouped report with opening and running closing balances
 * can be compared in one assertion. Other tests cover row expansion, server and data errors, text
 * zoom and PDF export.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TransactionTest extends ReportTestBase {

    private TransactionActivity screen;
    private ListView list;

    /**
     * Must run before rows() or any use of screen and list, since it fills both fields.
     */
    private void open(String fromDate, String toDate) {
        screen = startLoaded(TransactionActivity.class, transactionIntent("C1001", "RAMESH KUMAR", fromDate, toDate),
                R.id.lv_transaction_list);
        list = screen.findViewById(R.id.lv_transaction_list);
    }

    /**
     * Each row as the adapter draws it: a header row (custom_transactionf) as
     * "company line | opening line | date | debit | credit | closing", a plain row as "date | debit | credit | closing".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = row(list, position);
            // findViewById gives null when the row's layout lacks the company view, so its
            // presence alone picks which id set is read.
            boolean header = row.findViewById(R.id.tv_transactionf_company) != null;
            int[] ids = header
                    ? new int[] {R.id.tv_transactionf_company, R.id.tv_transactionf_opening_balance, R.id.tv_transactionf_Date,
                        R.id.tv_debit, R.id.tv_credit, R.id.tv_closing}
                    : new int[] {R.id.tv_transaction_Date, R.id.tv_transaction_debit, R.id.tv_transaction_credit,
                        R.id.tv_transaction_closing};
            StringBuilder texts = new StringBuilder();
            // Texts are trimmed and joined with " | ", and an empty cell still takes its place, so
            // a row with no credit reads "20.000 |  | 55" with two spaces.
            for (int id : ids) texts.append(texts.length() == 0 ? "" : " | ").append(text(row, id).trim());
            // The company line's spacing inside the brackets differs between header kinds; its content is what counts.
            rows.add(header ? texts.toString().replaceFirst("^(\\S+) \\( ?(.*?) ?\\) \\|", "$1 ($2) |") : texts.toString());
        }
        return rows;
    }

    @Test
    public void transactionsAreGroupedWithOpeningAndRunningClosingBalancesAndRowsExpand() {
        open("20240101", "20240630");
        // The subtitle joins the client id and name passed in the intent with " - ".
        assertEquals("C1001 - RAMESH KUMAR", text(screen, R.id.tv_transaction_sub_title));
        // Closing equals the previous balance minus debit plus credit, restarting from each
        // header's opening balance. For INFOSYS: 75 − 20 = 55, then 55 + 10 = 65, then 65 + 5 =
        // 70. The PLEDGED group of the same ISIN starts again at 25 and gets 25 + 20 = 45, then 45
        // − 5 = 40.
        assertEquals(Arrays.asList(
                "INE009A01021 (INFOSYS LTD) | Opening Balance : 75 | 20-02-2024 | 20.000 |  | 55",
                "02-04-2024 |  | 10.000 | 65",
                "18-05-2024 |  | 5.000 | 70",
                "INE009A01021 (INFOSYS LTD) | PLEDGED Opening Balance : 25 | 20-02-2024 |  | 20.000 | 45",
                "18-05-2024 | 5.000 |  | 40",
                "INE002A01018 (RELIANCE INDUSTRIES LTD) | Opening Balance : 40 | 10-01-2024 |  | 20.000 | 60",
                "05-02-2024 | 10.000 |  | 50",
                "15-03-2024 |  | 15.000 | 65",
                "25-04-2024 | 15.000 |  | 50"), rows());

        // Child 0 is the first header row; its details panel starts hidden.
        View header = list.getChildAt(0);
        View headerDetails = header.findViewById(R.id.llExpandableView);
        assertEquals(View.GONE, headerDetails.getVisibility());
        // Clicking anywhere on the header opens the panel, and its btnExpand button closes it
        // again, so both toggle the same view.
        header.performClick();
        assertEquals(View.VISIBLE, headerDetails.getVisibility());
        assertEquals("TXN24022001 PLEDGE CREATED",
                text(header, R.id.tv_transactionf_no) + " " + text(header, R.id.tv_transactionf_description));
        header.findViewById(R.id.btnExpand).performClick();
        assertEquals(View.GONE, headerDetails.getVisibility());

        // Plain rows use the f-suffixed ids the other way round from headers: btnExpandf opens
        // llExpandableViewf and a click on the row closes it.
        View plain = list.getChildAt(1);
        plain.findViewById(R.id.btnExpandf).performClick();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.llExpandableViewf).getVisibility());
        assertEquals("TXN24040201 BY MARKET PURCHASE",
                text(plain, R.id.tv_transaction_no) + " " + text(plain, R.id.tv_transaction_description));
        plain.performClick();
        assertEquals(View.GONE, plain.findViewById(R.id.llExpandableViewf).getVisibility());
    }

    /**
     * Bill_Date is fixed, so every record shows 01-03-2024 and grouping depends only on ISIN, type
     * and order. opening is a double, so 100 is sent as 100.0 and displayed as "100".
     */
    private static String transaction(String isin, String company, String type, String label, double opening,
            String debitCredit, String qty, String number) {
        return "{\"Status\":1,\"Ac_Code\":\"C1001\",\"Isin_Code\":\"" + isin + "\",\"Company\":\"" + company
                + "\",\"SC_ISIN_Name\":\"" + company + "\",\"Bill_Date\":\"2024-03-01T00:00:00\",\"TransactionNo\":\"" + number
                + "\",\"Description\":\"X\",\"Debit_Credit\":\"" + debitCredit + "\",\"Qty\":\"" + qty + "\",\"td_ac_type\":\""
                + type + "\",\"bt_description\":\"" + label + "\",\"Opening_Bal\":" + opening + "}";
    }

    @Test
    public void balanceRestartsWhenOnlyTheIsinChangesAndType29ShowsItsLabel() throws Exception {
        // The records come back in this order for every call. The two ACME ISINs share a company
        // name yet get separate headers. Type 29 puts its bt_description before "Opening Balance".
        // Lowercase "d" lands in the debit column, so 50 − 5 = 45. The fourth record's own
        // Opening_Bal of 50 is not used, since it stays in the same group: 45 + 15 = 60.
        answerEveryCallWith("[" + String.join(",",
                transaction("INE111A01011", "ACME LTD", "11", "", 100, "D", "10.000", "T1"),
                transaction("INE111A01029", "ACME LTD", "11", "", 7, "C", "3.000", "T2"),
                transaction("INE111A01029", "ACME LTD", "29", "LOCKED IN", 50, "d", "5.000", "T3"),
                transaction("INE111A01029", "ACME LTD", "29", "LOCKED IN", 50, "C", "15.000", "T4")) + "]");
        open("20240101", "20240630");
        assertEquals(Arrays.asList(
                "INE111A01011 (ACME LTD) | Opening Balance : 100 | 01-03-2024 | 10.000 |  | 90",
                "INE111A01029 (ACME LTD) | Opening Balance : 7 | 01-03-2024 |  | 3.000 | 10",
                "INE111A01029 (ACME LTD) | LOCKED IN Opening Balance : 50 | 01-03-2024 | 5.000 |  | 45",
                "01-03-2024 |  | 15.000 | 60"), rows());
    }

    @Test
    public void anHttpErrorWithoutABodyGetsTheServerAlert() throws Exception {
        // A 500 status with an empty body gives the same alert as a failed connection.
        answerEveryCallWith(500, "");
        start(TransactionActivity.class, transactionIntent("C1001", "RAMESH KUMAR", "20240101", "20240630"));
        assertEquals(app.getString(R.string.msg_server_notconnected), waitForAlert());
    }

    @Test
    public void anUnreadableQuantityGetsTheServerAlertAndLeavesNothingToExport() throws Exception {
        // The second record's Qty "ten" is not a number. The whole load fails with the server
        // alert, and the PDF button then reports nothing to export.
        answerEveryCallWith("[" + transaction("INE111A01011", "ACME LTD", "11", "", 100, "D", "10.000", "T1") + ","
                + transaction("INE111A01011", "ACME LTD", "11", "", 100, "C", "ten", "T2") + "]");
        TransactionActivity screen = start(TransactionActivity.class,
                transactionIntent("C1001", "RAMESH KUMAR", "20240101", "20240630"));
        assertEquals(app.getString(R.string.msg_server_notconnected), waitForAlert());
        // The first alert is dismissed before the PDF click so that the next alert read is the one
        // the button raises.
        pressOk();
        click(screen, R.id.iv_transaction_pdf);
        assertEquals(app.getString(R.string.msg_gen_pdf), waitForAlert());
    }

    @Test
    public void plusAndMinusZoomTitlesAndRowsBetween14And18Sp() {
        open("20240101", "20240630");
        // The header's company view is passed as a supplier, so it is looked up when the helper
        // calls it rather than at this point.
        assertTextZoomsBetween14And18(screen, R.id.iv_transaction_plus, R.id.iv_transaction_minus, false,
                () -> list.getChildAt(0).findViewById(R.id.tv_transactionf_company), R.id.tv_transaction_BillingDate,
                R.id.tv_transaction_debit, R.id.tv_transaction_credit, R.id.tv_transaction_Closing);
    }

    @Test
    public void pdfExportHoldsEveryTransactionWithItsClosingBalance() throws Exception {
        open("20240101", "20240630");
        String pdf = exportPdf(screen, R.id.iv_transaction_pdf, "Transaction_");
        // Each expected string runs date, transaction number, company, description, quantity and
        // closing balance together without spaces. For example, 20-02-2024, TXN24022001, INFOSYS
        // LTD, PLEDGE CREATED, 20.000 and 55 give the first entry.
        String[] rows = {
            "20-02-2024TXN24022001INFOSYSLTDPLEDGECREATED20.00055", "02-04-2024TXN24040201INFOSYSLTDBYMARKETPURCHASE10.00065",
            "18-05-2024TXN24051802INFOSYSLTDPLEDGECLOSED5.00070", "20-02-2024TXN24022002INFOSYSLTDPLEDGECREATED20.00045",
            "18-05-2024TXN24051801INFOSYSLTDPLEDGECLOSED5.00040",
            "10-01-2024TXN24011001RELIANCEINDUSTRIESLTDBYMARKETPURCHASE20.00060",
            "05-02-2024TXN24020501RELIANCEINDUSTRIESLTDTOMARKETSALE10.00050",
            "15-03-2024TXN24031501RELIANCEINDUSTRIESLTDBYMARKETPURCHASE15.00065",
            "25-04-2024TXN24042501RELIANCEINDUSTRIESLTDTOMARKETSALE15.00050"};
        // Nine adapter rows match the nine expected entries, so none of the expected PDF lines is
        // missing from the list itself.
        assertEquals(9, list.getAdapter().getCount());
        for (String row : rows) assertTrue("missing: " + row, pdf.contains(row));
    }

    @Test
    public void aRangeWithoutTransactionsGetsTheNoDataAlertAndThePdfButtonRefuses() {
        // No transactions fall between these dates, so after the no-data alert the PDF button
        // refuses with the same message it gives after a failed load.
        TransactionActivity screen = start(TransactionActivity.class,
                transactionIntent("C1001", "RAMESH KUMAR", "20250101", "20250131"));
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
        pressOk();
        click(screen, R.id.iv_transaction_pdf);
        assertEquals(app.getString(R.string.msg_gen_pdf), waitForAlert());
    }
}
