package com.dalretec.free;

import android.content.Intent;
import android.os.Bundle;

import com.ksyun.media.player.KSYMediaPlayer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.Socket;

/** Base of the live room's tests (Player): entering rooms and the room's state. */
public abstract class PlayerTest extends AppTest {

    /**
     * Rooms opened by enter(); leave() takes a room out and destroys it, and leaveRooms() ends the
     * rest after each test.
     */
    private final List<ActivityController<Player>> rooms = new ArrayList<>();

    /** Leaves the rooms a test entered (their sockets, timers and dialogs go with them). */
    @After
    public void leaveRooms() {
        for (ActivityController<Player> room : rooms) {
            room.pause().stop().destroy();
        }
    }

    /** Enters a room as HallListPageFragment starts it, and waits for the room data. */
    Player enter(int roomid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class);
        // The same flag the hall uses when it starts a room.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle b = new Bundle();
        // The room id is passed as a string extra.
        b.putString("roomid", String.valueOf(roomid));
        intent.putExtras(b);
        ActivityController<Player> room = Robolectric.buildActivity(Player.class, intent).setup();
        rooms.add(room);
        // Blocks until the room data has been stored in configData.
        until(() -> ReflectionHelpers.getField(room.get(), "configData") != null);
        return room.get();
    }

    /** Leaves a room with its close button. */
    void leave(Player p) {
        p.findViewById(R.id.iv_close).performClick();
        for (ActivityController<Player> room : rooms) {
            if (room.get() == p) {
                // Returning right after remove means the loop never goes on over the changed list.
                rooms.remove(room);
                room.pause().stop().destroy();
                return;
            }
        }
    }

    static KSYMediaPlayer video(Player p) {
        return ReflectionHelpers.getField(p, "ksyMediaPlayer");
    }

    static boolean playing(Player p) {
        // The player is null until the stream starts, and stays null in a room that turned the
        // viewer away.
        return video(p) != null && video(p).isPlaying();
    }

    /** The users in a room on the chat server. */
    static int online(int roomid) throws Exception {
        return room(roomid).getJSONArray("online").length();
    }

    /** Whether the app is connected to the room's gift server. */
    static boolean giftServer(Player p) {
        Socket s = ReflectionHelpers.getField(p, "giftSocket");
        // Null before the gift socket has been created.
        return s != null && s.connected();
    }
}
