/*
 * Exercises the Mine tab's account jobs in HallActivity against the stubbed server: profile
 * editing, settings, coin exchange and withdrawal, the shop, bills, viewing history and the host
 * application. Each test signs in through mine(...) and drives dialogs and started activities by
 * hand, since Robolectric launches none by itself. Results are checked both on screen and in the
 * server's user record. Activities started for a result are found with forResult, built from the
 * captured intent, and their results are handed back with receiveResult. Alerts are read in order
 * through nextAlert, which remembers in seen the last one it returned.
 */
package com.dalretec.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.dalretec.free.dialog.EditConstellationDialog;
import com.dalretec.free.dialog.EditGenderDialog;
import com.dalretec.free.dialog.EditNicknameDialog;
import com.dalretec.free.dialog.EditProfessionalDialog;
import com.dalretec.free.dialog.EditSignureDialog;
import com.dalretec.free.dialog.EditStatureDialog;
import com.dalretec.free.dialog.ExchangeDialog;
import com.dalretec.free.dialog.FeedbackDialog;
import com.dalretec.free.dialog.HistoryDialog;
import com.dalretec.free.dialog.HomePageEditDialog;
import com.dalretec.free.dialog.ModifyPasswordDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.MyMidouDialog;
import com.dalretec.free.dialog.SettingDialog;
import com.dalretec.free.dialog.ShopDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Mine jobs (24 to 30), from the Mine tab of HallActivity against the server stand-in. */
public class MineJobsTest extends AppTest {

