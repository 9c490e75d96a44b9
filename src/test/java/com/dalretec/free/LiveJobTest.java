/*
 * Drives a host's live show end to end under Robolectric. The Mine tab opens LiveActivity, and its
 * create form starts the pusher. A viewer's socket then chats, sends a gift and leaves, while the
 * host answers, tunes beauty, camera, flash, music and EQ, and sends a red packet. Each step is
 * checked both on screen and in the server's room records. Every test first gets the fake song
 * provider and its duration metadata, and close() tears down any LiveActivity still alive; a
 * second test checks that stored beauty values reach a fresh LiveActivity.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alivc.live.pusher.AlivcLivePusher;
import com.dalretec.free.components.CreateLiveFragment;
import com.dalretec.free.components.GiftMessageItemView;
import com.dalretec.free.components.LiveMainFragment;
import com.dalretec.free.dialog.EqDialog;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.MusicDialog;
import com.dalretec.free.dialog.PushBeautyDialog;
import com.dalretec.free.utils.SharedPreferenceUtils;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 23: a host goes live from the Mine tab, runs the show against a viewer, and ends it. */
public class LiveJobTest extends AppTest {

    /**
     * One path shared by the Songs provider row and the duration metadata, so the song the music
     * dialog lists resolves to a length of 180000 ms.
     */
    private static final String SONG = "/sdcard/Music/song1.mp3";
    /**
     * Kept in a field so close() can tear the activity down even when an assertion fails halfway
     * through a test.
     */
    private ActivityController<LiveActivity> live;

    @Before
    public void device() {
        // Registers Songs under the MediaStore authority, so the music dialog's resolver queries
        // reach its single fake row.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // 180000 ms is 180 s, which the music player later shows as 03:00.
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
    }

    @After
    public void close() {
        // Skipped when no activity was built or the activity is already destroyed, so an activity
        // that has finished is not driven through its lifecycle a second time.
        if (live != null && !live.get().isDestroyed()) {
            live.pause().stop().destroy();
        }
    }

