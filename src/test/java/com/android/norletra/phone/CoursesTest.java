/*
 * Drives the learner's course screens under Robolectric against the API server that AppTestBase
 * starts. Each test logs in, reaches a page through the slide menu or a grid cell, waits for the
 * background requests to answer, and then checks rows, badges, toasts and started activities. The
 * private helpers find a fragment's pull-to-refresh grid by tag, count or bind its cells through
 * the adapter, and turn a tap into the Intent the app started, which open() then builds into a
 * live activity. Some tests change server state directly, through purchases sent with call(),
 * holdApi or credit, to steer what the app will see next.
 */
package com.android.norletra.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.norletra.phone.fragment.CourseLibraryFragment;
import com.android.norletra.phone.fragment.LearnRecordFragment;
import com.android.norletra.phone.fragment.MyCourseFragment;
import com.android.norletra.phone.fragment.TaskFragment;
import com.android.norletra.phone.hk.R;

import norletra.core.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CoursesTest extends AppTestBase {

    /**
     * Looks up the fragment by its tag on every call, so it throws a NullPointerException if that
     * page was never added. The grid sits in the fragment's view under R.id.grid_view.
     */
    private static PullToRefreshGridView grid(ManagerActivity manager, String tag) {
        return (PullToRefreshGridView) manager.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.grid_view);
    }

    /**
     * Returns -1 while the grid has no adapter yet. Awaits such as count(grid) == 3 therefore keep
     * waiting instead of failing on null before the first load answers.
     */
    private static int count(PullToRefreshGridView grid) {
        GridView view = grid.getRefreshableView();
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /**
     * Binds a fresh view for the position with no recycled view, so the cell shows the adapter's
     * data even when the grid has not laid that cell out.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a grid cell as a tap does and returns the activity the app then starts. */
    private static Intent tap(GridView grid, int position) {
        // The clicked view is passed as null, so the app's listener works from the position and id
        // alone. nextStarted() takes the started Intent off Robolectric's queue, so each tap's
        // Intent is read once, and it is null when the tap started nothing.
        grid.performItemClick(null, position, position);
        return nextStarted();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Checks the target class before building, so a wrong screen fails on the class name and
        // not on a later view lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void myCoursesShowsCoursesAndPlansWithTheirProgressAndOpensThem() throws Exception {
        ManagerActivity manager = loggedIn();
        PullToRefreshGridView grid = grid(manager, MyCourseFragment.TAG);
        // Three cells answer for ann: a course at 50%, the plan at position 1 with task_rl shown,
        // and a course at 100%.
        await(() -> count(grid) == 3);
        GridView view = grid.getRefreshableView();
        View course = cell(view, 0);
        assertEquals("客户服务基础", text(course, R.id.course_title));
        assertEquals("50%", text(course, R.id.ratio_txt));
        assertEquals("新员工培训计划", text(cell(view, 1), R.id.course_title));
        assertEquals(View.VISIBLE, cell(view, 1).findViewById(R.id.task_rl).getVisibility());
        assertEquals("100%", text(cell(view, 2), R.id.ratio_txt));
        // The menu badge is filled after the grid, so settle() lets it catch up. Child 1 of the
        // slide menu holds course_num, which must match the three cells.
        settle();
        TextView badge = (TextView) ((ListView) manager.findViewById(norletra.core.R.id.actions)).getChildAt(1)
                .findViewById(R.id.course_num);
        assertEquals("3", badge.getText().toString());

        // A course cell opens CourseDetailActivity with from_course set to true, while the plan
        // cell opens TaskInfoActivity.
        Intent detail = tap(view, 0);
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("from_course", false));
        Intent plan = tap(view, 1);
        assertEquals(TaskInfoActivity.class.getName(), plan.getComponent().getClassName());
    }

    @Test
    public void pagingLoadsTheNextPageAndStopsAtTheLastOne() throws Exception {
        ManagerActivity manager = loggedIn();
        // Buys courses 5 to 22 except the multiples of 3 (6, 9, …, 21). That is twelve purchases,
        // so with the three courses held at login the learner owns 15.
        for (int course = 5; course <= 22; course++) {
            if (course % 3 != 0) {
                call("trade/course/purchase/", "course=" + course);
            }
        }
        PullToRefreshGridView grid = grid(manager, MyCourseFragment.TAG);
        await(() -> count(grid) == 3);
        // A pull down at the top refreshes and shows the first page, 14 of the 15. A pull up at
        // the end then adds the one left, 12 + 3 = 15, and a further pull up finds nothing more,
        // so the count stays at 15.
        pull(grid, false);
        await(() -> count(grid) == 14);
        assertEquals(14, count(grid));
        pull(grid, true);
        await(() -> count(grid) == 12 + 3);
        assertEquals(15, count(grid));
        pull(grid, true);
        settle();
        assertEquals(15, count(grid));
        // The badge reports the full total, 15, not the 14 shown on the first page.
        TextView badge = (TextView) ((ListView) manager.findViewById(norletra.core.R.id.actions)).getChildAt(1)
                .findViewById(R.id.course_num);
        assertEquals("15", badge.getText().toString());
    }

    @Test
    public void pagesLeftOrResumedWhileLoadingLeaveNothingBehind() throws Exception {
        ManagerActivity manager = loggedIn();
        // my courses: the page leaves its activity while its refresh is out
        PullToRefreshGridView mine = grid(manager, MyCourseFragment.TAG);
        await(() -> count(mine) == 3);
        // holdApi keeps the plan-mycourse request from answering, so the refresh is still out when
        // the fragment is removed. Releasing it afterwards lets the late answer arrive with no
        // fragment to bind to, and settle() runs whatever callbacks follow.
        api.holdApi("notification/learner/usertask/plan-mycourse", true);
        pull(mine, false);
        settle();
        manager.getSupportFragmentManager().beginTransaction()
                .remove(manager.getSupportFragmentManager().findFragmentByTag(MyCourseFragment.TAG)).commit();
        manager.getSupportFragmentManager().executePendingTransactions();
        api.holdApi("notification/learner/usertask/plan-mycourse", false);
        settle();

        // the library, resumed while its first page is out: no dialog of the first resume stays
        api.holdApi("course", true);
        page(manager, 2, CourseLibraryFragment.TAG);
        // progressDialog is a static field, so the first resume's dialog is saved here before the
        // pause and resume can replace it. Both that dialog and the current one must be hidden
        // once the library's 20 rows arrive.
        android.app.Dialog first = CourseLibraryFragment.progressDialog;
        // Pauses and resumes the activity as the system would, while the held "course" request is
        // still out.
        new android.app.Instrumentation().callActivityOnPause(manager);
        new android.app.Instrumentation().callActivityOnResume(manager);
        settle();
        api.holdApi("course", false);
        PullToRefreshGridView library = grid(manager, CourseLibraryFragment.TAG);
        await(() -> count(library) == 20);
        settle();
        assertFalse(first.isShowing());
        assertFalse(CourseLibraryFragment.progressDialog.isShowing());
    }

    @Test
    public void theLibraryPagesShowsBoughtCoursesAndEnrolsInAFreeOne() throws Exception {
        ManagerActivity manager = loggedIn();
        page(manager, 2, CourseLibraryFragment.TAG);
        PullToRefreshGridView grid = grid(manager, CourseLibraryFragment.TAG);
        // The library's first page holds 20 courses, and a pull up at the end loads the other 2.
        await(() -> count(grid) == 20);
        pull(grid, true);
        await(() -> count(grid) == 22);
        GridView view = grid.getRefreshableView();
        // newest first: 4 (priced), 1, 2, 3 (held), then the electives
        assertEquals("销售技巧进阶", text(cell(view, 0), R.id.course_title));
        // check_rl shows on a course already held and is gone on an elective. Tapping the held
        // course only raises the slecte_course_worn toast.
        assertEquals(View.VISIBLE, cell(view, 1).findViewById(R.id.check_rl).getVisibility());
        assertEquals(View.GONE, cell(view, 4).findViewById(R.id.check_rl).getVisibility());
        view.performItemClick(null, 1, 1);
        assertEquals(app().getString(R.string.slecte_course_worn), lastToast());
        // a cell that showed a cover shows none for a course without one
        View reused = cell(view, 0);
        android.widget.ImageView cover = (android.widget.ImageView) reused.findViewById(R.id.course_img);
        // Waits until cell 0's cover has loaded, so the reuse below starts from a cell that really
        // shows an image.
        await(() -> cover.getDrawable() != null);
        // Rebinding the same view for position 5 must clear the old drawable, or a course without
        // a cover would keep the previous one.
        view.getAdapter().getView(5, reused, view);
        assertEquals("选修课程 21", text(reused, R.id.course_title));
        assertEquals(null, cover.getDrawable());

        // Tapping an elective opens a dialog titled with its name. Its button enrols the learner,
        // and the app then opens CourseDetailActivity with one chapter and uncheck_course visible.
        view.performItemClick(null, 4, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("选修课程 22", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.button).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        CourseDetailActivity detail = open(CourseDetailActivity.class, started[0]);
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.uncheck_course).getVisibility());
    }

    @Test
    public void aPricedCourseIsRefusedUntilTheLearnerHasCredit() throws Exception {
        ManagerActivity manager = loggedIn();
        page(manager, 2, CourseLibraryFragment.TAG);
        PullToRefreshGridView grid = grid(manager, CourseLibraryFragment.TAG);
        await(() -> count(grid) == 20);
        GridView view = grid.getRefreshableView();
        // Cell 0 is the priced course. With no credit, confirming the purchase yields the
        // insufficient-balance toast and starts nothing.
        view.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        await(() -> lastToast() != null);
        assertEquals("余额不足，购买失败！", lastToast());
        assertNull(nextStarted());

        // After 200 credit is added for ann, the same tap buys the course and opens its detail.
        api.learning.credit("ann", 200);
        view.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        assertEquals(CourseDetailActivity.class.getName(), started[0].getComponent().getClassName());
        // The test's own purchase of course 6 through call() answers with HTTP 402, which call()
        // copies into the JSON as status.
        assertEquals(402, call("trade/course/purchase/", "course=6").getInt("status"));
    }

    @Test
    public void courseDetailListsChaptersAndQuizzesAndGuardsAControlledQuiz() throws Exception {
        ManagerActivity manager = loggedIn();
        PullToRefreshGridView grid = grid(manager, MyCourseFragment.TAG);
        await(() -> count(grid) == 3);
        // Course cell 0 opens its detail, whose chapter list binds three rows: Ch.1, then the quiz
        // row headed 作业, then Ch.2.
        CourseDetailActivity detail = open(CourseDetailActivity.class, tap(grid.getRefreshableView(), 0));
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        assertEquals("《客户服务基础》", text(detail.getWindow().getDecorView(), R.id.course_name));
        View first = chapters.getAdapter().getView(0, null, chapters);
        assertEquals("Ch.1", text(first, R.id.course_head));
        assertEquals("服务礼仪.mp4", text(first, R.id.course_detail_title));
        assertEquals("作业", text(chapters.getAdapter().getView(1, null, chapters), R.id.course_head));
        assertEquals("Ch.2", text(chapters.getAdapter().getView(2, null, chapters), R.id.course_head));
        // a section has progress, so the course can't be dropped
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.uncheck_course).getVisibility());
        // the section of the controlled quiz is done, so the quiz opens
        chapters.performItemClick(null, 1, 1);
        // The quiz row opens TestDetailActivity with exam_type "quzi" and exam_id "3", both passed
        // as strings.
        Intent quiz = nextStarted();
        assertEquals(TestDetailActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("quzi", quiz.getStringExtra("exam_type"));
        assertEquals("3", quiz.getStringExtra("exam_id"));

        // The detail tab shows the course text and a section list. Section row 1 reports 100%, and
        // that finished section is what lets the quiz open.
        detail.findViewById(R.id.detail).performClick();
        ListView sections = (ListView) detail.findViewById(R.id.item_detail);
        assertEquals("学习接待顾客的礼仪和服务流程。", text(detail.getWindow().getDecorView(), R.id.detail_text));
        await(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 3);
        assertEquals("100%", text(sections.getAdapter().getView(1, null, sections), R.id.course_detail_time));
    }

    @Test
    public void aCourseIsDroppedWhileNothingIsStudiedAndItsQuizWaitsForTheSection() throws Exception {
        ManagerActivity manager = loggedIn();
        // Buying course 5 before the refresh puts it first in the grid, which brings the count to
        // four cells.
        call("trade/course/purchase/", "course=5");
        PullToRefreshGridView grid = grid(manager, MyCourseFragment.TAG);
        pull(grid, false);
        await(() -> count(grid) == 4);
        CourseDetailActivity detail = open(CourseDetailActivity.class, tap(grid.getRefreshableView(), 0));
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
        // Because its section is not finished, the quiz row of this new course only shows a toast
        // and starts no activity.
        chapters.performItemClick(null, 1, 1);
        assertEquals("完成课程后再做随堂测验，谢谢！", lastToast());
        assertNull(nextStarted());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.uncheck_course).getVisibility());
        // leftBtn confirms the drop and the detail activity finishes. A later refresh brings the
        // grid back to three cells.
        detail.findViewById(R.id.uncheck_course).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        await(detail::isFinishing);
        assertEquals("退课成功！", lastToast());
        pull(grid, false);
        await(() -> count(grid) == 3);
        assertEquals(3, count(grid));
        // a course with progress stays
        assertEquals(400, call("trade/goods/premium/return/", "object_id=1&content_type=11").getInt("status"));
    }

    @Test
    public void aPlanListsItsCoursesAndExams() throws Exception {
        ManagerActivity manager = loggedIn();
        PullToRefreshGridView grid = grid(manager, MyCourseFragment.TAG);
        await(() -> count(grid) == 3);
        TaskInfoActivity plan = open(TaskInfoActivity.class, tap(grid.getRefreshableView(), 1));
        settle();
        ExpandableListView list = (ExpandableListView) plan.findViewById(R.id.home_list);
        // The group row counts the plan's single course and single exam.
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("新员工培训计划", text(group, R.id.task_course_title));
        assertEquals("1", text(group, R.id.task_course_count));
        assertEquals("1", text(group, R.id.task_test_count));
        // Once group 0 is expanded, flat positions include the group row. Position 1 is therefore
        // the course child and position 2 the exam child, matching the clicks below.
        list.expandGroup(0);
        assertEquals("新员工入职指南", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.task_course_title));
        assertEquals("入职考试", text(list.getExpandableListAdapter().getChildView(0, 1, true, null, list), R.id.task_course_title));

        list.performItemClick(null, 1, 1);
        Intent course = nextStarted();
        CourseDetailActivity detail = open(CourseDetailActivity.class, course);
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 1);
        // The exam child starts an activity with exam_type "test" and exam_id "1".
        list.performItemClick(null, 2, 2);
        Intent exam = nextStarted();
        assertEquals("test", exam.getStringExtra("exam_type"));
        assertEquals("1", exam.getStringExtra("exam_id"));
    }

    @Test
    public void theTaskCentreShowsOngoingTasksByFilter() throws Exception {
        ManagerActivity manager = loggedIn();
        // Row 8 of the slide menu opens the task centre, which lists the plan first.
        TaskFragment tasks = (TaskFragment) page(manager, 8, TaskFragment.TAG);
        ExpandableListView list = (ExpandableListView) tasks.getView().findViewById(R.id.home_list);
        await(() -> list.getExpandableListAdapter() != null);
        assertEquals("新员工培训计划", text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.task_course_title));

        // task_filter opens menu_ll. research_btn then picks the survey filter, hides the menu and
        // reloads the list with the survey at the top.
        tasks.getView().findViewById(R.id.task_filter).performClick();
        assertEquals(View.VISIBLE, tasks.getView().findViewById(R.id.menu_ll).getVisibility());
        tasks.getView().findViewById(R.id.research_btn).performClick();
        await(() -> "培训满意度调查".equals(text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.task_course_title)));
        assertEquals(View.GONE, tasks.getView().findViewById(R.id.menu_ll).getVisibility());
        // Expanding the survey's group starts the survey at once, with exam_type "survey".
        list.expandGroup(0);
        Intent survey = nextStarted();
        assertEquals("survey", survey.getStringExtra("exam_type"));
    }

    @Test
    public void theLearningRecordShowsTheYearUnderEachMonthAndOpensItsRows() throws Exception {
        ManagerActivity manager = loggedIn();
        LearnRecordFragment record = (LearnRecordFragment) page(manager, 3, LearnRecordFragment.TAG);
        ListView list = (ListView) record.getView().findViewById(R.id.time_line_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // 2013 only, newest first: the exam of December, the course of November, the exam of October
        assertEquals(3, list.getAdapter().getCount());
        View december = list.getAdapter().getView(0, null, list);
        // head_img carries each row's month.
        assertEquals("12月", ((TextView) december.findViewById(R.id.head_img)).getText().toString());
        assertEquals("完成考试：安全知识考试", text(december, R.id.item_title));
        View november = list.getAdapter().getView(1, null, list);
        assertEquals("11月", ((TextView) november.findViewById(R.id.head_img)).getText().toString());
        assertEquals("完成课程：门店安全规范", text(november, R.id.item_title));

        // right_rl on the course row opens CourseDetailActivity with two chapters. On the exam row
        // it opens TestResultActivity with the score as the string "85" and a non-empty
        // exam_result.
        november.findViewById(R.id.right_rl).performClick();
        CourseDetailActivity detail = open(CourseDetailActivity.class, nextStarted());
        ListView chapters = (ListView) detail.findViewById(R.id.frame_list);
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
        december.findViewById(R.id.right_rl).performClick();
        Intent result = nextStarted();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("85", result.getStringExtra("exam_score"));
        assertFalse(result.getStringExtra("exam_result").isEmpty());
    }
}
