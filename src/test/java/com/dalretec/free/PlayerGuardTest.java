/*
 * Walks one viewer, 1001, through the room's guards. OpenGuardDialog first lists no guards. Its
 * open button closes it and opens BuyGuardDialog, and buying the gold guard shows a success alert.
 * The test then reads the purchase and the buyer's balance back from the server's records, and
 * reopens the guard list to find the buyer's row with its badge.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretec.free.dialog.BuyGuardDialog;
import com.dalretec.free.dialog.OpenGuardDialog;

import org.json.JSONArray;
import org.junit.Test;

/** Job 18: the room's guards, and buying a guard of the host. */
public class PlayerGuardTest extends PlayerDialogsTest {

    @Test
    public void aViewerOpensTheGuardsAndBuysAGoldGuard() throws Exception {
        login("13800000001", "123456");
        Player p = inRoom(2001);
        p.findViewById(R.id.img_open_room_guard).performClick();
        OpenGuardDialog guards = opened(p, OpenGuardDialog.class);
        ListView list = guards.getView().findViewById(R.id.lv_guard_rank);
        // Waiting for the adapter first means the count of 0 on the next line stands for an empty
        // list, not for a list still loading.
        await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        guards.getView().findViewById(R.id.rl_open_guard).performClick();
        BuyGuardDialog buy = opened(p, BuyGuardDialog.class);
        assertFalse(guards.isAdded()); // closed, not only hidden
        TextView gold = buy.getView().findViewById(R.id.gold_price);
        await(() -> gold.getText().length() > 0);
        // The gold price is the number followed by the app's xiubi string. The same 50000 is what
        // the balance check below subtracts.
        assertEquals("50000" + p.getString(R.string.xiubi), gold.getText().toString());
        buy.getView().findViewById(R.id.rl_gold_guard).performClick();
        await(() -> latest() instanceof AlertDialog && latest().isShowing());
        assertEquals("守护开通成功", message(alert()));

        // The room's guards on the server must now hold exactly this purchase: the buyer 1001,
        // with type 2 for the gold row.
        JSONArray bought = room(2001).getJSONArray("guards");
        assertEquals(1001, bought.getJSONObject(0).getInt("userid"));
        assertEquals(2, bought.getJSONObject(0).getInt("type"));
        // The buyer starts with 10000000, so the gold guard must leave 10000000 - 50000 = 9950000.
        assertEquals(10000000 - 50000, user(1001).getLong("xiubi"));

        alert().dismiss();
        p.findViewById(R.id.img_open_room_guard).performClick();
        ListView again = opened(p, OpenGuardDialog.class).getView().findViewById(R.id.lv_guard_rank);
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        // Row 0 is built straight from the adapter, so it can be read without waiting for the list
        // to lay out its children.
        android.view.View row = again.getAdapter().getView(0, null, again);
        assertEquals("小明", text(row, R.id.tv_name));
        android.widget.ImageView badge = row.findViewById(R.id.iv_guard_type);
        assertEquals(R.drawable.img_guard_portarit_icon, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
