/*
 * Exercises the hall screen after sign-in: rooms by category and the banner, the followed-rooms
 * page, the rank and week-star dialogs, search, and the update check. hall() signs in through
 * AppTest.login first and grants the listed permissions up front, so that HallActivity is built
 * with its session cookie and without permission requests in the way. page(), rankPage() and
 * AppTest.row() reach lists inside view pagers and lay them out, so that rows can be read and
 * clicked. Some tests change the server's data, through a /__stub post or a signed-in request, and
 * then pull down to refresh, checking that the list follows the server rather than keeping its old
 * rows. The update tests set the server's version answer before the hall is built, because the
 * hall checks for an update as it starts.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretec.free.dialog.GiftContributorListDialog;
import com.dalretec.free.dialog.RoomRankListDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.WeekStarDialog;
import com.dalretec.free.utils.VersionCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The hall jobs (9 to 13): rooms by category, followed rooms, ranks, search, update check. */
public class HallJobsTest extends AppTest {

    /**
     * Robolectric's application, used for granting permissions, reading strings, reaching the
     * download manager and catching the installer intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and opens the hall as Splash does, the permissions already granted. */
    private HallActivity hall(String phone) throws Exception {
        // Signing in before the activity is built means the hall's first requests already go out
        // with the user's cookie and id.
        login(phone, "123456");
        // Grants go through the shadow application, so the hall's permission checks pass at once
        // and no request screen is started in place of the intents the tests look for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
        return Robolectric.buildActivity(HallActivity.class).setup().get();
    }

    /** The list of the hall's category page. */
    private static RecyclerView page(HallActivity hall, int index) {
        // Uses AppTest.page to turn list_pager and wait for the page fragment's view, then takes
        // its hallListView; the index matches the child index of the category title that the tests
        // click.
        return page(hall.findViewById(R.id.list_pager), index).findViewById(R.id.hallListView);
    }

    /** Pulls the refresh layout down from the top of its list and lets go. */
    private static void pullDown(View layout) {
        // All four events share one down time; the finger goes down at y=10 near the top, moves to
        // 60 and then to 800, and lifts there, a 790-pixel pull that the tests rely on to start a
        // refresh.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 800, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 800, 0));
    }

    /** Turns the dialog to the page and returns the page's list. */
    private static RecyclerView rankPage(Fragment dialog, int index) {
        // The rank, week-star and contributor dialogs keep their pages in a pager with id
        // viewpager, and each page's list has id listview.
        return page(dialog.getView().findViewById(R.id.viewpager), index).findViewById(R.id.listview);
    }

    // ---------------------------------------------------------------- job 9

    @Test
    public void browseRoomsByCategoryWithTheBanner() throws Exception {
        HallActivity hall = hall("13800000001");

        // On page 0 row 0 is a section header with a title, and row 1 is the first room; a
        // multi-person room opens RoomActivity with its id as a String extra.
        RecyclerView recommended = page(hall, 0);
        assertEquals("多人娱乐推荐", text(row(recommended, 0), R.id.tv_title));
        assertEquals("欢乐多人房", text(row(recommended, 1), R.id.tv_roomname));
        row(recommended, 1).performClick();
        assertEquals("3001", started(hall, RoomActivity.class).getStringExtra("roomid"));

        ViewGroup categories = hall.findViewById(R.id.category_title_container);
        // Clicking the fourth title (index 3) and turning to page 3 gives single-host rooms, which
        // open Player instead of RoomActivity.
        categories.getChildAt(3).performClick();
        RecyclerView mobile = page(hall, 3);
        assertEquals("阿星的直播间", text(row(mobile, 0), R.id.tv_roomname));
        row(mobile, 0).performClick();
        assertEquals("2001", started(hall, Player.class).getStringExtra("roomid"));

        // The banner's first child holds the slides; the test waits for more than one slide before
        // clicking them.
        ViewGroup banner = (ViewGroup) ((ViewGroup) hall.findViewById(R.id.adv_roll_pager_view)).getChildAt(0);
        until(() -> banner.getChildCount() > 1);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            // Read directly rather than through started(), because an ACTION_VIEW intent has no
            // component and started() would skip it.
            Intent intent = shadowOf(hall).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // Collected in a set, so the order of the slides does not matter and a URL opened twice
        // counts once.
        assertEquals(new HashSet<>(Arrays.asList("http://app.example/mobile/notice/view/id/31.html",
                "http://app.example/mobile/help.html")), opened);
    }

    @Test
    public void pullingDownReloadsTheCategoryFromTheServer() throws Exception {
        HallActivity hall = hall("13800000001");
        ((ViewGroup) hall.findViewById(R.id.category_title_container)).getChildAt(3).performClick();
        RecyclerView mobile = page(hall, 3);
        assertEquals("阿星的直播间", text(row(mobile, 0), R.id.tv_roomname));

        // Taking room 2001 off the air on the server must change the first row after the pull,
        // proving the page reloaded instead of keeping its rows; the list's parent is the refresh
        // layout.
        post("http://stub.example/__stub/room", "roomid=2001&livestatus=0");
        pullDown((View) mobile.getParent());
        until(() -> "密码房".equals(text(row(mobile, 0), R.id.tv_roomname)));
    }