    @Test
    public void hostGoesLiveAndEndsTheShow() throws Exception {
        click(mine("13900000001"), R.id.btn_my_live);
        // Built from the intent the hall started, so LiveActivity gets the extras of the real
        // launch.
        live = Robolectric.buildActivity(LiveActivity.class, started(hall, LiveActivity.class)).setup();
        LiveActivity a = live.get();
        created(a.findViewById(R.id.preview_view));
        CreateLiveFragment form = opened(a, CreateLiveFragment.class);
        until(() -> ReflectionHelpers.getField(form, "mOnLiveListener") != null); // after the room data
        setText(form.getView(), R.id.edit_roomname, "今晚唱歌");
        click(form.getView(), R.id.btn_start_live);
        // The pusher is a private field, so it is read by reflection; the same instance is used
        // again for the flash support check.
        AlivcLivePusher pusher = ReflectionHelpers.getField(a, "mAlivcLivePusher");
        until(pusher::isPushing);
        // The expected URL ends in the Base64 of the stream name, encoded with NO_WRAP and with
        // every '=' padding character removed, so the test builds it the same way instead of
        // writing it out.
        assertEquals("rtmp://127.0.0.1:1935/live/" + Base64.encodeToString("ychat_2001".getBytes(), Base64.NO_WRAP).replace("=", ""),
                ReflectionHelpers.getField(a, "mliveStreamingURL"));
        JSONObject room = room(2001);
        // Title and live status are joined so one assertion reports both; status 1 here must drop
        // to 0 once the show ends.
        assertEquals("今晚唱歌|1", room.getString("title") + "|" + room.getInt("livestatus"));
        View show = opened(a, LiveMainFragment.class).getView();
        // Waits on the server's online list rather than the screen, so the host's own join is
        // registered before the viewer connects.
        await(() -> has(room(2001).getJSONArray("online"), 2001));

        // a viewer comes in, chats and sends a gift; the host answers
        Viewer viewer = viewer(1001, 2001);
        // The counter counts viewers only: one viewer reads 1, and his leaving later brings it
        // back to 0.
        until(() -> text(show, R.id.tv_num).equals("1"));
        viewer.socket.emit("message", new JSONObject().put("type", "message").put("name", "小明").put("userid", 1001).put("showid", 1001).put("data", "主播好"));
        until(() -> shows(show, "主播好"));
        click(show, R.id.img_chat);
        setText(show, R.id.edittext_chat, "欢迎小明");
        click(show, R.id.btn_send);
        // The host's reply is checked on the viewer's socket, which proves it went out over the
        // room channel and not only into the local list.
        until(() -> got(viewer.messages, "message", "data", "欢迎小明"));
        gift(viewer.socket);
        ViewGroup gifts = show.findViewById(R.id.display_gift_view);
        // One gift message must give exactly one gift view, and the gift name is read back from
        // that view's data.
        until(() -> gifts.getChildCount() == 1);
        assertEquals("么么哒", ((GiftMessageItemView) gifts.getChildAt(0)).getGiftData().giftname);

        // beauty, kept for the next time
        Dialog functions = functions(show);
        // Each group of controls reopens the panel through functions(show) and works on the newest
        // dialog recorded.
        click(functions.getWindow().getDecorView(), R.id.btn_setbeauty);
        PushBeautyDialog beauty = opened(a, PushBeautyDialog.class);
        ((SeekBar) beauty.getView().findViewById(R.id.beauty_white_seekbar)).setProgress(90);
        // The seek bar's value goes straight to shared preferences, which is where a later
        // LiveActivity reads it.
        assertEquals(90, SharedPreferenceUtils.getWhiteValue(a));
        beauty.dismiss();

        // camera and flash: the back camera has one
        functions = functions(show);
        View controls = functions.getWindow().getDecorView();
        // The starting camera has no flash, so the flash button stays invisible until the camera
        // is switched.
        assertEquals(View.INVISIBLE, controls.findViewById(R.id.btn_flash).getVisibility());
        click(controls, R.id.btn_cameraswitch);
        // Advances the main looper by 600 ms so the work posted by the camera switch runs before
        // flash support is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(pusher.isCameraSupportFlash());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.btn_flash).getVisibility());
        click(controls, R.id.btn_flash);
        // After one press the label offers to close the flash, which shows that it is on.
        assertEquals(a.getString(R.string.close_flash), text(controls, R.id.flash_txt));

        // music from the phone's songs, then its EQ
        click(controls, R.id.btn_sing);
        MusicDialog music = opened(a, MusicDialog.class);
        // Waits for the Songs row to be listed by its title.
        until(() -> shows(music.getView(), "夜曲"));
        click(music.getView(), R.id.txt_music_use);
        // Choosing a song removes the music dialog; the player bar is read only after that.
        until(() -> !music.isAdded());
        View player = show.findViewById(R.id.music_control);
        // The 180000 ms duration is formatted as minutes and seconds: 180 s gives 03:00.
        until(() -> text(player, R.id.song_time_tv).equals("03:00"));
        assertTrue(text(player, R.id.song_name_tv).endsWith("夜曲"));
        click(player, R.id.btn_music_effect);
        EqDialog eq = opened(a, EqDialog.class);
        click(eq.getView(), R.id.pause_btn);
        // Once paused, the same button offers to resume.
        assertEquals(a.getString(R.string.resume), text(eq.getView(), R.id.pause_btn));
        click(eq.getView(), R.id.mute_btn);
        click(eq.getView(), R.id.reset);
        // After mute and then reset, the voice and accompaniment controls must both be enabled.
        assertTrue(eq.getView().findViewById(R.id.voice).isEnabled() && eq.getView().findViewById(R.id.accompany).isEnabled());
        eq.dismiss();

        // a red packet for the room
        click(functions(show).getWindow().getDecorView(), R.id.btn_live_title);
        // The packet totals 100000; the second value is entered with it and is not checked below.
        sendPacket(opened(a, HongbaoDialog.class), "100000", "2");
        until(() -> viewer.got("hongbao") != null);
        // The packet's stored record is fetched by the id the viewer received, which links what
        // was broadcast to what the server kept.
        JSONObject packet = new JSONObject(post("http://stub.example/__stub/hongbao", "hongbaoid=" + viewer.got("hongbao").get("hongbaoid")));
        // Sender, room and total must equal the host's 2001 and the 100000 entered.
        assertEquals("2001|2001|100000", packet.getInt("from") + "|" + packet.getInt("roomid") + "|" + packet.getInt("total"));

        // Disconnecting the socket is the viewer's leave: the count returns to 0 and a leave
        // notice joins the chat.
        viewer.socket.disconnect();
        until(() -> text(show, R.id.tv_num).equals("0"));
        RecyclerView chat = show.findViewById(R.id.message_list);
        // A RecyclerView binds only visible positions, so it is scrolled to the last message
        // before that row's text can be found.
        chat.scrollToPosition(chat.getAdapter().getItemCount() - 1);
        until(() -> shows(chat, "小明退出房间了"));

        // the end of the show, the figures the server computed for it, and the share
        click(show, R.id.img_shutdown);
        // Confirms the end-of-show dialog with its positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        until(a::isFinishing);
        LivefinishActivity finish = open(a, LivefinishActivity.class);
        // The finish screen fills its figures from the server, so the test waits until the coin
        // label has text.
        until(() -> !text(finish.getWindow().getDecorView(), R.id.txt_my_midou).isEmpty());
        View figures = finish.getWindow().getDecorView();
        // The same figures are asked of the server directly; checking 2000 first makes a wrong
        // computation fail here and not in the joined comparison.
        JSONObject computed = new JSONObject(post("http://app.example/index/Updater/livefinish", "userid=2001"));
        assertEquals(2000, computed.getInt("midou"));
        // Coins, time and the viewer count of 1 are joined so one assertion compares all three
        // with the screen.
        assertEquals(computed.getInt("midou") + "|" + computed.getInt("time") + "|1",
                text(figures, R.id.txt_my_midou) + "|" + text(figures, R.id.txt_my_time) + "|" + text(figures, R.id.txt_users_num));
        assertEquals(0, room(2001).getInt("livestatus"));
        click(figures, R.id.btn_live_end_share);
        // Share starts a chooser wrapping a send intent whose text ends with the host's page link.
        Intent share = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.example/2001"));
    }

