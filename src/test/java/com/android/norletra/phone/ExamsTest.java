/*
 * Takes exams, quizzes and a survey through TestDetailActivity under Robolectric against the API
 * server of AppTestBase, then checks toasts, timers and the results the server stored. exam() and
 * quiz() log in and walk from my courses to the plan's exam or to course 1's quiz. open() builds
 * the started activity and waits until its ViewFlow has pages or the activity is finishing. The
 * small helpers act only on the page the ViewFlow shows: choose() taps answer rows by index,
 * write() fills the text answer, next() turns the page, and submit() confirms and waits for the
 * finish.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.fragment.LearnRecordFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.fragment.TaskFragment;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.service.GikooLogic;

import java.time.Duration;

import norletra.core.pulltorefresh.library.PullToRefreshGridView;
import norletra.core.widget.viewflow.ViewFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ExamsTest extends AppTestBase {

    /**
     * Waiting on pages or on finishing means an activity that closes at once ends the await early
     * instead of using up all its rounds.
     */
    private static TestDetailActivity open(Intent intent) throws InterruptedException {
        assertEquals(TestDetailActivity.class.getName(), intent.getComponent().getClassName());
        TestDetailActivity test = Robolectric.buildActivity(TestDetailActivity.class, intent).setup().get();
        await(() -> flow(test).getAdapter().getCount() > 0 || test.isFinishing());
        return test;
    }

    private static ViewFlow flow(TestDetailActivity test) {
        return (ViewFlow) test.findViewById(R.id.viewflow);
    }

    /**
     * getSelectedView is the question page in view, so every helper below acts on the current
     * question only.
     */
    private static View page(TestDetailActivity test) {
        return flow(test).getSelectedView();
    }

    private static String title(TestDetailActivity test) {
        return ((TextView) page(test).findViewById(R.id.topic_content)).getText().toString();
    }

    /** Taps the options of the page shown, by their place */
    private static void choose(TestDetailActivity test, int... options) {
        // The options are the children of topic_answer_layout in order, so index 0 is the first
        // option. Tapping several of them on a multiple-choice page checks each one.
        ViewGroup rows = (ViewGroup) page(test).findViewById(R.id.topic_answer_layout);
        for (int option : options) {
            rows.getChildAt(option).performClick();
        }
    }

    private static void write(TestDetailActivity test, String text) {
        ((EditText) page(test).findViewById(R.id.answer_content)).setText(text);
    }

    private static void next(TestDetailActivity test) {
        test.findViewById(R.id.Testnextpage).performClick();
    }

    /** Submits and confirms */
    private static void submit(TestDetailActivity test) throws InterruptedException {
        // The confirm dialog must come from this submit tap. The await then returns once the
        // activity finishes after sending the answers.
        test.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(test::isFinishing);
    }

    /** The plan's exam, opened from the plan in my courses */
    private TestDetailActivity exam() throws Exception {
        // Cell 1 of my courses is the plan. Expanding its group puts the exam child at flat
        // position 2.
        ManagerActivity manager = loggedIn();
        PullToRefreshGridView grid = (PullToRefreshGridView) manager.getSupportFragmentManager()
                .findFragmentByTag(MyCourseFragment.TAG).getView().findViewById(R.id.grid_view);
        await(() -> grid.getRefreshableView().getAdapter() != null && grid.getRefreshableView().getAdapter().getCount() == 3);
        grid.getRefreshableView().performItemClick(null, 1, 1);
        TaskInfoActivity plan = Robolectric.buildActivity(TaskInfoActivity.class, nextStarted()).setup().get();
        settle();
        ExpandableListView list = (ExpandableListView) plan.findViewById(R.id.home_list);
        list.expandGroup(0);
        list.performItemClick(null, 2, 2);
        return open(nextStarted());
    }

    private JSONObject examResult() throws Exception {
        // Scans every stored result for kind "exam" on object 1 and returns the first match, or
        // null when none is stored.
        for (JSONObject result : api.learning.results.values()) {
            if ("exam".equals(result.getString("kind")) && result.getInt("object") == 1) {
                return result;
            }
        }
        return null;
    }

    /** The view shows, and stands whole inside the window */
    private static void assertInWindow(TestDetailActivity test, View view) {
        // Compares the view's bottom edge, its window y plus its height, with the decor view's
        // height. A view pushed partly below the window therefore fails.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && view.getHeight() > 0
                && at[1] + view.getHeight() <= test.getWindow().getDecorView().getHeight());
    }

    @Test
    public void anExamIsAnsweredPageByPageSubmittedAndGraded() throws Exception {
        TestDetailActivity test = exam();
        // Three questions are worth 40 + 40 + 20 = 100 points, and submit stays hidden until the
        // last page.
        assertEquals(3, flow(test).getAdapter().getCount());
        assertEquals("1.公司的上班时间是？（单选题， 40分)", title(test));
        assertEquals(View.GONE, test.findViewById(R.id.submit).getVisibility());
        settle();
        assertInWindow(test, page(test).findViewById(R.id.topic_content));
        assertInWindow(test, ((ViewGroup) page(test).findViewById(R.id.topic_answer_layout)).getChildAt(1));
        assertInWindow(test, test.findViewById(R.id.Testnextpage));
        choose(test, 1);
        next(test);
        assertEquals("2.哪些是门店的安全要求？（多选题， 40分)", title(test));
        choose(test, 0, 2);
        // Going back and forward keeps the answers already given; the full score below still
        // counts question 2.
        test.findViewById(R.id.Testpreviouspage).performClick();
        assertEquals("1.公司的上班时间是？（单选题， 40分)", title(test));
        next(test);
        next(test);
        assertEquals("3.公司客服热线的号码是？（填空题， 20分)", title(test));
        write(test, "400-800-1234");
        assertEquals(View.VISIBLE, test.findViewById(R.id.submit).getVisibility());
        // Two seconds of looper time take the countdown to 00:00:57.
        waitFor(Duration.ofSeconds(2));
        assertEquals("00:00:57", ((TextView) test.findViewById(R.id.timer)).getText().toString());

        submit(test);
        assertEquals(app().getString(R.string.test_result_submit_success), lastToast());
        // Option 1, options 0 and 2, and the typed number are all right, so the score is the full
        // 100.
        assertEquals(100, examResult().getInt("score"));
        // the exam's task is done, so the plan's exam can't be taken again
        JSONObject plan = call("notification/learner/usertask/plan-mycourse/?page=1&count=14", null)
                .getJSONArray("results").getJSONObject(1);
        assertEquals(0, plan.getJSONObject("plan").getJSONArray("exams").getJSONObject(0).getInt("left_spent_time"));

        // GikooLogic collects each question's checked options of the topic the exam left
        ShadowLog.clear();
        // getScore logs under the tag Trace. The check looks for question 1's orders [1], question
        // 2's orders [0, 2], and question id 13.
        GikooLogic.getScore(ApplicationGikoo.getCurrentTestTopic());
        String logged = ShadowLog.getLogsForTag("Trace").get(0).msg;
        assertTrue(logged, logged.contains("orders=[1]") && logged.contains("orders=[0, 2]") && logged.contains("question=13"));
    }

    @Test
    public void aWrongAnswerLowersTheScoreAndTheCountdownSubmits() throws Exception {
        TestDetailActivity test = exam();
        // Option 0 on question 1 is wrong and loses its 40 of the 100 points, leaving 60. There is
        // no manual submit here: 61 seconds of looper time run the countdown out and the app
        // submits on its own.
        choose(test, 0);
        next(test);
        choose(test, 0, 2);
        next(test);
        write(test, "400-800-1234");
        waitFor(Duration.ofSeconds(61));
        await(test::isFinishing);
        assertEquals("考试时间已到！考试成绩已经提交！", lastToast());
        assertEquals(60, examResult().getInt("score"));
    }

    @Test
    public void anUnansweredQuestionHoldsTheSubmit() throws Exception {
        TestDetailActivity test = exam();
        choose(test, 1);
        next(test);
        next(test);
        write(test, "400-800-1234");
        // The latest alert dialog is noted first, and assertSame then proves the tap raised no
        // confirm dialog, only the submit_test_tips toast. The stored result stays unsubmitted,
        // with an empty submitted field.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        test.findViewById(R.id.submit).performClick();
        assertEquals(app().getString(R.string.submit_test_tips), lastToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(test.isFinishing());
        assertEquals("", examResult().getString("submitted"));
    }

    @Test
    public void continueOpensAQuizUnderItsOwnResultOrAsksForAChapter() throws Exception {
        ManagerActivity manager = loggedIn();
        TestDetailActivity quiz = quiz(manager);
        // The chapter list that quiz() left open is found through the window stack, and its
        // context is the detail activity.
        CourseDetailActivity detail = (CourseDetailActivity) ((ListView) window(R.id.frame_list)).getContext();
        String result = quiz.getIntent().getStringExtra("exam_result");
        // the place kept from an earlier list of the course now holds its quiz
        Preference.setCourseInfo(app(), detail.getIntent().getStringExtra("course_id"), 1);
        // continue_btn opens the kept place. With 1 that place is the quiz row, which opens with
        // the same exam_result as the earlier quiz intent.
        detail.findViewById(R.id.continue_btn).performClick();
        assertEquals(result, nextStarted().getStringExtra("exam_result"));
        // and one the list no longer holds
        Preference.setCourseInfo(app(), detail.getIntent().getStringExtra("course_id"), 99);
        detail.findViewById(R.id.continue_btn).performClick();
        assertEquals(app().getString(R.string.course_detail_contimue_worn), lastToast());
    }

    /** Course 1's quiz, opened from its chapters tab */
    private TestDetailActivity quiz(ManagerActivity manager) throws Exception {
        PullToRefreshGridView grid = (PullToRefreshGridView) manager.getSupportFragmentManager()
                .findFragmentByTag(MyCourseFragment.TAG).getView().findViewById(R.id.grid_view);
        await(() -> grid.getRefreshableView().getAdapter() != null && grid.getRefreshableView().getAdapter().getCount() == 3);
        grid.getRefreshableView().performItemClick(null, 0, 0);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, nextStarted()).setup().get();
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        // Row 1 of course 1's three chapter rows is its quiz.
        chapters.performItemClick(null, 1, 1);
        return open(nextStarted());
    }

    @Test
    public void aSectionQuizIsSubmittedOnceOnly() throws Exception {
        ManagerActivity manager = loggedIn();
        TestDetailActivity test = quiz(manager);
        assertEquals("服务礼仪测验(通过：60分)", ((TextView) test.findViewById(R.id.test_detail_title)).getText().toString());
        // The first attempt, option 0 and then options 0 and 1, gets the success toast. The second
        // attempt with other answers is refused with quzi_result_submit_faild.
        choose(test, 0);
        next(test);
        choose(test, 0, 1);
        submit(test);
        assertEquals(app().getString(R.string.quzi_result_submit_success), lastToast());

        TestDetailActivity again = quiz(manager);
        choose(again, 1);
        next(again);
        choose(again, 2);
        submit(again);
        assertEquals(app().getString(R.string.quzi_result_submit_faild), lastToast());
        // Every submitted quiz result still scores 100, which shows the refused second attempt
        // changed nothing the server stored.
        for (JSONObject result : api.learning.results.values()) {
            if ("quiz".equals(result.getString("kind")) && !result.getString("submitted").isEmpty()) {
                assertEquals(100, result.getInt("score"));
            }
        }
    }

    @Test
    public void aSurveyFromTheTaskCentreIsAnswered() throws Exception {
        ManagerActivity manager = loggedIn();
        TaskFragment tasks = (TaskFragment) page(manager, 8, TaskFragment.TAG);
        tasks.getView().findViewById(R.id.task_filter).performClick();
        tasks.getView().findViewById(R.id.research_btn).performClick();
        ExpandableListView list = (ExpandableListView) tasks.getView().findViewById(R.id.home_list);
        await(() -> list.getExpandableListAdapter() != null && "培训满意度调查".equals(((TextView) list.getExpandableListAdapter()
                .getGroupView(0, false, null, list).findViewById(R.id.task_course_title)).getText().toString()));
        list.expandGroup(0);
        TestDetailActivity survey = open(nextStarted());
        // The survey takes one option on page 1 and a written answer on page 2.
        choose(survey, 0);
        next(survey);
        write(survey, "多安排实操练习");
        submit(survey);
        assertEquals(app().getString(R.string.survey_result_submit_success), lastToast());

        // Filtering again shows finish_all_task in if_sun_txt and makes rl visible, since no
        // survey is left.
        tasks.getView().findViewById(R.id.task_filter).performClick();
        tasks.getView().findViewById(R.id.research_btn).performClick();
        await(() -> app().getString(R.string.finish_all_task)
                .equals(((TextView) tasks.getView().findViewById(R.id.if_sun_txt)).getText().toString()));
        assertEquals(View.VISIBLE, tasks.getView().findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void aResultShowsThePassOrFailAndOpensItsAnswers() throws Exception {
        ManagerActivity manager = loggedIn();
        LearnRecordFragment record = (LearnRecordFragment) page(manager, 3, LearnRecordFragment.TAG);
        ListView list = (ListView) record.getView().findViewById(R.id.time_line_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 of the record is the passed exam, scored 85.
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_rl).performClick();
        Intent passed = nextStarted();
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, passed).setup().get();
        assertEquals("85", ((TextView) result.findViewById(R.id.test_result_point)).getText().toString());
        assertEquals("恭喜!\n 击败了85名同学!", ((TextView) result.findViewById(R.id.test_result_worn)).getText().toString());
        assertEquals("Ann", ((TextView) result.findViewById(R.id.test_result_name)).getText().toString());

        // test_once_more reopens the exam to read its answers. Submit stays gone, and even 61
        // seconds produce no timeout toast.
        result.findViewById(R.id.test_once_more).performClick();
        TestDetailActivity answers = open(nextStarted());
        assertEquals(View.GONE, answers.findViewById(R.id.submit).getVisibility());
        // the answers are read for as long as the learner likes, and nothing is sent
        waitFor(Duration.ofSeconds(61));
        settle();
        assertNotEquals("考试时间已到！考试成绩已经提交！", lastToast());
        ViewGroup rows = (ViewGroup) page(answers).findViewById(R.id.topic_answer_layout);
        // the key: option A (report the fire) is the right one
        assertEquals(app().getResources().getColor(R.color.gray),
                ((android.graphics.drawable.ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(app().getResources().getColor(R.color.white),
                ((android.graphics.drawable.ColorDrawable) rows.getChildAt(1).getBackground()).getColor());

        // Row 2 is the failed exam, and its message starts with 遗憾 instead of 恭喜.
        list.getAdapter().getView(2, null, list).findViewById(R.id.right_rl).performClick();
        TestResultActivity failed = Robolectric.buildActivity(TestResultActivity.class, nextStarted()).setup().get();
        assertTrue(((TextView) failed.findViewById(R.id.test_result_worn)).getText().toString().startsWith("遗憾"));
    }
}
