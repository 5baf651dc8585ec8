package com.example.summonpluaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.AccountServer;

// The login screen as its user runs it: typed input, the account server's stand-in.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Verification answers these two ID numbers as adult and minor respectively, as the tests
     * below assert.
     */
    private static final String ADULT_ID = "110101199003071234";
    private static final String MINOR_ID = "110101202003071234";
    private static HttpServer server;
    private LoginActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void startScreen() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private String text(LoginActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    private String click(int button) {
        // Cleared first so a click that shows no toast returns null rather than an older toast.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Runs the posted broadcast delivery so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String register(String account, String password) {
        type(R.id.account, account);
        type(R.id.password, password);
        return click(R.id.register);
    }

    @Test
    public void startReadsConfigurationAndShowsBackground() {
        assertEquals("com.example.summonpluaclient_1_1", HttpRecieverBroadcast.baseConst);
        assertEquals("@drawable/newbackground", GlobalConst.LOGINBACKGROUND);
        assertEquals("101_105", GlobalConst.GAMEID);
        assertEquals(R.drawable.newbackground,
                shadowOf(screen.findViewById(R.id.login).getBackground()).getCreatedFromResId());
    }

    @Test
    public void registerBroadcastsSidAndRefusesTakenAccount() {
        String result = register("alice", "secret");
        // A fresh account is not yet verified, so the flags read false and -1.
        assertEquals("Sid: " + GlobalConst.SID + ", IsRealName: false, AdultFlag: -1", result);
        assertEquals("alice", LocalSave.GetValue(screen)[0]);
        assertEquals("account already exists", register("alice", "other"));
        // The '#' must be percent-encoded in the query; sent raw, it would start a URL fragment
        // and drop the rest, so the server would refuse the request.
        assertTrue(register("erin#2", "secret").startsWith("Sid: "));
    }

    @Test
    public void loginTellsRealNameAndAdultOnceVerified() {
        // An unencoded '&' would split the password into a second parameter, so the later login
        // would fail.
        register("bob", "se&cret");
        type(R.id.password, "se");
        assertEquals("wrong account or password", click(R.id.login_button));
        type(R.id.password, "se&cret");
        assertTrue(click(R.id.login_button).endsWith("IsRealName: false, AdultFlag: -1"));
        type(R.id.name, "Bob");
        type(R.id.idNumber, ADULT_ID);
        click(R.id.verify);
        assertTrue(click(R.id.login_button).endsWith("IsRealName: true, AdultFlag: 1"));
    }

    @Test
    public void verificationTellsAdultFromMinor() {
        // Clears any SID left by earlier tests, so the server sees no session.
        GlobalConst.SID = "";
        type(R.id.name, "Carol#1");
        type(R.id.idNumber, ADULT_ID);
        assertEquals("not logged in", click(R.id.verify));
        register("carol", "secret");
        assertEquals(screen.getString(R.string.str_verified), click(R.id.verify));
        type(R.id.idNumber, MINOR_ID);
        assertEquals(screen.getString(R.string.str_childHint), click(R.id.verify));
    }

    @Test
    public void nextStartShowsRememberedAccount() {
        register("dave", "secret");
        // The stored password must not be plain text; the default of "secret" also makes a missing
        // entry fail.
        assertNotEquals("secret", screen.getSharedPreferences("data", 0).getString("password", "secret"));
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("dave", text(next, R.id.account));
        assertEquals("secret", text(next, R.id.password));
    }

    @Test
    public void networkTimeComesFromDateHeaderAndIsNullWhenUnreachable() {
        Calendar time = HttpManager.Ins().GetTimeByHttp();
        assertTrue(Math.abs(time.getTimeInMillis() - new java.util.Date().getTime()) < 5000);
        // Port 1 makes the request fail, so GetTimeByHttp must return null; 8090 is restored so
        // later time requests reach the server again.
        System.setProperty("http.proxyPort", "1");
        try {
            assertNull(HttpManager.Ins().GetTimeByHttp());
        } finally {
            System.setProperty("http.proxyPort", "8090");
        }
    }
}
