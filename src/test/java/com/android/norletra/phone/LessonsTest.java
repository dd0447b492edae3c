/*
 * Robolectric tests that take a logged-in learner through a course's lessons: streamed and cached
 * video playback with its controls, progress reporting, the offline download queue, the PDF reader
 * with notes, clip sharing and the mobile-network prompt. The helpers open a course from the
 * my-courses grid and build each activity from the intent the app just started. Progress is read
 * back from the API's section task of the course. Started-service intents queue up in the shadow
 * application until `deliver()` passes them, in order, to a single `ServiceOffline` controller
 * kept in the `service` field. Each download or queue tap therefore needs a `deliver()` before its
 * effect can show.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.fragment.MineSayFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.service.ServiceOffline;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.view.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import norletra.core.pulltorefresh.library.PullToRefreshGridView;
import norletra.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

public class LessonsTest extends AppTestBase {
    /**
     * Built from the first intent that `deliver()` passes on, then reused, so every later command
     * reaches the same service instance. JUnit makes a new test object per test, so each test
     * starts with this null.
     */
    private ServiceController<ServiceOffline> service;

    /** The course of that place in my courses, opened on its chapters once they show. */
    private CourseDetailActivity course(ManagerActivity manager, int position, int rows) throws InterruptedException {
        // Finds the grid through the fragment tag of `MyCourseFragment`, and refreshes it so the
        // courses bought earlier in the test are listed before the click.
        PullToRefreshGridView grid = (PullToRefreshGridView) manager.getSupportFragmentManager()
                .findFragmentByTag(MyCourseFragment.TAG).getView().findViewById(R.id.grid_view);
        pull(grid, false);
        settle();
        // The position doubles as the row id, and no row view is passed.
        grid.getRefreshableView().performItemClick(null, position, position);
        // Robolectric only records the started intent, so the detail activity is built from it
        // here; `setup()` takes it through create, start and resume.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, nextStarted()).setup().get();
        ListView chapters = chapters(detail);
        // Waits for the exact row count, because the adapter may first appear with no rows; the
        // tests expect 2 chapters after buying course 5 and 3 otherwise.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == rows);
        return detail;
    }

    private static ListView chapters(CourseDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.frame_list);
    }

    private static View row(CourseDetailActivity detail, int position) {
        ListView chapters = chapters(detail);
        // A null convert view makes the adapter build a fresh row, so each call reflects the
        // adapter's current data, such as the download icon, and not a recycled view.
        return chapters.getAdapter().getView(position, null, chapters);
    }

    /** Registers the media at that address with Robolectric's player, a minute long. */
    private static void media(String address) {
        // `MediaInfo(60000, 0)` gives a 60000 ms duration and no preparation delay, which is why
        // the streamed lesson shows 00:01:00; each test registers the address before the player
        // opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static <T extends Activity> ActivityController<T> player(Class<T> type, Intent intent) {
        // Checks the intent's target class first, so a lesson that opens the wrong screen fails on
        // the class name and does not build a mismatched activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static VideoView video(Activity player) {
        return (VideoView) player.findViewById(R.id.video_view);
    }

    private static void doubleTap(Activity player) throws InterruptedException {
        long time = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down and up events at the same point, 40 ms apart, at t, t+40, t+80 and t+120. They
            // go to the activity's own touch handler, not to a view.
            player.onTouchEvent(android.view.MotionEvent.obtain(time, time + 40 * i, actions[i], 100, 100, 0));
        }
        settle();
    }

    /** A device on Wi-Fi with its SD card in */
    private static void wifi() {
        // Downloads need mounted external storage as well as a connection, so both are set.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments after the state: network type Wi-Fi, subtype 0, available, connected. The
        // mobile-network test uses `TYPE_MOBILE` instead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Hands the download service the requests the app sent it, as the system would. */
    private void deliver() {
        Intent intent;
        // Drains the queue: `getNextStartedService` removes each intent it returns, and the loop
        // stops at null, so requests reach the service in the order the app sent them.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ServiceOffline.class, intent).create();
            }
            // Each request goes through `onStartCommand` with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The rows of the offline list, as "title: percent% state" */
    private static String rows(ActivityOffline offline) {
        // Two rows give "a: x\nb: y\n"; an empty list gives "". The second text keeps the list's
        // own spacing, which the expected strings rely on.
        StringBuilder out = new StringBuilder();
        ListView list = offline.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(": ")
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('\n');
        }
        return out.toString();
    }

    private JSONObject sectionTask(String courseTask, int position) throws Exception {
        // Lists the learner's section tasks under the course task and returns the one at that
        // position; `getJSONObject` throws a `JSONException` when there are fewer results.
        return call("notification/user-task/?type=section&parent=" + courseTask, null).getJSONArray("results")
                .getJSONObject(position);
    }

    @Test
    public void aStreamedLessonPlaysWithItsControlsAndReportsProgress() throws Exception {
        ManagerActivity manager = loggedIn();
        call("trade/course/purchase/", "course=5");
        CourseDetailActivity detail = course(manager, 0, 2);
        // The stream address is the API base with "/api/v1/" replaced by the media path, e.g.
        // ".../api/v1/" becomes ".../media/lesson.mp4.m3u8_video".
        media(api.url().replace("/api/v1/", "/media/lesson.mp4.m3u8_video"));
        chapters(detail).performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        // A streamed lesson is started with play type "2"; the cached lesson later in this class
        // starts with "1".
        assertEquals("2", intent.getStringExtra("play_type"));
        ActivityController<ActivityVideoPlayer> controller = player(ActivityVideoPlayer.class, intent);
        ActivityVideoPlayer player = controller.get();
        await(() -> video(player).isPlaying());
        assertEquals("00:01:00", ((TextView) window(R.id.duration)).getText().toString());

        waitFor(Duration.ofSeconds(20));
        View play = window(R.id.button);
        play.performClick();
        assertFalse(video(player).isPlaying());
        play.performClick();
        assertTrue(video(player).isPlaying());
        int before = video(player).getCurrentPosition();
        // Fast forward must move at least 15000 ms past the position read just before.
        window(R.id.btnFFor).performClick();
        settle();
        assertTrue(video(player).getCurrentPosition() >= before + 15000);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One press of volume up raises the music stream by exactly one step and shows the volume
        // panel.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.findViewById(R.id.linearLayVolume).getVisibility());
        // double taps switch between the screen's size and the video's own (the first keeps the screen's)
        int screen = video(player).getLayoutParams().width;
        doubleTap(player);
        assertEquals(screen, video(player).getLayoutParams().width);
        doubleTap(player);
        assertEquals(video(player).getVideoWidth(), video(player).getLayoutParams().width);
        doubleTap(player);
        assertEquals(screen, video(player).getLayoutParams().width);

        // leaving the lesson at about 35 s of 60 reports its progress, and the course follows
        controller.pause();
        String courseTask = detail.getIntent().getStringExtra("course_id");
        // About 20 s played plus a 15 s jump gives about 35 s of 60, i.e. 58%, hence the accepted
        // range of 55 to 99.
        await(() -> ratio(courseTask) > 0);
        int ratio = ratio(courseTask);
        assertTrue(String.valueOf(ratio), ratio >= 55 && ratio < 100);
        PullToRefreshGridView grid = (PullToRefreshGridView) manager.getSupportFragmentManager()
                .findFragmentByTag(MyCourseFragment.TAG).getView().findViewById(R.id.grid_view);
        pull(grid, false);
        // The grid's row must show the same number with a percent sign, e.g. 58 as "58%", once the
        // refresh has loaded it.
        await(() -> (ratio + "%").equals(((TextView) grid.getRefreshableView().getAdapter()
                .getView(0, null, grid.getRefreshableView()).findViewById(R.id.ratio_txt)).getText().toString()));
        assertEquals(ratio + "%", ((TextView) grid.getRefreshableView().getAdapter()
                .getView(0, null, grid.getRefreshableView()).findViewById(R.id.ratio_txt)).getText().toString());
    }

    @Test
    public void progressNeverGoesDownAndAHundredCompletesTheSection() throws Exception {
        ManagerActivity manager = loggedIn();
        call("trade/course/purchase/", "course=5");
        CourseDetailActivity detail = course(manager, 0, 2);
        String courseTask = detail.getIntent().getStringExtra("course_id");
        media(api.url().replace("/api/v1/", "/media/lesson.mp4.m3u8_video"));
        // the lesson opened twice, as on two screens, both from progress 0
        chapters(detail).performItemClick(null, 0, 0);
        // Both intents are taken before either player is built, so both players start from the
        // same saved progress.
        Intent first = nextStarted();
        chapters(detail).performItemClick(null, 0, 0);
        Intent second = nextStarted();

        ActivityController<ActivityVideoPlayer> longer = player(ActivityVideoPlayer.class, first);
        await(() -> video(longer.get()).isPlaying());
        // 40 s of the 60 s lesson is about 66%, so the report must lie between 60 and 99.
        waitFor(Duration.ofSeconds(40));
        longer.pause();
        await(() -> ratio(courseTask) > 0);
        int reached = ratio(courseTask);
        assertTrue(String.valueOf(reached), reached >= 60 && reached < 100);

        ActivityController<ActivityVideoPlayer> shorter = player(ActivityVideoPlayer.class, second);
        await(() -> video(shorter.get()).isPlaying());
        waitFor(Duration.ofSeconds(10));
        shorter.pause();
        settle();
        // The second screen watched only about 10 s, and its lower report must leave the stored
        // ratio where the first screen left it.
        assertEquals(reached, ratio(courseTask));

        shorter.resume();
        // play again; Robolectric's player has no picture size, so the player may take a second tap
        window(R.id.button).performClick();
        if (!video(shorter.get()).isPlaying()) {
            window(R.id.button).performClick();
        }
        assertTrue(video(shorter.get()).isPlaying());
        // 60 more seconds runs past the end of the 60 s lesson, so the player finishes itself and
        // the section reaches 100 with status 3.
        waitFor(Duration.ofSeconds(60));
        await(() -> ratio(courseTask) == 100);
        assertTrue(shorter.get().isFinishing());
        assertEquals(3, sectionTask(courseTask, 0).getInt("status"));
        // the course follows its only section, and its controlled quiz now opens
        CourseDetailActivity again = course(manager, 0, 2);
        assertEquals(100, call("notification/learner/usertask/plan-mycourse/?page=1&count=14", null)
                .getJSONArray("results").getJSONObject(0).getInt("ratio"));
        // The chapter row at position 1 now opens `TestDetailActivity`, which the test takes to
        // mean the course's quiz is unlocked.
        chapters(again).performItemClick(null, 1, 1);
        assertEquals(TestDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private int ratio(String courseTask) {
        try {
            // Any failure, such as the section task not being listed yet, returns -1. That fails
            // both `> 0` and `== 100`, so callers of `await` simply keep polling.
            return sectionTask(courseTask, 0).getInt("ratio");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Taps the download button of a chapters row, as a learner does, and hands the request to the service. */
    private void download(CourseDetailActivity detail, int position) {
        row(detail, position).findViewById(R.id.download_btn).performClick();
        // Without this the request stays queued in the shadow application and no download starts.
        deliver();
    }

    private static ActivityController<ActivityOffline> offline(Intent intent) {
        return Robolectric.buildActivity(ActivityOffline.class, intent).setup();
    }

    private static void tap(ActivityOffline offline, int position) {
        offline.getListView().performItemClick(null, position, position);
    }

    @Test
    public void offlineDownloadsQueuePauseResumeRemoveAndNotify() throws Exception {
        ManagerActivity manager = loggedIn();
        wifi();
        CourseDetailActivity detail = course(manager, 0, 3);
        // With the video held back, both rows stay at 0% while the queue states are checked; it is
        // released after the list is paused.
        api.holdMedia("lesson.mp4", true);
        download(detail, 0);
        download(detail, 2);
        // The toast names the last file added, here the handbook from row 2.
        assertEquals("服务手册.pdf已加入缓存列表", lastToast());
        ActivityController<ActivityOffline> list = offline(new Intent(app(), ActivityOffline.class));
        ActivityOffline offline = list.get();
        // The video added first is downloading and the handbook waits behind it.
        assertEquals("服务礼仪.mp4: 0%  缓存中...\n服务手册.pdf: 0%  等待缓存\n", rows(offline));

        // pausing the waiting handbook, then the running video
        tap(offline, 1);
        // Each tap sends a request to the service, so it is delivered before the next tap.
        deliver();
        tap(offline, 0);
        deliver();
        await(() -> rows(offline).equals("服务礼仪.mp4: 0%  暂停\n服务手册.pdf: 0%  暂停\n"));
        assertEquals("服务礼仪.mp4: 0%  暂停\n服务手册.pdf: 0%  暂停\n", rows(offline));

        // resuming both, the handbook waiting behind the video; the list is left before the video arrives, so the
        // service tells of the end in a notification; a row resumed moves to the end of the list
        tap(offline, 0);
        deliver();
        // The first tap resumed the video, which moved to the end, so position 0 now holds the
        // handbook: the list goes from video, handbook to handbook, video.
        tap(offline, 0);
        deliver();
        // Pausing the list before releasing the video means no list is on screen when it finishes,
        // so the service reports completion in a notification.
        list.pause();
        api.holdMedia("lesson.mp4", false);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Splitting on the completed state gives 3 pieces only when both rows show it, e.g. "a:
        // 100%  X\nb: 100%  X\n" splits into "a: 100%  ", "\nb: 100%  " and "\n".
        await(() -> shadowOf(notifications).getAllNotifications().size() > 0 && rows(offline).split("缓存完成").length == 3);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent reopens the offline list, which is built here from
        // that intent.
        Intent opened = shadowOf(done.contentIntent).getSavedIntent();
        ActivityOffline shown = offline(opened).get();
        assertEquals("服务礼仪.mp4: 100%  缓存完成\n服务手册.pdf: 100%  缓存完成\n", rows(shown));
        // the handbook is kept encrypted, and opens in the reader
        File[] kept = new File(Tools.getSavePath()).listFiles((dir, name) -> name.endsWith("-ecypt.pdf"));
        assertEquals(1, kept.length);
        assertHandbook(kept[0].getPath());
        tap(shown, 1);
        GikooPDFActivity reader = player(GikooPDFActivity.class, nextStarted()).get();
        assertEquals("1 / 1", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());

        // a finished video plays from the device
        tap(shown, 0);
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // A finished video opens the device player with a local file path, which is then
        // registered with Robolectric's player.
        assertTrue(new File(play.getStringExtra("video_url")).isFile());
        media(play.getStringExtra("video_url"));
        ActivityController<VideoPlayerActivity> player = player(VideoPlayerActivity.class, play);
        await(() -> video(player.get()).isPlaying());

        // a long press removes a row
        shown.getListView().getOnItemLongClickListener().onItemLongClick(shown.getListView(), null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The removal also goes through the service, so it is delivered before waiting for one row
        // to remain.
        deliver();
        await(() -> shown.getListView().getAdapter().getCount() == 1);
        assertEquals("服务礼仪.mp4: 100%  缓存完成\n", rows(shown));
    }

    @Test
    public void aCachedLessonPlaysFromTheDeviceAndContinuesWhereItWasLeftWithItsProgress() throws Exception {
        ManagerActivity manager = loggedIn();
        wifi();
        call("trade/course/purchase/", "course=5");
        CourseDetailActivity detail = course(manager, 0, 2);
        download(detail, 0);
        // the chapters read the download list again 4 s after a download starts
        await(() -> {
            // Each poll advances the clock 200 ms so the 4 s refresh can come due. The row is
            // rebuilt each time, so its icon reflects the current download list.
            waitFor(Duration.ofMillis(200));
            android.graphics.drawable.Drawable icon = ((ImageView) row(detail, 0).findViewById(R.id.download_btn)).getDrawable();
            return shadowOf(icon).getCreatedFromResId() == R.drawable.course_detail_delete;
        });
        chapters(detail).performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        // A lesson on the device is started with play type "1", with its local path in
        // "video_url".
        assertEquals("1", intent.getStringExtra("play_type"));
        media(intent.getStringExtra("video_url"));
        ActivityController<VideoPlayerActivity> first = player(VideoPlayerActivity.class, intent);
        await(() -> video(first.get()).isPlaying());
        waitFor(Duration.ofSeconds(20));
        // the device fails to read on the way: the cover shows, then the lesson goes on from there
        VideoView view = video(first.get());
        int at = view.getCurrentPosition();
        // `VideoView` keeps its player in a private field, so reflection is used to reach the
        // shadow and raise an error. The values 1 and -1004 are `MediaPlayer.MEDIA_ERROR_UNKNOWN`
        // and `MEDIA_ERROR_IO`.
        java.lang.reflect.Field mediaPlayer = VideoView.class.getDeclaredField("mMediaPlayer");
        mediaPlayer.setAccessible(true);
        shadowOf((android.media.MediaPlayer) mediaPlayer.get(view)).invokeErrorListener(1, -1004);
        // Runs the error callback on the main looper before checking that the cover is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.VideoCover).getVisibility());
        waitFor(Duration.ofSeconds(1));
        await(view::isPlaying);
        assertTrue(view.getCurrentPosition() >= at);
        assertEquals(View.INVISIBLE, first.get().findViewById(R.id.VideoCover).getVisibility());
        // Taking the player through pause, stop and destroy makes it report the progress that is
        // awaited next.
        first.pause().stop().destroy();
        String courseTask = detail.getIntent().getStringExtra("course_id");
        await(() -> ratio(courseTask) > 0);
        int reached = ratio(courseTask);

        // 继续学习 plays the same lesson from the device, from where it was left, and reports its progress
        detail.findViewById(R.id.continue_btn).performClick();
        Intent continued = nextStarted();
        assertEquals("1", continued.getStringExtra("play_type"));
        ActivityController<ActivityVideoPlayer> again = player(ActivityVideoPlayer.class, continued);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.pleaseplay), shadowOf(ask).getMessage());
        // Confirming the dialog resumes playback from at least the 20000 ms reached before.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(video(again.get()).isPlaying());
        assertTrue(String.valueOf(video(again.get()).getCurrentPosition()), video(again.get()).getCurrentPosition() >= 20000);
        waitFor(Duration.ofSeconds(20));
        again.pause();
        // 20 more seconds from about 20 s must raise the ratio above the earlier report and to at
        // least 60.
        await(() -> ratio(courseTask) > reached);
        assertTrue(ratio(courseTask) >= 60);
    }

    @Test
    public void aPdfLessonArrivesWholeOpensCountsAsReadAndTakesANote() throws Exception {
        ManagerActivity manager = loggedIn();
        CourseDetailActivity detail = course(manager, 0, 3);
        String courseTask = detail.getIntent().getStringExtra("course_id");
        chapters(detail).performItemClick(null, 2, 2);
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] opened = new Intent[1];
        // Polls until the app has started an activity, as the PDF is fetched before the reader
        // opens.
        await(() -> (opened[0] = nextStarted()) != null);
        assertEquals(GikooPDFActivity.class.getName(), opened[0].getComponent().getClassName());
        // 591 bytes fetched by two threads: the last byte comes too
        assertHandbook(opened[0].getStringExtra("pdf_url"));

        ActivityController<GikooPDFActivity> reader = Robolectric.buildActivity(GikooPDFActivity.class, opened[0]).setup();
        assertEquals("ann", ((TextView) reader.get().findViewById(R.id.water_mark_text1)).getText().toString());
        assertEquals("1 / 1", ((TextView) reader.get().findViewById(R.id.pageNumber)).getText().toString());
        assertNotNull(((ImageView) reader.get().findViewById(R.id.page)).getDrawable());

        // a note written from the reader is a note on the handbook
        reader.get().findViewById(R.id.pdfShareBtn).performClick();
        // The reader's share button opens the note editor, built from the intent it started.
        MineSayOperateActivity add = player(MineSayOperateActivity.class, nextStarted()).get();
        ((EditText) add.findViewById(R.id.mine_say_add_edit)).setText("手册第一页要记住。");
        add.findViewById(R.id.mine_say_submit_btn).performClick();
        await(add::isFinishing);
        ListView notes = ((PullToRefreshListView) page(manager, 7, MineSayFragment.TAG).getView()
                .findViewById(R.id.mineSayList)).getRefreshableView();
        // The list must reach 3 notes; the new note comes first and carries the PDF icon.
        await(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 3);
        View note = notes.getAdapter().getView(0, null, notes);
        assertEquals("手册第一页要记住。", ((TextView) note.findViewById(R.id.mine_say_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, note.findViewById(R.id.mine_say_pdf_img).getVisibility());
        reader.get().finish();
        // Robolectric does not pass a finished activity's result back by itself, so the reader's
        // result code and intent are handed to the detail screen, which then reports the handbook
        // read.
        shadowOf(detail).receiveResult(opened[0], shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
        await(() -> {
            try {
                return sectionTask(courseTask, 1).getInt("ratio") == 100;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(100, call("notification/learner/usertask/plan-mycourse/?page=1&count=14", null)
                .getJSONArray("results").getJSONObject(0).getInt("ratio"));
    }

    @Test
    public void aFailedDownloadIsReportedAndCanBeTriedAgain() throws Exception {
        ManagerActivity manager = loggedIn();
        wifi();
        CourseDetailActivity detail = course(manager, 0, 3);
        // With the video withdrawn, the download fails and the row shows its paused state with a
        // trailing space, unlike a pause the learner chose.
        api.withdrawMedia("lesson.mp4");
        download(detail, 0);
        ActivityController<ActivityOffline> list = offline(new Intent(app(), ActivityOffline.class));
        await(() -> rows(list.get()).equals("服务礼仪.mp4: 0%  暂停 \n"));
        assertEquals("服务礼仪.mp4: 0%  暂停 \n", rows(list.get()));

        // Puts the lesson back from the stub server's media folder, so that tapping the failed row
        // retries it and the download completes.
        api.putMedia("lesson.mp4", Files.readAllBytes(apistub.ApiServer.DIR.resolve("media/lesson.mp4")));
        tap(list.get(), 0);
        deliver();
        await(() -> rows(list.get()).equals("服务礼仪.mp4: 100%  缓存完成\n"));
        assertEquals("服务礼仪.mp4: 100%  缓存完成\n", rows(list.get()));
    }

    @Test
    public void aClipIsSharedFromTheLesson() throws Exception {
        ManagerActivity manager = loggedIn();
        CourseDetailActivity detail = course(manager, 0, 3);
        media(api.url().replace("/api/v1/", "/media/lesson.mp4.m3u8_video"));
        chapters(detail).performItemClick(null, 0, 0);
        ActivityVideoPlayer player = player(ActivityVideoPlayer.class, nextStarted()).get();
        await(() -> video(player).isPlaying());
        // Sharing 12 s in makes a clip request whose start, after "/ss/", must be 12 or 13 to
        // allow a second of timing drift; "/t/10" matches the 10-second title.
        waitFor(Duration.ofSeconds(12));
        player.findViewById(R.id.shared_img).performClick();
        ActivityController<GikooSharedActivity> share = player(GikooSharedActivity.class, nextStarted());
        await(() -> api.notes.shares.size() == 1);
        JSONObject notice = api.notes.shares.get(0);
        assertTrue(notice.getString("src"), notice.getString("src").matches(".*/media/lesson\\.mp4\\?avthumb/mp4/ss/1[2-3]/t/10"));
        // The shared object is section "101", which the note editor also receives as its section
        // id.
        assertEquals("101", notice.getString("object_id"));
        settle();
        View page = share.get().getWindow().getDecorView();
        assertEquals("我来说说", ((TextView) page.findViewById(R.id.centerText)).getText().toString());
        assertEquals("《服务礼仪》10秒视频", ((TextView) page.findViewById(R.id.video_des)).getText().toString());

        // the share service is not authorised, so nothing is posted from WeChat
        page.findViewById(R.id.share_by_weixin).performClick();
        settle();
        // The WeChat button must not add a second share record.
        assertEquals(1, api.notes.shares.size());
        page.findViewById(R.id.share_by_mine_say).performClick();
        Intent say = nextStarted();
        assertEquals(MineSayOperateActivity.class.getName(), say.getComponent().getClassName());
        // The note's share link must carry the share code from the recorded share between "&1&"
        // and "&".
        assertTrue(say.getStringExtra("share_url").contains("&1&" + notice.getString("share_code") + "&"));
        assertEquals("101", say.getStringExtra("section_id"));
    }

    @Test
    public void onAMobileNetworkADownloadAsksFirstAndKeepsItsKind() throws Exception {
        ManagerActivity manager = loggedIn();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile connection makes each download tap ask first, using the netStatus text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        CourseDetailActivity detail = course(manager, 0, 3);
        for (int position : new int[]{2, 0}) {
            row(detail, position).findViewById(R.id.download_btn).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.netStatus), shadowOf(ask).getMessage());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // the handbook is queued as a PDF, the lesson as a video
            assertEquals(position == 2 ? 0 : 1, shadowOf(app()).getNextStartedService().getIntExtra("service_type", -1));
        }
    }
}