    @Before
    public void phone() {
        // Marks external storage as mounted, so screens that save picked pictures find it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void editsTheOwnProfile() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.edit_user_info_layout);
        View home = opened(hall, UserHomeDialog.class).getView();
        // Waits for the server's profile before editing, so the edits start from the loaded name.
        until(() -> text(home, R.id.tv_username).equals("小明"));
        click(home, R.id.home_page_edit);
        View edit = opened(hall, HomePageEditDialog.class).getView();

        // Each editor is opened from the edit page, given a value and saved; saveText and
        // saveWheel wait until the editor is removed before the next one opens.
        click(edit, R.id.nickname_edit);
        saveText(opened(hall, EditNicknameDialog.class), R.id.nickname_edit, "大明");
        click(edit, R.id.description_edit);
        // The signature editor reuses the nickname field id.
        saveText(opened(hall, EditSignureDialog.class), R.id.nickname_edit, "天天开心");
        click(edit, R.id.profession_edit);
        saveText(opened(hall, EditProfessionalDialog.class), R.id.professional_edit, "歌手");
        click(edit, R.id.user_constellation);
        // Wheel position 5 is later read back as the constellation, and stature position 2 as the
        // stature text checked below.
        saveWheel(opened(hall, EditConstellationDialog.class), R.id.year, 5);
        click(edit, R.id.user_stature);
        saveWheel(opened(hall, EditStatureDialog.class), R.id.stature_wheel_view, 2);
        click(edit, R.id.gender_edit);
        click(opened(hall, EditGenderDialog.class).getView(), R.id.choice_femal);
        // Three labels are awaited together, because each save is answered separately.
        until(() -> text(edit, R.id.txt_stature).equals("丰硕") && text(edit, R.id.txt_gender).equals("女")
                && text(edit, R.id.txt_nickname).equals("大明"));

        click(edit, R.id.portrait_edit);
        // The avatar goes through the gallery and crop flow, and the server's avatar flag turns
        // true once the upload lands.
        choosePicture(hall);
        until(() -> user(1001).getBoolean("avatar"));

        click(edit, R.id.hometown_edit);
        // The city picker is started for a result, so it is built from the captured intent and its
        // result is handed back to the hall by hand.
        ShadowActivity.IntentForResult city = forResult(hall, HomePageEditActivity.class.getName());
        HomePageEditActivity picker = Robolectric.buildActivity(HomePageEditActivity.class, city.intent).setup().get();
        // Lets the picker's popup appear before its confirm button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Confirms the wheels as they open; the server stores that choice as the location checked
        // below.
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        shadowOf(hall).receiveResult(city.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> user(1001).getString("location").equals("北京市-北京市-东城区"));

        // Reopened from the Mine tab, so every field comes from a fresh load and not from the
        // edited dialog.
        click(mine, R.id.edit_user_info_layout);
        View again = opened(hall, UserHomeDialog.class).getView();
        until(() -> text(again, R.id.tv_username).equals("大明"));
        assertEquals("天天开心|歌手|狮子座|丰硕|北京市-北京市-东城区", text(again, R.id.sign) + "|" + text(again, R.id.profession) + "|"
                + text(again, R.id.constellation) + "|" + text(again, R.id.shencai) + "|" + text(again, R.id.home_town));
        // Drawables cannot be compared directly, so the gender icon is checked by the resource it
        // was created from.
        assertEquals(R.drawable.global_icon_female, shadowOf(((ImageView) again.findViewById(R.id.img_gender)).getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) again.findViewById(R.id.img_my_level)).getDrawable());
    }

    @Test
    public void theProfileClosedBeforeItsAnswerLeavesTheHallRunning() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.edit_user_info_layout);
        // The profile dialog is closed before its data answers; afterwards it must not be showing.
        closedAtOnce(hall, UserHomeDialog.class);
        assertEquals(null, shown(hall, UserHomeDialog.class));
    }

    @Test
    public void settings() throws Exception {
        View mine = mine("13800000001");
        // Stores a signed-in status and the current password as the app keeps them; the logout
        // check below reads the status again.
        SecuritySharedPreferences account = new SecuritySharedPreferences(hall, "accountinfo", 0);
        account.edit().putInt("loginStatus", 1).putString("password", "123456").apply();
        click(mine, R.id.btn_no_disturb);
        View settings = opened(hall, SettingDialog.class).getView();

        click(settings, R.id.account_safe);
        View password = opened(hall, ModifyPasswordDialog.class).getView();
        setText(password, R.id.edit_old_password, "111111");
        setText(password, R.id.edit_newpassword, "654321&a");
        setText(password, R.id.edit_sure_new_password, "654321&a");
        click(password, R.id.btn_sure);
        // A wrong old password is refused with an alert.
        assertEquals("原密码错误", nextAlert());
        setText(password, R.id.edit_old_password, "123456");
        click(password, R.id.btn_sure);
        assertEquals("密码修改成功", nextAlert());
        // The stored password follows the change.
        assertEquals("654321&a", account.getString("password", ""));
        // The old password fails, and so does the new one cut at the ampersand; only the
        // URL-encoded full value logs in, so the password reached the server intact.
        assertEquals("001007", login("13800000001", "123456").getString("code"));
        assertEquals("001007", login("13800000001", "654321").getString("code"));
        assertEquals("000000", login("13800000001", Uri.encode("654321&a")).getString("code"));
        // Dismisses the alert with its negative button, then waits for the password dialog to
        // close.
        press(DialogInterface.BUTTON_NEGATIVE);
        until(() -> shown(hall, ModifyPasswordDialog.class) == null);

        click(settings, R.id.feed_back_btn);
        View feedback = opened(hall, FeedbackDialog.class).getView();
        setText(feedback, R.id.edit_xingming, "小明");
        setText(feedback, R.id.edit_qq, "10001");
        setText(feedback, R.id.edit_neirong, "直播很卡&声音小");
        click(feedback, R.id.btn_submit);
        until(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The ampersand in the content survives into the server's feedback record.
        assertEquals("直播很卡&声音小", new JSONObject(post("http://stub.example/__stub/state", "")).getJSONArray("feedback").getJSONObject(0).getString("content"));

        click(settings, R.id.about_us);
        // About and help each open the web dialog on a fixed page.
        assertEquals("http://web.sample-host.example/mobile/notice/view/id/31.html", url(opened(hall, WebViewDialog.class)));
        click(settings, R.id.help_btn);
        assertEquals("http://web.sample-host.example/mobile/help.html", url(opened(hall, WebViewDialog.class)));

        click(settings, R.id.setting_check_update);
        // With no newer version on the server, the update check ends in the not-updated toast.
        until(() -> hall.getString(R.string.not_update).equals(ShadowToast.getTextOfLatestToast()));

        click(settings, R.id.btn_logout);
        // Logout starts the login screen, finishes the hall and resets the stored login status to
        // 0.
        forResult(hall, LoginActivity.class.getName());
        assertTrue(hall.isFinishing());
        assertEquals(0, account.getInt("loginStatus", 1));
    }

    @Test
    public void coins() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.btn_my_tixian);
        View midou = opened(hall, MyMidouDialog.class).getView();
        until(() -> text(midou, R.id.mymidou_txt).equals("50000"));
        click(midou, R.id.btn_duihuan);
        View exchange = opened(hall, ExchangeDialog.class).getView();
        // Before any input the field converts the whole balance at 9 to 10, so 50000 gives 45000;
        // typing 10000 gives 9000.
        assertEquals("45000", text(exchange, R.id.edit_zuanshi));
        setText(exchange, R.id.edit_midou, "10000");
        assertEquals("9000", text(exchange, R.id.edit_zuanshi));
        click(exchange, R.id.btn_duihuan);
        // The balance drops by the 10000 exchanged: 50000 becomes 40000.
        until(() -> text(midou, R.id.mymidou_txt).equals("40000"));
        assertEquals("10009000|40000", text(mine, R.id.txt_my_account) + "|" + text(mine, R.id.txt_my_sliver));

        click(midou, R.id.btn_tixian);
        View form = open(hall, WithdrawalsActivity.class).findViewById(R.id.fragment_container);
        // The form starts on the whole remaining 40000, and its money field divides by 100 to two
        // decimals: 40000 gives 400.00 and 5000 gives 50.00.
        until(() -> text(form, R.id.edit_tixian_jine).equals("40000"));
        assertEquals("400.00", text(form, R.id.edit_tixian_xiubi));
        setText(form, R.id.edit_tixian_jine, "5000");
        assertEquals("50.00", text(form, R.id.edit_tixian_xiubi));
        click(form, R.id.btn_tixian);
        assertEquals("提现申请已提交，请等待审核", nextAlert());
        // The server's balance is 40000 minus the 5000 requested, and the request stores 50.
        assertEquals(35000, user(1001).getInt("xiudou"));
        assertEquals(50, user(1001).getJSONArray("withdrawals").getJSONObject(0).getInt("txrmb"));
    }

    @Test
    public void shop() throws Exception {
        View mine = mine("13800000001");
        // No membership yet, so the badge is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.img_vip).getVisibility());
        click(mine, R.id.btn_my_vip);
        ShopDialog shop = opened(hall, ShopDialog.class);

        // Shop pages by index: 1 is this offer, 0 the dearer tier, 2 the cars and 3 the special
        // ids.
        View vip = page(shop, 1);
        until(() -> text(vip, R.id.tv_price).equals("30000秀币"));
        click(vip, R.id.btn_buy_vip);
        // Buying first asks for confirmation with the price, then reports success.
        assertEquals("开通需要30000秀币，确定开通吗？", nextAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("购买成功", nextAlert());
        View zvip = page(shop, 0);
        until(() -> text(zvip, R.id.tv_price).equals("100000秀币"));
        click(zvip, R.id.btn_buy_vip);
        // The confirmation text is consumed unchecked so the next alert read is the result.
        nextAlert();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("购买成功", nextAlert());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_vip).getVisibility());
        // The badge now shows the dearer tier's icon.
        assertEquals(R.drawable.vip2, shadowOf(((ImageView) mine.findViewById(R.id.img_vip)).getDrawable()).getCreatedFromResId());

        RecyclerView cars = page(shop, 2).findViewById(R.id.recyclerView);
        click(row(cars, 1), R.id.btn_buy_car);
        assertEquals("您确定购买《小跑车》吗？", nextAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("购买成功", nextAlert());

        RecyclerView ids = page(shop, 3).findViewById(R.id.recyclerView);
        // Row 3 of the id list offers 12345.
        assertEquals("12345", text(row(ids, 3), R.id.txt_cute_num_item_num));
        click(row(ids, 3), R.id.btn_cute_num_item_buy);
        nextAlert();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("购买成功", nextAlert());
        // The bought id replaces the shown user id and becomes the server's showid.
        until(() -> text(mine, R.id.txt_userid).equals("ID:12345"));
        assertEquals(12345, user(1001).getInt("showid"));
        // The owned id is appended as a fifth row, where it can be applied.
        until(() -> ids.getAdapter().getItemCount() == 5 && text(row(ids, 4), R.id.txt_cute_num_item_num).equals("12345"));
        click(row(ids, 4), R.id.btn_cute_num_item_apply);
        assertEquals("靓号已启用", nextAlert());
        until(() -> text(row(ids, 4), R.id.btn_cute_num_item_apply).equals(hall.getString(R.string.now_apply)));

        // The stub cuts the balance to 100, so the next car cannot be paid for.
        post("http://stub.example/__stub/user", "userid=1001&xiubi=100");
        click(row(cars, 2), R.id.btn_buy_car);
        nextAlert();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("您的余额不足，请先充值", nextAlert());

        shop.dismiss();
        click(mine, R.id.btn_my_vip);
        // On a fresh shop the owned car is listed after a heading row at position 3, with its
        // button offering activation.
        RecyclerView owned = page(opened(hall, ShopDialog.class), 2).findViewById(R.id.recyclerView);
        until(() -> owned.getAdapter() != null && owned.getAdapter().getItemCount() == 5);
        assertEquals("我的座驾|小跑车|" + hall.getString(R.string.buy_car_jihuo_btn), text(row(owned, 3), R.id.tv_title) + "|"
                + text(row(owned, 4), R.id.car_name_tv) + "|" + text(row(owned, 4), R.id.btn_buy_car));
        JSONObject me = user(1001);
        // The server ends with vip 2, car 1 and the 100 balance, untouched by the refused
        // purchase.
        assertEquals("2|1|100", me.getInt("vip") + "|" + me.getInt("carID") + "|" + me.getInt("xiubi"));
    }

    @Test
    public void bills() throws Exception {
        View mine = mine("13800000001");
        // Seeds a gift to this user and an unpaid Alipay order, which are the records the bill
        // pages list.
        sendGift(1002, 1001, 2001, 2, 3);
        task(false, "http://server.example/mobile/payapp/doalipay", "trade_no=T1&ordtotal_fee=30&type=alipay");
        click(mine, R.id.btn_my_zhangdan);
        BillActivity bill = open(hall, BillActivity.class);
        ViewPager pager = bill.findViewById(R.id.viewpager);

        // Page 1 lists gifts received.
        RecyclerView received = page(pager, 1).findViewById(R.id.recyclerView);
        assertEquals("棒棒糖|3|小红", text(row(received, 0), R.id.item_bill_title) + "|" + text(row(received, 0), R.id.item_bill_num)
                + "|" + text(row(received, 0), R.id.item_bill_memo));

        RecyclerView recharged = page(pager, 3).findViewById(R.id.recyclerView);
        // A recharge of 30 is shown as 3000 coins, 100 per unit, and marked unfinished.
        assertEquals("支付30元|支付宝(未完成)|3000个秀币", text(row(recharged, 0), R.id.item_bill_title) + "|"
                + text(row(recharged, 0), R.id.item_bill_memo) + "|" + text(row(recharged, 0), R.id.item_bill_num));

        RecyclerView sent = page(pager, 0).findViewById(R.id.recyclerView);
        // The sent page is widened through the time menu: its sixth entry is chosen, and then two
        // rows must appear.
        bill.findViewById(R.id.txt_time).performClick();
        PopupMenu times = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(times).getOnMenuItemClickListener().onMenuItemClick(times.getMenu().getItem(5));
        until(() -> sent.getAdapter() != null && sent.getAdapter().getItemCount() == 2);
        assertEquals("钻戒|1|计时房主播", text(row(sent, 1), R.id.item_bill_title) + "|" + text(row(sent, 1), R.id.item_bill_num)
                + "|" + text(row(sent, 1), R.id.item_bill_memo));
    }

    @Test
    public void history() throws Exception {
        login("13800000001", "123456");
        // Room 2001 is visited twice and 2005 once, and history lists two rows: 2001 first and
        // 2005 second.
        for (int roomid : new int[] {2001, 2005, 2001}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("roomid", String.valueOf(roomid));
            // Each Player is started and destroyed in turn.
            Robolectric.buildActivity(Player.class, intent).setup().pause().stop().destroy();
        }
        View mine = mine("13800000001");
        click(mine, R.id.btn_history);
        RecyclerView rooms = opened(hall, HistoryDialog.class).getView().findViewById(R.id.listview);
        until(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 2);
        assertEquals("主播阿星|计时房主播", text(row(rooms, 0), R.id.tv_nick) + "|" + text(row(rooms, 1), R.id.tv_nick));
        row(rooms, 1).performClick();
        assertEquals("2005", forResult(hall, Player.class.getName()).intent.getStringExtra("roomid"));
    }

    @Test
    public void appliesToBecomeAHost() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.btn_my_live);
        // A user who is not yet a host is asked to apply.
        assertEquals(hall.getString(R.string.mobile_show_apply_dialog_sub_title), nextAlert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The application takes two screens, each started for a result and chained back by hand.
        ShadowActivity.IntentForResult first = forResult(hall, PerfechBackcardActivity.class.getName());
        PerfechBackcardActivity info = Robolectric.buildActivity(PerfechBackcardActivity.class, first.intent).setup().get();
        Spinner agents = info.findViewById(R.id.id_agent_text);
        // Waits for the agent list from the server; its two entries make selection 1 valid.
        until(() -> agents.getAdapter() != null && agents.getCount() == 2);
        assertEquals("13800000001", text(info.findViewById(android.R.id.content), R.id.mobile_phone_num_et));
        View form = info.findViewById(android.R.id.content);
        setText(form, R.id.realname_et, "王小明");
        setText(form, R.id.id_card_num_et, "110101199001011234");
        setText(form, R.id.id_bank_card_text, "6222000011112222");
        setText(form, R.id.id_bank_card_user_text, "王小明");
        agents.setSelection(1);
        ((Spinner) info.findViewById(R.id.id_family_text)).setSelection(2);
        click(form, R.id.next_step_tv);

        ShadowActivity.IntentForResult second = forResult(info, UploadStarIDCardActivity.class.getName());
        UploadStarIDCardActivity pictures = Robolectric.buildActivity(UploadStarIDCardActivity.class, second.intent).setup().get();
        // Front, back and poster pictures each go through the gallery and crop flow.
        for (int id : new int[] {R.id.frontal_photo_iv, R.id.reverse_photo_iv, R.id.haibao_photo_iv}) {
            pictures.findViewById(id).performClick();
            choosePicture(pictures);
        }
        pictures.findViewById(R.id.next_step_tv).performClick();
        await(pictures::isFinishing);
        // The upload screen ends with result code 847; that code is handed to the info screen,
        // which then finishes.
        assertEquals(847, shadowOf(pictures).getResultCode());
        shadowOf(info).receiveResult(second.intent, shadowOf(pictures).getResultCode(), null);
        assertTrue(info.isFinishing());
        shadowOf(hall).receiveResult(first.intent, shadowOf(info).getResultCode(), null);

        // A second tap now reports the application as pending.
        click(mine, R.id.btn_my_live);
        assertEquals(hall.getString(R.string.mobile_show_appling), nextAlert());
        JSONObject me = user(1001);
        JSONObject apply = me.getJSONObject("apply");
        // The server record joins host status 1, the form's name and id number, agent 9001 from
        // selection 1, family 2 from selection 2, and three images.
        assertEquals("1|王小明|110101199001011234|9001|2|3", me.getInt("hostStatus") + "|" + apply.getString("real_name") + "|"
                + apply.getString("sfz") + "|" + apply.getString("broker") + "|" + apply.getString("familyid") + "|" + apply.getJSONArray("images").length());
    }

    @Test
    public void theHostFormWaitsForItsDataAndTheUploadTellsItsFailure() throws Exception {
        // not signed in, the form's data never comes: next does nothing
        PerfechBackcardActivity empty = Robolectric.buildActivity(PerfechBackcardActivity.class).setup().get();
        // Without a sign-in the form's data never loads, so next starts nothing.
        click(empty.findViewById(android.R.id.content), R.id.next_step_tv);
        assertNull(started(empty));

        login("13800000001", "123456");
        PerfechBackcardActivity info = Robolectric.buildActivity(PerfechBackcardActivity.class).setup().get();
        until(() -> ((Spinner) info.findViewById(R.id.id_agent_text)).getAdapter() != null);
        View form = info.findViewById(android.R.id.content);
        setText(form, R.id.realname_et, "王小明");
        setText(form, R.id.id_card_num_et, "110101199001011234");
        click(form, R.id.next_step_tv);
        ActivityController<UploadStarIDCardActivity> upload = Robolectric.buildActivity(UploadStarIDCardActivity.class,
                forResult(info, UploadStarIDCardActivity.class.getName()).intent).setup();
        UploadStarIDCardActivity pictures = upload.get();
        for (int id : new int[] {R.id.frontal_photo_iv, R.id.reverse_photo_iv}) {
            pictures.findViewById(id).performClick();
            choosePicture(pictures);
        }
        // no poster chosen on this phone
        new File((String) ReflectionHelpers.getStaticField(UploadStarIDCardActivity.class, "path"), "haibao.jpg").delete();
        pictures.findViewById(R.id.next_step_tv).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("haibao.jpg"));
        // Nothing reached the server: host status stays 0.
        assertEquals(0, user(1001).getInt("hostStatus"));

        // the poster chosen, sent, and the screen left before the answer
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a crash
        // caused by the late answer fails the final assertion; the old handler is restored in
        // finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            pictures.findViewById(R.id.haibao_photo_iv).performClick();
            choosePicture(pictures);
            pictures.findViewById(R.id.next_step_tv).performClick();
            // The screen is destroyed right after sending, before the answer arrives.
            upload.pause().stop().destroy();
            until(() -> user(1001).getInt("hostStatus") == 1);
            // Gives the answer time to reach the destroyed screen and fail there if it would.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No thread may have thrown.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void editorsOpenOnTheSavedValuesAndBackingOutOfTheCityPickerSavesNothing() throws Exception {
        View mine = mine("13800000001");
        // Saves a constellation of 5 and a location on the server before the profile opens.
        task(false, "http://api.example/index/mobileapp/saveuserinfo", "type=constellation&data=5");
        task(false, "http://api.example/index/mobileapp/saveuserinfo", "type=location&data=广东省-深圳市-南山区");
        click(mine, R.id.edit_user_info_layout);
        View home = opened(hall, UserHomeDialog.class).getView();
        until(() -> text(home, R.id.home_town).equals("广东省-深圳市-南山区"));
        click(home, R.id.home_page_edit);
        View edit = opened(hall, HomePageEditDialog.class).getView();
        click(edit, R.id.user_constellation);
        // The constellation editor opens on the saved value 5.
        assertEquals("狮子座", text(opened(hall, EditConstellationDialog.class).getView(), R.id.constellation));

        click(edit, R.id.hometown_edit);
        ShadowActivity.IntentForResult city = forResult(hall, HomePageEditActivity.class.getName());
        HomePageEditActivity picker = Robolectric.buildActivity(HomePageEditActivity.class, city.intent).setup().get();
        // Backing out returns no city, so neither the edit page nor the server's location changes.
        picker.onBackPressed();
        shadowOf(hall).receiveResult(city.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("广东省-深圳市-南山区", text(edit, R.id.txt_hometown));
        assertEquals("广东省-深圳市-南山区", user(1001).getString("location"));
    }

    @Test
    public void passwordAndFeedbackAreCheckedBeforeTheyAreSent() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.btn_no_disturb);
        View settings = opened(hall, SettingDialog.class).getView();
        click(settings, R.id.account_safe);
        View password = opened(hall, ModifyPasswordDialog.class).getView();
        setText(password, R.id.edit_old_password, "123456");
        setText(password, R.id.edit_newpassword, "654321");
        setText(password, R.id.edit_sure_new_password, "654322");
        click(password, R.id.btn_sure);
        // A confirmation that does not match is refused with a toast.
        assertEquals(hall.getString(R.string.new_password_sure_invalid), ShadowToast.getTextOfLatestToast());
        setText(password, R.id.edit_newpassword, "6543");
        setText(password, R.id.edit_sure_new_password, "6543");
        click(password, R.id.btn_sure);
        // Four characters are too short.
        assertEquals(hall.getString(R.string.new_password_length_not), ShadowToast.getTextOfLatestToast());

        click(settings, R.id.feed_back_btn);
        View feedback = opened(hall, FeedbackDialog.class).getView();
        setText(feedback, R.id.edit_xingming, "小明");
        setText(feedback, R.id.edit_neirong, "直播很卡");
        click(feedback, R.id.btn_submit);
        // Feedback without a contact is refused.
        assertEquals(hall.getString(R.string.lianxifangshibunengweikong), ShadowToast.getTextOfLatestToast());

        // Lets queued work run first; then the server holds no feedback and the old password still
        // logs in, which shows that neither form sent anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, new JSONObject(post("http://stub.example/__stub/state", "")).getJSONArray("feedback").length());
        assertEquals("000000", login("13800000001", "123456").getString("code"));
    }

    @Test
    public void coinsCannotGoBeyondTheBalanceOrBelowOneYuan() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.btn_my_tixian);
        View midou = opened(hall, MyMidouDialog.class).getView();
        until(() -> text(midou, R.id.mymidou_txt).equals("50000"));
        click(midou, R.id.btn_duihuan);
        View exchange = opened(hall, ExchangeDialog.class).getView();
        // 60000 exceeds the 50000 balance.
        setText(exchange, R.id.edit_midou, "60000");
        click(exchange, R.id.btn_duihuan);
        assertEquals("兑换数量不正确", nextAlert());

        click(midou, R.id.btn_tixian);
        WithdrawalsActivity withdrawals = open(hall, WithdrawalsActivity.class);
        View form = withdrawals.findViewById(R.id.fragment_container);
        until(() -> text(form, R.id.edit_tixian_jine).equals("50000"));
        // The form caps the amount at the balance: 90000 and an 11-digit number both fall back to
        // 50000, shown as 500.00.
        setText(form, R.id.edit_tixian_jine, "90000");
        assertEquals("50000|500.00", text(form, R.id.edit_tixian_jine) + "|" + text(form, R.id.edit_tixian_xiubi));
        setText(form, R.id.edit_tixian_jine, "12345678901");
        assertEquals("50000|500.00", text(form, R.id.edit_tixian_jine) + "|" + text(form, R.id.edit_tixian_xiubi));
        // 99 is below 100, which is less than one unit once divided by 100.
        setText(form, R.id.edit_tixian_jine, "99");
        click(form, R.id.btn_tixian);
        assertEquals("提现数量不正确", nextAlert());
        // Unwraps the alert's context through any wrappers until it reaches the activity that owns
        // it.
        Context shownOn = alert().getContext();
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertEquals(withdrawals, shownOn); // the alert is on the screen that asked, not on the hall behind it
        // The refused requests leave the balance at 50000.
        assertEquals(50000, user(1001).getInt("xiudou"));
    }

    /** The shop, the withdrawal form and the Mine tab left before their request answers: the request still counts, nothing breaks. */
    @Test
    public void leavingBeforeTheAnswerBreaksNothing() throws Exception {
        View mine = mine("13800000001");
        click(mine, R.id.btn_my_vip);
        ShopDialog shop = opened(hall, ShopDialog.class);
        RecyclerView cars = page(shop, 2).findViewById(R.id.recyclerView);
        click(row(cars, 1), R.id.btn_buy_car);
        nextAlert();
        // The purchase is confirmed and the shop dismissed at once, so the shop is gone before the
        // answer arrives; the car must still count.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shop.dismiss();
        answered();
        assertEquals(1, user(1001).getInt("carID"));

        click(mine, R.id.btn_my_tixian);
        View midou = opened(hall, MyMidouDialog.class).getView();
        click(midou, R.id.btn_tixian);
        ActivityController<WithdrawalsActivity> withdrawals = Robolectric.buildActivity(WithdrawalsActivity.class, started(hall, WithdrawalsActivity.class)).setup();
        View form = withdrawals.get().findViewById(R.id.fragment_container);
        until(() -> text(form, R.id.edit_tixian_jine).equals("50000"));
        click(form, R.id.btn_tixian);
        withdrawals.pause().stop().destroy();
        answered();
        // Withdrawing the full 50000 counts even though its screen was destroyed first.
        assertEquals(0, user(1001).getInt("xiudou"));

        // A fresh hall and its Mine tab are also torn down with requests still out; the test
        // passes if nothing throws.
        ActivityController<HallActivity> again = Robolectric.buildActivity(HallActivity.class).setup();
        answered();
        again.get().findViewById(R.id.mine_btn).performClick();
        again.pause().stop().destroy();
        answered();
    }

    // ------------------------------------------------------------------ helpers

    private void saveText(Fragment dialog, int editId, String value) {
        // Types the value, presses save and waits until the editor is removed, so the next editor
        // opens on a settled page.
        setText(dialog.getView(), editId, value);
        click(dialog.getView(), R.id.rbtn);
        until(() -> !dialog.isAdded());
    }

    /**
     * Same as saveText for wheel editors, selecting a position instead of typing.
     */
    private void saveWheel(Fragment dialog, int wheelId, int position) {
        ((WheelView<?>) dialog.getView().findViewById(wheelId)).setSelection(position);
        click(dialog.getView(), R.id.rbtn);
        until(() -> !dialog.isAdded());
    }

    /** In the photo source dialog: the gallery, a picture picked, then cropped. */
    private static void choosePicture(FragmentActivity host) {
        // The photo source dialog must be the latest dialog shown.
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.tv_select_gallery).performClick();
        ShadowActivity.IntentForResult pick = forResult(host, Intent.ACTION_PICK);
        // A gallery pick makes the host start a crop, and the crop result returns a 300 by 300
        // bitmap in the data extra.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = forResult(host, "com.android.camera.action.CROP");
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /**
     * The alert that nextAlert returned last, so the next call waits for a newer one instead of
     * rereading it.
     */
    private Dialog seen;

    /** Waits for a new alert (MyAlertDialog) and returns its message. */
    private String nextAlert() {
        // The new alert must differ from seen, be an AlertDialog and be showing.
        until(() -> ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return message(seen);
    }

    /** The next activity the host started, by action or class name, passing over others (the permission request). */
    private static ShadowActivity.IntentForResult forResult(Activity host, String what) {
        // Drains the started-for-result queue, and entries that do not match are discarded, so a
        // later call cannot find them.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            Intent i = next.intent;
            // Matches either the action or the component class name, so implicit and explicit
            // launches are both found.
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + what);
    }

    /** Shows page index of the shop and returns its view once built. */
    private static View page(ShopDialog shop, int index) {
        // Delegates to the ViewPager overload, using the dialog's pager.
        return page(shop.getView().findViewById(R.id.viewpager), index);
    }
}
