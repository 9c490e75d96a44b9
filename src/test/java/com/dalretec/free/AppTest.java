package com.dalretec.free;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Base of the app's tests: the server stand-in, waiting on the main looper, and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** MyAlertDialog keeps one instance for the app, made on a screen of an earlier test: forget it. */
    @Before
    public void forgetAlert() throws Exception {
        Field instance = MyAlertDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Each test starts from the server stand-in's seed data (data.json). */
    @Before
    public void resetServer() throws Exception {
        post("http://stub.example/__stub/reset", "");
    }

    /** Runs the main looper until the condition holds (the app's tasks and sockets answer meanwhile). */
    public static void until(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A plain POST to the server stand-in, for a test's own setup and checks (/__stub/...). */
    public static String post(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(params.getBytes("UTF-8"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends a form through the app's GetHttpTask and returns its answer. */
    public static String task(boolean cookieFlag, String url, String params) {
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
        task.execute(url, params);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs in as Splash.autoLogin does, so that the app holds the user's cookie and id. */
    public static JSONObject login(String phone, String password) throws Exception {
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + phone + "|" + password);
        JSONObject answer = new JSONObject(task(true, "http://web.app-host.example/mobile/appinterface/dologin.html?",
                "login_name=" + phone + "&pwd=" + password + "&verify=" + sign + "&uuid=test"));
        if (answer.has("userId")) {
            ((YChatApplication) RuntimeEnvironment.getApplication()).setUserid(answer.getInt("userId"));
        }
        return answer;
    }
}