    @Test
    public void theBeautyValuesAreKeptForTheNextShow() throws Exception {
        // Beauty values are stored before the activity exists; buffing is not set here, so 40 is
        // what it reads without a stored value.
        SharedPreferenceUtils.setWhiteValue(RuntimeEnvironment.getApplication(), 90);
        SharedPreferenceUtils.setBigEye(RuntimeEnvironment.getApplication(), 10);
        login("13900000001", "123456");
        // Built with no intent; the login above gives it a signed-in user.
        live = Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity a = live.get();
        assertEquals("90|10|40", SharedPreferenceUtils.getWhiteValue(a) + "|" + SharedPreferenceUtils.getBigEye(a)
                + "|" + SharedPreferenceUtils.getBuffing(a));
    }

    // ------------------------------------------------------------------ helpers

    /** The songs on the phone, as MediaStore gives them. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order and returns one row in the caller's projection;
            // the values are title, artist, duration and path, so the projection must list those
            // four columns in that order.
            MatrixCursor songs = new MatrixCursor(projection);
            songs.addRow(new Object[]{"夜曲", "周杰伦", 180000, SONG});
            return songs;
        }

        @Override
        public boolean onCreate() {
            // Reports success so the provider can be used; insert, update and delete change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The viewer's gift as Player sends it: to the gift server, then its acknowledgement told to the room. */
    private static void gift(Socket chat) throws Exception {
        // The gift goes to the gift server first, and its acknowledgement supplies the item fields
        // and count that are then broadcast on the room socket.
        JSONObject ack = sendGift(1001, 2001, 2001, 3, 2);
        JSONObject g = ack.getJSONObject("giftItem");
        // Gift fields come from the acknowledgement, while sender fields are the viewer's own id,
        // name and avatar.
        chat.emit("message", new JSONObject().put("type", "gift").put("giftid", g.get("id")).put("giftname", g.get("name"))
                .put("userID", 1001).put("uid", 1001).put("gifttop", g.getInt("top")).put("richgifturl", g.get("richgifturl"))
                .put("name", "小明").put("giftpicact", g.get("picAct")).put("chatting", "主播阿星").put("chattingUserID", "2001")
                .put("giftnumber", ack.getInt("giftnum")).put("giftprice", g.getInt("price")).put("avatar", "/uc_server/avatar.php?uid=1001"));
    }

    /** The host's function panel (LiveFunctionalDialog), opened from the room. */
    private static Dialog functions(View show) {
        // The centre button shows the panel as a dialog, so it is taken as the latest dialog
        // Robolectric recorded.
        click(show, R.id.creator_room_functional_center);
        return ShadowDialog.getLatestDialog();
    }
}