    @Test
    public void multiPersonCategoriesOpenRoomActivity() throws Exception {
        HallActivity hall = hall("13800000001");
        ((ViewGroup) hall.findViewById(R.id.category_title_container)).getChildAt(2).performClick();
        // Category index 2 holds the multi-person rooms for phones, which also open RoomActivity.
        RecyclerView phones = page(hall, 2);
        assertEquals("手机多人房", text(row(phones, 0), R.id.tv_roomname));
        row(phones, 0).performClick();
        assertEquals("3002", started(hall, RoomActivity.class).getStringExtra("roomid"));
    }

    // ---------------------------------------------------------------- job 10

    @Test
    public void followedRoomsComeFromTheServer() throws Exception {
        HallActivity hall = hall("13800000001");
        hall.findViewById(R.id.follow_btn).performClick();
        // no_follow exists once the follow page is built, and its parent is the page view that
        // also holds the list.
        until(() -> hall.findViewById(R.id.no_follow) != null);
        View followPage = ((View) hall.findViewById(R.id.no_follow).getParent());
        RecyclerView list = followPage.findViewById(R.id.hallListView);
        assertEquals("欢乐多人房", text(row(list, 0), R.id.tv_roomname));
        row(list, 0).performClick();
        assertEquals("3001", started(hall, RoomActivity.class).getStringExtra("roomid"));

        // Follows room 3002 through GetHttpTask, as the app would, so that only a reload can show
        // the second row.
        task(false, "http://live.example/index/show/follow", "fuid=3002&op=add");
        pullDown((View) list.getParent());
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("手机多人房", text(row(list, 1), R.id.tv_roomname));
    }

    @Test
    public void noFollowedRoomLeadsBackToTheHall() throws Exception {
        // This account follows no room, so the empty view must become visible; to_other must
        // select the index tab and show the category pager again.
        HallActivity hall = hall("13800000002");
        hall.findViewById(R.id.follow_btn).performClick();
        until(() -> hall.findViewById(R.id.no_follow) != null && hall.findViewById(R.id.no_follow).getVisibility() == View.VISIBLE);
        hall.findViewById(R.id.to_other).performClick();
        until(() -> hall.findViewById(R.id.index_btn).isSelected());
        assertTrue(hall.findViewById(R.id.list_pager).isShown());
    }

    // ---------------------------------------------------------------- job 11

    @Test
    public void ranksFromTheRecordedGifts() throws Exception {
        HallActivity hall = hall("13800000001");
        hall.findViewById(R.id.fujin_btn).performClick();
        // The rank buttons belong to the tab that fujin_btn opens, so the test waits for them to
        // be built.
        until(() -> hall.findViewById(R.id.btn_rank) != null);
        hall.findViewById(R.id.btn_rank).performClick();
        RoomRankListDialog ranks = opened(hall, RoomRankListDialog.class);

        // Page 3 lists hosts by the coins their recorded gifts earned; btn_rich_rank switches the
        // same list to the givers, awaited by the first name changing.
        RecyclerView total = rankPage(ranks, 3);
        assertEquals("主播阿星", text(row(total, 0), R.id.tv_username));
        assertEquals("获得：5200", text(row(total, 0), R.id.txt_coin_count));
        assertEquals("计时房主播", text(row(total, 1), R.id.tv_username));

        ranks.getView().findViewById(R.id.btn_rich_rank).performClick();
        until(() -> "小明".equals(text(row(total, 0), R.id.tv_username)));
        assertEquals("贡献：10000", text(row(total, 0), R.id.txt_coin_count));
    }

