/*
 * Robolectric tests drive the plane feature end to end through its screens: the plane page reached
 * from a logged-in ManagerActivity, catching planes, the paged message lists, the questions search
 * and sending a question with pictures. Most steps share one pattern: tap a view, wait with the
 * inherited await or settle until the screen reflects the answer, then take the intent the tap
 * started from nextStarted and, where needed, build that screen with open. Before another screen
 * is opened, the plane page's clouds lose their surface in surfaceGone and leave switches the
 * manager away, so no drawing thread keeps running. Accounts ann and bob, the posts made through
 * call and the api object come from the test base.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.entity.AirPlaneGetEntity;
import com.android.norletra.phone.fragment.AirPlaneFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.view.PlaneFlyView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlanesTest extends AppTestBase {

    /**
     * Finds the view by id under the given view and reads its text; the id must name a TextView,
     * or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent must name exactly the expected class, so a tap that opens another screen
        // fails here; setup then runs the whole create, start, resume and visible lifecycle.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Catches a plane as a learner does: a tap sends the plane flying, and at the end of its flight
     * (which Robolectric can't draw, so the test ends it, as the drawing thread does) the app looks
     * for one. Returns what the app opens on the next tap, or null when it caught nothing.
     */
    private static Intent catchPlane(AirPlaneFragment page) throws InterruptedException {
        View action = page.getView().findViewById(R.id.airplane_oper_action);
        action.performClick();
        PlaneFlyView plane = (PlaneFlyView) page.getView().findViewById(R.id.plane_fly_layout);
        // Ends the flight by calling the view's callback directly, since nothing draws it.
        plane.callback.planeCallback(5);
        // Either sign ends the wait: the action's tag has moved on from flutterAgain, or the
        // operation layout is showing.
        await(() -> action.getTag() != AirPlaneFragment.FlutterActionType.flutterAgain
                || page.getView().findViewById(R.id.airplane_oper_layout).getVisibility() == View.VISIBLE);
        settle();
        // Only the flutterOpen tag means a plane was caught; any other tag returns null with no
        // second tap.
        if (action.getTag() != AirPlaneFragment.FlutterActionType.flutterOpen) {
            return null;
        }
        // A second tap on the same action opens the caught plane, and nextStarted hands back the
        // intent it started.
        action.performClick();
        return nextStarted();
    }

    /**
     * Opens the plane page. Robolectric gives its clouds no surface to draw on, so their drawing
     * thread would spin; the surface goes at once, which stops it as the app does.
     */
    private static AirPlaneFragment planePage(ManagerActivity manager) throws InterruptedException {
        manager.onActionsButtonClick(null);
        ((ListView) manager.findViewById(norletra.core.R.id.actions)).performItemClick(null, 6, 6);
        // Idling the main looper commits the fragment transaction; without it findFragmentByTag
        // could return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AirPlaneFragment page = (AirPlaneFragment) manager.getSupportFragmentManager().findFragmentByTag(AirPlaneFragment.TAG);
        surfaceGone(page);
        return page;
    }

    private static void surfaceGone(AirPlaneFragment page) {
        android.view.SurfaceView clouds = (android.view.SurfaceView) page.getView().findViewById(R.id.cloud_fly_layout);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(clouds).getFakeSurfaceHolder();
        // Each callback registered on Robolectric's fake holder is told the surface is gone, which
        // is the app's own signal to stop drawing the clouds.
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Leaves the plane page, which stops its drawing threads, as the app does. */
    private static void leave(ManagerActivity manager) throws InterruptedException {
        // Page 1, tagged as the course fragment, replaces the plane page in the manager.
        page(manager, 1, MyCourseFragment.TAG);
    }

    private static AirplaneMessageActivity messages(AirPlaneFragment page) throws InterruptedException {
        page.getView().findViewById(R.id.airplane_title_plane).performClick();
        AirplaneMessageActivity messages = open(AirplaneMessageActivity.class, nextStarted());
        // The list is looked up in the current window, which is the messages screen just opened.
        ListView box = (ListView) window(R.id.box_list);
        // More than one row means at least one plane besides the footer row.
        await(() -> box.getAdapter() != null && box.getAdapter().getCount() > 1);
        return messages;
    }

    /** Scrolls a list to its end, where the app asks for the next page */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last adapter item brings the list near its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // a footer that can't be chosen is reached by a finger's scroll
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // The scroll listener is handed SCROLL_STATE_IDLE directly, so its check for the list's
        // end runs once the list has moved.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void thePlanePageCountsRepliesOpensTheMessagesAndCatchesAPlane() throws Exception {
        ManagerActivity manager = loggedIn();
        AirPlaneFragment page = planePage(manager);
        // one reply to ann's planes that she has not read
        await(() -> "1".equals(text(page.getView(), R.id.airplane_title_count)));
        assertEquals("1", text(page.getView(), R.id.airplane_title_count));

        Intent caught = catchPlane(page);
        // Leaving stops the plane page's drawing before the caught plane's screen is built.
        leave(manager);
        // The caught plane reaches the next screen as the serializable extra "air_flutter_plane".
        AirPlaneGetEntity plane = (AirPlaneGetEntity) caught.getSerializableExtra("air_flutter_plane");
        assertEquals("bob@learners.example", plane.getResults().get(0).getOwner_info().getAccount_name());
        AirplaneObtainActivity shown = open(AirplaneObtainActivity.class, caught);
        assertEquals(plane.getResults().get(0).getContent(), text(shown.getWindow().getDecorView(), R.id.airplane_owner_question_content));

        // A second visit: the title's tap opens the messages, and only the started intent's class
        // is checked.
        planePage(manager).getView().findViewById(R.id.airplane_title_plane).performClick();
        leave(manager);
        assertEquals(AirplaneMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLearnerNeverCatchesOwnPlanesAndASearchFindsOnlyMatchingOnes() throws Exception {
        ManagerActivity manager = loggedIn();
        AirPlaneFragment page = planePage(manager);
        // Three catches in a row must all be bob's planes, never ann's.
        for (int i = 0; i < 3; i++) {
            Intent caught = catchPlane(page);
            AirPlaneGetEntity plane = (AirPlaneGetEntity) caught.getSerializableExtra("air_flutter_plane");
            assertEquals("bob@learners.example", plane.getResults().get(0).getOwner_info().getAccount_name());
        }
        AirplaneMessageActivity messages = messages(page);
        leave(manager);
        // A snapshot of the "Timer-" threads before the search screen opens, so the difference
        // taken later isolates the threads it starts.
        java.util.Set<Thread> before = threads("Timer-");
        messages.findViewById(R.id.to_fly_one).performClick();
        ActivityController<MyQuestionActivity> screen = Robolectric.buildActivity(MyQuestionActivity.class, nextStarted());
        // Two matches plus the footer row.
        ListView tips = search(screen.setup().get(), "门店", 2);
        assertEquals("门店的营业时间是几点？", text(tips.getAdapter().getView(0, null, tips), R.id.tip_question));
        assertEquals("门店灭火器应该多久检查一次？", text(tips.getAdapter().getView(1, null, tips), R.id.tip_question));

        // typing on: the rows of the last answer show, though a keystroke came after it
        EditText query = (EditText) screen.get().findViewById(R.id.search_et);
        query.setText("灭火器");
        await(() -> tips.getAdapter().getCount() == 1 + 1);
        // A keystroke after the answer, then two seconds: the first child still shows the answer's
        // row.
        query.append(" ");
        waitFor(Duration.ofSeconds(2));
        assertEquals("门店灭火器应该多久检查一次？", text(tips.getChildAt(0), R.id.tip_question));

        // leaving the screen ends its polling of the typed text
        java.util.Set<Thread> polling = threads("Timer-");
        // Removing the earlier threads leaves those started since; exactly one is expected.
        polling.removeAll(before);
        assertEquals(1, polling.size());
        screen.pause().stop().destroy();
        for (Thread timer : polling) {
            // Each polling thread gets up to three seconds to end after the screen is destroyed.
            timer.join(3000);
            assertFalse(timer.isAlive());
        }
    }

    /** Planes of ann's with no pictures, numbered from 1, as the test's own posts */
    private static void sendPlanes(String text, int count) throws Exception {
        // Posts count planes, content being the text plus 1 to count, with an empty images array;
        // sendPlanes("问题 ", 10) posts "问题 1" through "问题 10".
        for (int i = 1; i <= count; i++) {
            call("social/plane/", new JSONObject().put("content", text + i).put("images", new org.json.JSONArray()).toString());
        }
    }

    @Test
    public void theMessagesPageTheirTabsAndOpenTheirPlanes() throws Exception {
        ManagerActivity manager = loggedIn();
        sendPlanes("问题 ", 10);
        AirplaneMessageActivity messages = messages(planePage(manager));
        leave(manager);
        ListView box = (ListView) window(R.id.box_list);
        // ten a page, and the footer
        assertEquals(10 + 1, box.getAdapter().getCount());
        scrollToEnd(box);
        // The second page adds two more planes, so 12 planes plus the footer.
        await(() -> box.getAdapter().getCount() == 12 + 1);
        assertEquals("收银系统出故障怎么办？", text(box.getAdapter().getView(11, null, box), R.id.box_description));
        assertEquals("1个新回复", text(box.getAdapter().getView(11, null, box), R.id.new_reply));
        // A further scroll to the end brings nothing new, and the count stays at 13.
        scrollToEnd(box);
        settle();
        assertEquals(12 + 1, box.getAdapter().getCount());
        // Row 11 is the last plane; row 0 opens "问题 10", the last one posted.
        box.performItemClick(null, 11, 11);
        AirPlaneGetEntity opened = (AirPlaneGetEntity) nextStarted().getSerializableExtra("air_flutter_plane");
        assertEquals("收银系统出故障怎么办？", opened.getResults().get(0).getContent());
        box.performItemClick(null, 0, 0);
        opened = (AirPlaneGetEntity) nextStarted().getSerializableExtra("air_flutter_plane");
        assertEquals("问题 10", opened.getResults().get(0).getContent());

        messages.findViewById(R.id.my_get).performClick();
        ListView got = (ListView) window(R.id.get_list);
        await(() -> got.getAdapter() != null && got.getAdapter().getCount() == 1 + 1);
        assertEquals("新员工培训在哪里报名？", text(got.getAdapter().getView(0, null, got), R.id.box_description));
        // a tap on the footer opens nothing
        tap(got, got.getChildAt(got.getChildCount() - 1));
        assertEquals(null, nextStarted());

        // the catches chosen before their first page has come show it when it comes
        ActivityController<AirplaneMessageActivity> early = Robolectric.buildActivity(AirplaneMessageActivity.class).create().start();
        early.get().findViewById(R.id.my_get).performClick();
        // Resuming afterwards lets the first page arrive into the tab already chosen.
        early.resume().visible();
        ListView gotEarly = (ListView) window(R.id.get_list);
        await(() -> gotEarly.getAdapter() != null && gotEarly.getAdapter().getCount() == 1 + 1);
        assertEquals("新员工培训在哪里报名？", text(gotEarly.getAdapter().getView(0, null, gotEarly), R.id.box_description));
    }

    /** A finger's short tap on that view of the list */
    private static void tap(View list, View target) throws InterruptedException {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int[] from = new int[2];
        list.getLocationInWindow(from);
        // The event goes to the list, so the target's centre is taken relative to the list; a
        // target at window (0, 900), 480 by 60, in a list at (0, 100) gives x 240 and y 930.
        float x = at[0] - from[0] + target.getWidth() / 2f;
        float y = at[1] - from[1] + target.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        // Down and up are 50 ms apart, a short press rather than a long one.
        waitFor(Duration.ofMillis(50));
        android.view.MotionEvent up = android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(up);
        // The wait after the up lets whatever the tap posts run before the caller checks
        // nextStarted.
        waitFor(Duration.ofMillis(500));
    }

    /** The plane of that place in "my catches", opened once its question shows */
    private static AirplaneObtainActivity caught(AirplaneMessageActivity messages, int position) throws InterruptedException {
        messages.findViewById(R.id.my_get).performClick();
        ListView got = (ListView) window(R.id.get_list);
        // More rows than position plus one means that place holds a plane besides the footer;
        // position 1 needs at least three rows.
        await(() -> got.getAdapter() != null && got.getAdapter().getCount() > position + 1);
        got.performItemClick(null, position, position);
        AirplaneObtainActivity plane = open(AirplaneObtainActivity.class, nextStarted());
        // The question's view must exist before the caller reads it.
        await(() -> plane.findViewById(R.id.airplane_owner_question_content) != null);
        return plane;
    }

    /** Searches the planes' text from the messages, as a learner types it, until that many show */
    private static ListView search(AirplaneMessageActivity messages, String text, int count) throws InterruptedException {
        messages.findViewById(R.id.to_fly_one).performClick();
        return search(open(MyQuestionActivity.class, nextStarted()), text, count);
    }

    private static ListView search(MyQuestionActivity search, String text, int count) throws InterruptedException {
        ListView tips = (ListView) search.findViewById(R.id.tip_list);
        EditText query = (EditText) search.findViewById(R.id.search_et);
        query.setText(text);
        // The editor's search action sends the typed text, just as the keyboard's search key does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each poll waits 200 ms, then needs exactly count results plus the footer, so a larger
        // page does not satisfy it.
        await(() -> {
            waitFor(Duration.ofMillis(200));
            return tips.getAdapter() != null && tips.getAdapter().getCount() == count + 1;
        });
        return tips;
    }

    /** Finds a plane by its text through the questions search, and opens it */
    private static AirplaneObtainActivity found(AirplaneMessageActivity messages, String text) throws InterruptedException {
        // Exactly one match is expected, and its row 0 is opened.
        search(messages, text, 1).performItemClick(null, 0, 0);
        return open(AirplaneObtainActivity.class, nextStarted());
    }

    @Test
    public void aPlaneShowsPicturesTakesRepliesAndIsFollowedAndLeft() throws Exception {
        ManagerActivity manager = loggedIn();
        AirPlaneFragment page = planePage(manager);
        AirplaneMessageActivity start = messages(page);
        leave(manager);
        AirplaneObtainActivity shown = found(start, "灭火器");
        // The plane starts with one reply.
        await(() -> "1条回复".equals(text(shown.getWindow().getDecorView(), R.id.airplane_title_txt)));
        // The pictures grid sits in row 0 of the plane's list, the question itself.
        GridView pictures = (GridView) ((ListView) shown.findViewById(R.id.airplane_list)).getAdapter()
                .getView(0, null, shown.findViewById(R.id.airplane_list)).findViewById(R.id.airplane_owner_pics);
        assertEquals(1, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 0, 0);
        // Tapping the single picture starts a screen whose "image_url" ends in the picture's path.
        assertTrue(nextStarted().getStringExtra("image_url").endsWith("/media/cover.png"));

        shown.findViewById(R.id.airplane_add_reply).performClick();
        ((EditText) shown.findViewById(R.id.airplane_reply_eidt)).setText("每季度也要请专业人员检查。");
        shown.findViewById(R.id.airplane_reply_submit).performClick();
        // The reply both raises the count to two and turns the follow button to "取消关注", so
        // replying follows the plane.
        await(() -> "2条回复".equals(text(shown.getWindow().getDecorView(), R.id.airplane_title_txt))
                && "取消关注".equals(text(shown.getWindow().getDecorView(), R.id.airplane_attention_txt)));
        ListView replies = (ListView) shown.findViewById(R.id.airplane_list);
        // Row 0 is the question and rows 1 and 2 the replies, the new one last.
        assertEquals("每季度也要请专业人员检查。", text(replies.getAdapter().getView(2, null, replies), R.id.airplane_reply_content));

        // followed by the reply, the plane is in "my catches"; left, it is not
        AirplaneMessageActivity messages = messages(page);
        // Place 1 in "my catches" now holds the plane just replied to.
        AirplaneObtainActivity followed = caught(messages, 1);
        assertEquals("门店灭火器应该多久检查一次？", text(followed.getWindow().getDecorView(), R.id.airplane_owner_question_content));
        // On a followed plane the attention button unfollows, and a toast confirms it.
        followed.findViewById(R.id.airplane_add_attention).performClick();
        await(() -> "取消关注成功".equals(lastToast()));
        assertEquals("选择关注", text(followed.getWindow().getDecorView(), R.id.airplane_attention_txt));
        AirplaneMessageActivity again = messages(page);
        again.findViewById(R.id.my_get).performClick();
        ListView got = (ListView) window(R.id.get_list);
        // Once left, the plane is gone, and one catch plus the footer remain.
        await(() -> got.getAdapter() != null && got.getAdapter().getCount() == 1 + 1);
        assertEquals("新员工培训在哪里报名？", text(got.getAdapter().getView(0, null, got), R.id.box_description));
    }

    @Test
    public void aReplyRaisesTheOwnersNewMessageCount() throws Exception {
        ManagerActivity manager = loggedIn();
        AirPlaneFragment annsPage = planePage(manager);
        AirplaneMessageActivity messages = messages(annsPage);
        leave(manager);
        AirplaneObtainActivity plane = found(messages, "投诉");
        plane.findViewById(R.id.airplane_add_reply).performClick();
        ((EditText) plane.findViewById(R.id.airplane_reply_eidt)).setText("先倾听，再道歉。");
        plane.findViewById(R.id.airplane_reply_submit).performClick();
        AirplaneObtainActivity replied = plane;
        await(() -> "1条回复".equals(text(replied.getWindow().getDecorView(), R.id.airplane_title_txt)));

        // bob had one reply of ann's unread; hers now makes two
        logOut(manager);
        ManagerActivity bob = loggedIn("bob", "study4ever");
        AirPlaneFragment bobsPage = planePage(bob);
        // ann's screen is gone, and the surface of its clouds with it
        surfaceGone(annsPage);
        // Bob's page must show two unread replies.
        await(() -> "2".equals(text(bobsPage.getView(), R.id.airplane_title_count)));
        leave(bob);
        assertEquals("2", text(bobsPage.getView(), R.id.airplane_title_count));
    }

    @Test
    public void aQuestionIsSearchedAndSentWithAPicture() throws Exception {
        ManagerActivity manager = loggedIn();
        // Twenty posts more than fill the search's first page.
        sendPlanes("培训问题 ", 20);
        AirplaneMessageActivity messages = messages(planePage(manager));
        leave(manager);
        // The first page holds twenty matches.
        ListView tips = search(messages, "培训", 20);
        MyQuestionActivity search = (MyQuestionActivity) tips.getContext();
        // a tap on the footer, shown while the next page comes, opens nothing
        api.holdApi("social/plane", true);
        scrollToEnd(tips);
        tap(tips, tips.getChildAt(tips.getChildCount() - 1));
        assertEquals(null, nextStarted());
        // Releasing the hold lets the next page come, which adds the one remaining match.
        api.holdApi("social/plane", false);
        await(() -> {
            waitFor(Duration.ofMillis(200));
            return tips.getAdapter().getCount() == 21 + 1;
        });
        // Row 20 is the match that was not among the test's own posts.
        assertEquals("新员工培训在哪里报名？", text(tips.getAdapter().getView(20, null, tips), R.id.tip_question));
        tips.performItemClick(null, 20, 20);
        AirplaneObtainActivity opened = open(AirplaneObtainActivity.class, nextStarted());
        assertEquals("新员工培训在哪里报名？", text(opened.getWindow().getDecorView(), R.id.airplane_owner_question_content));

        // asking: the text typed for the search, and pictures from the gallery, cropped
        search.findViewById(R.id.ask_question_btn).performClick();
        SendQuestionActivity send = open(SendQuestionActivity.class, nextStarted());
        // The send screen starts with the text typed for the search.
        assertEquals("培训", text(send.getWindow().getDecorView(), R.id.send_content));
        send.findViewById(R.id.add_pic).performClick();
        for (int i = 1; i <= 3; i++) {
            window(R.id.from_gallery).performClick();
            // Each picture goes through a pick from the gallery, then a crop, and each result is
            // handed back to the send screen.
            Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/" + i)));
            Intent crop = shadowOf(send).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap picture = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            // A final copy of i for the lambda; the upload count must reach it before the next
            // picture.
            int uploaded = i;
            await(() -> api.uploads.size() == uploaded);
        }
        settle();
        // the "×" of a picture removes it, and so does a long press; each cell keeps its own size
        ViewGroup pictures = (ViewGroup) send.findViewById(R.id.pic_list);
        // Three pictures plus the adding cell, and the fourth cell must end within the grid's
        // width.
        assertEquals(3 + 1, pictures.getChildCount());
        assertTrue(pictures.getChildAt(3).getRight() <= pictures.getWidth());
        pictures.getChildAt(0).findViewById(R.id.delet_img).performClick();
        await(() -> pictures.getChildCount() == 2 + 1);
        // After the "×" removes one, a long press on the first cell removes another.
        pictures.getChildAt(0).performLongClick();
        await(() -> pictures.getChildCount() == 1 + 1);
        // a long press on the adding cell removes nothing
        pictures.getChildAt(1).performLongClick();
        settle();
        assertEquals(1 + 1, pictures.getChildCount());
        ((EditText) send.findViewById(R.id.send_content)).setText("培训的教材在哪里领？");
        send.findViewById(R.id.send_btn).performClick();
        await(send::isFinishing);
        assertEquals(app().getString(R.string.send_question_callback_worn), lastToast());
        // The plane just sent is the last in the api's list of planes.
        JSONObject sent = api.planes.planes.get(api.planes.planes.size() - 1);
        assertEquals("培训的教材在哪里领？", sent.getString("content"));
        assertEquals(1, sent.getJSONArray("images").length());
        String address = sent.getJSONArray("images").getString(0);
        // The image address it carries must answer with 200 and decode as a bitmap.
        java.net.HttpURLConnection picture2 = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        assertEquals(200, picture2.getResponseCode());
        assertNotNull(android.graphics.BitmapFactory.decodeStream(picture2.getInputStream()));
    }
}
