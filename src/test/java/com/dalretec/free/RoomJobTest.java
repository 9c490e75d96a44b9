/*
 * Drives the multi-person room activity under Robolectric against a running chat and gift server,
 * with other users joined through their own sockets from `viewer`. Each test enters a room through
 * `enterRoom`, which records its controller in `rooms` so `leaveMultiPersonRooms` can take every
 * room down afterwards. The tests then steer the UI through the gift, mic, more and viewer-list
 * dialogs. They check both the screen and the server's room and user records, usually by waiting
 * until the two agree. `onMic`, `mic` and `asks` read the server's mic array, the mic views and
 * the open request dialogs for those checks.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.dalretec.free.components.GiftPageFragment;
import com.dalretec.free.components.VideoPlayerView;
import com.dalretec.free.dialog.BaochangDialog;
import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.LianmaiDialog;
import com.dalretec.free.dialog.MoreDialog;
import com.dalretec.free.dialog.QufengAlertDialog;
import com.dalretec.free.dialog.QunshuaGiftDialog;
import com.dalretec.free.dialog.RoomDayRankDialog;
import com.dalretec.free.dialog.RoomFunctionalDialog;
import com.dalretec.free.dialog.SelectedGiftDialog;
import com.dalretec.free.dialog.UserListDialog;
import com.dalretec.free.net.LivePublisher;
import com.dalretec.free.room.RoomLianmaiDialog;
import com.dalretec.free.room.RoomSettingDialog;
import com.dalretec.free.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import io.socket.client.Socket;

/** Job 22: the multi-person room (RoomActivity) with its mics, pages, menus, gifts to many, booking and viewer list. */
public class RoomJobTest extends PlayerTest {

    private final List<ActivityController<RoomActivity>> rooms = new ArrayList<>();

    @After
    public void leaveMultiPersonRooms() {
        for (ActivityController<RoomActivity> room : rooms) {
            // Pause, stop, then destroy is the order Android takes an activity down in, so the
            // room gets the calls it would get on a phone.
            room.pause().stop().destroy();
        }
    }

