/*
 * Drives red packets end to end. The app's sender goes from the gift panel's first grid item to
 * HongbaoDialog and sends. A second viewer's socket, and that viewer's own signed-in HTTP session,
 * act as the other members of the room. The tests check the broadcast packet, how its amount
 * splits between the grabbers, the balances on the stub server, and the record and detail dialogs.
 * They also check passphrase packets, which chat rows open a user card, and the send page's local
 * and server-side refusals.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.HongbaoListDialog;
import com.dalretec.free.dialog.HongbaoRecordDialog;
import com.dalretec.free.dialog.OpenHongbaoDialog;
import com.dalretec.free.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 17: red packets sent from the gift panel, grabbed by the viewers, their list and records. */
public class PlayerHongbaoTest extends PlayerDialogsTest {

    /** Fills the plain packet page of the gift panel's "发红包" and sends it. */
    private static void sendPacket(Player p, String money, String number) {
        // The steps run in order: open the gift panel, wait for its grid, and tap item 0, which
        // opens HongbaoDialog. The opened dialog then goes to the overload that fills in the
        // amount and count and sends the packet.
        p.findViewById(R.id.iv_gift).performClick();
        GiftDialog gifts = opened(p, GiftDialog.class);
        // The grid is only there once the panel's content has loaded, so looking it up earlier
        // would return null.
        await(() -> gifts.getView().findViewById(R.id.grid_gifts) != null);
        GridView grid = gifts.getView().findViewById(R.id.grid_gifts);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        sendPacket(opened(p, HongbaoDialog.class), money, number);
    }

