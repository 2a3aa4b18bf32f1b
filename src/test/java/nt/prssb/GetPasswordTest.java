/*
 * Checks the forgot-password screen reached from the login link. Matching client id, mobile number
 * and bank get the success alert after a single GetPassword request, and OK returns to login and
 * finishes the screen. Empty fields are prompted one at a time before any request is made, and
 * mismatched details are refused without leaving the screen.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class GetPasswordTest extends AppTestBase {

    /**
     * Starts the login screen, taps its get-password link and starts the screen from the intent
     * that tap launched.
     */
    private GetPasswordActivity openFromLogin() {
        LoginActivty login = start(LoginActivty.class);
        click(login, R.id.tv_login_getpassword);
        return start(GetPasswordActivity.class, waitForStarted(GetPasswordActivity.class));
    }

    private String submit(GetPasswordActivity screen) {
        click(screen, R.id.btn_getpassword_submit);
        return waitForAlert();
    }

    @Test
    public void matchingDetailsGetThePasswordSentAndOkReturnsToLogin() {
        GetPasswordActivity screen = openFromLogin();
        type(screen, R.id.ed_getpassword_clientid, "C1001");
        type(screen, R.id.ed_getpassword_mobile, "9820012345");
        type(screen, R.id.ed_getpassword_bank, "HDFC BANK");
        assertEquals(app.getString(R.string.strGetPasswordSuccess), submit(screen));
        // The bank name's space is sent as %20, and the request list holds exactly this one call.
        assertEquals(Collections.singletonList("GetPassword?cid=C1001&MobNo=9820012345&Bank=HDFC%20BANK"),
                backOffice.requests());
        pressOk();
        waitForStarted(LoginActivty.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldsAreAskedForInOrderAndMismatchedDetailsAreRefused() {
        GetPasswordActivity screen = openFromLogin();
        // Prompts follow field order: client id, then mobile number, then bank.
        assertEquals(app.getString(R.string.strClientId), submit(screen));
        pressOk();
        type(screen, R.id.ed_getpassword_clientid, "C1001");
        assertEquals(app.getString(R.string.strMobileNo), submit(screen));
        pressOk();
        type(screen, R.id.ed_getpassword_mobile, "9820012345");
        assertEquals(app.getString(R.string.strBank), submit(screen));
        pressOk();
        // No request is made while any field is empty.
        assertTrue("an incomplete request reached the back office", backOffice.requests().isEmpty());

        type(screen, R.id.ed_getpassword_bank, "ICICI BANK");
        assertEquals(app.getString(R.string.strGetPasswordFailer), submit(screen));
        // A mismatch costs exactly one request, and the refusal follows that request's answer.
        assertEquals(1, backOffice.requests().size());
        pressOk();
        // No screen is launched and this one stays open for another try.
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }
}