    /** Enters a multi-person room as the hall starts it, and waits until the app is in its chat and gift servers. */
    private RoomActivity enterRoom(int roomid, int me) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        Bundle b = new Bundle();
        // The room id travels as a string extra named roomid, the same key the failure test sets
        // directly with `putExtra`.
        b.putString("roomid", String.valueOf(roomid));
        intent.putExtras(b);
        // `setup()` runs create, start, post-create, resume and visible, so the room starts
        // connecting before its controller is recorded.
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        rooms.add(room);
        // Entering counts as done only when the server lists me as online and the activity's
        // private `giftSocket` field exists and is connected. Reading that field by reflection
        // ties this helper to its name.
        await(() -> has(room(roomid).getJSONArray("online"), me)
                && ReflectionHelpers.getField(room.get(), "giftSocket") != null
                && ((Socket) ReflectionHelpers.getField(room.get(), "giftSocket")).connected());
        return room.get();
    }

    /** Who holds the mic (1-based) on the chat server, 0 for nobody. */
    private static int onMic(int roomid, int mic) throws Exception {
        // Mic n is array index n-1, e.g. mic 2 reads index 1. `optInt` gives 0 for a missing
        // index, so a mic past the end of the array also reads as nobody.
        return room(roomid).getJSONArray("mics").optInt(mic - 1);
    }

    private static VideoPlayerView mic(RoomActivity room, int mic) {
        // Mic views are the video container's children in order, so mic 1 is child 0; any child
        // that is not a `VideoPlayerView` would fail the cast.
        return (VideoPlayerView) ((ViewGroup) room.findViewById(R.id.video_container)).getChildAt(mic - 1);
    }

    private static JSONObject ask(String type, String key, int value) throws Exception {
        // Builds the smallest message a viewer socket emits, e.g. `ask("shenqingmai", "mictype",
        // 1)` gives an object with type shenqingmai and mictype 1.
        return new JSONObject().put("type", type).put(key, value);
    }

    /** Sends gifts to many from the gift panel: the chosen rows of the list, count times the gift. */
    private static QunshuaGiftDialog giveToMany(RoomActivity room, String gift, String count, int... rows) {
        room.findViewById(R.id.tv_gift).performClick();
        // Picks the named entry in the gift panel's grid, after which a `QunshuaGiftDialog` is
        // expected to be open.
        pick(grid(opened(room, GiftDialog.class), GiftPageFragment.class), "群发礼物");
        QunshuaGiftDialog many = opened(room, QunshuaGiftDialog.class);
        RecyclerView list = many.getView().findViewById(R.id.recyclerView);
        // Clicking rows by index needs them all laid out first, because `getChildAt` only reaches
        // the views the `RecyclerView` has bound.
        await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int row : rows) {
            // Rows are child positions in the list, not user ids, so the caller must know the
            // order the server lists viewers in.
            list.getChildAt(row).findViewById(R.id.selectUserChecked).performClick();
        }
        many.getView().findViewById(R.id.select_gift).performClick();
        // The gift comes from a separate `SelectedGiftDialog` picker, opened from inside the
        // many-person dialog.
        pick(grid(opened(room, SelectedGiftDialog.class), GiftPageFragment.class), gift);
        ((EditText) many.getView().findViewById(R.id.et_ceshi)).setText(count);
        // Sending is not awaited here; callers wait on the balances the server records.
        many.getView().findViewById(R.id.btn_gift_send).performClick();
        // The dialog is returned still open so callers can send again, change the count or use its
        // filters.
        return many;
    }

    private static List<Fragment> asks(RoomActivity room) {
        // Collects every `QufengAlertDialog` fragment still attached, so a test can check that
        // answering a request removed it.
        return room.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QufengAlertDialog).collect(Collectors.toList());
    }

    private static MoreDialog more(RoomActivity room) {
        // Each call clicks the more button again, since the tests open a fresh `MoreDialog` for
        // every item they click.
        room.findViewById(R.id.tv_more).performClick();
        return opened(room, MoreDialog.class);
    }

    @Test
    public void roomDataNotReachedLeavesTheMultiPersonRoomWithAMessage() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        intent.putExtra("roomid", "3001");
        // Kept so the `finally` block can restore the proxy port for the tests that follow in the
        // same JVM.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1"); // the server cannot be reached: no room data comes back
        try {
            ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
            rooms.add(room);
            // Waits for `configData` to be set; with the server out of reach, the activity must
            // then be finishing and must have shown the failure toast.
            until(() -> ReflectionHelpers.getField(room.get(), "configData") != null);
            assertTrue(room.get().isFinishing());
            assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void multiPersonRoomWithItsMicsMenusGiftsBookingAndViewers() throws Exception {
        // A `CopyOnWriteArrayList`, so it can be added to from another thread while the awaited
        // conditions read it.
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        Socket her = viewer(1002, 3001, got);
        await(() -> online(3001) == 1);
        her.emit("message", ask("shenqingmai", "mictype", 1)); // she takes a public mic
        // Mic 1 of room 3001 must already be hers on the server before the app enters, so the room
        // has to show her video as it loads.
        await(() -> onMic(3001, 1) == 1002);
        login("13800000001", "123456");
        RoomActivity room = enterRoom(3001, 1001);

        // her video on the first mic, the room's notice on the chat page, her among the viewers
        VideoPlayerView first = mic(room, 1);
        // `userinfoData` is set once the mic view has her data; the nickname check confirms the
        // data is hers.
        await(() -> first.userinfoData != null && shows(first, "小红"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_view).getVisibility());
        // The public chat page is reached through a private field, because its view is where the
        // notice and messages appear.
        View chat = ((Fragment) ReflectionHelpers.getField(room, "publicMessagePage")).getView();
        await(() -> shows(chat, "多人房公告") && shows(room.findViewById(R.id.tv_num), "1人"));
        room.findViewById(R.id.tv_chat).performClick();
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("大家好");
        room.findViewById(R.id.btn_send).performClick();
        // Checks both sides: the chat page shows the text, and her socket received a message event
        // carrying it.
        await(() -> shows(chat, "大家好") && got(got, "message", "data", "大家好"));

        // a co-host request: the preview with its beauty bars, then the second mic, pushed
        room.findViewById(R.id.tv_lianmai).performClick();
        // `btn_gongmai` asks for a public mic. It opens the preview dialog rather than putting the
        // app straight on a mic.
        opened(room, RoomLianmaiDialog.class).getView().findViewById(R.id.btn_gongmai).performClick();
        LianmaiDialog preview = opened(room, LianmaiDialog.class);
        created(preview.getView().findViewById(R.id.video_surface_view));
        ((SeekBar) preview.getView().findViewById(R.id.beauty_white_seekbar)).setProgress(70);
        // Moving the white seek bar to 70 must store 70 in preferences at once, read back through
        // `SharedPreferenceUtils`.
        assertEquals(70, SharedPreferenceUtils.getWhiteValue(room));
        preview.getView().findViewById(R.id.request_lianmai_btn).performClick();
        // The app must hold mic 2 on the server and its own mic view must be flagged as
        // publishing.
        await(() -> onMic(3001, 2) == 1001 && mic(room, 2).isPublishFlag());
        created(mic(room, 2).getSurfaceView());
        // The publisher is read here and must be null at the end, once the app leaves the mic.
        LivePublisher publisher = ReflectionHelpers.getField(room, "mLivePublisher");
        await(publisher::isPusblish);

        // the room's tools for who is on a mic: the back camera has a flash
        View tools = more(room).getView().findViewById(R.id.iv_seting);
        // The tools button is expected to be visible because 1001 is now on a mic.
        assertEquals(View.VISIBLE, tools.getVisibility());
        tools.performClick();
        RoomFunctionalDialog functions = ReflectionHelpers.getField(room, "mRoomFunctionalDialog");
        assertTrue(functions.isShowing());
        functions.findViewById(R.id.btn_cameraswitch).performClick();
        await(() -> functions.findViewById(R.id.btn_flash).getVisibility() == View.VISIBLE);
        // Dismissed so the next menu opens over the room itself.
        functions.dismiss();

        // booking the singers on the public mics, with a request (before the gift panel was ever opened)
        more(room).getView().findViewById(R.id.btn_baochang).performClick();
        BaochangDialog booking = opened(room, BaochangDialog.class);
        // `btn_baochang_gongmai` chooses the public mics as the booking's target.
        booking.getView().findViewById(R.id.btn_baochang_gongmai).performClick();
        ((EditText) booking.getView().findViewById(R.id.et_baochang_yaoqiu)).setText("唱一首歌");
        booking.getView().findViewById(R.id.btn_sure).performClick();
        // The booking reaches her socket twice: as a chat message with the request after its
        // prefix, and as a gift event with giftid 172.
        await(() -> got(got, "message", "data", "点歌要求：唱一首歌") && got(got, "gift", "giftid", "172"));
        // She holds the public mic, and the same 2000 later shows as spent from 1001's xiubi, next
        // to the horn's price.
        assertEquals(2000, user(1002).getLong("xiudou"));

        // the more menu: the day's rank, a horn, red packets, settings, clearing the chat
        more(room).getView().findViewById(R.id.btn_bangdan).performClick();
        await(() -> shows(opened(room, RoomDayRankDialog.class).getView(), "小明"));
        more(room).getView().findViewById(R.id.btn_laba).performClick();
        // The horn asks for its text in a platform `AlertDialog`, so it is read through
        // `ShadowAlertDialog`, whose custom view is the `EditText`.
        android.app.AlertDialog horn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(horn).getView()).setText("喇叭喊话");
        horn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> got(got, "hanhua", "data", "喇叭喊话") && shows(chat, "喇叭喊话"));
        // 1001 starts with 10,000,000 xiubi. The booking took 2000 and the horn 5000, leaving
        // 9,993,000.
        assertEquals(10000000 - 2000 - 5000, user(1001).getLong("xiubi")); // the room's horn price
        more(room).getView().findViewById(R.id.btn_hongbao).performClick();
        // Only checks that the red packet dialog opens from the menu.
        opened(room, HongbaoDialog.class).dismiss();
        more(room).getView().findViewById(R.id.btn_setting).performClick();
        View giftEffects = opened(room, RoomSettingDialog.class).getView().findViewById(R.id.cb_pingbi_gift);
        // Each click flips the global `Config.pingbiGiftTexiao`, so the second click turns it off
        // again and later tests do not start with gift effects hidden.
        giftEffects.performClick();
        assertTrue(Config.pingbiGiftTexiao);
        giftEffects.performClick();
        assertFalse(Config.pingbiGiftTexiao);
        more(room).getView().findViewById(R.id.btn_qingping).performClick();
        // Clearing the chat must also remove the earlier message from the page.
        assertFalse(shows(chat, "大家好"));

        // the viewer list, then off the mic
        room.findViewById(R.id.tv_num).performClick();
        // The viewer list loads from the server, so her nickname is awaited rather than asserted
        // at once.
        await(() -> shows(opened(room, UserListDialog.class).getView(), "小红"));
        room.findViewById(R.id.tv_lianmai).performClick();
        // `btn_fangmai` leaves the mic the app is on.
        opened(room, RoomLianmaiDialog.class).getView().findViewById(R.id.btn_fangmai).performClick();
        // Leaving needs three things: the server's mic 2 freed, the view no longer publishing, and
        // her socket told with a xiamai event naming 1001.
        await(() -> onMic(3001, 2) == 0 && !mic(room, 2).isPublishFlag() && got(got, "xiamai", "userid", "1001"));
        // Leaving the mic must also clear the publisher field.
        assertEquals(null, ReflectionHelpers.getField(room, "mLivePublisher"));
    }

    @Test
    public void theConfirmMicWaitsForAManagerWhoCanAlsoMuteAndCutAMic() throws Exception {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        Socket her = viewer(1002, 3001, got);
        login("13700000001", "123456"); // the room's own host
        // The host's own user id equals the room id, 3001. As host, this account is the one asked
        // to confirm.
        RoomActivity room = enterRoom(3001, 3001);

        // mictype 2 is the mic that waits for approval, so a `QufengAlertDialog` must open for the
        // host.
        her.emit("message", ask("shenqingmai", "mictype", 2));
        // Refusing sends jujuemai to her, leaves mic 1 empty and must leave no request dialog
        // behind.
        opened(room, QufengAlertDialog.class).getView().findViewById(R.id.btn_cancel).performClick();
        await(() -> got(got, "jujuemai", "userid", "1002"));
        assertEquals(0, onMic(3001, 1));
        assertTrue(asks(room).isEmpty());
        her.emit("message", ask("shenqingmai", "mictype", 2));
        // A second request for the same mic is accepted, which puts her on mic 1 of both the
        // server and the view.
        opened(room, QufengAlertDialog.class).getView().findViewById(R.id.btn_sure).performClick();
        VideoPlayerView first = mic(room, 1);
        await(() -> onMic(3001, 1) == 1002 && first.userinfoData != null && first.userinfoData.userid == 1002);

        // the manager's menu on a mic: mute it, then cut it
        first.findViewById(R.id.video_view).performLongClick();
        // A long press on her video opens the manager's `PopupMenu`; its items are fired through
        // the shadow's listener.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_audio_close));
        // Muting must set the mic view's `getJinyin` and reach her socket as micaudio with jinyin
        // true.
        await(first::getJinyin);
        assertTrue(got(got, "micaudio", "jinyin", "true"));
        // The same menu object is reused to cut the mic, which frees mic 1 and tells her with
        // xiamai.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_video_qiemai));
        await(() -> onMic(3001, 1) == 0 && first.userinfoData == null && got(got, "xiamai", "userid", "1002"));

        // a public mic is hers at once, and it is freed when she leaves the room
        her.emit("message", ask("shenqingmai", "mictype", 1));
        // mictype 1 needs no approval, so the mic fills with no dialog to answer.
        await(() -> first.userinfoData != null);
        // Only her socket disconnecting is needed for the room to clear her mic view.
        her.disconnect();
        await(() -> first.userinfoData == null);
    }

    @Test
    public void redVipsLeadTheVipPageOfTheViewerListInTheOrderTheyCame() throws Exception {
        // Arrival order is 5001, then 1001, then 1002. The first is a yellow VIP and the other two
        // are red VIPs.
        int[] ids = {5001, 1001, 1002};
        String[] kinds = {"yellowVIP", "redVIP", "redVIP"};
        for (int i = 0; i < ids.length; i++) {
            // Copies are needed because the `await` lambda can only capture effectively final
            // values.
            int id = ids[i], last = i;
            String kind = kinds[i];
            viewer(id, 3002, new ArrayList<>()).emit("login", new JSONObject().put("userid", id).put("roomid", 3002).put(kind, 1));
            // Waits until the server lists exactly `last + 1` viewers, with the newest carrying
            // its VIP kind, so the order is fixed before the next viewer arrives.
            await(() -> online(3002) == last + 1 && room(3002).getJSONArray("online").getJSONObject(last).getInt(kind) == 1);
        }
        login("13800000003", "123456");
        // The app's user 1003 enters last; the count must read 3人, the three who came before.
        RoomActivity room = enterRoom(3002, 1003);
        await(() -> shows(room.findViewById(R.id.tv_num), "3人"));
        room.findViewById(R.id.tv_num).performClick();
        ViewPager pager = opened(room, UserListDialog.class).getView().findViewById(R.id.viewpager);
        // Page 1 of the viewer pager is the VIP page.
        RecyclerView vips = page(pager, 1).findViewById(R.id.listview);
        // Expects the red VIPs first in arrival order (1001, then 1002), then yellow VIP 5001,
        // joined with | into one string.
        assertEquals("小明|小红|游客", text(row(vips, 0), R.id.tv_nick) + "|" + text(row(vips, 1), R.id.tv_nick) + "|"
                + text(row(vips, 2), R.id.tv_nick));
    }

    @Test
    public void giftsToManyCostTheCountTimesThePriceForEachChosenViewer() throws Exception {
        viewer(1001, 3002, new ArrayList<>());
        // 1003 logs in as a manager and red VIP; the managers' filter at the end must pick only
        // this viewer.
        viewer(1003, 3002, new ArrayList<>()).emit("login", new JSONObject().put("userid", 1003).put("roomid", 3002).put("isadmin", 1).put("redVIP", 1));
        viewer(5001, 3002, new ArrayList<>()); // a guest, left out of the list
        await(() -> online(3002) == 3);
        login("13800000002", "123456"); // 500 coins
        RoomActivity room = enterRoom(3002, 1002);
        // Their xiudou before the gifts, so gains can be checked as differences.
        long[] before = {user(1001).getLong("xiudou"), user(1003).getLong("xiudou")};

        // Chooses rows 0 and 1, the two listed viewers, with a count of 2 of a gift priced at 100.
        QunshuaGiftDialog many = giveToMany(room, "棒棒糖", "2", 0, 1); // 100 each
        RecyclerView list = many.getView().findViewById(R.id.recyclerView);
        // Only the two logged-in viewers are listed; the guest is not.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(many.getView().findViewById(R.id.select_usernum), "2人"));
        // Cost is count × price × viewers: 2 × 100 × 2 = 400 out of 500, leaving 100.
        await(() -> user(1002).getLong("xiubi") == 500 - 2 * 2 * 100);
        // Each chosen viewer gains count × price: 2 × 100 = 200.
        await(() -> user(1001).getLong("xiudou") == before[0] + 200 && user(1003).getLong("xiudou") == before[1] + 200);

        // again: 100 coins left are short of 200 a viewer, so nobody gets it and the app asks for a top-up
        many.getView().findViewById(R.id.btn_gift_send).performClick();
        // The shortfall shows as a support-library `AlertDialog` whose message contains 余额不足.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && message(alert()).contains("余额不足"));
        // Neither balance moves, so no viewer is paid even partly.
        assertEquals(100, user(1002).getLong("xiubi"));
        assertEquals(before[0] + 200, user(1001).getLong("xiudou"));

        // no count typed: nothing is sent
        ((EditText) many.getView().findViewById(R.id.et_ceshi)).setText("");
        many.getView().findViewById(R.id.btn_gift_send).performClick();
        // The balance stays at 100, proving an empty count sends nothing.
        assertEquals(100, user(1002).getLong("xiubi"));

        // the managers' filter picks the one manager of the two
        many.getView().findViewById(R.id.cb_admin).performClick();
        // With the filter on, the selected count drops to 1人.
        assertTrue(shows(many.getView().findViewById(R.id.select_usernum), "1人"));
    }
}
