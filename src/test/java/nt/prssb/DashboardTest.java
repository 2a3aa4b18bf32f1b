package nt.prssb;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class DashboardTest extends AppTestBase {

    private DashboardActivity openDashboard(String id, String password, String family) {
        storeLogin(id, password, family, "1");
        DashboardActivity dashboard = start(DashboardActivity.class);
        ListView members = dashboard.findViewById(R.id.list_pie_data);
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        return dashboard;
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void familyMembersAreListedWithTheirSharesLargestFirstAndTheSortIconToggles() {
        DashboardActivity dashboard = openDashboard("C1001", "pass1001", "F001");
        ListView members = dashboard.findViewById(R.id.list_pie_data);
        assertEquals(3, members.getAdapter().getCount());
        assertEquals("RAMESH KUMAR (75.70%)", row(members, 0));
        assertEquals("ANIL RAMESH KUMAR (2.91%)", row(members, 2));

        // The list loads largest first, and the first tap sorts descending too.
        click(dashboard, R.id.iv_dashboard_sort);
        assertEquals("RAMESH KUMAR (75.70%)", row(members, 0));
        click(dashboard, R.id.iv_dashboard_sort);
        assertEquals("ANIL RAMESH KUMAR (2.91%)", row(members, 0));
        click(dashboard, R.id.iv_dashboard_sort);
        assertEquals("RAMESH KUMAR (75.70%)", row(members, 0));
    }
}
