package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import nt.common.Utility;

import org.robolectric.shadows.ShadowToast;

/** Opens the report screens with the extras the dashboard gives them and reads their lists and exports. */
public abstract class ReportTestBase extends AppTestBase {

    protected static final Comparator<String> BY_NAME = String.CASE_INSENSITIVE_ORDER;
    protected static final Comparator<String> BY_NUMBER =
            Comparator.comparingDouble(shown -> Double.parseDouble(shown.replace(",", "")));

    protected Intent holdingIntent(String clientId, String clientName) {
        return new Intent(app, HoldingActivity.class).putExtra("ClientId", clientId).putExtra("ClientName", clientName);
    }

    protected Intent cumulativeIntent(String clientId, String clientName, String familyCode) {
        return new Intent(app, CumulativeActivity.class).putExtra("ClientId", clientId)
                .putExtra("FamilyCode", familyCode).putExtra("ClientName", clientName);
    }

    protected Intent transactionIntent(String clientId, String clientName, String fromDate, String toDate) {
        return new Intent(app, TransactionActivity.class).putExtra("ClientId", clientId)
                .putExtra("FromDate", fromDate).putExtra("ToDate", toDate).putExtra("ClientName", clientName);
    }

    /** Starts the screen and waits until the back office's answer fills its list. */
    protected static <T extends Activity> T startLoaded(Class<T> cls, Intent intent, int listId) {
        T activity = start(cls, intent);
        ListView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /** The total sums qty x rate in double, so it is good to the paisa. */
    protected static void assertTotal(double expected, String shown) {
        assertTrue(shown, shown.startsWith("Total Portfolio Value : "));
        assertEquals(expected, Double.parseDouble(shown.substring(24).replace(",", "")), 0.001);
    }

    /** A row as the list's adapter draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** One text of every row, top to bottom. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) texts.add(text(row(list, position), id));
        return texts;
    }

    /** Runs the typing and waits for the search result to replace the list's adapter. */
    protected static List<String> afterSearch(ListView list, int id, Runnable typing) {
        Adapter before = list.getAdapter();
        typing.run();
        waitUntil(() -> list.getAdapter() != before);
        return column(list, id);
    }

    protected static void assertOrdered(List<String> shown, Comparator<String> order, boolean descending) {
        for (int i = 1; i < shown.size(); i++) {
            int compared = order.compare(shown.get(i - 1), shown.get(i));
            assertTrue(shown + " not " + (descending ? "descending" : "ascending"), descending ? compared >= 0 : compared <= 0);
        }
    }

    protected static float sp(Activity activity, View view) {
        return Utility.pixelsToSp(activity, ((TextView) view).getTextSize());
    }

    /**
     * Presses plus three times and minus three times: titles and the shown row step 14, 16, 18 sp and back,
     * and a press past a bound changes nothing (with the limit toast where the screen gives one).
     */
    protected static void assertTextZoomsBetween14And18(Activity screen, int plusId, int minusId, boolean limitToasts,
            Supplier<View> shownRowText, int... titleIds) {
        float[] sizes = {16, 18, 18, 16, 14, 14};
        int toasts = ShadowToast.shownToastCount();
        for (int press = 0; press < sizes.length; press++) {
            click(screen, press < 3 ? plusId : minusId);
            for (int id : titleIds) assertEquals(sizes[press], sp(screen, screen.findViewById(id)), 0.01);
            assertEquals(sizes[press], sp(screen, shownRowText.get()), 0.01);
            if (limitToasts && (press == 2 || press == 5)) {
                assertEquals(++toasts, ShadowToast.shownToastCount());
                assertEquals(app().getString(press == 2 ? R.string.strMaxZoomLimit : R.string.strMinZoomLimit),
                        ShadowToast.getTextOfLatestToast());
            }
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
    }

    /** With a file where the PRSSB folder goes, the export cannot be written and says so. */
    protected static void assertPdfFailureIsTold(Activity screen, int pdfButtonId) throws IOException {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PRSSB").createNewFile());
        click(screen, pdfButtonId);
        assertEquals(app().getString(R.string.msg_no_pdf), waitForAlert());
    }

    /**
     * Taps the screen's PDF button, checks the alert names the file written, and returns the text of that
     * file (the newest one named prefix*), page by page, without white space since table cells wrap.
     */
    protected static String exportPdf(Activity screen, int pdfButtonId, String prefix) throws IOException {
        click(screen, pdfButtonId);
        File[] files = new File(Environment.getExternalStorageDirectory(), "PRSSB").listFiles((dir, name) -> name.startsWith(prefix));
        assertTrue("no " + prefix + " PDF written", files != null && files.length > 0);
        File newest = Arrays.stream(files).max(Comparator.comparing(File::getName)).get();
        assertEquals("PDF saved in following path\n" + newest.getPath(), waitForAlert());
        pressOk();
        PdfReader reader = new PdfReader(newest.getPath());
        try {
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) text.append(extractor.getTextFromPage(page));
            return text.toString().replaceAll("\\s", "");
        } finally {
            reader.close();
        }
    }
}
