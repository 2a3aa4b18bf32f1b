/*
 * Exercises the cumulative holdings report for family F001: the ISIN rows with their per-account
 * lines, the grand total, row expansion, search, column sorting, text zoom and PDF export. It also
 * covers the no-data alert for an unknown family and a decimal-comma locale. Most tests open the
 * report through openFamilyF001, which keeps the screen and its ListView in fields for the
 * helpers. rowTexts and accounts turn a bound row's labels into plain string lists, so the
 * expectations compare as lists.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nt.Response.ResGetCumulativeData;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CumulativeTest extends ReportTestBase {

    private CumulativeActivity screen;
    private ListView list;

    private void openFamilyF001() {
        // startLoaded is handed the list id, and the tests treat the rows as present once it
        // returns.
        screen = startLoaded(CumulativeActivity.class, cumulativeIntent("C1001", "RAMESH KUMAR", "F001"), R.id.lv_cmreport_list);
        list = screen.findViewById(R.id.lv_cmreport_list);
    }

    /** Name, quantity, value, then the details: ISIN, rate as on, rate, % of portfolio. */
    private List<String> rowTexts(View row) {
        List<String> texts = new ArrayList<>();
        // The order of these ids fixes the order of the returned strings, which every expected
        // list follows.
        for (int id : new int[] {R.id.tv_cmreport_name, R.id.tv_cmreport_qty, R.id.tv_cmreport_value,
            R.id.tv_cumulative_details_isin, R.id.tv_cumulative_details_rateason, R.id.tv_cumulative_details_rate,
            R.id.tv_cumulative_details_per}) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The per-account lines as "code name qty". */
    private static List<String> accounts(View row) {
        // Reads each child of the row's account container in child order, which the expected
        // account lists rely on.
        ViewGroup lines = row.findViewById(R.id.ll_cumulative_list);
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            accounts.add(text(line, R.id.tv_cmreport_client_code) + " " + text(line, R.id.tv_cmreport_client_name) + " "
                    + text(line, R.id.tv_cmreport_client_qty));
        }
        return accounts;
    }

    private static int iconOf(View row) {
        // Compares the resource the info icon's drawable was created from, because the drawable
        // itself offers nothing to compare.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_cmreport_info)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void familyReportListsEachIsinWithItsAccountsAndShareAndARowTapExpandsIt() {
        openFamilyF001();
        // The subtitle joins the client id and name with " - ".
        assertEquals("C1001 - RAMESH KUMAR", text(screen, R.id.tv_cmreport_sub_title));
        assertEquals(16, list.getAdapter().getCount());
        // The share 10.68 is 216,780.00 / 2,029,588.93 x 100 = 10.681, rounded to two decimals;
        // values and rates show thousands separators and two decimals.
        assertEquals(Arrays.asList("RELIANCE INDUSTRIES LTD", "75", "216,780.00", "INE002A01018", "28-06-2024", "2,890.40", "10.68"),
                rowTexts(row(list, 0)));
        // The row's 75 units are the sum of its account lines, 50 + 25; row 14 likewise gives
        // 1,250 + 300 = 1,550.
        assertEquals(Arrays.asList("C1001 RAMESH KUMAR 50", "C1002 SUNITA RAMESH KUMAR 25"), accounts(row(list, 0)));
        // 1,550.750 x 98.42 is 152,624.815 exactly, so the value rounds up to .82.
        assertEquals(Arrays.asList("ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )", "1,550",
                "152,624.82", "INF109K01Z48", "28-06-2024", "98.42", "7.52"), rowTexts(row(list, 14)));
        // Quantity shows whole units with thousands separators, so 1,550.750 appears as "1,550".
        assertEquals(Arrays.asList("C1001 RAMESH KUMAR 1,250", "C1003 ANIL RAMESH KUMAR 300"), accounts(row(list, 14)));
        assertTotal(2029588.93, text(screen, R.id.tv_cmreport_total));
        // The sixteen rounded shares must sum to within 0.1 of 100, which allows for each share
        // being rounded to two decimals.
        double shares = 0;
        for (String share : column(list, R.id.tv_cumulative_details_per)) shares += Double.parseDouble(share);
        assertEquals(100, shares, 0.1);

        // The first laid-out child is tapped: its details start hidden under a plus icon, one tap
        // shows them with a minus icon, and a second tap hides them again.
        View shown = list.getChildAt(0);
        View details = shown.findViewById(R.id.ll_cmreport_details);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(R.drawable.ic_plus, iconOf(shown));
        shown.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(R.drawable.ic_minus, iconOf(shown));
        shown.performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(R.drawable.ic_plus, iconOf(shown));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDecimalCommaLocaleStillShowsValuesAndTotal() {
        openFamilyF001();
        // Under de-DE the value still uses a comma for thousands and a dot for decimals, so the
        // formatting does not follow the device locale.
        assertEquals("216,780.00", text(row(list, 0), R.id.tv_cmreport_value));
        assertTotal(2029588.93, text(screen, R.id.tv_cmreport_total));
    }

    @Test
    public void aFamilyWithoutHoldingsGetsTheNoDataAlert() {
        // Client C9999 with family F999 has no holdings, so loading ends in the no-data alert
        // instead of rows.
        start(CumulativeActivity.class, cumulativeIntent("C9999", "NOBODY", "F999"));
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        openFamilyF001();
        assertPdfFailureIsTold(screen, R.id.iv_cmreport_pdf);
    }

    @Test
    public void searchMatchesNamesInAnyCaseAndOtherFieldsAsTypedAndDeletingWidensTheResult() {
        openFamilyF001();
        EditText search = screen.findViewById(R.id.ed_cmreport_search);
        int name = R.id.tv_cmreport_name;
        // Name matching ignores case: lower-case "mutual fund" finds both upper-case fund names.
        assertEquals(Arrays.asList("HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )",
                "ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("mutual fund")));
        assertEquals(Arrays.asList("ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("bluechip")));
        assertEquals(Arrays.asList("HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )",
                "ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("INF1")));
        // Non-name fields match the text as typed, such as a three-decimal number or a bare run of
        // digits, and each of these picks out a single row.
        assertEquals(Arrays.asList("ITC LTD"), afterSearch(list, name, () -> search.setText("800.000")));
        assertEquals(Arrays.asList("WIPRO LTD"), afterSearch(list, name, () -> search.setText("51555")));
        assertEquals(Arrays.asList("NHPC LTD"), afterSearch(list, name, () -> search.setText("85.35")));

        assertEquals(Arrays.asList("HDFC BANK LTD"), afterSearch(list, name, () -> search.setText("hdfc bank")));
        // Deleting characters 4 to 9 turns "hdfc bank" into "hdfc"; the filter reruns on the
        // shorter text and widens to both HDFC rows.
        assertEquals(Arrays.asList("HDFC BANK LTD", "HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )"),
                afterSearch(list, name, () -> search.getText().delete(4, 9)));
        // A filtered row keeps its own account lines, here HDFC BANK's split between C1001 and
        // C1002.
        assertEquals(Arrays.asList("C1001 RAMESH KUMAR 100", "C1002 SUNITA RAMESH KUMAR 40"), accounts(row(list, 0)));
        // Clearing the field brings back all sixteen rows.
        assertEquals(16, afterSearch(list, name, () -> search.getText().clear()).size());
    }

    @Test
    public void eachColumnSortsDescendingThenAscendingAndRowsKeepTheirAccounts() {
        openFamilyF001();
        // Each pair is a column header id and the row label that the header sorts.
        int[][] titleAndText = {{R.id.tv_cmreport_name_title, R.id.tv_cmreport_name},
            {R.id.tv_cmreport_qty_title, R.id.tv_cmreport_qty}, {R.id.tv_cmreport_value_title, R.id.tv_cmreport_value}};
        for (int[] column : titleAndText) {
            // For every column, the first header click sorts descending and the second ascending,
            // whatever the previous column's state.
            for (boolean descending : new boolean[] {true, false}) {
                click(screen, column[0]);
                List<String> shown = column(list, column[1]);
                assertEquals(16, shown.size());
                assertOrdered(shown, column[1] == R.id.tv_cmreport_name ? BY_NAME : BY_NUMBER, descending);
            }
        }
        // The last click left the value column ascending, so WIPRO LTD, the smallest holding at
        // 2.54%, comes first with its two account lines still attached.
        assertEquals("WIPRO LTD", text(row(list, 0), R.id.tv_cmreport_name));
        assertEquals(Arrays.asList("C1001 RAMESH KUMAR 150", "C1003 ANIL RAMESH KUMAR 60"), accounts(row(list, 0)));
        assertEquals("2.54", text(row(list, 0), R.id.tv_cumulative_details_per));
    }

    @Test
    public void plusAndMinusZoomTitlesAndRowsBetween14And18SpWithLimitToasts() {
        openFamilyF001();
        // The row name view is fetched through a supplier, so it is looked up again each time it
        // is needed.
        assertTextZoomsBetween14And18(screen, R.id.iv_cmreport_plus, R.id.iv_cmreport_minus, true,
                () -> list.getChildAt(0).findViewById(R.id.tv_cmreport_name),
                R.id.tv_cmreport_name_title, R.id.tv_cmreport_qty_title, R.id.tv_cmreport_value_title);
    }

    @Test
    public void pdfExportHoldsEveryIsinRowWithItsShare() throws Exception {
        openFamilyF001();
        assertEquals(16, list.getAdapter().getCount());
        // The PDF text is matched with all whitespace removed from the key, so each field is
        // concatenated without separators.
        String pdf = exportPdf(screen, R.id.iv_cmreport_pdf, "Cumulative_Report_");
        for (int position = 0; position < 16; position++) {
            ResGetCumulativeData isin = (ResGetCumulativeData) list.getAdapter().getItem(position);
            // The value is compared without thousands commas and the share exactly as shown; the
            // rate-as-on date is the same 28-06-2024 that the rows show.
            String key = isin.getHLD_Isin_Code() + isin.getSC_Company_Name() + "28-06-2024" + isin.getQty() + isin.getSC_Rate()
                    + text(row(list, position), R.id.tv_cmreport_value).replace(",", "")
                    + text(row(list, position), R.id.tv_cumulative_details_per);
            assertTrue("row " + (position + 1) + " missing: " + key, pdf.contains(key.replaceAll("\\s", "")));
        }
    }
}
