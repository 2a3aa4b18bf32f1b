/*
 * Binds a CumulativeAdapter by hand to the RecyclerView on the cumulative report screen. It feeds
 * the adapter the rows that the screen's ListView has already loaded, together with a fixed total
 * of 1,000,000, then checks what two bound rows show. The same check runs under the default locale
 * and under German, where the decimal separator is a comma, so the share text must still parse
 * with Float.parseFloat in both.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nt.Adapter.CumulativeAdapter;
import nt.Response.ResGetCumulativeData;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CumulativeAdapterTest extends ReportTestBase {

    @Test
    public void boundRowShowsTheNameTheFundsSchemeOnASecondLineAndItsShareOfTheGivenTotal() {
        bindAndCheckRows();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aDecimalCommaLocaleBindsTheSameRows() {
        bindAndCheckRows();
    }

    private void bindAndCheckRows() {
        CumulativeActivity screen = startLoaded(CumulativeActivity.class, cumulativeIntent("C1001", "RAMESH KUMAR", "F001"),
                R.id.lv_cmreport_list);
        ListView list = screen.findViewById(R.id.lv_cmreport_list);
        List<ResGetCumulativeData> data = new ArrayList<>();
        // Copies the loaded rows out of the ListView adapter in position order, so the
        // RecyclerView receives exactly the screen's data.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            data.add((ResGetCumulativeData) list.getAdapter().getItem(position));
        }
        RecyclerView recycler = screen.findViewById(R.id.rl_cmreport_list);
        // The RecyclerView is made visible so that it lays out and creates view holders; idle lets
        // that layout run before the holders are read.
        recycler.setVisibility(View.VISIBLE);
        // A total of 1,000,000 makes each share easy to trace: 21.678 means the row's value is
        // 216,780, since 216,780 / 1,000,000 x 100 = 21.678.
        recycler.setAdapter(new CumulativeAdapter(data, 1000000f));
        idle();

        View reliance = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("RELIANCE INDUSTRIES LTD", text(reliance, R.id.tv_cmreport_name));
        assertEquals(21.678, Float.parseFloat(text(reliance, R.id.tv_cumulative_details_per)), 1e-4);

        // Position 13 is not laid out at first, so the list is scrolled there and laid out again
        // before its holder is fetched.
        recycler.scrollToPosition(13);
        idle();
        View fund = recycler.findViewHolderForAdapterPosition(13).itemView;
        // A fund row puts the fund house and the scheme on two lines, whereas the report list
        // shows them as "HOUSE ( SCHEME )".
        assertEquals("HDFC MUTUAL FUND\nHDFC MID-CAP OPPORTUNITIES FUND - GROWTH", text(fund, R.id.tv_cmreport_name));
        assertEquals("INF179K01BB8", text(fund, R.id.tv_cumulative_details_isin));
        // A share of 6.015037 against the total of 1,000,000 corresponds to a value of about
        // 60,150.37.
        assertEquals(6.015037, Float.parseFloat(text(fund, R.id.tv_cumulative_details_per)), 1e-4);
    }
}
