/*
 * Covers the notes page, note search, viewing and editing notes, the profile screens and the push
 * check, all against the test server. Notes are posted straight to the server through call, then
 * the page is opened from the slide menu and read through its pull-to-refresh list. Menus opened
 * from rows or title buttons are dialogs whose rows are clicked through choose. Tests compare the
 * server's stored data, read through api, with what the screens show, so a change on either side
 * is caught.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.fragment.MineSayFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.service.MessageCheckService;
import com.android.norletra.phone.util.BlowfishECB;
import com.android.norletra.phone.util.Preference;
import com.google.gson.Gson;


import norletra.core.pulltorefresh.library.PullToRefreshGridView;
import norletra.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class NotesAndProfileTest extends AppTestBase {

    /**
     * Reads the text of a TextView by id, on rows as well as activity windows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The notes page, once its list shows that many notes */
    private static MineSayFragment notes(ManagerActivity manager, int count) throws InterruptedException {
        // Position 7 of the slide menu is the notes page; the expected count also covers notes the
        // server already holds, as in the test that expects two without adding any.
        MineSayFragment notes = (MineSayFragment) page(manager, 7, MineSayFragment.TAG);
        ListView list = list(notes);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return notes;
    }

    private static ListView list(MineSayFragment notes) {
        // The adapter sits on the ListView inside the pull-to-refresh wrapper, not on the wrapper
        // itself.
        return ((PullToRefreshListView) notes.getView().findViewById(R.id.mineSayList)).getRefreshableView();
    }

    /**
     * Builds a new row view from the adapter, so it reflects the data at the time of the call.
     */
    private static View row(MineSayFragment notes, int position) {
        ListView list = list(notes);
        return list.getAdapter().getView(position, null, list);
    }

    /** Chooses an item of the bottom menu shown last; a menu with a title has it as its first row. */
    private static void choose(int row) throws InterruptedException {
        // The latest dialog is the menu just opened, and settle lets the chosen action's work run.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(norletra.core.R.id.content_list)).performItemClick(null, row, row);
        settle();
    }

    /** Notes of the first lesson, numbered from 1, as the test's own posts */
    private static void addNotes(String text, int count) throws Exception {
        // Each note is the text plus its number, so "笔记 " with count 10 posts "笔记 1" to "笔记 10",
        // all with section 101 and the same share_url.
        for (int i = 1; i <= count; i++) {
            call("note/addnote", "content=" + java.net.URLEncoder.encode(text + i, "UTF-8") + "&section_id=101&play_start_point=0&share_url=a%26b%26c");
        }
    }

    @Test
    public void theNotesPageLoadsPagesRefreshesAndOffersItsMenus() throws Exception {
        ManagerActivity manager = loggedIn();
        // Ten notes fill the first page, and the newest, "笔记 10", is listed first.
        addNotes("笔记 ", 10);
        MineSayFragment notes = notes(manager, 10);
        assertEquals("笔记 10", text(row(notes, 0), R.id.mine_say_title_tv));
        PullToRefreshListView pulled = (PullToRefreshListView) notes.getView().findViewById(R.id.mineSayList);
        // Pulling with true loads the next page: ann's two notes held by the server from the
        // start, a PDF note at 10 and a video note at 11, bringing the count to 12.
        pull(pulled, true);
        await(() -> list(notes).getAdapter().getCount() == 12);
        View pdf = row(notes, 10);
        assertEquals("服务手册第三章值得再读。", text(pdf, R.id.mine_say_title_tv));
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.mine_say_pdf_img).getVisibility());
        assertEquals(View.VISIBLE, row(notes, 11).findViewById(R.id.mine_say_video_layout).getVisibility());

        // sharing goes through the share service, which is not authorised: nothing is posted
        row(notes, 11).findViewById(R.id.mine_say_share_img).performClick();
        choose(1);
        // The server holds 13 notes, the ten added and the three it started with, so sharing added
        // none.
        assertEquals(13, api.notes.notes.size());

        // deleting a note posts it and reloads the first page
        row(notes, 0).findViewById(R.id.mine_say_write_img).performClick();
        choose(1);
        // Deleting "笔记 10" leaves "笔记 9" first and 12 notes on the server.
        await(() -> "笔记 9".equals(text(row(notes, 0), R.id.mine_say_title_tv)));
        assertEquals(12, api.notes.notes.size());
        // Pulling with false reloads only the first page, so the list falls back to ten rows.
        pull(pulled, false);
        await(() -> list(notes).getAdapter().getCount() == 10);
        assertEquals("笔记 9", text(row(notes, 0), R.id.mine_say_title_tv));

        // editing opens the note in the editor
        row(notes, 0).findViewById(R.id.mine_say_write_img).performClick();
        choose(0);
        // The editor is started for a result, so its intent is read from the started-for-result
        // record.
        Intent edit = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(MineSayOperateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("mine_say_edit_action", edit.getStringExtra("mine_say_action"));

        // "how to add": its first choice leads to my courses
        notes.getView().findViewById(R.id.titleAddBtn).performClick();
        // Row 1, not 0, because this menu has a title row.
        choose(1);
        assertTrue(manager.getSupportFragmentManager().findFragmentByTag(MyCourseFragment.TAG).isVisible());
    }

    @Test
    public void theNotesAreSearchedPageByPageAndAFoundOneOpens() throws Exception {
        ManagerActivity manager = loggedIn();
        // Eleven review notes span two pages, and one note containing "C++" checks that signs in
        // the search word reach the server as typed.
        addNotes("复习 ", 11);
        addNotes("C++ 入门 ", 1);
        MineSayFragment notes = notes(manager, 10);
        // The search controls are found through window rather than the fragment's view.
        notes.getView().findViewById(R.id.titleSearchBtn).performClick();
        ((EditText) window(R.id.mine_say_search_edit)).setText("复习");
        window(R.id.mine_say_search_btn).performClick();
        PullToRefreshListView found = (PullToRefreshListView) window(R.id.mine_say_search_list);
        ListView list = found.getRefreshableView();
        // The first page shows ten of the eleven matches; loading more adds the oldest, "复习 1", at
        // position 10, and clicking it opens the browser with its full text.
        await(() -> list.getAdapter().getCount() == 10);
        pull(found, true);
        await(() -> list.getAdapter().getCount() == 11);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("复习 1", text(list.getAdapter().getView(10, null, list), R.id.search_item_body_content));
        list.performItemClick(null, 10, 10);
        MineSayBroswerActivity shown = Robolectric.buildActivity(MineSayBroswerActivity.class, nextStarted()).setup().get();
        assertEquals("复习 1", text(shown.getWindow().getDecorView(), R.id.mine_say_see_content));

        // words with signs are searched as typed, and words that find nothing show nothing
        ((EditText) window(R.id.mine_say_search_edit)).setText("C++");
        window(R.id.mine_say_search_btn).performClick();
        // "C++" must match exactly the one note that contains it.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("C++ 入门 1", text(list.getAdapter().getView(0, null, list), R.id.search_item_body_content));
        ((EditText) window(R.id.mine_say_search_edit)).setText("没有这样的笔记");
        window(R.id.mine_say_search_btn).performClick();
        // A word with no match leaves the list empty.
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aNoteShowsItsLessonAVideoClipOrAPdf() throws Exception {
        ManagerActivity manager = loggedIn();
        // These are ann's two notes the server starts with: position 1 carries a video clip,
        // position 0 a PDF.
        MineSayFragment notes = notes(manager, 2);
        list(notes).performItemClick(null, 1, 1);
        MineSayBroswerActivity video = Robolectric.buildActivity(MineSayBroswerActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.mine_say_video_icon).getVisibility());
        video.findViewById(R.id.mine_say_see_pic).performClick();
        Intent clip = nextStarted();
        // The clip's address must end with the lesson file followed by the clip parameters of the
        // note.
        assertTrue(clip.getStringExtra("video_url"), clip.getStringExtra("video_url").endsWith("/media/lesson.mp4?avthumb/mp4/ss/12/t/10"));
        // The player's stream is registered with the media player shadow, with a 10000 ms
        // duration, before the player is built, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.url().replace("/api/v1/", "/media/lesson.mp4.m3u8_video")),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, clip).setup().get();
        await(() -> ((com.android.norletra.phone.view.VideoView) player.findViewById(R.id.video_view)).isPlaying());

        list(notes).performItemClick(null, 0, 0);
        MineSayBroswerActivity pdf = Robolectric.buildActivity(MineSayBroswerActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.mine_say_pdf_icon).getVisibility());
        pdf.findViewById(R.id.mine_say_see_pic).performClick();
        Intent[] opened = new Intent[1];
        // The PDF screen is started only after the file is ready, so started intents are polled;
        // the one-element array lets the lambda hand the intent out.
        await(() -> (opened[0] = nextStarted()) != null);
        assertEquals(GikooPDFActivity.class.getName(), opened[0].getComponent().getClassName());
        assertHandbook(opened[0].getStringExtra("pdf_url"));
        // only the encrypted copy is kept
        assertFalse(new java.io.File(opened[0].getStringExtra("pdf_url").replace("-ecypt", "")).exists());

        // both notes deleted, the last one leaves the list too
        for (int left = 1; left >= 0; left--) {
            row(notes, 0).findViewById(R.id.mine_say_write_img).performClick();
            choose(1);
            int count = left;
            await(() -> list(notes).getAdapter().getCount() == count);
        }
        assertEquals(0, list(notes).getAdapter().getCount());
    }

    @Test
    public void aNoteIsAddedFromTheSharePageAndEdited() throws Exception {
        ManagerActivity manager = loggedIn();
        // the share page of a clip of the first lesson of my first course
        norletra.core.pulltorefresh.library.PullToRefreshGridView grid = (norletra.core.pulltorefresh.library.PullToRefreshGridView)
                manager.getSupportFragmentManager().findFragmentByTag(MyCourseFragment.TAG).getView().findViewById(R.id.grid_view);
        // My courses lists three courses; the first one's detail lists three chapters.
        await(() -> grid.getRefreshableView().getAdapter() != null && grid.getRefreshableView().getAdapter().getCount() == 3);
        grid.getRefreshableView().performItemClick(null, 0, 0);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, nextStarted()).setup().get();
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        // The first chapter's stream is registered with a 60000 ms duration before it is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.url().replace("/api/v1/", "/media/lesson.mp4.m3u8_video")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        chapters.performItemClick(null, 0, 0);
        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, nextStarted()).setup().get();
        await(() -> ((com.android.norletra.phone.view.VideoView) player.findViewById(R.id.video_view)).isPlaying());
        player.findViewById(R.id.shared_img).performClick();
        // a tap before the page's share notice has come, then one after it, which links its record
        api.holdApi("social/sharenotice", true);
        GikooSharedActivity page = Robolectric.buildActivity(GikooSharedActivity.class, nextStarted()).setup().get();
        page.getWindow().getDecorView().findViewById(R.id.share_by_mine_say).performClick();
        // The first tap's intent is consumed so it is not taken for the second tap's.
        nextStarted();
        api.holdApi("social/sharenotice", false);
        await(() -> api.notes.shares.size() == 1);
        settle();
        page.getWindow().getDecorView().findViewById(R.id.share_by_mine_say).performClick();
        Intent adding = nextStarted();
        // The record id and share code, each bounded by "&", must appear in the share_url of the
        // second tap.
        String record = "&" + api.notes.shares.get(0).get("record_id") + "&" + api.notes.shares.get(0).get("share_code") + "&";
        assertTrue(adding.getStringExtra("share_url"), adding.getStringExtra("share_url").contains(record));
        // a later page whose share notice fails links no record of the earlier one
        String address = ApplicationGikoo.GENERAL_URL;
        // With a base address nothing answers on, the new page's share notice fails; the original
        // address is restored afterwards.
        ApplicationGikoo.GENERAL_URL = "http://127.0.0.1:1/api/v1/";
        player.findViewById(R.id.shared_img).performClick();
        GikooSharedActivity failed = Robolectric.buildActivity(GikooSharedActivity.class, nextStarted()).setup().get();
        settle();
        failed.getWindow().getDecorView().findViewById(R.id.share_by_mine_say).performClick();
        assertFalse(nextStarted().getStringExtra("share_url").contains(record));
        ApplicationGikoo.GENERAL_URL = address;
        // The editor is built from the second tap's intent, the one that carries the record.
        MineSayOperateActivity add = Robolectric.buildActivity(MineSayOperateActivity.class, adding).setup().get();
        assertEquals("添加说说", text(add.getWindow().getDecorView(), R.id.mine_say_title_txt));
        ((EditText) add.findViewById(R.id.mine_say_add_edit)).setText("这一段讲得很清楚。");
        add.findViewById(R.id.mine_say_submit_btn).performClick();
        await(add::isFinishing);
        assertEquals("添加成功!", lastToast());
        // Ann now has three notes, with the new one first.
        MineSayFragment notes = notes(manager, 3);
        assertEquals("这一段讲得很清楚。", text(row(notes, 0), R.id.mine_say_title_tv));

        row(notes, 0).findViewById(R.id.mine_say_write_img).performClick();
        choose(0);
        Intent editing = shadowOf(manager).getNextStartedActivityForResult().intent;
        MineSayOperateActivity edit = Robolectric.buildActivity(MineSayOperateActivity.class, editing).setup().get();
        assertEquals("这一段讲得很清楚。", text(edit.getWindow().getDecorView(), R.id.mine_say_add_edit));
        ((EditText) edit.findViewById(R.id.mine_say_add_edit)).setText("这一段讲得很清楚，值得再看。");
        edit.findViewById(R.id.mine_say_submit_btn).performClick();
        await(edit::isFinishing);
        assertEquals("修改成功!", lastToast());
        // The editor's result is handed to the main screen by hand, and the notes list then shows
        // the edited text.
        shadowOf(manager).receiveResult(editing, android.app.Activity.RESULT_OK, null);
        await(() -> "这一段讲得很清楚，值得再看。".equals(text(row(notes, 0), R.id.mine_say_title_tv)));
        assertEquals("这一段讲得很清楚，值得再看。", text(row(notes, 0), R.id.mine_say_title_tv));
    }

    @Test
    public void aNoteOfAnotherLearnerCannotBeEditedOrDeleted() throws Exception {
        loggedIn();
        // Id 3 and this content match the third note the server starts with, one that is not
        // ann's.
        MineSayEntity.MineSayResults bobs = new Gson().fromJson("{\"id\":3,\"content\":\"消防安全要时刻记在心里。\"}",
                MineSayEntity.MineSayResults.class);
        Intent edit = new Intent(app(), MineSayOperateActivity.class).putExtra("mine_say_action", "mine_say_edit_action")
                .putExtra("say_entity", bobs);
        MineSayOperateActivity editor = Robolectric.buildActivity(MineSayOperateActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.mine_say_add_edit)).setText("改掉");
        editor.findViewById(R.id.mine_say_submit_btn).performClick();
        await(() -> lastToast() != null);
        assertEquals("修改失败!", lastToast());
        // Deleting note 3 directly returns code 1, and the server's copy of that note is
        // unchanged.
        assertEquals(1, call("note/deletenote", "3").getInt("code"));
        assertEquals("消防安全要时刻记在心里。", api.notes.notes.get(2).getString("content"));
    }

    private static EditInfoActivity profile(ManagerActivity manager) throws InterruptedException {
        // settle first so the slide menu has drawn its rows before row 0 is read.
        settle();
        ((ListView) manager.findViewById(norletra.core.R.id.actions)).getChildAt(0).findViewById(R.id.image_info).performClick();
        return Robolectric.buildActivity(EditInfoActivity.class, nextStarted()).setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource id the background drawable was created from, so the on and off switch
     * images can be told apart.
     */
    private static int background(View view, int id) {
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theProfileShowsTheLearnerKeepsItsSwitchesAndRenamesInTheSlideMenu() throws Exception {
        ManagerActivity manager = loggedIn();
        EditInfoActivity profile = profile(manager);
        ListView info = (ListView) profile.findViewById(R.id.list);
        // Info rows show the account at 0, the location at 1 and the phone at 3; the settings
        // switch at row 3 turns from on to off and stays off when the profile opens again.
        assertEquals("ann@learners.example", text(row(info, 0), R.id.text_content));
        assertEquals("中国，Guangdong，Shenzhen", text(row(info, 1), R.id.text_content));
        assertEquals("13800000001", text(row(info, 3), R.id.text_content));
        ListView settings = (ListView) profile.findViewById(R.id.setting_list);
        assertEquals(R.drawable.on, background(row(settings, 3), R.id.arrow_right));
        settings.performItemClick(null, 3, 3);
        assertEquals(R.drawable.off, background(row(settings, 3), R.id.arrow_right));
        ListView again = (ListView) profile(manager).findViewById(R.id.setting_list);
        assertEquals(R.drawable.off, background(row(again, 3), R.id.arrow_right));

        // Info row 0 opens renaming, and the menu shows "Annie" only once it is drawn again, here
        // after my courses refreshes.
        info.performItemClick(null, 0, 0);
        ChangeNameActivity rename = Robolectric.buildActivity(ChangeNameActivity.class, nextStarted()).setup().get();
        ((EditText) rename.findViewById(R.id.change_user_name)).setText("Annie");
        rename.findViewById(R.id.user_name_submit).performClick();
        assertTrue(rename.isFinishing());
        // the slide menu shows the new name when it is drawn again, as after my courses refresh
        ListView menu = (ListView) manager.findViewById(norletra.core.R.id.actions);
        pull((PullToRefreshGridView) manager.getSupportFragmentManager().findFragmentByTag(MyCourseFragment.TAG)
                .getView().findViewById(R.id.grid_view), false);
        await(() -> "Annie".equals(text(menu.getChildAt(0), android.R.id.text1)));
        assertEquals("Annie", text(menu.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void aPasswordIsChangedOnlyWithTheRightOldOne() throws Exception {
        ManagerActivity manager = loggedIn();
        ((ListView) profile(manager).findViewById(R.id.list)).performItemClick(null, 2, 2);
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, nextStarted()).setup().get();
        EditText old = (EditText) change.findViewById(R.id.old_pwd);
        EditText fresh = (EditText) change.findViewById(R.id.new_pwd);
        EditText again = (EditText) change.findViewById(R.id.re_pwd);
        View submit = change.findViewById(R.id.submit);
        // Local checks come first, each without a request: an empty old password, then an empty
        // repeat, then a repeat that differs from the new password.
        submit.performClick();
        assertEquals(app().getString(R.string.change_password_pwd_no), lastToast());
        old.setText("learn2013");
        fresh.setText("study2014");
        submit.performClick();
        assertEquals(app().getString(R.string.change_password_pwd_new_re_no), lastToast());
        again.setText("study2015");
        submit.performClick();
        assertEquals(app().getString(R.string.change_password_equas_no), lastToast());

        // A wrong old password passes the local checks, but the server refuses it and keeps
        // "learn2013".
        old.setText("guess");
        again.setText("study2014");
        submit.performClick();
        await(() -> app().getString(R.string.change_password_failed).equals(lastToast()));
        assertEquals(app().getString(R.string.change_password_failed), lastToast());
        assertEquals("learn2013", api.user("ann").getString("password"));

        old.setText("learn2013");
        submit.performClick();
        await(change::isFinishing);
        assertEquals(app().getString(R.string.change_password_success), lastToast());
        // Success stores the new password locally, and logging out and back in with it shows the
        // server changed too.
        assertEquals("study2014", Preference.getUserInfo(app(), "password"));
        logOut(manager);
        loggedIn("ann", "study2014");
    }

    /** Runs the push check the alarm set after login starts, as the system would */
    private static void checkMessages() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent must target MessageCheckService; starting the service with it
        // runs one check.
        Intent check = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MessageCheckService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(MessageCheckService.class, check).create().startCommand(0, 1);
    }

    @Test
    public void aQueuedMessageIsDeliveredOnceToItsLearnerOnly() throws Exception {
        ManagerActivity manager = loggedIn();
        // Bob's password is encrypted with a key built from his name and a fixed suffix before his
        // login call.
        String bob = call("user/login/", "email=bob&password=" + new BlowfishECB("bob" + "gikoo@2013").encrypt("study4ever"))
                .getString("token");
        // bob replies to a plane of ann's: ann is told
        call(bob, "social/plane/discuss/", "plane=2&content=" + java.net.URLEncoder.encode("试试重启。", "UTF-8"));
        // The reply is sent with bob's token, so the check for ann finds one message addressed to
        // her.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        checkMessages();
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification told = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob回复了纸飞机：试试重启。", told.tickerText.toString());
        // Tapping the notification opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(told.contentIntent).getSavedIntent().getComponent().getClassName());

        // once only: the next check finds nothing; nor does bob, who replied
        notifications.cancelAll();
        // A second check for ann must add nothing; after switching to bob his check adds nothing
        // either, and the 1.5 s sleep plus settle give a late notification time to show.
        checkMessages();
        logOut(manager);
        loggedIn("bob", "study4ever");
        checkMessages();
        Thread.sleep(1500);
        settle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
