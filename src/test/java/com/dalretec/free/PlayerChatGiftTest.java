/*
 * Tests room chat, the viewer list and the gift panel of Player against live servers, with extra
 * sockets from viewer acting as other people in the room. Chat tests emit messages from such a
 * socket and wait for them in the public or private list, the user list and its count shown in
 * tv_num. Gift tests open GiftDialog, pick a gift, set a count and press send, then check the
 * toast, the coin balance read through user, the mosaic layer and the combo button. Where timers
 * matter, pass moves both the real clock and the main looper forward by the same amount.
 */
package com.dalretec.free;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dalretec.free.components.GiftBaoguoPageFragment;
import com.dalretec.free.components.GiftPageFragment;
import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.WebChargeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.Socket;

/** Jobs 15 and 16: chat with the other viewers of a room, and gifts. */
public class PlayerChatGiftTest extends PlayerTest {

    /**
     * Builds a public "message" event as if sent by user 1002 from show 1002, carrying the given
     * text.
     */
    private static JSONObject chat(String data) throws Exception {
        return new JSONObject().put("type", "message").put("name", "小红").put("userid", 1002).put("showid", 1002).put("data", data);
    }

    private static JSONObject secret(String data) throws Exception {
        // The same event with siflag set and addressed to user 1001, so it should reach the
        // private list only.
        return chat(data).put("siflag", true).put("touserid", 1001).put("chattingName", "小明");
    }

