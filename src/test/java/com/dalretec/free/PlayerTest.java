package com.dalretec.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ksyun.media.player.KSYMediaPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Base of the live room's tests (Player): entering rooms, the room's state, other viewers as socket clients. */
public abstract class PlayerTest extends AppTest {

    private final List<ActivityController<Player>> rooms = new ArrayList<>();
    private final List<Socket> viewers = new ArrayList<>();

    /** Leaves the rooms a test entered (their sockets, timers and dialogs go with them) and drops its viewers. */
    @After
    public void leaveRooms() {
        for (ActivityController<Player> room : rooms) {
            room.pause().stop().destroy();
        }
        for (Socket s : viewers) {
            s.disconnect();
        }
    }

    /** Enters a room as HallListPageFragment starts it, and waits for the room data. */
    Player enter(int roomid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle b = new Bundle();
        b.putString("roomid", String.valueOf(roomid));
        intent.putExtras(b);
        ActivityController<Player> room = Robolectric.buildActivity(Player.class, intent).setup();
        rooms.add(room);
        until(() -> ReflectionHelpers.getField(room.get(), "configData") != null);
        return room.get();
    }

    /** Leaves a room with its close button. */
    void leave(Player p) {
        p.findViewById(R.id.iv_close).performClick();
        for (ActivityController<Player> room : rooms) {
            if (room.get() == p) {
                rooms.remove(room);
                room.pause().stop().destroy();
                return;
            }
        }
    }

    /** As until, with the clock moving on, so that the app's delayed steps run (the sockets' login a second after connecting). */
    static void await(Callable<Boolean> condition) {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Another viewer in a room: a client of the chat server, as the app is; the messages it gets go to got. */
    Socket viewer(int userid, int roomid, List<JSONObject> got) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket s = IO.socket("http://127.0.0.1:" + (Integer.getInteger("http.proxyPort", 18090) + 1), options);
        s.on("message", args -> got.add((JSONObject) args[0]));
        s.connect();
        s.emit("login", new JSONObject().put("userid", userid).put("roomid", roomid));
        viewers.add(s);
        return s;
    }

    static KSYMediaPlayer video(Player p) {
        return ReflectionHelpers.getField(p, "ksyMediaPlayer");
    }

    static boolean playing(Player p) {
        return video(p) != null && video(p).isPlaying();
    }

    /** The users in a room on the chat server. */
    static int online(int roomid) throws Exception {
        return new JSONObject(post("http://stub.example/__stub/room", "roomid=" + roomid)).getJSONArray("online").length();
    }

    /** A user as the server holds it (coins in xiubi, backpack). */
    static JSONObject user(int userid) throws Exception {
        return new JSONObject(post("http://stub.example/__stub/user", "userid=" + userid));
    }

    static String text(Player p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Whether a view of the room (a message list, a gift grid) shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app is connected to the room's gift server. */
    static boolean giftServer(Player p) {
        Socket s = ReflectionHelpers.getField(p, "giftSocket");
        return s != null && s.connected();
    }

    /** The alert shown last (MyAlertDialog) and its message. */
    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the last alert; the alert runs its listener from the looper. */
    static void press(int button) {
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
