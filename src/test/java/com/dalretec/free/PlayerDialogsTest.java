package com.dalretec.free;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalretec.free.utils.Md5Util;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the Player tests that go through the room's dialogs: the dialogs shown, other viewers and their own requests. */
public abstract class PlayerDialogsTest extends PlayerTest {

    private final List<ActivityController<?>> others = new ArrayList<>();

    /** Enters the room and waits until the chat server has let the app in (its viewer count shows). */
    Player inRoom(int roomid) {
        Player p = enter(roomid);
        await(() -> text(p, R.id.tv_num).length() > 0);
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
            c.pause().stop().destroy();
        }
    }

    /** The last dialog of that type that the app has shown, found through the FragmentManager. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                last = (T) f;
            }
        }
        return last;
    }

    /** The dialog shown last: a DialogFragment's, an alert (MyAlertDialog) or the user card (UserinfoDialog). */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the app shows a dialog of that type, with its view, and returns it. */
    static <T extends Fragment> T opened(FragmentActivity activity, Class<T> type) {
        await(() -> shown(activity, type) != null && shown(activity, type).getView() != null);
        return shown(activity, type);
    }

    /** Another viewer, once the chat server has it in the room; got(type) is the first message of that type it was sent. */
    static class Viewer {
        Socket socket;
        final List<JSONObject> messages = new CopyOnWriteArrayList<>();

        JSONObject got(String type) {
            for (JSONObject m : messages) {
                if (m.optString("type").equals(type)) {
                    return m;
                }
            }
            return null;
        }
    }

    Viewer viewer(int userid, int roomid) throws Exception {
        Viewer v = new Viewer();
        v.socket = viewer(userid, roomid, v.messages);
        until(() -> has(new JSONObject(post("http://stub.example/__stub/room", "roomid=" + roomid)).getJSONArray("online"), userid));
        return v;
    }

    /** Whether a list of the stand-in's state (ids, or users with a userid) holds this id. */
    static boolean has(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.get(i) instanceof JSONObject ? list.getJSONObject(i).getInt("userid") == id : list.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** A POST in a session of its own, signed in as the given user: another viewer's own requests. */
    static String as(String phone, String url, String params) throws Exception {
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + phone + "|123456");
        HttpURLConnection login = (HttpURLConnection) new URL("http://web.app-host.example/mobile/appinterface/dologin.html?").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("login_name=" + phone + "&pwd=123456&verify=" + sign + "&uuid=test").getBytes("UTF-8"));
        login.getInputStream().close();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        conn.getOutputStream().write(params.getBytes("UTF-8"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
