package com.dalretec.free.task;

import static org.junit.Assert.assertEquals;

import com.dalretec.free.AppTest;

import org.json.JSONObject;
import org.junit.Test;

public class GetHttpTaskTest extends AppTest {

    @Test
    public void keepsTheLoginCookieAndSendsItBack() throws Exception {
        String midou = "http://api.server.example/index/mobileapp/getmymidoudata";
        assertEquals(0, new JSONObject(task(false, midou, "r=1")).getInt("status"));

        assertEquals("000000", login("13800000001", "123456").getString("code"));

        assertEquals(1, new JSONObject(task(false, midou, "r=2")).getInt("status"));
    }
}
