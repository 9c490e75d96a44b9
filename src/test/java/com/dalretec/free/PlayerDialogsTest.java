package com.dalretec.free;

import android.app.Activity;
import android.app.Dialog;

import com.dalretec.free.utils.Md5Util;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Base of the Player tests that go through the room's dialogs: the dialogs shown, other viewers and their own requests. */
public abstract class PlayerDialogsTest extends PlayerTest {

    /**
     * Activities started with started(); each is torn down after the test, apart from the rooms
     * PlayerTest tracks.
     */
    private final List<ActivityController<?>> others = new ArrayList<>();

    /** Enters the room and waits until the chat server has let the app in (its viewer count shows). */
    Player inRoom(int roomid) {
        Player p = enter(roomid);
        // The viewer count (tv_num) stays empty until the chat server has answered the join, so
        // events a test sends before this point could reach a room the app is not in yet.
        await(() -> text(p.getWindow().getDecorView(), R.id.tv_num).length() > 0);
        return p;
    }

    /** Starts another activity of the app for the test; it ends with the test. */
    <T extends Activity> T started(ActivityController<T> controller) {
        others.add(controller);
        return controller.setup().get();
    }

    @After
    public void endOthers() {
        for (ActivityController<?> c : others) {
            // Lifecycle order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    /** The dialog shown last: a DialogFragment's, an alert (MyAlertDialog) or the user card (UserinfoDialog). */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** A POST in a session of its own, signed in as the given user: another viewer's own requests. */
    static String as(String phone, String url, String params) throws Exception {
        // The verify field is the MD5 of the salt, the phone and the password joined by "|"; every
        // test user here signs in with 123456.
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + phone + "|123456");
        HttpURLConnection login = (HttpURLConnection) new URL("http://web.app-host.example/mobile/appinterface/dologin.html?").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("login_name=" + phone + "&pwd=123456&verify=" + sign + "&uuid=test").getBytes("UTF-8"));
        login.getInputStream().close();
        // Only the cookie's name=value pair, before the first ';', is passed on; attributes such
        // as its path are dropped.
        return post(url, params, login.getHeaderField("Set-Cookie").split(";")[0]);
    }
}