    @Test
    public void weekStarsOfThisWeekAndNoneLastWeek() throws Exception {
        HallActivity hall = hall("13800000001");
        hall.findViewById(R.id.fujin_btn).performClick();
        until(() -> hall.findViewById(R.id.btn_weekstar) != null);
        hall.findViewById(R.id.btn_weekstar).performClick();
        WeekStarDialog stars = opened(hall, WeekStarDialog.class);

        // On page 0 row 0 is the header naming the gift and row 1 the first host with the count
        // received.
        RecyclerView thisWeek = rankPage(stars, 0);
        assertEquals("玫瑰", text(row(thisWeek, 0), R.id.tv_title));
        assertEquals("主播阿星", text(row(thisWeek, 1), R.id.tv_username));
        assertEquals("获得：20个", text(row(thisWeek, 1), R.id.txt_coin_count));

        RecyclerView lastWeek = rankPage(stars, 1);
        // The empty-state view sits two levels above the list; last week has no data, so it must
        // show and the adapter must hold no rows.
        View empty = ((View) lastWeek.getParent().getParent()).findViewById(R.id.not_gift_data);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, lastWeek.getAdapter().getItemCount());
    }

    @Test
    public void contributorsOfTheSignedInHost() throws Exception {
        // Signed in as a host, whose Mine tab holds the button for its own gift contributors.
        HallActivity hall = hall("13900000001");
        hall.findViewById(R.id.mine_btn).performClick();
        until(() -> hall.findViewById(R.id.userhome_gift_contributors) != null);
        hall.findViewById(R.id.userhome_gift_contributors).performClick();
        GiftContributorListDialog contributors = opened(hall, GiftContributorListDialog.class);

        RecyclerView total = rankPage(contributors, 3);
        assertEquals("小明", text(row(total, 0), R.id.tv_username));
        assertEquals("贡献：5000", text(row(total, 0), R.id.txt_coin_count));
        assertEquals("小红", text(row(total, 1), R.id.tv_username));
    }

    // ---------------------------------------------------------------- job 12

    @Test
    public void searchUsersByNameOrIdAndOpenThem() throws Exception {
        HallActivity hall = hall("13800000001");
        hall.findViewById(R.id.img_search).performClick();
        SearchActivity search = open(hall, SearchActivity.class);

        RecyclerView suggestions = search.findViewById(R.id.recyclerView);
        // Before any search the suggestions list shows a header at row 1 and the first suggested
        // user at row 2.
        assertEquals("今日推荐", text(row(suggestions, 1), R.id.tv_title));
        assertEquals("主播阿星", text(row(suggestions, 2), R.id.tv_nick));

        // Searching by name opens that user's home dialog; searching by an id finds the host and
        // opens the live room; a search with no match must leave an empty list.
        found(search, "小红", "小红").performClick();
        assertEquals(1002, opened(search, UserHomeDialog.class).userid);

        found(search, "2001", "主播阿星").performClick();
        assertEquals("2001", started(search, Player.class).getStringExtra("roomid"));

        assertNull(found(search, "没有这个人", null));
    }

    /** Types into the search box and waits for the results, led by the given name (none: null). */
    private static View found(SearchActivity search, String text, String first) {
        ((EditText) search.findViewById(R.id.edit)).setText(text);
        // The results list is looked up again after each change of the text, because it may not
        // exist until the first search.
        until(() -> search.findViewById(R.id.listview) != null);
        ListView list = search.findViewById(R.id.listview);
        // Waits until the adapter holds results led by the expected nickname, or none at all when
        // first is null.
        until(() -> list.getAdapter() != null && (first == null ? list.getAdapter().getCount() == 0
                : list.getAdapter().getCount() > 0 && first.equals(text(list.getAdapter().getView(0, null, list), R.id.tv_nick))));
        // The row is built afresh by the adapter with no view to reuse, so it is not one attached
        // to the list; the tests click it directly.
        return first == null ? null : list.getAdapter().getView(0, null, list);
    }

    @Test
    public void searchFindsMultiPersonRoomsAndSuggestsLiveRooms() throws Exception {
        login("13800000001", "123456");
        // Search is opened directly, without the hall, after signing in; row 0 of the suggestions
        // holds its own nested list of live rooms.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView suggestions = search.findViewById(R.id.recyclerView);
        RecyclerView live = row(suggestions, 0).findViewById(R.id.recyclerView);
        row(live, 0).performClick();
        assertEquals("2001", started(search, Player.class).getStringExtra("roomid"));

        found(search, "多人房", "欢乐多人房").performClick();
        assertEquals("3001", started(search, RoomActivity.class).getStringExtra("roomid"));
    }

    // ---------------------------------------------------------------- job 13

    @Test
    public void optionalUpdateDownloadsAndOpensTheInstaller() throws Exception {
        // The server is set to version 2 as an optional update before the hall is built, so that
        // its start-up check shows the alert; the positive button starts the download.
        post("http://stub.example/__stub/version", "versioncode=2&isupdate=0");
        hall("13800000001");
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.find_update), message(alert()));
        press(DialogInterface.BUTTON_POSITIVE);

        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        Cursor c = download();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        // The URL is the server's default download address, since this setup gives none.
        assertEquals("https://update.example/qufeng_2021.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        // Marking the request successful and broadcasting completion with its id does what the
        // system would do; the app must then start the installer for the apk through its file
        // provider.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application, where the start made on completion is recorded.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dalretec.free.fileprovider/download/qufeng.apk", install.getDataString());
    }

    @Test
    public void forcedUpdateDownloadsEvenWhenDismissed() throws Exception {
        // A forced update with its own download address; pressing back on the alert must still
        // hand that address to the download manager.
        post("http://stub.example/__stub/version", "versioncode=2&isupdate=1&app_download_url=https://update.example/new.apk");
        hall("13800000001");
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.find_update_bixu), message(alert()));
        alert().onBackPressed();
        Cursor c = download();
        assertEquals("https://update.example/new.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /** Waits for the download that DownLoadUtils hands to the system's download manager. */
    private Cursor download() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // Waits for any request in the download manager and returns a cursor moved to the first
        // one.
        until(() -> dm.query(new DownloadManager.Query()).getCount() > 0);
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        return c;
    }

    @Test
    public void noUpdateShowsNothingOnStartAndSaysSoWhenAsked() throws Exception {
        HallActivity hall = hall("13800000001");
        // On start no dialog appears, since the server reports no newer version; an explicit
        // checkUpdate(1) must then say so in a toast and still show no dialog.
        new VersionCheck(hall).checkUpdate(1);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.not_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
