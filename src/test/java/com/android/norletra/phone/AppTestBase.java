package com.android.norletra.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;

import apistub.ApiServer;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import norletra.core.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the API stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        // The app keeps its database open in static fields, as one process does for its life;
        // each test is a new install, so the previous test's closed database is let go.
        for (String name : new String[]{"_instance", "db"}) {
            java.lang.reflect.Field field = com.android.norletra.phone.data.DataHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and the plane page of the previous test is no longer the one shown
        com.android.norletra.phone.fragment.AirPlaneFragment.instance = null;
        com.android.norletra.phone.fragment.AirPlaneFragment.oneShot = true;
        api = ApiServer.start(0);
        ApplicationGikoo.GENERAL_URL = api.url();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds, letting background requests answer. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app and the requests it just sent run for a moment. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    /** A short real pause */
    private static void pause() throws InterruptedException {
        Thread.sleep(10);
    }

    protected static void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The live threads whose name begins so, as the app's timers and plain threads are named */
    protected static java.util.Set<Thread> threads(String name) {
        java.util.Set<Thread> threads = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(name) && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** The activity the app started last, or null */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of that class, then starts it the way the system would. */
    protected static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but was " + started[0]);
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs ann in through the login screen and opens the main screen as the app does. */
    protected ManagerActivity loggedIn() throws Exception {
        return loggedIn("ann", "learn2013");
    }

    protected ManagerActivity loggedIn(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        ManagerActivity manager = follow(ManagerActivity.class);
        await(() -> !Preference.getUserInfo(app(), "long_polling").isEmpty() && api.devices.containsKey(name));
        return manager;
    }

    /** Logs out through the slide menu, as a learner does before another logs in on the device. */
    protected static void logOut(ManagerActivity manager) throws InterruptedException {
        ((ListView) manager.findViewById(norletra.core.R.id.actions)).performItemClick(null, 9, 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        nextStarted();
    }

    /** Opens the page of that row of the slide menu, as a tap on it does, and returns it once it shows. */
    protected static Fragment page(ManagerActivity manager, int row, String tag) throws InterruptedException {
        manager.onActionsButtonClick(null);
        ((ListView) manager.findViewById(norletra.core.R.id.actions)).performItemClick(null, row, row);
        settle();
        return manager.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Pulls the list down at its top, or up at its end, far enough to refresh. */
    protected static void pull(PullToRefreshBase<? extends AbsListView> view, boolean up) throws InterruptedException {
        AbsListView list = view.getRefreshableView();
        if (up) {
            list.setSelection(list.getAdapter().getCount() - 1);
        }
        settle();
        float y = view.getHeight() / 2f;
        float[] path = up ? new float[]{y, y - 30, y - 400, y - 400} : new float[]{y, y + 30, y + 400, y + 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, actions[i], view.getWidth() / 2f, path[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The test's own call to the API stand-in, as the logged-in learner: a form (or, from "{", JSON) POST, or a GET without one. */
    protected static JSONObject call(String path, String form) throws Exception {
        return call(Preference.getUserInfo(app(), "token"), path, form);
    }

    protected static JSONObject call(String token, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationGikoo.GENERAL_URL + path).openConnection();
        conn.setRequestProperty("Authorization", "Token " + token);
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        (conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()).transferTo(body);
        return new JSONObject(body.toString("UTF-8")).put("status", conn.getResponseCode());
    }

    /** The view of that id in the window shown last that holds one, popups and dialogs included */
    protected static View window(int id) {
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The PDF kept encrypted at that path is the stand-in's handbook, whole */
    protected static void assertHandbook(String path) throws Exception {
        java.io.File plain = new java.io.File(app().getCacheDir(), "plain.pdf");
        org.junit.Assert.assertEquals(norletra.core.pdf.DESCrypto.SUCCESS, norletra.core.pdf.DESCrypto.decryptFile(path, plain.getPath()));
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(ApiServer.DIR.resolve("media/handbook.pdf")),
                java.nio.file.Files.readAllBytes(plain.toPath()));
    }
}
