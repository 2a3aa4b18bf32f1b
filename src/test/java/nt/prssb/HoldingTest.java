/*
 * Drives the holding report under Robolectric against the back office's data for one client,
 * reading rows through the list adapter and the row-detail dialog. The screen tests open the
 * report through a shared helper that waits for the list to fill, then check row texts, the
 * portfolio total, search, column sorting, text zoom and the PDF export. The last three tests
 * start the screen themselves to check the alerts or toast for an HTTP error, an empty list, an
 * unknown client, an error status and an unreachable server. Within a test, search, sort and
 * dialog steps share one screen in order, so each step sees the list state the step before left.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nt.Response.ResGetHoldingData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class HoldingTest extends ReportTestBase {

    private HoldingActivity screen;
    private ListView list;

    /**
     * Starts the screen with the client extras and blocks until the list has an adapter, so both
     * fields can be used right after.
     */
    private void openRameshKumar() {
        screen = startLoaded(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"), R.id.lv_holding_list);
        list = screen.findViewById(R.id.lv_holding_list);
    }

    /**
     * Builds a fresh view from the adapter for each of the three texts rather than reading
     * laid-out children, so positions further down, such as 14, can be read too.
     */
    private List<String> rowTexts(int position) {
        return Arrays.asList(text(row(list, position), R.id.tv_holding_name),
                text(row(list, position), R.id.tv_holding_closing), text(row(list, position), R.id.tv_holding_value));
    }

    /** Taps the shown row and returns the detail dialog's texts. */
    private List<String> tapRowForDetails(int position) {
        // Clicks the laid-out child at that position, so the position must be among the rows on
        // screen; the dialog read next is the latest one the shadow recorded.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> details = new ArrayList<>();
        // The texts come back in this id order, so index 5 is the value and index 1 the name, as
        // the tests below rely on.
        for (int id : new int[] {R.id.tv_isin_number, R.id.tv_name, R.id.tv_rateason, R.id.tv_qty, R.id.tv_rate, R.id.tv_value,
            R.id.tv_type, R.id.tv_percentage}) {
            details.add(text(dialog.getWindow().getDecorView(), id));
        }
        // Closing through the popup's close icon, and checking it closed, leaves no dialog open
        // for the next tap.
        dialog.findViewById(R.id.iv_popup_close).performClick();
        assertFalse(dialog.isShowing());
        return details;
    }

    @Test
    public void holdingReportListsTheClientsHoldingsAndARowTapShowsItsDetailsAndShare() {
        openRameshKumar();
        assertEquals("C1001 - RAMESH KUMAR", text(screen, R.id.tv_holding_sub_title));
        // Fifteen holdings come back for this client; row 14, the last, is checked so the end of
        // the list is covered as well.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(Arrays.asList("RELIANCE INDUSTRIES LTD", "50", "144,520.00"), rowTexts(0));
        assertEquals(Arrays.asList("ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )", "1,250",
                "123,074.21"), rowTexts(14));
        // The helper strips the caption prefix and grouping commas and compares as a number within
        // 0.001.
        assertTotal(1536466.83, text(screen, R.id.tv_holding_total));

        assertEquals(Arrays.asList("INE002A01018", "RELIANCE INDUSTRIES LTD", "28-06-2024", "50", "2,890.40", "144,520.00",
                "Beneficiary", "9.41"), tapRowForDetails(0));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDecimalCommaLocaleStillShowsValuesTotalAndDetails() {
        // Under a German locale the row, the total and the dialog value keep comma grouping and a
        // dot for decimals, exactly as in the default locale.
        openRameshKumar();
        assertEquals(Arrays.asList("RELIANCE INDUSTRIES LTD", "50", "144,520.00"), rowTexts(0));
        assertTotal(1536466.83, text(screen, R.id.tv_holding_total));
        assertEquals("144,520.00", tapRowForDetails(0).get(5));
    }

    @Test
    public void searchMatchesNamesInAnyCaseAndOtherFieldsAsTypedAndDeletingWidensTheResult() {
        openRameshKumar();
        EditText search = screen.findViewById(R.id.ed_holding_search);
        int name = R.id.tv_holding_name;
        // Lower-case input matches the upper-case fund names, so name matching ignores case.
        assertEquals(Arrays.asList("HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )",
                "ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("mutual fund")));
        assertEquals(Arrays.asList("HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("mid-cap")));
        // This matches on the ISIN, a field the row does not show.
        assertEquals(Arrays.asList("MARUTI SUZUKI INDIA LTD"), afterSearch(list, name, () -> search.setText("INE585B")));
        // '1250.5' finds the row shown with '1,250', so other fields are matched on their text as
        // the data holds it, not on the formatted column.
        assertEquals(Arrays.asList("ICICI PRUDENTIAL MUTUAL FUND ( ICICI PRUDENTIAL BLUECHIP FUND - GROWTH )"),
                afterSearch(list, name, () -> search.setText("1250.5")));
        // Plain numbers without grouping commas match numeric fields in the same way.
        assertEquals(Arrays.asList("INFOSYS LTD"), afterSearch(list, name, () -> search.setText("111056.25")));
        assertEquals(Arrays.asList("LARSEN & TOUBRO LTD"), afterSearch(list, name, () -> search.setText("3560.90")));

        assertEquals(Arrays.asList("HDFC BANK LTD"), afterSearch(list, name, () -> search.setText("hdfc bank")));
        // Deleting characters 4 to 9 of 'hdfc bank' removes ' bank' and leaves 'hdfc'; the result
        // grows from one row to two, so each search filters the full data, not the narrowed list.
        assertEquals(Arrays.asList("HDFC BANK LTD", "HDFC MUTUAL FUND ( HDFC MID-CAP OPPORTUNITIES FUND - GROWTH )"),
                afterSearch(list, name, () -> search.getText().delete(4, 9)));
        // The dialog shows the tapped row of the result: a fund's scheme on a second line, quantity cut at '.'.
        assertEquals(Arrays.asList("INF179K01BB8", "HDFC MUTUAL FUND\nHDFC MID-CAP OPPORTUNITIES FUND - GROWTH", "28-06-2024",
                "412", "145.87", "60,150.37", "Beneficiary", "3.91"), tapRowForDetails(1));
        // An empty search brings all 15 holdings back.
        assertEquals(15, afterSearch(list, name, () -> search.getText().clear()).size());
    }

    @Test
    public void eachColumnSortsDescendingThenAscendingAndSortingKeepsTheSearchResult() {
        openRameshKumar();
        // Pairs each sortable column's title view with the row text that column sorts by.
        int[][] titleAndText = {{R.id.tv_holding_name_title, R.id.tv_holding_name},
            {R.id.tv_holding_qty_title, R.id.tv_holding_closing}, {R.id.tv_holding_value_title, R.id.tv_holding_value}};
        for (int[] column : titleAndText) {
            // Two clicks per title: the first sorts descending, the second ascending, so the loop
            // ends with values ascending.
            for (boolean descending : new boolean[] {true, false}) {
                click(screen, column[0]);
                List<String> shown = column(list, column[1]);
                assertEquals(15, shown.size());
                // Names compare ignoring case; quantities and values compare as numbers after
                // commas are removed.
                assertOrdered(shown, column[1] == R.id.tv_holding_name ? BY_NAME : BY_NUMBER, descending);
            }
        }
        // The dialog follows the sorted order: the smallest value is now on top.
        assertEquals("WIPRO LTD", tapRowForDetails(0).get(1));

        // After filtering to the four 'bank' rows, the first click on the name title sorts
        // descending again and keeps only those four.
        EditText search = screen.findViewById(R.id.ed_holding_search);
        afterSearch(list, R.id.tv_holding_name, () -> search.setText("bank"));
        click(screen, R.id.tv_holding_name_title);
        assertEquals(Arrays.asList("STATE BANK OF INDIA", "ICICI BANK LTD", "HDFC BANK LTD", "AXIS BANK LTD"),
                column(list, R.id.tv_holding_name));
    }

    @Test
    public void plusAndMinusZoomTitlesAndRowsBetween14And18SpWithLimitToasts() {
        openRameshKumar();
        // true expects a max-zoom toast on the third plus and a min-zoom toast on the third minus;
        // the supplier re-reads the first shown row after every press.
        assertTextZoomsBetween14And18(screen, R.id.iv_holding_plus, R.id.iv_holding_minus, true,
                () -> list.getChildAt(0).findViewById(R.id.tv_holding_name),
                R.id.tv_holding_name_title, R.id.tv_holding_qty_title, R.id.tv_holding_value_title);
    }

    @Test
    public void pdfExportHoldsAllFifteenHoldingsIncludingTheFifteenthRow() throws Exception {
        openRameshKumar();
        // Each of the fifteen adapter items is then looked for in the exported text.
        assertEquals(15, list.getAdapter().getCount());
        String pdf = exportPdf(screen, R.id.iv_holding_pdf, "Dp_Holding_");
        for (int position = 0; position < 15; position++) {
            ResGetHoldingData holding = (ResGetHoldingData) list.getAdapter().getItem(position);
            // A key joins one row's fields in table order with the date; its white space is
            // removed because exportPdf returns the text without any, as wrapped cells split
            // words.
            String key = holding.getHLD_Isin_Code() + holding.getSC_Company_Name() + "28-06-2024" + holding.getHLD_ac_Pos()
                    + holding.getSC_Rate() + holding.getValue() + holding.getHLD_Type();
            assertTrue("row " + (position + 1) + " missing: " + key, pdf.contains(key.replaceAll("\\s", "")));
        }
    }

    @Test
    public void aPdfThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        openRameshKumar();
        // A plain file named PRSSB occupies the export folder's place, so writing fails and the
        // no-PDF alert shows.
        assertPdfFailureIsTold(screen, R.id.iv_holding_pdf);
    }

    @Test
    public void anHttpErrorWithoutABodyGetsTheServerAlert() throws Exception {
        // A 500 with an empty body gives the server-not-connected alert, not the no-data one.
        answerEveryCallWith(500, "");
        start(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"));
        assertEquals(app.getString(R.string.msg_server_notconnected), waitForAlert());
    }

    @Test
    public void anEmptyListGetsTheNoDataAlert() throws Exception {
        // An empty JSON array counts as no data.
        answerEveryCallWith("[]");
        start(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"));
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
    }

    @Test
    public void noHoldingsServerDownAndNoConnectionEachTellTheUser() throws Exception {
        // An unknown client gets the no-data alert, and its OK leads back to the dashboard.
        start(HoldingActivity.class, holdingIntent("C9999", "NOBODY"));
        assertEquals(app.getString(R.string.msg_no_data), waitForAlert());
        pressOk();
        waitForStarted(DashboardActivity.class);

        // A reply whose only element has Status 3 is treated as the server being down.
        answerEveryCallWith("[{\"Status\":3}]");
        start(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"));
        assertEquals(app.getString(R.string.msg_server_notconnected), waitForAlert());

        // Port 1 on the loopback address refuses connections, so the request cannot connect and a
        // toast, not an alert, reports it.
        nt.common.Utility.sUrl = "http://127.0.0.1:1/api/Values/";
        start(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"));
        assertEquals(app.getString(R.string.msg_not_connect), waitForToast());
    }
}
