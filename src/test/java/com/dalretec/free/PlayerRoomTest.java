/*
 * Enters rooms the way the hall starts them and checks each kind of gate a room can have. The
 * kinds are a plain room that plays and counts the viewer online, a kick that turns the viewer
 * away, a server that cannot be reached, a password room, pay per view, a minimum rich level,
 * charging per minute, and a mosaic. Balances and room state are read back from the stub server,
 * and each test logs in as the user whose session the checks expect.
 */
package com.dalretec.free;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dalretec.free.dialog.PasswordRoomDialog;
import com.dalretec.free.utils.Md5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

/** Job 14: entering a room from the hall and watching it, and each of the room's gates. */
public class PlayerRoomTest extends PlayerTest {

    @Test
    public void entersARoomAndWatches() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2001);
        assertEquals("主播阿星", text(p.getWindow().getDecorView(), R.id.anchor_name));
        assertEquals("2001", text(p.getWindow().getDecorView(), R.id.showidTxt));
        assertEquals(View.GONE, p.findViewById(R.id.tv_follow).getVisibility()); // 1001 follows this host
        await(() -> playing(p));
        // the room's stream: mobileplayervideo + "/" + Base64("ychat_2001") without its padding
        assertEquals("rtmp://127.0.0.1:1935/live/eWNoYXRfMjAwMQ", ReflectionHelpers.getField(video(p), "mDataSource"));
        // The chat server's online list must go from 1 to 0 once the close button is used, so
        // leaving also ends the room's connection.
        await(() -> online(2001) == 1);
        leave(p);
        await(() -> online(2001) == 0);
    }

    @Test
    public void joinCheckTurnsAwayAViewerKickedOutOfTheRoom() throws Exception {
        login("13800000003", "123456"); // a site admin kicks 1001 out of the room
        // The kick is signed with the MD5 of the salt, the user id and the room id, joined with
        // "|".
        task(false, "http://live.example/index/show/tiuser",
                "userid=1001&roomid=2001&type=tichu&token=" + Md5Util.encrypt("YOUR_TOKEN_SALT|1001|2001"));
        login("13800000001", "123456");
        Player p = enter(2001);
        // The join check ends the activity by itself, and the toast gives the reason.
        await(p::isFinishing);
        assertEquals("您已被踢出该房间，请稍后再来", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomDataNotReachedLeavesTheRoomWithAMessage() throws Exception {
        login("13800000001", "123456");
        // The old port is saved so that the finally block restores it. Without that, every later
        // test would also fail to reach the server.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1"); // the server cannot be reached: no room data comes back
        try {
            Player p = enter(2001);
            // Checked straight after enter, with no waiting: the activity is already finishing and
            // no player was ever created.
            assertTrue(p.isFinishing());
            assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
            assertNull(video(p));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void passwordRoomOpensOnTheRightPasswordOnlyAndAdminsPass() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2002);
        // PasswordRoomDialog is found under the fragment tag "Player". 1234 is a wrong password
        // and 8888 the right one.
        PasswordRoomDialog ask = (PasswordRoomDialog) p.getSupportFragmentManager().findFragmentByTag("Player");
        EditText password = ask.getView().findViewById(R.id.password_edit);
        password.setText("1234");
        ask.getView().findViewById(R.id.btn_sure).performClick();
        await(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(video(p));
        password.setText("8888");
        ask.getView().findViewById(R.id.btn_sure).performClick();
        await(() -> playing(p) && online(2002) == 1);
        // Once the right password is accepted, the dialog is removed, not just hidden.
        assertFalse(ask.isAdded());
        leave(p);

        login("13800000003", "123456"); // a site admin
        Player admin = enter(2002);
        await(() -> playing(admin));
        // The site admin enters the same room with no password dialog and plays straight away.
        assertNull(admin.getSupportFragmentManager().findFragmentByTag("Player"));
    }

    @Test
    public void payPerViewTakesTheFeeOrTurnsAwayAShortBalance() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2003);
        // The fee alert must name the price of 1000. Confirming it takes exactly that: 10000000 -
        // 1000 = 9999000.
        assertTrue(message(alert()).contains("1000"));
        press(BUTTON_POSITIVE);
        await(() -> playing(p));
        assertEquals(10000000 - 1000, user(1001).getLong("xiubi"));
        leave(p);

        login("13800000002", "123456"); // 500 coins
        Player poor = enter(2003);
        press(BUTTON_POSITIVE);
        // With 500 coins the confirm leads to a second, short-balance alert. Declining it ends the
        // room with no player and takes nothing.
        await(() -> message(alert()).contains("余额不足"));
        press(BUTTON_NEGATIVE);
        assertTrue(poor.isFinishing());
        assertNull(video(poor));
        assertEquals(500, user(1002).getLong("xiubi"));
    }

    @Test
    public void nobleRoomLetsInARichEnoughViewerOnly() throws Exception {
        login("13800000001", "123456"); // rich level 3, the room asks for 5
        Player p = enter(2004);
        assertEquals(p.getString(R.string.ndfhdjbg), message(alert()));
        press(BUTTON_NEGATIVE);
        assertTrue(p.isFinishing());
        assertNull(video(p));
        leave(p);

        // Raising 1001 to vlevel 6 on the stub puts it above the room's required 5, so the same
        // user now plays.
        post("http://stub.example/__stub/user", "userid=1001&vlevel=6");
        Player rich = enter(2004);
        await(() -> playing(rich));
    }

    @Test
    public void perMinuteRoomChargesEveryMinuteUntilLeft() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2005);
        assertTrue(message(alert()).contains("100"));
        press(BUTTON_POSITIVE);
        await(() -> playing(p));
        await(() -> user(1001).getLong("xiubi") == 10000000 - 100); // the first minute, at once
        // The per-minute task is taken from the activity and run by hand to stand for the next
        // minute: 100 per minute, so 10000000 - 200 after two.
        TimerTask minute = ReflectionHelpers.getField(p, "timerTask");
        minute.run(); // the next minute
        await(() -> user(1001).getLong("xiubi") == 10000000 - 200);
        leave(p);
        // TimerTask.cancel returns false when the task was already cancelled, so true here would
        // mean leaving the room left the charge scheduled.
        assertFalse("still charging after leaving the room", minute.cancel());
    }

    @Test
    public void mosaicRoomPlaysUnderTheMosaic() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2006);
        await(() -> playing(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.mosaic_layout).getVisibility());
        // The mosaic tip is the app's string formatted with 500.
        assertEquals(p.getString(R.string.mosaic_tip_text, 500), text(p.getWindow().getDecorView(), R.id.mosaic_tv));
    }
}
