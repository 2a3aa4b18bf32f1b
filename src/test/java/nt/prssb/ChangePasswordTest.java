/*
 * Drives the change-password screen through Robolectric. It reaches the screen from the login
 * screen's link, fills its three fields and reads back the alert that each submit raises. The
 * first test checks that a successful change blanks the remembered login and that the new password
 * then logs in. The second walks the empty-field prompts in order, then a refused old password,
 * then a server error. The third checks that an answer arriving after back is not shown.
 * Remembered values are read from the preferences under the keys LoginId, Password and Remember.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChangePasswordTest extends AppTestBase {

    /**
     * Taps the change-password link on the given login screen, then starts the activity from the
     * intent that tap launched, so the screen receives whatever that intent carries.
     */
    private ChangePasswordActivity openFrom(LoginActivty login) {
        click(login, R.id.tv_login_changePassword);
        return start(ChangePasswordActivity.class, waitForStarted(ChangePasswordActivity.class));
    }

    /**
     * Fills all three fields in one step so that a submit gets past every empty-field check and
     * reaches the server call.
     */
    private static void fill(ChangePasswordActivity screen, String clientId, String oldPassword, String newPassword) {
        type(screen, R.id.ed_ClientID, clientId);
        type(screen, R.id.ed_oldPassword, oldPassword);
        type(screen, R.id.ed_newPassword, newPassword);
    }

    /**
     * Presses submit and returns the text of the alert that follows, which is either a field
     * prompt or the server's verdict; every test dismisses it with pressOk before acting again.
     */
    private String submit(ChangePasswordActivity screen) {
        click(screen, R.id.btn_submit);
        return waitForAlert();
    }

    @Test
    public void changedPasswordClearsTheStoredLoginReturnsToLoginAndThenLogsIn() {
        // A remembered login whose password no longer matches: auto login fails and the login screen stays.
        storeLogin("C1001", "outdated", "F001", "1");
        LoginActivty failedAutoLogin = start(LoginActivty.class);
        // The failure toast shows that auto login really ran with Remember set to "1" and was
        // refused, so the change form is opened from a login screen that stayed up.
        assertEquals(app.getString(R.string.msg_login_fail), waitForToast());
        ChangePasswordActivity screen = openFrom(failedAutoLogin);
        fill(screen, "C1001", "pass1001", "fresh1001");
        assertEquals(app.getString(R.string.strChangePasswordSuccess), submit(screen));
        pressOk();
        // After OK, the remembered id and password are still present but set to empty strings, and
        // Remember drops to "0", so a later launch has nothing to log in with automatically.
        assertEquals("", prefs().getString("LoginId", null));
        assertEquals("", prefs().getString("Password", null));
        assertEquals("0", prefs().getString("Remember", null));

        // Success launches a fresh login screen and finishes this one; logging in there with the
        // new password must reach the dashboard.
        LoginActivty login = start(LoginActivty.class, waitForStarted(LoginActivty.class));
        assertTrue(screen.isFinishing());
        type(login, R.id.ed_login_id, "C1001");
        type(login, R.id.ed_login_password, "fresh1001");
        click(login, R.id.btn_login_login);
        waitForStarted(DashboardActivity.class);
        // A successful manual login writes the password it used back to the preferences.
        assertEquals("fresh1001", prefs().getString("Password", null));
    }

    @Test
    public void emptyFieldsAreAskedForInOrderAndAWrongOldPasswordIsRefusedKeepingTheStoredLogin() throws Exception {
        // Remember is "0" here, so no auto login happens, and the stored "pass1001" serves only as
        // a value that must survive the refused change.
        storeLogin("C1001", "pass1001", "F001", "0");
        ChangePasswordActivity screen = openFrom(start(LoginActivty.class));
        // Each submit names only the first empty field, in the order client id, old password, new
        // password, so filling them one at a time walks through all three prompts.
        assertEquals(app.getString(R.string.strClientId), submit(screen));
        pressOk();
        type(screen, R.id.ed_ClientID, "C1001");
        assertEquals(app.getString(R.string.strOldPassword), submit(screen));
        pressOk();
        type(screen, R.id.ed_oldPassword, "pass1001");
        assertEquals(app.getString(R.string.strNewPassword), submit(screen));
        pressOk();
        // An empty back-office request list proves the field checks run before any call is made.
        assertTrue("an incomplete request reached the back office", backOffice.requests().isEmpty());

        fill(screen, "C1001", "wrong", "fresh1001");
        assertEquals(app.getString(R.string.strChangePasswordFailer), submit(screen));
        pressOk();
        // A refused change keeps the client id but empties both password fields, leaves the stored
        // password as it was, launches nothing and keeps this screen open.
        assertEquals("C1001", text(screen, R.id.ed_ClientID));
        assertEquals("", text(screen, R.id.ed_oldPassword));
        assertEquals("", text(screen, R.id.ed_newPassword));
        assertEquals("pass1001", prefs().getString("Password", null));
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());

        // With every call answered by status 500 and an empty body, even the correct old password
        // gets the failure alert rather than success.
        answerEveryCallWith(500, "");
        fill(screen, "C1001", "pass1001", "fresh1001");
        assertEquals(app.getString(R.string.strChangePasswordFailer), submit(screen));
    }

    @Test
    public void anAnswerArrivingAfterBackIsNotShown() {
        ChangePasswordActivity screen = openFrom(start(LoginActivty.class));
        fill(screen, "C1001", "pass1001", "fresh1001");
        // Submit is clicked directly, without the helper's wait, so that back is pressed while the
        // request is still pending.
        screen.findViewById(R.id.btn_submit).performClick();
        screen.onBackPressed();
        waitForCalls();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Once the pending call has been answered, the latest dialog must not be showing on the
        // screen that was left.
        assertFalse(latest.isShowing());
    }
}
