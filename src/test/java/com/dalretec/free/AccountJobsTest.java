/*
 * Robolectric tests that drive the login, registration and password-reset screens end to end
 * against a test server. They check toasts, alert dialogs, which activity starts next, and the
 * encrypted accountinfo preferences. Helpers build each screen, fill in forms, pass activity
 * results back by hand, and fetch the SMS code the server recorded for a phone.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dalretec.free.security.SecuritySharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6: phone login, QQ login, registering with an SMS code, resetting the password. */
public class AccountJobsTest extends AppTest {

    private static LoginActivity loginScreen(boolean termsTicked) {
        // setup() takes the activity through create, start and resume so that its views can be
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.radio_xieyi)).setChecked(termsTicked);
        return login;
    }

    private static void signIn(AccountLogin account, String phone, String password) {
        View form = account.getWindow().getDecorView();
        setText(form, R.id.edit_username, phone);
        setText(form, R.id.edit_password, password);
        // The dialog already showing is remembered, so the wait ends only on a new dialog, such as
        // a server error, or on the activity finishing.
        Dialog before = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.btn_login).performClick();
        until(() -> account.isFinishing() || ShadowDialog.getLatestDialog() != before);
    }

    /** Hands what `from` finished with back to the activity that started it, as Android does. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity finished = shadowOf(from);
        // Every handoff also asserts that the screen finished with RESULT_OK and loginStatus "1",
        // so a failed step stops the test here.
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        assertEquals("1", finished.getResultIntent().getStringExtra("loginStatus"));
        // The waiting activity receives the finished screen's starting intent, result code and
        // data through its shadow.
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    private static String smsCode(String phone) throws Exception {
        // Reads the code field of the server's answer; the crash test below treats the text "null"
        // as meaning no code has been sent yet.
        return new JSONObject(post("http://stub.example/__stub/sms", "phone=" + phone)).getString("code");
    }

    @Test
    public void phoneLoginReachesTheHallOnlyWithTheTermsTicked() throws Exception {
        LoginActivity login = loginScreen(false);
        // With the terms unticked, the click only shows a toast and starts nothing.
        login.findViewById(R.id.btn_phone_third).performClick();
        assertEquals("请先同意《直播服务》和《隐私条款》", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));

        ((CheckBox) login.findViewById(R.id.radio_xieyi)).setChecked(true);
        login.findViewById(R.id.btn_phone_third).performClick();
        AccountLogin account = open(login, AccountLogin.class);
        signIn(account, "13800000001", "123456");
        returnResult(account, login);

        started(login, HallActivity.class);
        // 1001 is the id the app now holds for the account signed in above.
        assertEquals(1001, ((YChatApplication) login.getApplication()).getUserid());
        assertTrue(signedIn());
    }

    @Test
    public void wrongPasswordGetsTheServersMessageAndStays() throws Exception {
        AccountLogin account = Robolectric.buildActivity(AccountLogin.class).setup().get();
        // This password has one extra digit compared with the 123456 used for this number
        // elsewhere.
        signIn(account, "13800000001", "1234567");

        assertEquals("用户名或密码错误", alertMessage());
        assertFalse(account.isFinishing());
        assertFalse(signedIn());
        // The flag is read through SecuritySharedPreferences because it is stored encrypted; mode
        // 0 is MODE_PRIVATE, and 0 means nothing was saved.
        assertEquals(0, new SecuritySharedPreferences(account, "accountinfo", 0).getInt("loginStatus", 0));
    }

    @Test
    public void qqLoginIsRefusedByTheQqStandIn() {
        LoginActivity login = loginScreen(true);
        login.findViewById(R.id.btn_qq_third).performClick();

        // The QQ sign-in error reaches the user as a toast; nothing starts and no login is saved.
        assertEquals("onError: QQ sign-in is not available here", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertEquals(0, new SecuritySharedPreferences(login, "accountinfo", 0).getInt("loginStatus", 0));
    }

    @Test
    public void registerWithAnSmsCodeThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = loginScreen(true);
        login.findViewById(R.id.btn_phone_third).performClick();
        AccountLogin account = open(login, AccountLogin.class);
        account.findViewById(R.id.txt_register).performClick();
        RegisterActivity register = open(account, RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        setText(form, R.id.edit_mobile, "13812345678");
        Button send = register.findViewById(R.id.btn_send_verify);
        send.performClick();
        // Fetching the code only after the countdown label appears keeps the read from getting
        // ahead of the send.
        until(() -> "发送验证码59".equals(send.getText().toString()));
        setText(form, R.id.edit_yanzhenma, smsCode("13812345678"));
        // The '&' is the form field separator, so registration and the later automatic login
        // succeed only if the password is URL-encoded in the request body.
        setText(form, R.id.edit_password, "abc&123");
        register.findViewById(R.id.btn_register).performClick();
        until(register::isFinishing);

        // Registration hands its result to the phone-login screen, which finishes at once and
        // passes the success on to LoginActivity.
        returnResult(register, account);
        assertTrue(account.isFinishing());
        returnResult(account, login);
        started(login, HallActivity.class);
        assertTrue(signedIn());

        // the next start logs in with the new account that registering saved
        YChatApplication app = (YChatApplication) login.getApplication();
        // Clearing the cookie makes the Splash start below sign in again instead of reusing the
        // session.
        app.setCookies("");
        agreed();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash finishes once it has moved on, here to the hall with the saved account.
        until(splash::isFinishing);
        started(splash, HallActivity.class);
        assertTrue(signedIn());
    }

    @Test
    public void registerRefusesAShortPasswordAndAWrongCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View form = register.getWindow().getDecorView();
        setText(form, R.id.edit_mobile, "13812345678");
        setText(form, R.id.edit_yanzhenma, "000000");
        // Five characters are refused on the device with a toast; six pass that check.
        setText(form, R.id.edit_password, "abc12");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.password_length_budui), ShadowToast.getTextOfLatestToast());

        setText(form, R.id.edit_password, "abc123");
        register.findViewById(R.id.btn_register).performClick();
        // With a valid length, the wrong code reaches the server, its message appears in an alert,
        // and the screen stays open.
        until(() -> alertMessage() != null);
        assertEquals("短信验证码错误", alertMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void leavingBeforeTheCodeIsSentIsNoCrash() throws Exception {
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        setText(register.get().getWindow().getDecorView(), R.id.edit_mobile, "13812345678");
        register.get().findViewById(R.id.btn_send_verify).performClick();
        // Both screens are destroyed while their SMS requests are still pending; the test passes
        // if the late answers cause no exception.
        register.pause().stop().destroy();
        ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        setText(forget.get().getWindow().getDecorView(), R.id.edit_username, "13800000002");
        forget.get().findViewById(R.id.btn_send_verify).performClick();
        forget.pause().stop().destroy();

        // the codes go out, and the answers come back to the closed screens
        until(() -> !smsCode("13812345678").equals("null") && !smsCode("13800000002").equals("null"));
        // An extra half second lets both answers reach the closed screens before the test ends.
        long answered = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
        AccountLogin account = Robolectric.buildActivity(AccountLogin.class).setup().get();
        account.findViewById(R.id.txt_forget_password).performClick();
        ForgetPasswordActivity forget = open(account, ForgetPasswordActivity.class);
        View form = forget.getWindow().getDecorView();
        setText(form, R.id.edit_username, "13800000002");
        forget.findViewById(R.id.btn_send_verify).performClick();
        // The server confirms the send with an alert before the code is entered.
        until(() -> alertMessage() != null);
        assertEquals("验证码已发送到您的手机", alertMessage());
        setText(form, R.id.edit_login_verify, smsCode("13800000002"));
        setText(form, R.id.edit_newpassword, "654&321");
        setText(form, R.id.edit_sure_new_password, "654&321");
        forget.findViewById(R.id.btn_sure).performClick();
        until(forget::isFinishing);

        signIn(account, "13800000002", "654&321");
        // Signing in with the new password finishes the phone-login screen.
        assertTrue(account.isFinishing());
        assertTrue(signedIn());
        // The old password is now refused, as shown by the code the server returns for it.
        assertEquals("001007", login("13800000002", "123456").getString("code"));
    }

    @Test
    public void resetRefusesAnUnknownPhoneAndAMismatchedPassword() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View form = forget.getWindow().getDecorView();
        setText(form, R.id.edit_username, "13899999999");
        Button send = forget.findViewById(R.id.btn_send_verify);
        send.performClick();
        until(() -> alertMessage() != null);
        assertEquals("该手机号未注册", alertMessage());
        // The button stays enabled, so no countdown began for an unregistered phone.
        assertTrue(send.isEnabled());

        setText(form, R.id.edit_login_verify, "123456");
        setText(form, R.id.edit_newpassword, "654321");
        setText(form, R.id.edit_sure_new_password, "654320");
        forget.findViewById(R.id.btn_sure).performClick();
        // The confirmation differs from the new password only in its last digit, and the reset is
        // refused on the device with a toast.
        assertEquals(forget.getString(R.string.new_password_sure_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }
}
