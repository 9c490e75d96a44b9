/*
 * For a viewer in room 2001, the room's game button opens GameListDialog, whose grid fills with
 * two games. Tapping the second game opens GameWebViewDialog, which must show that game's name as
 * its title, load the game's page and size its WebView in pixels converted from dp.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalretec.free.dialog.GameListDialog;
import com.dalretec.free.dialog.GameWebViewDialog;
import com.dalretec.free.utils.Utils;

import org.junit.Test;

/** Job 20: the room's game list and a game's page. */
public class PlayerGameTest extends PlayerDialogsTest {

    @Test
    public void aGameOpensFromTheListAtItsSize() throws Exception {
        login("13800000001", "123456");
        Player p = inRoom(2001);
        p.findViewById(R.id.iv_gone).performClick();
        GridView games = opened(p, GameListDialog.class).getView().findViewById(R.id.game_list_gridview);
        // The grid fills only after the game list comes back, so the test waits for both children
        // before it reads index 1.
        await(() -> games.getChildCount() == 2);
        View second = games.getChildAt(1);
        assertEquals("幸运转盘", text(second, R.id.game_name_tv));
        second.performClick();

        View page = opened(p, GameWebViewDialog.class).getView();
        assertEquals("幸运转盘", text(page, R.id.title));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://web.live.example/game/2?m=1", shadowOf(web).getLastLoadedUrl());
        // The page's width is 360 dp and its height is 480 dp less 40. Both go through
        // Utils.dip2px with the activity, so the check holds at any screen density.
        assertEquals(Utils.dip2px(p, 360), web.getLayoutParams().width);
        assertEquals(Utils.dip2px(p, 480 - 40), web.getLayoutParams().height);
    }
}
