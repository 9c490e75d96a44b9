package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.security.SecuritySharedPreferences;

import org.json.JSONObject;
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

    /** The next activity the app started (permission requests are left to the system), or null. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Brings up the activity that `from` started, as Android does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Whether the server stand-in holds a signed-in session for the app's cookie. */
    static boolean signedIn() throws Exception {
        return new JSONObject(task(false, "http://api.server.example/index/mobileapp/getmymidoudata", "")).getInt("status") == 1;
    }

    static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("file", 0).edit().putBoolean("AGREE", true).apply();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void privacyAgreeGoesOnToLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        View notice = privacy.getWindow().getDecorView();
        assertEquals("隐私政策授权提示", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) notice.findViewById(R.id.tv_content)).getText().toString().startsWith("欢迎使用本应用"));

        withText(notice, "同意").performClick();

        assertFalse(privacy.isShowing());
        assertTrue(splash.getSharedPreferences("file", 0).getBoolean("AGREE", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyDisagreeExitsAndNothingGoesOnBefore() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(privacy.isShowing());
        assertNull(started(splash));

        // System.exit would end the test JVM: a security manager turns it into an exception here
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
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
            assertThrows(IllegalStateException.class, disagree::performClick);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertFalse(splash.getSharedPreferences("file", 0).getBoolean("AGREE", false));
    }

    @Test
    public void savedPhoneAccountLogsInOnStart() throws Exception {
        AccountLogin account = Robolectric.buildActivity(AccountLogin.class).setup().get();
        fill(account, R.id.edit_username, "13800000002");
        fill(account, R.id.edit_password, "123456");
        account.findViewById(R.id.btn_login).performClick();
        until(account::isFinishing);
        YChatApplication app = (YChatApplication) account.getApplication();
        app.setCookies("");
        app.setUserid(0);
        assertFalse(signedIn());

        agreed();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        until(splash::isFinishing);

        assertEquals(HallActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(1002, app.getUserid());
        assertTrue(signedIn());
    }

    @Test
    public void savedAccountWithAWrongPasswordGoesToLoginWithTheServersMessage() throws Exception {
        agreed();
        new SecuritySharedPreferences(RuntimeEnvironment.getApplication(), "accountinfo", 0).edit().putInt("loginStatus", 1)
                .putString("userID", "1002").putString("username", "13800000002").putString("password", "654321").apply();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(splash, LoginActivity.class);
        assertFalse(signedIn());
    }

    @Test
    public void networkTestPrintsThePingsOwnOutput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ping_tv).performClick();
        PingActivity ping = open(login, PingActivity.class);
        TextView output = ping.findViewById(R.id.ping_tv);

        until(() -> output.getText().length() > "开始检测服务器，请稍后...".length());

        // the ping command's own lines: the replies of this machine, where /etc/hosts points the name (README, Install)
        String text = output.getText().toString();
        assertTrue(text, text.startsWith("开始检测服务器，请稍后...\n") && text.contains("PING www.ping-server.example (127.0.0.1)"));
        assertTrue(text, text.contains("3 received"));
    }

    @Test
    public void termsAndServicePagesLoadTheirUrlsInTheWebView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_terms).performClick();
        login.findViewById(R.id.txt_zhibofuwu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<?> shown = login.getSupportFragmentManager().getFragments();
        assertEquals(2, shown.size());
        String[][] pages = {{"隐私条款", "http://app.example/mobile/notice/view/id/32.html"},
                {"直播服务", "http://app.example/mobile/notice/view/id/15.html"}};
        for (int i = 0; i < 2; i++) {
            WebViewDialog page = (WebViewDialog) shown.get(i);
            assertTrue(page.getDialog().isShowing());
            assertEquals(pages[i][0], ((TextView) page.view.findViewById(R.id.title)).getText().toString());
            assertEquals(pages[i][1], shadowOf((WebView) page.view.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
