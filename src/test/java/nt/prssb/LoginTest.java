/*
 * Exercises the login screen against the back office: typeLogin starts it and fills both fields,
 * and each test checks where the screen leads, what it writes to the shared preferences and which
 * requests the back office received. A good login reaches the dashboard and stores id, password,
 * family and remember flag, and a stored remembered login signs in by itself. Missing fields, a
 * wrong password, an error status and a failing server each keep the user on the screen with their
 * own alert or toast.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private LoginActivty typeLogin(String id, String password) {
        LoginActivty login = start(LoginActivty.class);
        type(login, R.id.ed_login_id, id);
        type(login, R.id.ed_login_password, password);
        return login;
    }

    /**
     * Polls until the latest toast carries the message instead of checking once.
     */
    private void assertToast(int message) {
        waitUntil(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginWithRememberTickedOpensTheDashboardAndKeepsTheLogin() {
        LoginActivty login = typeLogin("C1001", "pass1001");
        // Ticking the remember box is what makes the stored Remember value '1'; the next test
        // leaves it unticked and gets '0'.
        click(login, R.id.ch_login_password);
        click(login, R.id.btn_login_login);
        waitForStarted(DashboardActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("C1001", prefs().getString("LoginId", null));
        assertEquals("pass1001", prefs().getString("Password", null));
        // The family code is nothing typed here; it comes from the back office's reply for this
        // login.
        assertEquals("F001", prefs().getString("Family", null));
        assertEquals("1", prefs().getString("Remember", null));
    }

    @Test
    public void loginWithoutRememberTickedStoresRememberOff() {
        LoginActivty login = typeLogin("Z2001", "pass2001");
        click(login, R.id.btn_login_login);
        waitForStarted(DashboardActivity.class);
        assertEquals("zzz", prefs().getString("Family", null));
        assertEquals("0", prefs().getString("Remember", null));
    }

    @Test
    public void rememberedLoginLogsInOnStartWithoutTyping() {
        // With Remember '1' stored, the screen signs in on start, and exactly one request carries
        // the stored id and password.
        storeLogin("C1001", "pass1001", "F001", "1");
        start(LoginActivty.class);
        waitForStarted(DashboardActivity.class);
        assertEquals(Collections.singletonList("CheckLogin?Id=C1001&Password=pass1001"), backOffice.requests());
    }

    @Test
    public void aFailedRememberedLoginLeavesTheLoginButtonWorking() {
        // An outdated stored password fails with the login-fail toast; the button must still work,
        // and the typed password then replaces the stored one.
        storeLogin("C1001", "outdated", "F001", "1");
        LoginActivty login = start(LoginActivty.class);
        assertToast(R.string.msg_login_fail);
        type(login, R.id.ed_login_id, "C1001");
        type(login, R.id.ed_login_password, "pass1001");
        click(login, R.id.btn_login_login);
        waitForStarted(DashboardActivity.class);
        assertEquals("pass1001", prefs().getString("Password", null));
    }

    @Test
    public void anErrorStatusFromTheServerShowsNotConnected() throws Exception {
        // On this screen a 500 with no body gives the not-connect alert and starts nothing.
        answerEveryCallWith(500, "");
        LoginActivty login = typeLogin("C1001", "pass1001");
        click(login, R.id.btn_login_login);
        assertEquals(app.getString(R.string.msg_not_connect), waitForAlert());
        assertNull(nextStarted());
    }

    @Test
    public void missingFieldsWrongPasswordAndServerDownShowTheirMessagesAndStayOnLogin() throws Exception {
        LoginActivty login = typeLogin("", "pass1001");
        click(login, R.id.btn_login_login);
        assertEquals(app.getString(R.string.msg_loginid_null), waitForAlert());
        pressOk();
        type(login, R.id.ed_login_id, "C1001");
        // A password of only spaces counts as missing, just as the empty id did.
        type(login, R.id.ed_login_password, "  ");
        click(login, R.id.btn_login_login);
        assertEquals(app.getString(R.string.msg_password_null), waitForAlert());
        pressOk();
        // Neither incomplete login may reach the back office.
        assertTrue("an incomplete login reached the back office", backOffice.requests().isEmpty());

        type(login, R.id.ed_login_password, "wrong");
        click(login, R.id.btn_login_login);
        assertToast(R.string.msg_login_fail);

        // A Status 3 reply is read as the server being down and is reported by toast here.
        answerEveryCallWith("[{\"Status\":3}]");
        type(login, R.id.ed_login_password, "pass1001");
        click(login, R.id.btn_login_login);
        assertToast(R.string.msg_server_notconnected);

        // After all these failures nothing has started, the screen is still open and no login was
        // stored.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("LoginId", null));
    }
}
