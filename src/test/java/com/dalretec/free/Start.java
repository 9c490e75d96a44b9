/*
 * Boots the launcher activity under Robolectric with native graphics, then acts as a small
 * activity stack. Every 50 ms it runs the main looper, starts any activity the app asked for, and
 * destroys finished activities to uncover the one beneath. `start` owns the stack list and
 * `launch` builds each activity from its intent. `saveAccount` runs before anything starts, so the
 * app finds a saved phone login. When time runs out, each shown window of the process is sorted by
 * window type, its texts printed and its views drawn, centred, onto one bitmap saved as a PNG.
 */
package com.dalretec.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalretec.free.security.SecuritySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app as a phone would: the launcher activity that the manifest names, the main looper
 * running in real time for -Dstart.seconds (default 5), each activity the app starts brought up in
 * turn. Then prints the activity showing and the texts on its screen, and draws it to target/start.png.
 * -Dstart.login=PHONE:PASSWORD first saves that account as a phone login does, so Splash logs in.
 * Not a test (surefire's names skip it): mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty default means no login is saved. Splitting with limit 2 keeps any ':' inside
        // the password, e.g. PHONE:pa:ss gives the password pa:ss.
        String account = System.getProperty("start.login", "");
        if (account.contains(":")) {
            saveAccount(app, account.split(":", 2)[0], account.split(":", 2)[1]);
        }
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity answering MAIN with LAUNCHER in this package; `get(0)` throws
        // if there is none.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        // The class name is set explicitly so `launch` can load the class from `getComponent`.
        stack.add(launch(main.setClassName(launcher.packageName, launcher.name)));
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            // `idleFor` runs the main looper's tasks due within 50 ms of its clock, and the sleep
            // lets the same 50 ms pass in real time so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Only one started intent is taken per turn; any others wait for later turns.
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // An intent with no component is implicit, such as a chooser, so it is printed instead
            // of launched.
            if (next != null && next.getComponent() == null) {
                System.out.println("left to the system: " + next.getAction());
            } else if (next != null) {
                // The covered activity is paused and stopped as it would be under a new one, and
                // destroyed only if it has already called finish.
                top.pause().stop();
                if (top.get().isFinishing()) {
                    stack.remove(top.destroy());
                }
                stack.add(launch(next));
            } else if (top.get().isFinishing()) {
                stack.remove(top.pause().stop().destroy());
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        if (stack.isEmpty()) {
            System.out.println("the app has closed");
            return;
        }
        Activity shown = stack.get(stack.size() - 1).get();
        System.out.println("activity: " + shown.getClass().getName());
        View screen = shown.getWindow().getDecorView();
        // Sized from the activity's decor view, so smaller dialog windows are centred on it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // the windows bottom up: the activity's own (TYPE_BASE_APPLICATION) under its dialogs
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        // Sorting by `LayoutParams.type` draws lower types first, so application dialogs land over
        // the activity's base window.
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : roots) {
            if (root.isShown()) {
                printTexts(root);
                canvas.save();
                // Centring offset, e.g. a 600-wide dialog on a 1080-wide screen starts at x = 240.
                canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to target/start.png");
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; implicit intents never reach here
        // because the loop filters them out.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What the app keeps after a phone login (AccountLogin.saveAccount), and the privacy consent. */
    private static void saveAccount(Application app, String phone, String password) throws Exception {
        // Logs in against the server first; `userId` defaults to "0" when the response lacks it.
        String userId = login(phone, password).optString("userId", "0");
        ((YChatApplication) app).setCookies("");
        // Sets AGREE in the "file" preferences as the privacy consent.
        app.getSharedPreferences("file", Application.MODE_PRIVATE).edit().putBoolean("AGREE", true).apply();
        // Written through `SecuritySharedPreferences` so the app reads the account back in the
        // same form: loginStatus 1, type phone, plus the user id, phone and password.
        new SecuritySharedPreferences(app, "accountinfo", 0).edit().putInt("loginStatus", 1).putString("userID", userId)
                .putString("username", phone).putString("password", password).putString("type", "phone").apply();
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk, so its whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            // Texts longer than 70 characters are cut to 70 with an ellipsis, and line breaks
            // become spaces so each text prints on one line.
            System.out.println("  " + (text.length() > 70 ? text.substring(0, 70) + "…" : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
