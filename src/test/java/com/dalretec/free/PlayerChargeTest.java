/*
 * Drives the recharge dialog through real clicks under Robolectric and checks the orders a stub
 * server records, read back through its state endpoint. One test reaches recharge by trying to buy
 * a guard the balance cannot cover; the other comes from the Mine tab's account button. Both go
 * through pay to choose a channel and confirm, then wait for exactly one order and check its
 * fields, so no payment is ever completed.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretec.free.dialog.BuyGuardDialog;
import com.dalretec.free.dialog.OpenGuardDialog;
import com.dalretec.free.dialog.WebChargeDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 21: recharging, from a short balance in a room and from Mine; the payment packages never pay here. */
public class PlayerChargeTest extends PlayerDialogsTest {

    /** Waits for the recharge screen's data, picks a channel and confirms; returns the balance it showed. */
    private static String pay(WebChargeDialog charge, int channel) {
        // pay waits until the balance text is non-empty and the grid holds both channel cells,
        // because the dialog fills them only after its data arrive; clicking earlier would find no
        // child at that index. The channel index is passed as the position and as the id.
        TextView balance = charge.getView().findViewById(R.id.txt_balance);
        GridView channels = charge.getView().findViewById(R.id.gridview_charge_channel);
        await(() -> balance.getText().length() > 0 && channels.getChildCount() == 2);
        channels.performItemClick(channels.getChildAt(channel), channel, channel);
        charge.getView().findViewById(R.id.btn_charge_confirm).performClick();
        // The balance is read after the confirm click, so the result is the value the dialog
        // showed while the order was placed.
        return balance.getText().toString();
    }

    private static JSONArray orders() throws Exception {
        // Posts an empty body to the stub's state endpoint and returns its "orders" array, one
        // entry for each order the app created.
        return new JSONObject(post("http://stub.example/__stub/state", "")).getJSONArray("orders");
    }

    @Test
    public void aShortBalanceLeadsToRechargeThatAlipayLeavesUnpaid() throws Exception {
        login("13800000002", "123456");
        Player p = inRoom(2001);
        p.findViewById(R.id.img_open_room_guard).performClick();
        opened(p, OpenGuardDialog.class).getView().findViewById(R.id.rl_open_guard).performClick();
        BuyGuardDialog buy = opened(p, BuyGuardDialog.class);
        buy.getView().findViewById(R.id.rl_silver_guard).performClick();
        await(() -> latest() instanceof AlertDialog && latest().isShowing());
        assertEquals("您的余额不足，是否前往充值？", message(alert()));
        press(DialogInterface.BUTTON_POSITIVE);

        // The second account shows "500"; channel 0 is the first grid cell.
        assertEquals("500", pay(opened(p, WebChargeDialog.class), 0));
        // Orders reach the stub asynchronously, so the test waits for the count instead of reading
        // it at once.
        await(() -> orders().length() == 1);
        JSONObject order = orders().getJSONObject(0);
        assertEquals("alipay", order.getString("type"));
        assertEquals(6, order.getInt("ordfee"));
    }

    @Test
    public void fromMineWeChatLeavesItUnpaid() throws Exception {
        login("13800000001", "123456");
        HallActivity hall = started(Robolectric.buildActivity(HallActivity.class));
        hall.findViewById(R.id.mine_btn).performClick();
        await(() -> hall.findViewById(R.id.btn_my_account) != null);
        hall.findViewById(R.id.btn_my_account).performClick();
        WebChargeDialog charge = opened(hall, WebChargeDialog.class);
        // Captured before paying so that the final assertion can show the account balance did not
        // move.
        String before = text(hall.getWindow().getDecorView(), R.id.txt_my_account);

        assertEquals("10000000", pay(charge, 1));
        await(() -> orders().length() == 1);
        // Moves the main looper's clock 20 seconds ahead so every delayed order check gets its
        // turn; the order type and the balance are checked only afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the order check keeps waiting
        assertEquals("weixin", orders().getJSONObject(0).getString("type"));
        assertEquals(before, text(hall.getWindow().getDecorView(), R.id.txt_my_account));
    }
}
