/*
 * Covers what a viewer can do about other people in room 2001. The first test follows and
 * unfollows the host, shares the room, and opens the host's card and home page. Signed in as admin
 * 1003, the tests use the card's popup menu on viewer 1001, and they check that an avatar still
 * opens the right viewer's card after another viewer leaves. Results are checked in the app's
 * views and toasts and in the stub's user and room records. The last test takes the named viewer's
 * side and receives the admin's socket messages.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dalretec.free.dialog.UserHomeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 19: following the host, sharing the room, the user card and home page, and the admin actions. */
public class PlayerUserTest extends PlayerDialogsTest {

    @Test
    public void aViewerFollowsSharesAndVisitsTheHost() throws Exception {
        // Viewer 1002 does not follow the host yet, so the follow button starts out visible.
        login("13800000002", "123456");
        Player p = inRoom(2001);
        View follow = p.findViewById(R.id.tv_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        await(() -> follow.getVisibility() == View.GONE);
        // The follow is stored on the server under the room id 2001.
        assertTrue(has(user(1002).getJSONArray("follows"), 2001));

        p.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser around an inner intent, and that intent's text must be the host's
        // name and the room's link.
        Intent sheet = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("主播阿星正在直播，快来看吧！\nhttp://live.example/2001", send.getStringExtra(Intent.EXTRA_TEXT));

        p.findViewById(R.id.ll_anchor_info).performClick();
        Dialog card = latest();
        // The card's fields fill after a request, so it is read only once the host's name appears.
        await(() -> text(card.getWindow().getDecorView(), R.id.tv_username).equals("主播阿星"));
        assertEquals(p.getString(R.string.yes_follow), text(card.getWindow().getDecorView(), R.id.btn_follow));
        // A plain viewer's card hides the icon that opens the admin menu.
        assertEquals(View.GONE, card.findViewById(R.id.img_report).getVisibility());

        card.findViewById(R.id.btn_goto_home).performClick();
        // Going to the home page closes the card first.
        assertFalse(card.isShowing());
        View home = opened(p, UserHomeDialog.class).getView();
        await(() -> text(home, R.id.tv_username).equals("主播阿星"));
        // Two fans: 1001 already follows this host, and 1002 has just followed.
        assertEquals("2", text(home, R.id.txt_fans));
        assertEquals(p.getString(R.string.yes_follow), text(home, R.id.tv_home_page_follow));
        // Tapping follow on the home page now unfollows. The label goes back to follow and 2001
        // leaves 1002's follows.
        home.findViewById(R.id.ll_home_page_follow_container).performClick();
        await(() -> text(home, R.id.tv_home_page_follow).equals(p.getString(R.string.follow)));
        assertFalse(has(user(1002).getJSONArray("follows"), 2001));
    }

    /** Opens the admin menu from the user card and taps one of its buttons, which must read as given. */
    private static void menu(Dialog card, int button, String label) {
        card.findViewById(R.id.img_report).performClick();
        // The menu is a PopupWindow, so its buttons are found through the latest popup of the
        // application shadow, not in the card.
        Button b = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
        // The label shows the current state, so the same button reads "设为房管" before it is used and
        // "取消房管" after.
        assertEquals(label, b.getText().toString());
        b.performClick();
    }

    @Test
    public void anAdminsActionsReachTheViewerTheyName() throws Exception {
        login("13800000003", "123456");
        // Viewers 1001 and 1002 join before the admin's app enters, so both avatars are in the
        // list.
        Viewer named = viewer(1001, 2001);
        viewer(1002, 2001);
        Player p = inRoom(2001);
        RecyclerView users = p.findViewById(R.id.user_recyclerview);
        await(() -> users.getChildCount() == 2);
        users.getChildAt(0).findViewById(R.id.tv_avatar).performClick();
        Dialog card = latest();
        // Avatar 0 must open 1001's card (小明). The admin menu icon is only visible once the card
        // knows the viewer's role, so both are awaited.
        await(() -> text(card.getWindow().getDecorView(), R.id.tv_username).equals("小明") && card.findViewById(R.id.img_report).getVisibility() == View.VISIBLE);

        menu(card, R.id.set_admin_btn, "设为房管");
        // Making 1001 a room admin must reach 1001 as add_admin with suid 1001, and it must be
        // recorded in the room's admins.
        await(() -> named.got("add_admin") != null && "设置房管成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1001, named.got("add_admin").getInt("suid"));
        assertTrue(has(room(2001).getJSONArray("admins"), 1001));
        menu(card, R.id.set_admin_btn, "取消房管");
        await(() -> "已取消房管".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has(room(2001).getJSONArray("admins"), 1001));

        menu(card, R.id.jinyan_btn, "禁言");
        await(() -> named.got("jinzhifayan") != null);
        assertEquals(1001, named.got("jinzhifayan").getInt("userID"));
        assertTrue(has(room(2001).getJSONArray("muted"), 1001));
        menu(card, R.id.jinyan_btn, "解除禁言");
        await(() -> named.got("yunxufayan") != null);
        assertFalse(has(room(2001).getJSONArray("muted"), 1001));

        // A kick must reach the viewer and remove 1001 from the room's online list.
        menu(card, R.id.tichu_btn, "踢出房间");
        await(() -> named.got("tiren") != null);
        await(() -> !has(room(2001).getJSONArray("online"), 1001));
    }

    /** After a viewer leaves, the avatar of the one still there opens that viewer's card. */
    @Test
    public void anAvatarOpensItsViewerAfterAnotherHasLeft() throws Exception {
        login("13800000003", "123456");
        Viewer first = viewer(1001, 2001);
        viewer(1002, 2001);
        Player p = inRoom(2001);
        RecyclerView users = p.findViewById(R.id.user_recyclerview);
        await(() -> users.getChildCount() == 2);
        // Disconnecting 1001 leaves only 1002, in the first position. The remaining avatar must
        // open 小红's card, not the card of the viewer who left.
        first.socket.disconnect();
        await(() -> users.getAdapter().getItemCount() == 1 && users.getChildCount() == 1);
        users.getChildAt(0).findViewById(R.id.tv_avatar).performClick();
        Dialog card = latest();
        await(() -> text(card.getWindow().getDecorView(), R.id.tv_username).equals("小红"));
    }

    /**
     * Types the words into the chat box and taps send.
     */
    private static void say(Player p, String words) {
        setText(p.getWindow().getDecorView(), R.id.edittext_chat, words);
        p.findViewById(R.id.btn_send).performClick();
    }

    /** The named viewer's side: muted it cannot speak, allowed it can, kicked it leaves. */
    @Test
    public void theNamedViewerIsMutedAllowedAndKicked() throws Exception {
        login("13800000001", "123456");
        Viewer admin = viewer(1003, 2001);
        Player p = inRoom(2001);
        // Each message is built from a copy of act, made through toString, so putting its type
        // never changes the shared fields.
        JSONObject act = new JSONObject().put("userID", 1001).put("adminName", "站务");
        admin.socket.emit("message", new JSONObject(act.toString()).put("type", "jinzhifayan"));
        await(() -> "你已被管理员站务禁止发言".equals(ShadowToast.getTextOfLatestToast()));
        say(p, "你好");
        // A muted viewer is stopped in the app itself: the refusal toast is there straight after
        // the tap.
        assertEquals("你被禁止发言了", ShadowToast.getTextOfLatestToast());

        admin.socket.emit("message", new JSONObject(act.toString()).put("type", "yunxufayan"));
        await(() -> "你已被管理员站务解除禁言".equals(ShadowToast.getTextOfLatestToast()));
        say(p, "你好");
        // Once allowed again, the same words reach the admin's socket as a chat message.
        await(() -> admin.got("message") != null);
        assertEquals("你好", admin.got("message").getString("data"));

        admin.socket.emit("message", new JSONObject(act.toString()).put("type", "tiren"));
        // A kick ends the activity and shows the reason as a toast.
        await(p::isFinishing);
        assertEquals("您的账号涉嫌违规，被房管踢出房间了", ShadowToast.getTextOfLatestToast());
    }
}
