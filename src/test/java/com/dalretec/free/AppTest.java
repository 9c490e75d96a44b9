package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretec.free.components.MineFragment;
import com.dalretec.free.data.Gift;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Base of the app's tests: the server stand-in, waiting on the main looper, a signed-in user, and the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Sockets made by viewer(); dropViewers disconnects them after each test, so no viewer stays
     * in a room into the next test.
     */
    private final List<Socket> viewers = new ArrayList<>();

    /** The hall that mine() opened. */
    HallActivity hall;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** MyAlertDialog keeps one instance for the app, made on a screen of an earlier test: forget it. */
    @Before
    public void forgetAlert() throws Exception {
        // The field is private and static, so it is reached by reflection.
        Field instance = MyAlertDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target, which a static field ignores; the second is the new value.
        instance.set(null, null);
    }

    /** Each test starts from the server stand-in's seed data (data.json). */
    @Before
    public void resetServer() throws Exception {
        // An empty body: the path alone asks for the reset.
        post("http://stub.example/__stub/reset", "");
    }

    /** Drops the other viewers a test made. */
    @After
    public void dropViewers() {
        for (Socket s : viewers) {
            s.disconnect();
        }
    }

    /** Runs the main looper until the condition holds (the app's tasks and sockets answer meanwhile). */
    public static void until(Callable<Boolean> condition) {
        // At most 400 rounds with 25 ms sleeps, so a condition that never holds fails after
        // roughly ten seconds of wall time plus the looper's work.
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Checked after idling, so callbacks posted during the sleep have run before each
                // check.
                if (condition.call()) {
                    return;
                }
                // The sleep gives background threads (tasks, sockets) time to finish and post to
                // the main looper.
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test at once rather than counting as
            // false.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** As until, with the clock moving on, so that the app's delayed steps run (the sockets' login a second after connecting). */
    static void await(Callable<Boolean> condition) {
        until(() -> {
            // 50 ms of looper time per round, up to 400 rounds, lets the clock move up to 20
            // seconds, well past a one-second delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** A plain POST to the server stand-in, for a test's own setup and checks (/__stub/...). */
    public static String post(String url, String params) throws Exception {
        return post(url, params, null);
    }

    /** A POST in the session of that cookie (another user's own requests); a null cookie sends none. */
    static String post(String url, String params, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, HttpURLConnection sends a POST instead of its default GET.
        conn.setDoOutput(true);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        conn.getOutputStream().write(params.getBytes("UTF-8"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream (-1); the body is decoded as UTF-8 only once it is whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends a form through the app's GetHttpTask and returns its answer. */
    public static String task(boolean cookieFlag, String url, String params) {
        // A one-element array lets the listener write the answer; null means none yet, so a null
        // answer from the task would wait until the time-out.
        final String[] answer = new String[1];
        GetHttpTask task = new GetHttpTask(RuntimeEnvironment.getApplication());
        task.cookieFlag = cookieFlag;
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                answer[0] = code;
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
        // until keeps idling the main looper, so callbacks the task posts there can run.
        task.execute(url, params);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs in as Splash.autoLogin does, so that the app holds the user's cookie and id. */
    public static JSONObject login(String phone, String password) throws Exception {
        // verify is the MD5 of the fixed prefix, the phone and the password joined by '|'; for the
        // phone 13800000001 and password 123456 the text ends "|13800000001|123456".
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + phone + "|" + password);
        JSONObject answer = new JSONObject(task(true, "http://web.app-host.example/mobile/appinterface/dologin.html?",
                "login_name=" + phone + "&pwd=" + password + "&verify=" + sign + "&uuid=test"));
        // A failed login carries no userId: the app's user id is left as it was, and the caller
        // checks the answer.
        if (answer.has("userId")) {
            ((YChatApplication) RuntimeEnvironment.getApplication()).setUserid(answer.getInt("userId"));
        }
        return answer;
    }

    /** Whether the server stand-in holds a signed-in session for the app's cookie. */
    static boolean signedIn() throws Exception {
        // Only a status of 1 counts as signed in.
        return new JSONObject(task(false, "http://api.server.example/index/mobileapp/getmymidoudata", "")).getInt("status") == 1;
    }

    /** The privacy consent, as Splash keeps it once given. */
    static void agreed() {
        // The file name "file", mode 0 and the key AGREE must match what Splash reads; apply
        // changes the in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("file", 0).edit().putBoolean("AGREE", true).apply();
    }

    /** Signs in, opens the hall and its Mine tab, and waits for the profile; returns the tab's view. */
    View mine(String phone) throws Exception {
        login(phone, "123456");
        // setup() runs the activity through create, start, resume and into view.
        hall = Robolectric.buildActivity(HallActivity.class).setup().get();
        hall.findViewById(R.id.mine_btn).performClick();
        View mine = opened(hall, MineFragment.class).getView();
        // The id row reads "ID:" only once the profile answer is shown, so this waits for the
        // request, not for the layout.
        until(() -> text(mine, R.id.txt_userid).startsWith("ID:"));
        return mine;
    }

    // ------------------------------------------------------------------ the server stand-in's state

    /** A user as the server holds it (coins in xiubi, backpack). */
    static JSONObject user(int userid) throws Exception {
        return new JSONObject(post("http://stub.example/__stub/user", "userid=" + userid));
    }

    /** A room as the server holds it (its users online, mics, admins). */
    static JSONObject room(int roomid) throws Exception {
        return new JSONObject(post("http://stub.example/__stub/room", "roomid=" + roomid));
    }

    /** Whether a list of the stand-in's state (ids, or users with a userid) holds this id. */
    static boolean has(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            // Objects are matched by their userid, plain entries as ints; a non-numeric plain
            // entry makes getInt throw.
            if (list.get(i) instanceof JSONObject ? list.getJSONObject(i).getInt("userid") == id : list.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ other users on the sockets

    /** Another viewer in a room: a client of the chat server, as the app is; the messages it gets go to got. */
    Socket viewer(int userid, int roomid, List<JSONObject> got) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this viewer its own connection instead of a shared one, so each viewer is
        // a separate client.
        options.forceNew = true;
        // The chat server listens one above http.proxyPort: 18091 when the property is unset
        // (18090 + 1).
        Socket s = IO.socket("http://127.0.0.1:" + (Integer.getInteger("http.proxyPort", 18090) + 1), options);
        // Registered before connecting, so no message is missed; messages arrive on the socket's
        // thread, so got must take concurrent adds.
        s.on("message", args -> got.add((JSONObject) args[0]));
        s.connect();
        // The socket.io client holds this emit until the connection is up.
        s.emit("login", new JSONObject().put("userid", userid).put("roomid", roomid));
        viewers.add(s);
        return s;
    }

    /** Another viewer, once the chat server has it in the room; got(type) is the first message of that type it was sent. */
    static class Viewer {
        Socket socket;
        /**
         * Written by the socket's thread while the test thread reads it.
         */
        final List<JSONObject> messages = new CopyOnWriteArrayList<>();

        /**
         * The first match in arrival order, or null while none has come, so callers wait for it
         * with until.
         */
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
        // Waits on the server's own room state rather than on a message, so the viewer is in the
        // room before the test acts.
        until(() -> has(room(roomid).getJSONArray("online"), userid));
        return v;
    }

    /** Whether the messages hold one of that type whose key has that value. */
    static boolean got(List<JSONObject> got, String type, String key, String value) {
        return got.stream().anyMatch(m -> type.equals(m.optString("type")) && value.equals(m.optString(key)));
    }

    /** A gift sent on the gift server, as another viewer's GiftDialog sends it; returns the server's acknowledgement. */
    static JSONObject sendGift(int from, int to, int roomid, int giftid, int num) throws Exception {
        // The gift server is two above http.proxyPort: 18092 by default.
        Socket socket = IO.socket("http://127.0.0.1:" + (Integer.getInteger("http.proxyPort", 18090) + 2));
        // The token's last part repeats r (7); changing one without the other gives a different
        // token.
        JSONObject gift = new JSONObject().put("uid", from).put("touid", to).put("roomid", roomid).put("giftid", giftid)
                .put("giftnum", num).put("cid", 1).put("r", 7).put("token", Md5Util.encrypt("YOUR_GIFT_TOKEN_SALT|" + from + "|gift|7"));
        final JSONObject[] answer = new JSONObject[1];
        socket.connect();
        // The acknowledgement runs on the socket's thread and is read by the test thread through
        // until.
        socket.emit("gift", gift, (Ack) args -> answer[0] = (JSONObject) args[0]);
        until(() -> answer[0] != null);
        socket.disconnect();
        // A refused gift fails here rather than in the calling test.
        assertEquals(1, answer[0].getInt("status"));
        return answer[0];
    }

    // ------------------------------------------------------------------ screens, dialogs and views

    /** The next activity the app started (permission requests are left to the system), or null. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each call takes one intent off the queue; intents with no component are skipped until a
        // named activity or none is left.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The next activity the app started, which must be of this type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = started(from);
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Brings up the activity that `from` started, as Android does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The started intent is passed on, so the new activity sees the extras it was given.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The last dialog of that type that the app has shown, found through the FragmentManager. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T last = null;
        // Later fragments replace earlier ones, so the newest match is returned; isAdded leaves
        // out removed ones.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                last = (T) f;
            }
        }
        return last;
    }

    /** Waits until the app shows a dialog of that type, with its view, and returns it. */
    static <T extends Fragment> T opened(FragmentActivity activity, Class<T> type) {
        // await rather than until, so delayed posts on the way to showing the dialog also run.
        await(() -> shown(activity, type) != null && shown(activity, type).getView() != null);
        return shown(activity, type);
    }

    /** Turns the pager to the page and returns the page's view, once it is built. */
    static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        // The adapter's getItem must hand back the fragment the pager holds; a new instance would
        // never get a view and the wait would time out.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        until(() -> page.getView() != null);
        return page.getView();
    }

    /** The row at position, laid out. */
    static View row(RecyclerView list, int position) {
        // Waits for the data before asking for a row; the position must be below the item count.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // Lays the list out at 1080 by 6000 so rows beyond an unsized list are bound; a row
            // still not bound makes the next line throw.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The address a WebViewDialog loaded. */
    static String url(WebViewDialog dialog) {
        return shadowOf((WebView) dialog.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The alert shown last (MyAlertDialog). */
    static AlertDialog alert() {
        // The cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the last alert; the alert runs its listener from the looper. */
    static void press(int button) {
        alert().getButton(button).performClick();
        // The idle lets the listener's effect be seen on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message an alert shows. */
    static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the dialog shown last, if it is still up; else null. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives null rather than its old message.
        return dialog != null && dialog.isShowing() ? message(dialog) : null;
    }

    /** What the phone does when a SurfaceView's surface is made; Robolectric never does it by itself. */
    static void created(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // A copy, so a callback that adds or removes callbacks cannot break the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(holder);
        }
    }

    /** The gift grid of the dialog's page of this kind, once it shows its gifts. */
    static GridView grid(Fragment dialog, Class<? extends Fragment> kind) {
        GridView[] found = new GridView[1];
        await(() -> {
            for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
                GridView grid = kind.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.grid_gifts) : null;
                // A child count above zero means rows are laid out, not only an adapter set.
                if (grid != null && grid.getAdapter() != null && grid.getChildCount() > 0) {
                    found[0] = grid;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Picks a gift of a gift grid by its name. */
    static void pick(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Gift) grid.getAdapter().getItem(i)).name.equals(name)) {
                // getChildAt(i) is item i only while the grid shows its items from the first one.
                grid.performItemClick(grid.getChildAt(i), i, 0);
                return;
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /** Fills the plain packet page of a red packet dialog and sends it. */
    static void sendPacket(HongbaoDialog dialog, String money, String number) {
        // The first child fragment is taken to be the plain packet page.
        await(() -> !dialog.getChildFragmentManager().getFragments().isEmpty()
                && dialog.getChildFragmentManager().getFragments().get(0).getView() != null);
        View page = dialog.getChildFragmentManager().getFragments().get(0).getView();
        setText(page, R.id.hongbao_jine, money);
        setText(page, R.id.edit_geshu, number);
        click(page, R.id.btn_send_hongbao);
    }

    /** Clicks the view of that id, which must take the click. */
    static void click(View root, int id) {
        // performClick returns false when the view has no click listener.
        assertTrue(root.findViewById(id).performClick());
    }

    /** The text of the view of that id. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the value into the field of that id. */
    static void setText(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Whether a view (a message list, a gift grid) shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        // A view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The view (itself or one within it) that reads exactly this text, or null. */
    static View withText(View view, String text) {
        // An exact match, where shows accepts any text containing the given one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the app's requests sent so far (GetHttpTask) have answered, then runs their callbacks. */
    static void answered() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every task queued before it; the idle then runs their posted results.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("requests not answered in time", done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app a step at a time until it adds a new dialog of that type, closes that dialog before its request is answered, then lets the answer come. */
    static void closedAtOnce(FragmentActivity activity, Class<? extends DialogFragment> type) throws Exception {
        Fragment before = shown(activity, type);
        // Up to 1000 steps, one main-looper task at a time, so the dialog can be closed right
        // after it is added and before the posted answer arrives; when idle it sleeps so
        // background threads can post.
        for (int i = 0; i < 1000 && (shown(activity, type) == null || shown(activity, type) == before); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // If no new dialog appeared in the 1000 steps, this throws.
        shown(activity, type).dismiss();
        // Carries out the dismissal now, not on a later pass.
        activity.getSupportFragmentManager().executePendingTransactions();
        // One second of wall time with the looper idling lets the late answer arrive at the closed
        // dialog.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }
}