    @Test
    public void chatReachesTheOtherViewersOfTheRoom() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2001);
        // Waits until the server counts this player before the second viewer joins, so her arrival
        // notice reaches the player's list.
        await(() -> online(2001) == 1);
        // A copy-on-write list, because the socket's callback thread adds messages while the test
        // thread streams over them.
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        Socket other = viewer(1002, 2001, got);
        View list = p.findViewById(R.id.message_list), secrets = p.findViewById(R.id.private_message_list);
        RecyclerView users = p.findViewById(R.id.user_recyclerview);
        await(() -> shows(list, "小红")); // she came in
        // Only the other viewer is listed; the count text agrees with this.
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("1人", text(p.getWindow().getDecorView(), R.id.tv_num));

        ((EditText) p.findViewById(R.id.edittext_chat)).setText("大家好");
        p.findViewById(R.id.btn_send).performClick();
        // Proves the server broadcast the typed text to the other socket, tagged with the sender's
        // user id 1001.
        await(() -> got.stream().anyMatch(m -> m.optInt("userid") == 1001 && "大家好".equals(m.optString("data"))));
        other.emit("message", chat("欢迎"));
        await(() -> shows(list, "欢迎"));

        View dot = p.findViewById(R.id.iv_more_red_dot), toggle = p.findViewById(R.id.iv_private_chat_dis);
        other.emit("message", secret("悄悄话"));
        await(() -> shows(secrets, "悄悄话"));
        assertFalse(shows(list, "悄悄话"));
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Opening the private list clears the red dot; the second click goes back, so the next
        // private message lights the dot again.
        toggle.performClick(); // to the private list and back
        assertEquals(View.GONE, dot.getVisibility());
        toggle.performClick();
        other.emit("message", secret("还在吗"));
        await(() -> shows(secrets, "还在吗"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Dropping the socket must produce a leave notice and bring both the list and the count
        // back to zero.
        other.disconnect();
        await(() -> shows(list, "小红退出房间了"));
        assertEquals(0, users.getAdapter().getItemCount());
        assertEquals("0人", text(p.getWindow().getDecorView(), R.id.tv_num));
    }

    /** A viewer's words show as typed, markup and all, in the chat, on the horn and in notices, whatever the viewer's level. */
    @Test
    public void whatViewersTypeShowsAsTypedWhateverTheirLevel() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2001);
        await(() -> online(2001) == 1);
        Viewer her = viewer(1002, 2001);
        View list = p.findViewById(R.id.message_list), horns = p.findViewById(R.id.horn_message_list);
        // vlevel 12 must not change how the text is shown.
        her.socket.emit("message", chat("我升到12级了").put("vlevel", 12));
        await(() -> shows(list, "我升到12级了"));
        her.socket.emit("message", new JSONObject().put("type", "horn").put("idx", 1002).put("nickname", "小红")
                .put("content", "今晚<b>八点</b>开播").put("time", "19:00"));
        // The tags must appear as literal text, not be rendered as bold.
        await(() -> shows(horns, "今晚<b>八点</b>开播"));
        her.socket.emit("message", new JSONObject().put("type", "qiangdaohongbao").put("message", "<b>小红</b>（1002）抢到100钻石！"));
        await(() -> shows(list, "<b>小红</b>（1002）抢到100钻石！"));
    }

    @Test
    public void viewerListComesTwentyAtATimeAsItIsScrolled() throws Exception {
        // 21 viewers join before the player does, so the first page holds 20 of them; scrolling to
        // position 19, the last loaded row, fetches the rest, bringing 21.
        for (int i = 0; i < 21; i++) {
            viewer(5001 + i, 2001, new ArrayList<>());
        }
        await(() -> online(2001) == 21);
        login("13800000001", "123456");
        Player p = enter(2001);
        RecyclerView users = p.findViewById(R.id.user_recyclerview);
        await(() -> users.getAdapter().getItemCount() == 20);
        assertEquals("20人", text(p.getWindow().getDecorView(), R.id.tv_num));
        users.scrollToPosition(19);
        await(() -> users.getAdapter().getItemCount() == 21);
        assertEquals("21人", text(p.getWindow().getDecorView(), R.id.tv_num));
    }

    private static GiftDialog openGifts(Player p) {
        p.findViewById(R.id.iv_gift).performClick();
        // The panel is added under the tag "player" and may not be present right after the click,
        // hence the wait.
        await(() -> p.getSupportFragmentManager().findFragmentByTag("player") != null);
        GiftDialog panel = (GiftDialog) p.getSupportFragmentManager().findFragmentByTag("player");
        grid(panel, GiftPageFragment.class);
        return panel;
    }

    /**
     * Sleeping and then idling the looper for the same ms lets timers based on wall time and
     * timers posted to the looper both see the time pass.
     */
    private static void pass(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void giftsGoToTheRoomWithTheirComboAndLiftTheMosaic() throws Exception {
        ShadowChoreographer.setPaused(true); // animations (the combo ring, the gift banner) run only as the clock moves
        login("13800000001", "123456");
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        viewer(1002, 2006, got);
        Player p = enter(2006);
        GiftDialog panel = openGifts(p); // opened at once, before the gift server is reached
        pick(grid(panel, GiftPageFragment.class), "玫瑰");
        // Sending is tried only once the gift server is reached and the room counts both viewers.
        await(() -> giftServer(p) && online(2006) == 2);
        ((EditText) panel.getView().findViewById(R.id.et_ceshi)).setText("0"); // refused: nothing sent, the panel stays
        // A count of "0" is refused with the range toast and the panel stays added.
        panel.getView().findViewById(R.id.btn_gift_send).performClick();
        assertEquals("礼物数量在1-9999之间", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isAdded());
        pick(grid(panel, GiftPageFragment.class), "么么哒"); // 1000 coins; the next pick still counts
        ((EditText) panel.getView().findViewById(R.id.et_ceshi)).setText("1");
        panel.getView().findViewById(R.id.btn_gift_send).performClick();
        View banners = p.findViewById(R.id.display_gift_view);
        await(() -> shows(banners, "1个么么哒") // shown in the room, to the other viewer too
                && got.stream().anyMatch(m -> "gift".equals(m.optString("type")) && "么么哒".equals(m.optString("giftname"))));
        // One gift at 1000 coins: 10,000,000 − 1000 = 9,999,000.
        assertEquals(10000000 - 1000, user(1001).getLong("xiubi"));
        assertEquals("余额：" + (10000000 - 1000), text(p.getWindow().getDecorView(), R.id.tv_yue));
        assertEquals(View.GONE, p.findViewById(R.id.mosaic_layout).getVisibility()); // 1000 >= the room's 500

        View combo = p.findViewById(R.id.btn_lianji);
        assertEquals(View.VISIBLE, combo.getVisibility());
        // After one send the combo button shows X1.
        assertEquals("X1", text(p.getWindow().getDecorView(), R.id.tv_gift_num));
        pass(1100);
        combo.performClick();
        // The combo tap sends the same gift again, taking another 1000 and leaving 9,998,000.
        await(() -> user(1001).getLong("xiubi") == 10000000 - 2000);
        await(() -> got.stream().filter(m -> "gift".equals(m.optString("type"))).count() == 2);
        // Still visible 5 s after the second send but gone 1.5 s later, so the ring ends between 5
        // and 6.5 s.
        pass(5000); // the ring started again at the second send
        assertEquals(View.VISIBLE, combo.getVisibility());
        pass(1500);
        assertEquals(View.GONE, combo.getVisibility());
    }

    @Test
    public void aSendWithNoGiftOrNoCountSendsNothingAndKeepsThePanel() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2006);
        GiftDialog panel = openGifts(p);
        await(() -> giftServer(p));
        // With no gift picked, send does nothing at all and the panel stays open.
        panel.getView().findViewById(R.id.btn_gift_send).performClick(); // no gift picked yet
        assertTrue(panel.isAdded());
        pick(grid(panel, GiftPageFragment.class), "玫瑰");
        ((EditText) panel.getView().findViewById(R.id.et_ceshi)).setText("");
        // An empty count gets the same range toast as "0".
        panel.getView().findViewById(R.id.btn_gift_send).performClick();
        assertEquals("礼物数量在1-9999之间", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isAdded());
        // Neither refused send touched the balance.
        assertEquals(10000000, user(1001).getLong("xiubi"));
    }

    @Test
    public void backpackGiftsCostNoCoinsAndAShortBalanceLeadsToRecharge() throws Exception {
        login("13800000001", "123456");
        Player p = enter(2006);
        GiftDialog panel = openGifts(p);
        ViewGroup tabs = panel.getView().findViewById(R.id.gift_title_contain);
        // The last tab is the backpack page.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick(); // 包裹
        GridView bag = grid(panel, GiftBaoguoPageFragment.class);
        pick(bag, "棒棒糖");
        await(() -> giftServer(p));
        panel.getView().findViewById(R.id.btn_gift_send).performClick();
        // The send is done once sendGiftFlag is cleared and backpack entry "2" reads 9; the coin
        // balance stays the same.
        await(() -> !panel.sendGiftFlag && user(1001).getJSONObject("backpack").getInt("2") == 9); // acknowledged
        assertEquals(10000000, user(1001).getLong("xiubi"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.mosaic_layout).getVisibility()); // 100 < 500
        GiftDialog again = openGifts(p); // closed at the send, opened again on the backpack
        grid(again, GiftBaoguoPageFragment.class);
        leave(p);

        // This account has 500 coins, which a 1000-coin gift cannot cover.
        login("13800000002", "123456"); // 500 coins
        Player poor = enter(2001);
        await(() -> giftServer(poor));
        GiftDialog panel2 = openGifts(poor);
        pick(grid(panel2, GiftPageFragment.class), "么么哒");
        panel2.getView().findViewById(R.id.btn_gift_send).performClick();
        await(() -> alert() != null && message(alert()).equals("账户余额不足，请先充值"));
        press(BUTTON_POSITIVE);
        // The recharge dialog is found under the tag "Player", with a capital P, not the gift
        // panel's "player".
        await(() -> poor.getSupportFragmentManager().findFragmentByTag("Player") instanceof WebChargeDialog);
        // The refused gift cost nothing: the balance is still 500.
        assertEquals(500, user(1002).getLong("xiubi"));
    }
}
