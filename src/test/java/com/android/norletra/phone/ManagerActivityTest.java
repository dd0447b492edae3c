/*
 * Exercises the main screen reached after login: what it reports to the server and schedules, the
 * slide menu that swaps the content pages, the account row, logout and the confirmation on back.
 * Menu positions are positions in the actions ListView: the account row at 0, the eight pages at 1
 * to 8 in the order of the tags array, and logout at 9. Each test starts from loggedIn and reads
 * fragments, dialogs, started intents and stored values.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.fragment.AirPlaneFragment;
import com.android.norletra.phone.fragment.CourseLibraryFragment;
import com.android.norletra.phone.fragment.LearnRecordFragment;
import com.android.norletra.phone.fragment.MineSayFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.fragment.NewsFragment;
import com.android.norletra.phone.fragment.OfflineActivityFragment;
import com.android.norletra.phone.fragment.TaskFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManagerActivityTest extends AppTestBase {

    /**
     * The slide menu's list sits in a layout of the core library, hence its id comes from
     * norletra.core.R.
     */
    private static ListView menu(ManagerActivity manager) {
        return (ListView) manager.findViewById(norletra.core.R.id.actions);
    }

    @Test
    public void afterLoginItReportsTheDeviceAndFetchesThePushAddress() throws Exception {
        loggedIn();
        // The device record the server keeps for ann has os "1", and the stored push address is
        // the API base with "/api/v1/" replaced by "/push".
        assertEquals("1", api.devices.get("ann").getString("os"));
        assertEquals(api.url().replace("/api/v1/", "/push"), Preference.getUserInfo(app(), "long_polling"));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // A scheduled alarm exists, and first_start_push, read with a default of true, is false
        // afterwards.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("first_start_push", true));
    }

    @Test
    public void theSlideMenuOpensEveryPage() throws Exception {
        ManagerActivity manager = loggedIn();
        String[] tags = {MyCourseFragment.TAG, CourseLibraryFragment.TAG, LearnRecordFragment.TAG,
                OfflineActivityFragment.TAG, NewsFragment.TAG, AirPlaneFragment.TAG, MineSayFragment.TAG, TaskFragment.TAG};
        // My courses is the page visible right after login.
        assertTrue(manager.getSupportFragmentManager().findFragmentByTag(MyCourseFragment.TAG).isVisible());
        ListView menu = menu(manager);
        // Position p opens tags[p - 1]; the menu is opened before each click, and settle lets the
        // fragment transaction finish before visibility is checked.
        for (int position = 1; position <= tags.length; position++) {
            manager.onActionsButtonClick(null);
            menu.performItemClick(null, position, position);
            settle();
            Fragment page = manager.getSupportFragmentManager().findFragmentByTag(tags[position - 1]);
            assertTrue(tags[position - 1], page.isVisible());
        }
    }

    @Test
    public void theAccountRowOpensTheProfile() throws Exception {
        ManagerActivity manager = loggedIn();
        ListView menu = menu(manager);
        // Row 0 shows the nick name from the server, and its info image opens the profile editor.
        TextView name = (TextView) menu.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Ann", name.getText().toString());
        menu.getChildAt(0).findViewById(R.id.image_info).performClick();
        assertEquals(EditInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        ManagerActivity manager = loggedIn();
        // Position 9, after the eight pages, is logout, which asks for confirmation first.
        menu(manager).performItemClick(null, 9, 9);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.login_out_msg), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming clears the token, starts login and finishes the main screen.
        assertEquals("", Preference.getUserInfo(app(), "token"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        ManagerActivity manager = loggedIn();
        // Down and up are both dispatched, as in a real back press; the screen must not finish but
        // show the leave dialog.
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(manager.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.login_out_message), shadowOf(dialog).getMessage());
        // The negative button dismisses the question and the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(manager.isFinishing());
    }
}
