/*
 * Checks that each of the three report screens reaches the dashboard and finishes, both on the
 * system back key and on its own back arrow. Each screen is loaded twice, once per way back.
 */
package nt.prssb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

public class ReportBackKeyTest extends ReportTestBase {

    private void assertBackKeyAndArrowReturnToTheDashboard(Class<? extends Activity> cls, Intent intent, int listId,
            int backArrowId) {
        Activity screen = startLoaded(cls, intent, listId);
        // Down then up, as a real key press sends them, so the activity sees a complete back
        // press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForStarted(DashboardActivity.class);
        assertTrue(screen.isFinishing());

        // The first instance is finishing, so a new one is loaded to check the arrow.
        screen = startLoaded(cls, intent, listId);
        click(screen, backArrowId);
        waitForStarted(DashboardActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backKeyAndBackArrowOfEachReportStartTheDashboard() {
        assertBackKeyAndArrowReturnToTheDashboard(HoldingActivity.class, holdingIntent("C1001", "RAMESH KUMAR"),
                R.id.lv_holding_list, R.id.iv_holding_back);
        assertBackKeyAndArrowReturnToTheDashboard(CumulativeActivity.class, cumulativeIntent("C1001", "RAMESH KUMAR", "F001"),
                R.id.lv_cmreport_list, R.id.iv_cmreport_back);
        assertBackKeyAndArrowReturnToTheDashboard(TransactionActivity.class,
                transactionIntent("C1001", "RAMESH KUMAR", "20240101", "20240630"), R.id.lv_transaction_list,
                R.id.iv_transaction_back);
    }
}
