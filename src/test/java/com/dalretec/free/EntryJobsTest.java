/*
 * Drives the app's entry screens in Robolectric against the test server that AppTest starts and
 * resets: the Splash privacy notice, sign-in from a saved account, the network test screen and the
 * two terms dialogs. Each test builds its activity fresh, acts through views found by id or by
 * their exact text, and then moves the main looper's clock on so that Splash's delayed hand-off
 * runs before the test checks which activity was started. Consent is read back from, or written
 * to, the "AGREE" flag in the "file" preferences, the same key that AppTest.agreed() sets.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.security.SecuritySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

/** Jobs 1, 2, 7 and 8: privacy consent, automatic login, the network test, the terms pages. */
public class EntryJobsTest extends AppTest {

    @Test
    public void privacyAgreeGoesOnToLogin() {
        // With no consent stored, setup() runs Splash to resumed and leaves the privacy notice as
        // the latest dialog, so its decor view holds the title and content checked below.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        View notice = privacy.getWindow().getDecorView();
        assertEquals("隐私政策授权提示", text(notice, R.id.tv_title));
        assertTrue(text(notice, R.id.tv_content).startsWith("欢迎使用本应用"));

        // One click on the agree button must both close the notice and store AGREE=true.
        withText(notice, "同意").performClick();

        assertFalse(privacy.isShowing());
        assertTrue(splash.getSharedPreferences("file", 0).getBoolean("AGREE", false));
        // Splash moves on only after a delay, so the clock is advanced one second first; open()
        // then fails unless the next started activity is LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyDisagreeExitsAndNothingGoesOnBefore() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Back does not close the notice, and even five seconds later nothing has been started:
        // without consent Splash goes no further.
        privacy.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(privacy.isShowing());
        assertNull(started(splash));

        // System.exit would end the test JVM: a security manager turns it into an exception here
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission lets the rest of the test, and the later restoring of the old
        // manager, go on unchecked, while checkExit records the status and throws so that the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            View disagree = withText(privacy.getWindow().getDecorView(), "不同意");
            // The test expects the click on the disagree button to end in an IllegalStateException
            // rather than in an exit.
            assertThrows(IllegalStateException.class, disagree::performClick);
        } finally {
            // Restored in finally, so that later tests in the same JVM never run under this
            // manager, even when the click fails in another way.
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertFalse(splash.getSharedPreferences("file", 0).getBoolean("AGREE", false));
    }

    @Test
    public void savedPhoneAccountLogsInOnStart() throws Exception {
        // Signs in once through the form so that the app keeps the account; clearing the cookie
        // and the user id, and checking that the server sees no session, means any later session
        // can come only from Splash.
        AccountLogin account = Robolectric.buildActivity(AccountLogin.class).setup().get();
        View form = account.getWindow().getDecorView();
        setText(form, R.id.edit_username, "13800000002");
        setText(form, R.id.edit_password, "123456");
        account.findViewById(R.id.btn_login).performClick();
        until(account::isFinishing);
        YChatApplication app = (YChatApplication) account.getApplication();
        app.setCookies("");
        app.setUserid(0);
        assertFalse(signedIn());

        agreed();
        // With consent already stored, Splash skips the notice and signs in by itself, and
        // finishing is its last step.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        until(splash::isFinishing);

        started(splash, HallActivity.class);
        assertEquals(1002, app.getUserid());
        assertTrue(signedIn());
    }

    @Test
    public void savedAccountWithAWrongPasswordGoesToLoginWithTheServersMessage() throws Exception {
        agreed();
        // Writes the saved account straight into the encrypted "accountinfo" preferences with
        // loginStatus 1, but with a password the server rejects.
        new SecuritySharedPreferences(RuntimeEnvironment.getApplication(), "accountinfo", 0).edit().putInt("loginStatus", 1)
                .putString("userID", "1002").putString("username", "13800000002").putString("password", "654321").apply();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        until(() -> ShadowToast.getLatestToast() != null);

        // The toast carries the server's own message; a second later Splash still opens
        // LoginActivity, and no session is left on the server.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(splash, LoginActivity.class);
        assertFalse(signedIn());
    }

    @Test
    public void networkTestPrintsThePingsOwnOutput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ping_tv).performClick();
        // On the login screen ping_tv is the link to PingActivity; on PingActivity the same id is
        // the output view.
        PingActivity ping = open(login, PingActivity.class);
        TextView output = ping.findViewById(R.id.ping_tv);

        // The output starts with the waiting line, so any text beyond its length means the ping
        // command has written something.
        until(() -> output.getText().length() > "开始检测服务器，请稍后...".length());

        // the ping command's own lines: the replies of this machine, where /etc/hosts points the name (README, Install)
        String text = output.getText().toString();
        assertTrue(text, text.startsWith("开始检测服务器，请稍后...\n") && text.contains("PING www.ping-server.example (127.0.0.1)"));
        // Requires the ping summary to report 3 received.
        assertTrue(text, text.contains("3 received"));
    }

    @Test
    public void termsAndServicePagesLoadTheirUrlsInTheWebView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both links are clicked before the looper runs, so both dialogs are added in click order,
        // the privacy terms first.
        login.findViewById(R.id.txt_terms).performClick();
        login.findViewById(R.id.txt_zhibofuwu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<?> shown = login.getSupportFragmentManager().getFragments();
        // Exactly two fragments: nothing else may be on the login screen's FragmentManager.
        assertEquals(2, shown.size());
        String[][] pages = {{"隐私条款", "http://app.example/mobile/notice/view/id/32.html"},
                {"直播服务", "http://app.example/mobile/notice/view/id/15.html"}};
        for (int i = 0; i < 2; i++) {
            WebViewDialog page = (WebViewDialog) shown.get(i);
            // Each dialog must be showing, with its own title in its view and its own address as
            // the last URL its WebView loaded.
            assertTrue(page.getDialog().isShowing());
            assertEquals(pages[i][0], text(page.view, R.id.title));
            assertEquals(pages[i][1], url(page));
        }
    }
}
