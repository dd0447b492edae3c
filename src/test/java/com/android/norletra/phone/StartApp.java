/*
 * Runs the whole app under Robolectric against a local ApiServer and ends on whatever screen it
 * settles on. `start` points the app's `GENERAL_URL` at that server and builds `LogoActivity`. It
 * then calls `next` in a loop, and each call runs the main looper until the app starts another
 * activity, which `next` builds from the intent. When the `login` system property is set, the
 * authentication screen is accepted and the login form is filled and submitted once. The loop ends
 * when no activity starts for five seconds of looper time. The last screen's visible texts are
 * then printed and its window is drawn to screen.png.
 */
package com.android.norletra.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;

import apistub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): starts the API stand-in, launches LogoActivity pointed at it,
 * follows the screens the app opens (logging in when -Dlogin=name:password is given), then prints
 * the screen that shows with its visible texts and saves its picture to screen.png in the working
 * directory, target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0, the default when the `api.port` property is absent, lets the server take any
        // free port.
        ApiServer api = ApiServer.start(Integer.getInteger("api.port", 0));
        // This must be set before the first activity is built, so that every request the app makes
        // goes to this server; `url()` ends in /api/v1/.
        ApplicationGikoo.GENERAL_URL = api.url();
        System.out.println("API stand-in at " + api.url());
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Activity next;
        // An empty value means no login is done, and the screens are only followed.
        String login = System.getProperty("login", "");
        // `next` returns null once nothing new has started, so `screen` ends as the last activity
        // that was opened.
        while ((next = next(screen)) != null) {
            screen = next;
            if (!login.isEmpty() && screen instanceof AuthenticationActivity) {
                ((CheckBox) screen.findViewById(R.id.if_access)).setChecked(true);
                screen.findViewById(R.id.access_btn).performClick();
            } else if (!login.isEmpty() && screen instanceof LoginActivity) {
                // A dialog that is showing when the login screen opens is dismissed, so the form
                // underneath can be filled.
                AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
                if (shortcut != null) {
                    shortcut.dismiss();
                }
                ((EditText) screen.findViewById(R.id.user_name)).setText(login.split(":", 2)[0]);
                ((EditText) screen.findViewById(R.id.user_pwd)).setText(login.split(":", 2)[1]);
                screen.findViewById(R.id.login_btn).performClick();
                // Clearing `login` leaves any later login screen unfilled, so a rejected login
                // ends the run on that screen instead of retrying.
                login = "";
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // The decor view is the window's root, so the texts come from the whole window, dialogs
        // excepted.
        printTexts(screen.getWindow().getDecorView());
        save(screen.getWindow().getDecorView(), new File("screen.png").getAbsoluteFile());
        // The server is stopped only after the picture, since drawing the screen may still load
        // media from it.
        api.stop();
    }

    /** Runs the app for a few seconds; returns the activity it opened, started as the system would. */
    private static Activity next(Activity screen) throws Exception {
        // 50 rounds of 100 ms looper time give the app five seconds of its own clock. The 20 ms
        // real sleep lets network threads answer between rounds, so about one real second passes
        // in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // `getNextStartedActivity` takes the intent off the shadow's list, so each started
            // activity is returned once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                // The class is loaded by the name in the intent's component and built with that
                // intent, so the new activity's `getIntent()` carries the extras it was started
                // with.
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // `isShown` also checks every ancestor, so returning here skips a whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Text views laid out with zero height or holding no text are left out; the rest print in
        // depth-first tree order.
        if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) {
        try {
            // The bitmap takes the view's laid-out size. The NATIVE graphics mode on the class
            // makes `draw` paint real pixels.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        } catch (Throwable e) {
            System.out.println("No picture: " + e);
        }
    }
}
