package com.dalretec.free.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dalretec.free.StubServer;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.utils.Md5Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetHttpTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private String post(boolean cookieFlag, String url, String params) throws InterruptedException {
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
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void keepsTheLoginCookieAndSendsItBack() throws Exception {
        String midou = "http://api.server.example/index/mobileapp/getmymidoudata";
        assertEquals(0, new JSONObject(post(false, midou, "r=1")).getInt("status"));

        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|13800000001|123456");
        JSONObject login = new JSONObject(post(true, "http://web.app-host.example/mobile/appinterface/dologin.html?",
                "login_name=13800000001&pwd=123456&verify=" + sign + "&uuid=test"));
        assertEquals("000000", login.getString("code"));
        assertTrue(((YChatApplication) RuntimeEnvironment.getApplication()).getCookies().startsWith("PHPSESSID="));

        assertEquals(1, new JSONObject(post(false, midou, "r=2")).getInt("status"));
    }
}