    /** Opens the room's packet list (HongbaoRecordDialog) and waits for its rows. */
    private static RecyclerView records(Player p) {
        p.findViewById(R.id.hongbao_icon).performClick();
        RecyclerView rows = opened(p, HongbaoRecordDialog.class).getView().findViewById(R.id.hongbao_list);
        // The rows come from a request, so the caller gets the list only once at least one row is
        // laid out.
        await(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void aPacketSentIsGrabbedByTheRoomAndAddsUp() throws Exception {
        login("13800000001", "123456");
        // The other viewer joins before the app enters the room, so its socket is already there
        // when the packet is broadcast.
        Viewer other = viewer(1002, 2001);
        Player p = inRoom(2001);

        // Sender 1001 starts with 10000000 and splits 100000 into 2 packets.
        sendPacket(p, "100000", "2");
        // Both sides must have the packet before anyone grabs: the other viewer's hongbao message,
        // and the app's OpenHongbaoDialog.
        await(() -> other.got("hongbao") != null && shown(p, OpenHongbaoDialog.class) != null);
        JSONObject packet = other.got("hongbao");
        assertEquals(100000, packet.getInt("hongbao"));
        assertEquals(2, packet.getInt("hongbaonum"));
        int id = packet.getInt("hongbaoid");

        // the other viewer grabs first, then the app through the packet it was shown
        JSONObject grab = new JSONObject(as("13800000002", "http://api.server.example/index/hongbao/openHongbao",
                "hongbaoid=" + id + "&r=0.5&token=" + Md5Util.encrypt(id + "|0.5|YOUR_TOKEN_SALT") + "&kouling="));
        // The other viewer's grab must succeed before the app taps. That fixes the order: its
        // share is entry 0 in the stub's grabbed list and the app's share is entry 1. The token
        // signs the packet id, r and the salt, joined with "|".
        assertEquals(1, grab.getInt("status"));
        opened(p, OpenHongbaoDialog.class).getView().findViewById(R.id.btn_kaihongbao).performClick();
        await(() -> other.got("qiangdaohongbao") != null);
        // The app's grab is done once the room hears qiangdaohongbao, and by then the open dialog
        // must be gone.
        assertNull(shown(p, OpenHongbaoDialog.class));

        JSONArray grabbed = new JSONObject(post("http://stub.example/__stub/hongbao", "hongbaoid=" + id)).getJSONArray("grabbed");
        long mine = grabbed.getJSONObject(1).getLong("amount"), theirs = grabbed.getJSONObject(0).getLong("amount");
        // The split may be any split, but the shares must add up to the whole packet, for example
        // 37000 + 63000 = 100000.
        assertEquals(100000, mine + theirs);
        assertEquals("小明（1001）抢到" + mine + "钻石！", other.got("qiangdaohongbao").getString("message"));
        // The sender paid the whole packet and got back its own share: with a share of 63000 this
        // is 10000000 - 100000 + 63000 = 9963000. Viewer 1002 starts with 500 and gains its share.
        assertEquals(10000000 - 100000 + mine, user(1001).getLong("xiubi"));
        assertEquals(500 + theirs, user(1002).getLong("xiubi"));

        RecyclerView rows = records(p);
        // The newest packet is row 0 of the record list, and its summary must show both shares
        // claimed.
        assertEquals("已领取2个，共2个", text(rows.getChildAt(0), R.id.item_bill_num));
        rows.getChildAt(0).performClick();
        HongbaoListDialog list = opened(p, HongbaoListDialog.class);
        TextView count = list.getView().findViewById(R.id.tv_hongbaoshu);
        await(() -> count.getText().length() > 0);
        assertEquals("共2个，已领取2个", count.getText().toString());
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.hongbao_list)).getAdapter().getItemCount());
        // After the detail list is dismissed, a second tap on the same row is expected to end with
        // no HongbaoListDialog shown.
        list.dismiss();
        rows.getChildAt(0).performClick();
        closedAtOnce(p, HongbaoListDialog.class);
        assertNull(shown(p, HongbaoListDialog.class));
    }

    /** A passphrase packet of another viewer: a wrong phrase takes nothing; the room's list opens it again. */
    @Test
    public void aPassphrasePacketOpensOnlyWithItsPhrase() throws Exception {
        login("13800000001", "123456");
        Viewer other = viewer(1003, 2001);
        Player p = inRoom(2001);
        // The send token signs userid, type, money, number and the salt, joined with "|", with the
        // same values as the request below: 1003, 2, 100000, 1.
        String token = Md5Util.encrypt("1003|2|100000|1|YOUR_TOKEN_SALT");
        JSONObject sent = new JSONObject(as("13800000003", "http://api.server.example/index/hongbao/sendHongbao",
                "userid=1003&type=2&money=100000&number=1&yanshi=5&roomid=2001&token=" + token + "&roomtype=2&kouling=芝麻开门"));
        // The packet reaches the room through the other viewer's socket. The message carries
        // hbtype 2 and the phrase, and the app's open dialog must show that phrase.
        other.socket.emit("message", new JSONObject().put("type", "hongbao").put("userid", 1003).put("userID", 1003)
                .put("nickname", "站务").put("showid", 1003).put("nobleLevel", 8).put("vlevel", 8).put("vip", 0)
                .put("hongbao", 100000).put("hongbaoid", sent.getInt("hongbaoid")).put("hongbaonum", 1)
                .put("hbtype", 2).put("kouling", "芝麻开门"));

        OpenHongbaoDialog open = opened(p, OpenHongbaoDialog.class);
        assertEquals("口令：芝麻开门", text(open.getView(), R.id.tv_kouling));
        // With the wrong phrase the dialog closes and the balance stays at 10000000, so nothing
        // was taken.
        setText(open.getView(), R.id.edit_kouling, "芝麻关门");
        open.getView().findViewById(R.id.btn_kaihongbao).performClick();
        await(() -> shown(p, OpenHongbaoDialog.class) == null);
        assertEquals(10000000, user(1001).getLong("xiubi"));

        // The same packet reopens from row 0 of the room's packet list, and this time the right
        // phrase is typed.
        records(p).getChildAt(0).performClick();
        OpenHongbaoDialog again = opened(p, OpenHongbaoDialog.class);
        setText(again.getView(), R.id.edit_kouling, "芝麻开门");
        again.getView().findViewById(R.id.btn_kaihongbao).performClick();
        await(() -> other.got("qiangdaohongbao") != null);
        // The packet holds a single share of 100000, so the right phrase must add all of it.
        assertEquals(10000000 + 100000, user(1001).getLong("xiubi"));
        // Typing the phrase also sends it to the room as a chat message, and the other viewer
        // receives it as data.
        assertEquals("芝麻开门", other.got("message").getString("data"));
    }

    /** A tap on a chat row opens the sender's card, on a notice nothing, also on rows reused as the chat is scrolled back and down. */
    @Test
    public void aChatRowOpensOnlyWhatItShows() throws Exception {
        login("13800000001", "123456");
        Viewer other = viewer(1003, 2001);
        Player p = inRoom(2001);
        // The packet message opens OpenHongbaoDialog, and it is dismissed at once so that latest()
        // below only sees the dialogs opened by row taps.
        other.socket.emit("message", new JSONObject().put("type", "hongbao").put("userid", 1003).put("userID", 1003)
                .put("nickname", "站务").put("showid", 1003).put("hongbao", 100000).put("hongbaoid", 1).put("hongbaonum", 1).put("hbtype", 1));
        opened(p, OpenHongbaoDialog.class).dismiss();
        RecyclerView list = p.findViewById(R.id.message_list);
        // Of the 24 lines, the ones with i % 3 == 2 (2, 5, …, 23) are 8 notices of type
        // qiangdaohongbao. The other 16 are chat lines from 1003. Each line waits until it shows
        // before the next is sent, so the rows keep their order.
        for (int i = 0; i < 24; i++) {
            String words = (i % 3 == 2 ? "通知" : "第") + i + "句";
            other.socket.emit("message", i % 3 == 2 ? new JSONObject().put("type", "qiangdaohongbao").put("message", words)
                    : new JSONObject().put("type", "message").put("name", "站务").put("userid", 1003).put("showid", 1003).put("data", words));
            await(() -> shows(list, words));
        }
        // Scrolling to the top, then the bottom, then the top again makes the list reuse rows.
        // Chat lines and notices then come back in holders that last showed the other kind.
        for (int end : new int[] {0, list.getAdapter().getItemCount() - 1, 0}) {
            list.scrollToPosition(end);
            await(() -> list.findViewHolderForAdapterPosition(end) != null);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = list.getChildAt(i).findViewById(R.id.txt_chat_content);
                String words = row.getText().toString();
                // Only the 24 lines sent above end with 句, so the packet's own row and other rows
                // are left alone.
                if (words.endsWith("句")) {
                    row.performClick();
                    // A chat line must open the sender's card, and a notice must open nothing, so
                    // the dialog that latest() returns must not be showing. Dismissing after each
                    // check means an old card cannot pass for a new one.
                    assertEquals(words, !words.contains("通知"), latest().isShowing());
                    latest().dismiss();
                }
            }
        }
    }

    /** The send page's floor and count bounds stop a packet before the server; the server refuses a short balance. */
    @Test
    public void theSendPageRefusesWhatTheRulesForbid() throws Exception {
        // Viewer 1002 has only 500, so every local check below must stop a bad packet before the
        // request, and the last valid packet must be refused by the server.
        login("13800000002", "123456");
        Player p = inRoom(2001);
        // The 99999 toast is awaited, because the gift panel and the packet page open first.
        sendPacket(p, "99999", "2");
        await(() -> "红包金额不能低于100000钻石".equals(ShadowToast.getTextOfLatestToast()));
        // The page stays open after a refusal, so the following tries reuse it through shown(),
        // without going back through the gift panel. 51 is one above the allowed range of 1 to 50.
        sendPacket(shown(p, HongbaoDialog.class), "100000", "51");
        assertEquals("红包个数需在1-50之间", ShadowToast.getTextOfLatestToast());
        // An empty amount gets the same toast as one below 100000, and an empty count gets the
        // same toast as one out of range.
        sendPacket(shown(p, HongbaoDialog.class), "", "2");
        assertEquals("红包金额不能低于100000钻石", ShadowToast.getTextOfLatestToast());
        sendPacket(shown(p, HongbaoDialog.class), "100000", "");
        assertEquals("红包个数需在1-50之间", ShadowToast.getTextOfLatestToast());
        // Child fragment 1 of HongbaoDialog is the passphrase page. It applies the same amount and
        // count checks with its own fields.
        View kouling = shown(p, HongbaoDialog.class).getChildFragmentManager().getFragments().get(1).getView();
        setText(kouling, R.id.edit_kouling, "芝麻开门");
        click(kouling, R.id.btn_send_hongbao);
        assertEquals("红包金额不能低于100000钻石", ShadowToast.getTextOfLatestToast());
        setText(kouling, R.id.hongbao_jine, "100000");
        click(kouling, R.id.btn_send_hongbao);
        assertEquals("红包个数需在1-50之间", ShadowToast.getTextOfLatestToast());
        // These inputs pass every local check, so the request reaches the server. The server must
        // refuse it for the balance, record no packet, leave 500 untouched and keep the page open.
        sendPacket(shown(p, HongbaoDialog.class), "100000", "2");
        await(() -> "您的余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new JSONObject(post("http://stub.example/__stub/state", "")).getJSONArray("hongbaos").length());
        assertEquals(500, user(1002).getLong("xiubi"));
        assertTrue(shown(p, HongbaoDialog.class).isAdded());
    }
}
