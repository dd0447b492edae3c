/*
 * Part of the API stand-in (see ApiServer): courses and their sections, plans, exams and surveys,
 * each learner's tasks with their progress, purchases, and the learning record. The catalogue and
 * the learners' tasks come from seed.json; everything else is computed from what is posted.
 */
package apistub;

import apistub.ApiServer.Reply;
import apistub.ApiServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Learning {
    /** content_type numbers of the things a task points at */
    static final int COURSE = 11;
    static final int SECTION = 12;
    static final int PLAN = 13;
    static final int EXAM = 14;
    static final int SURVEY = 15;
    static final int COMPLETED = 3;

    private final Map<Integer, JSONObject> courses = new HashMap<>();
    final Map<Integer, JSONObject> sections = new HashMap<>();
    private final Map<Integer, JSONObject> plans = new HashMap<>();
    final Map<Integer, JSONObject> exams = new HashMap<>();
    final Map<Integer, JSONObject> surveys = new HashMap<>();
    /** every learner's tasks, by id, in the order they were made */
    final Map<Integer, JSONObject> tasks = new java.util.LinkedHashMap<>();
    /** exam, quiz and survey results, by id: user, kind, object, task, score, submitted */
    public final Map<Integer, JSONObject> results = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    Learning(ApiServer api, JSONObject seed) throws JSONException {
        for (JSONObject course : list(seed.getJSONArray("courses"))) {
            courses.put(course.getInt("id"), course);
            for (JSONObject section : list(course.getJSONArray("sections"))) {
                sections.put(section.getInt("id"), section);
            }
        }
        for (JSONObject plan : list(seed.getJSONArray("plans"))) {
            plans.put(plan.getInt("id"), plan);
        }
        for (JSONObject exam : list(seed.getJSONArray("exams"))) {
            exams.put(exam.getInt("id"), exam);
        }
        for (JSONObject survey : list(seed.getJSONArray("surveys"))) {
            surveys.put(survey.getInt("id"), survey);
        }
        for (JSONObject given : list(seed.getJSONArray("tasks"))) {
            String user = given.getString("user");
            String time = given.optString("create_time", ApiServer.now());
            JSONObject task;
            if (given.has("course")) {
                task = enrol(user, given.getInt("course"), 0, 0, time);
                JSONObject progress = given.optJSONObject("progress");
                for (JSONObject section : children(task.getInt("id"))) {
                    section.put("ratio", progress == null ? 0 : progress.optInt(section.getString("object_id")));
                    section.put("status", section.getInt("ratio") == 100 ? COMPLETED : 0);
                }
                recompute(task, given.optString("last_update_time", time));
            } else if (given.has("plan")) {
                task = newTask(user, "plan", given.getInt("plan"), PLAN, 0, time);
                task.put("urgency", given.optInt("urgency", 1)).put("expired_time", given.optString("expired_time"));
                JSONObject plan = plans.get(given.getInt("plan"));
                for (int course : ints(plan.optJSONArray("courses"))) {
                    enrol(user, course, task.getInt("id"), 0, time);
                }
                for (int exam : ints(plan.optJSONArray("exams"))) {
                    assign(user, "exam", exam, EXAM, task.getInt("id"), time);
                }
            } else if (given.has("exam")) {
                task = assign(user, "exam", given.getInt("exam"), EXAM, 0, time);
                if (given.has("score")) {
                    JSONObject result = results.get(task.getInt("exam_result"));
                    result.put("score", given.getInt("score")).put("submitted", given.getString("last_update_time"));
                    task.put("ratio", 100).put("status", COMPLETED).put("last_update_time", given.getString("last_update_time"));
                }
            } else {
                assign(user, "survey", given.getInt("survey"), SURVEY, 0, time);
            }
        }
        api.on("GET notification/learner/usertask/plan-mycourse", this::myCourses);
        api.on("GET course", this::catalogue);
        api.on("POST trade/course/purchase", this::purchase);
        api.on("POST trade/goods/premium/return", this::giveBack);
        api.on("GET notification/user-task", this::sectionTasks);
        api.on("GET notification/learner/usertask/ongoing-plan-survey", this::ongoing);
        api.on("GET notification/learner/task/record/detail", this::record);
        api.on("PUT notification/user-task/#", this::progress);
        api.on("GET util/accessurl", this::accessUrl);
        api.on("GET quiz/learner/quiz-detail/#", this::quiz);
        api.on("GET quiz/learner/exam/#", this::exam);
        api.on("GET quiz/learner/exam/answer/#", this::answers);
        api.on("POST quiz/learner/exam-result-detail", req -> submit(req, "exam_result", "exam", "quiz"));
        api.on("GET survey/learner/survey/questions/#", req -> questions(surveys.get(req.ids.get(0)), false));
        api.on("POST survey/learner/survey/answers", req -> submit(req, "survey_result", "survey"));
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static List<Integer> ints(JSONArray array) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getInt(i));
        }
        return out;
    }

    /** Credits a learner's balance; only a test's own call does this. */
    public synchronized void credit(String user, int coins) {
        balances.merge(user, coins, Integer::sum);
    }

    // ---- tasks

    private JSONObject newTask(String user, String type, int object, int contentType, int parent, String time)
            throws JSONException {
        JSONObject task = new JSONObject().put("id", ids.incrementAndGet()).put("user", user).put("type", type)
                .put("object_id", object).put("content_type", contentType).put("parent", parent).put("ratio", 0)
                .put("status", 0).put("exam_result", 0).put("urgency", 1).put("expired_time", "")
                .put("create_time", time).put("last_update_time", time);
        tasks.put(task.getInt("id"), task);
        return task;
    }

    /** A result to be submitted, for a quiz, exam or survey */
    private int newResult(String user, String kind, int object, int task) throws JSONException {
        int id = ids.incrementAndGet();
        results.put(id, new JSONObject().put("id", id).put("user", user).put("kind", kind).put("object", object)
                .put("task", task).put("score", 0).put("submitted", ""));
        return id;
    }

    /** An exam or survey task, with the result it will be submitted as */
    private JSONObject assign(String user, String type, int object, int contentType, int parent, String time)
            throws JSONException {
        JSONObject task = newTask(user, type, object, contentType, parent, time);
        return task.put("exam_result", newResult(user, type, object, task.getInt("id")));
    }

    /** A course task with a task for each of its sections, and a quiz result for each section quiz */
    private JSONObject enrol(String user, int courseId, int parent, int paid, String time) throws JSONException {
        JSONObject course = courses.get(courseId);
        JSONObject task = newTask(user, "course", courseId, COURSE, parent, time).put("paid", paid);
        int days = course.optInt("purchase_expired_days");
        if (days > 0) {
            task.put("expired_time", java.time.LocalDateTime.now().plusDays(days).withNano(0).toString().replace('T', ' '));
        }
        for (JSONObject section : list(course.getJSONArray("sections"))) {
            JSONObject child = newTask(user, "section", section.getInt("id"), SECTION, task.getInt("id"), time);
            if (section.optInt("quiz") > 0) {
                child.put("exam_result", newResult(user, "quiz", section.getInt("quiz"), child.getInt("id")));
            }
        }
        return task;
    }

    List<JSONObject> children(int parent) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject task : tasks.values()) {
            if (task.optInt("parent") == parent) {
                out.add(task);
            }
        }
        return out;
    }

    /** A task's ratio as the mean of its children's, completed at 100; then the same for its parent */
    void recompute(JSONObject task, String time) throws JSONException {
        List<JSONObject> children = children(task.getInt("id"));
        if (!children.isEmpty()) {
            int sum = 0;
            for (JSONObject child : children) {
                sum += child.getInt("ratio");
            }
            task.put("ratio", sum / children.size());
        }
        task.put("last_update_time", time);
        if (task.getInt("ratio") == 100) {
            task.put("status", COMPLETED);
        } else if (task.getInt("ratio") > 0) {
            task.put("status", 1);
        }
        JSONObject parent = tasks.get(task.getInt("parent"));
        if (parent != null) {
            recompute(parent, time);
        }
    }

    /** The learner's own task with that id, or 404 */
    JSONObject own(Request req, int id) throws Exception {
        JSONObject task = tasks.get(id);
        if (task == null || !task.getString("user").equals(req.user.getString("email"))) {
            throw new Reply(404, new JSONObject().put("detail", "Not found."));
        }
        return task;
    }

    private JSONObject courseJson(Request req, JSONObject course) throws JSONException {
        return new JSONObject().put("id", course.getInt("id")).put("name", course.getString("name"))
                .put("description", course.optString("description")).put("big_cover", course.optString("cover", "cover.png").isEmpty() ? "" : ApiServer.media(req, course.optString("cover", "cover.png")))
                .put("click_num", course.optInt("click_num")).put("credit", course.optInt("credit"))
                .put("rating", course.optInt("rating")).put("price", course.optInt("price"))
                .put("purchase_expired_days", course.optInt("purchase_expired_days"))
                .put("trial_url", "").put("create_time", course.getString("create_time"))
                .put("object_id", course.getInt("id")).put("content_type", COURSE);
    }

    private int leftTime(JSONObject task) throws JSONException {
        boolean submitted = !results.get(task.getInt("exam_result")).getString("submitted").isEmpty();
        return submitted ? 0 : exams.get(task.getInt("object_id")).optInt("minutes", 30) * 60;
    }

    /** A task as the app reads it, with the course, section, plan or survey it is for */
    JSONObject taskJson(Request req, JSONObject task) throws JSONException {
        JSONObject out = new JSONObject(task, new String[]{"id", "type", "parent", "object_id", "content_type", "ratio",
                "status", "exam_result", "expired_time", "urgency", "create_time", "last_update_time"});
        int object = task.getInt("object_id");
        switch (task.getString("type")) {
            case "course":
                out.put("course", courseJson(req, courses.get(object)));
                break;
            case "section":
                JSONObject section = sections.get(object);
                out.put("section", new JSONObject().put("id", object).put("title", section.getString("title"))
                        .put("url", ApiServer.media(req, section.getString("file")))
                        .put("media_type", section.getString("file").endsWith(".pdf") ? 1 : 2)
                        .put("quiz", section.optInt("quiz")).put("quiz_is_controled", section.optBoolean("quiz_is_controled")));
                break;
            case "plan":
                JSONArray planCourses = new JSONArray();
                JSONArray planExams = new JSONArray();
                for (JSONObject child : children(task.getInt("id"))) {
                    if ("course".equals(child.getString("type"))) {
                        planCourses.put(courseJson(req, courses.get(child.getInt("object_id")))
                                .put("task", new JSONObject().put("id", child.getInt("id"))));
                    } else {
                        planExams.put(new JSONObject().put("id", child.getInt("object_id"))
                                .put("name", exams.get(child.getInt("object_id")).getString("name"))
                                .put("exam_result", child.getInt("exam_result")).put("left_spent_time", leftTime(child)));
                    }
                }
                out.put("plan", new JSONObject().put("id", object).put("title", plans.get(object).getString("title"))
                        .put("courses", planCourses).put("exams", planExams));
                break;
            case "survey":
                out.put("survey", new JSONObject().put("id", object).put("name", surveys.get(object).getString("name"))
                        .put("survey_result", task.getInt("exam_result")));
                break;
            default:
                break;
        }
        return out;
    }

    private List<JSONObject> mine(Request req, List<String> types, boolean topOnly) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject task : tasks.values()) {
            if (task.getString("user").equals(req.user.getString("email")) && types.contains(task.getString("type"))
                    && (!topOnly || task.getInt("parent") == 0)) {
                out.add(task);
            }
        }
        return out;
    }

    // ---- calls

    /** my courses: the learner's own courses and plans, newest first */
    private synchronized JSONObject myCourses(Request req) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> mine = mine(req, List.of("course", "plan"), true);
        for (int i = mine.size() - 1; i >= 0; i--) {
            items.add(taskJson(req, mine.get(i)));
        }
        return ApiServer.page(req, items, "page_next", 14);
    }

    /** the course library, newest first, with buy_status 1 for a course the learner holds */
    private synchronized JSONObject catalogue(Request req) throws Exception {
        java.util.Set<Integer> held = new java.util.HashSet<>();
        for (JSONObject task : mine(req, List.of("course"), false)) {
            held.add(task.getInt("object_id"));
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject course : courses.values()) {
            items.add(courseJson(req, course).put("buy_status", held.contains(course.getInt("id")) ? 1 : 0));
        }
        items.sort(Comparator.comparing((JSONObject c) -> c.optString("create_time")).reversed());
        return ApiServer.page(req, items, "next", 20);
    }

    /** Enrols the learner in a course: free, or paid from the balance; refused when unpaid */
    private synchronized JSONObject purchase(Request req) throws Exception {
        JSONObject course = courses.get(Integer.parseInt(req.form.getOrDefault("course", "0")));
        if (course == null) {
            throw new Reply(404, new JSONObject().put("detail", "No such course."));
        }
        String user = req.user.getString("email");
        for (JSONObject task : mine(req, List.of("course"), false)) {
            if (task.getInt("object_id") == course.getInt("id")) {
                throw new Reply(400, new JSONObject().put("detail", "Already enrolled."));
            }
        }
        int price = course.optInt("price");
        if (balances.getOrDefault(user, 0) < price) {
            throw new Reply(402, new JSONObject().put("detail", "Payment required."));
        }
        balances.merge(user, -price, Integer::sum);
        JSONObject task = enrol(user, course.getInt("id"), 0, price, ApiServer.now());
        return new JSONObject().put("detail", taskJson(req, task));
    }

    /** Drops a course the learner holds, while none of its sections has progress, and refunds it */
    private synchronized JSONObject giveBack(Request req) throws Exception {
        int object = Integer.parseInt(req.form.getOrDefault("object_id", "0"));
        int contentType = Integer.parseInt(req.form.getOrDefault("content_type", "0"));
        for (JSONObject task : mine(req, List.of("course"), true)) {
            if (task.getInt("object_id") == object && task.getInt("content_type") == contentType) {
                for (JSONObject section : children(task.getInt("id"))) {
                    if (section.getInt("ratio") > 0) {
                        throw new Reply(400, new JSONObject().put("detail", "The course has been studied."));
                    }
                }
                for (JSONObject section : children(task.getInt("id"))) {
                    tasks.remove(section.getInt("id"));
                }
                tasks.remove(task.getInt("id"));
                balances.merge(req.user.getString("email"), task.optInt("paid"), Integer::sum);
                return new JSONObject().put("detail", "Success");
            }
        }
        throw new Reply(404, new JSONObject().put("detail", "No such course."));
    }

    /** the section tasks of one of the learner's courses, in the course's order */
    private synchronized JSONObject sectionTasks(Request req) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject task : children(own(req, Integer.parseInt(req.query.getOrDefault("parent", "0"))).getInt("id"))) {
            if (task.getString("type").equals(req.query.getOrDefault("type", "section"))) {
                items.add(taskJson(req, task));
            }
        }
        return ApiServer.page(req, items, "next", 20);
    }

    /** the task centre: unfinished plans and surveys; content=course|exam keeps plans holding such, content=survey surveys */
    private synchronized JSONObject ongoing(Request req) throws Exception {
        String content = req.query.getOrDefault("content", "");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject task : mine(req, List.of("plan", "survey"), true)) {
            if (task.getInt("status") >= COMPLETED) {
                continue;
            }
            JSONObject json = taskJson(req, task);
            boolean keep;
            switch (content) {
                case "course":
                case "exam":
                    keep = json.has("plan") && json.getJSONObject("plan").getJSONArray(content + "s").length() > 0;
                    break;
                case "":
                    keep = true;
                    break;
                default:
                    keep = json.getString("type").equals(content);
                    break;
            }
            if (keep) {
                items.add(json);
            }
        }
        return ApiServer.page(req, items, "next", 20);
    }

    /** the learning record: finished or expired tasks and submitted quizzes of the year asked for, newest first */
    private synchronized JSONObject record(Request req) throws Exception {
        String year = req.query.getOrDefault("year", "");
        int above = Integer.parseInt(req.query.getOrDefault("status__gt", "2"));
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject task : mine(req, List.of("course", "exam", "plan"), false)) {
            if (task.getInt("status") > above) {
                JSONObject row = new JSONObject().put("type", task.getString("type")).put("status", task.getInt("status"))
                        .put("time", task.getString("last_update_time")).put("user_task", task.getInt("id"))
                        .put("task", new JSONObject().put("id", task.getInt("id"))).put("exam_result", task.getInt("exam_result"));
                JSONObject json = taskJson(req, task);
                if (json.has("course")) {
                    JSONObject course = json.getJSONObject("course");
                    row.put("id", course.getInt("id")).put("name", course.getString("name")).put("big_cover", course.getString("big_cover"))
                            .put("credit", course.getInt("credit")).put("description", course.getString("description"));
                } else if (json.has("plan")) {
                    row.put("id", task.getInt("object_id")).put("name", json.getJSONObject("plan").getString("title"));
                } else {
                    row.put("id", task.getInt("object_id")).put("name", exams.get(task.getInt("object_id")).getString("name"))
                            .put("score", results.get(task.getInt("exam_result")).getInt("score"));
                }
                records.add(row);
            }
        }
        for (JSONObject result : results.values()) {
            if ("quiz".equals(result.getString("kind")) && !result.getString("submitted").isEmpty()
                    && result.getString("user").equals(req.user.getString("email")) && COMPLETED > above) {
                records.add(new JSONObject().put("type", "quiz").put("status", COMPLETED).put("time", result.getString("submitted"))
                        .put("id", result.getInt("object")).put("name", exams.get(result.getInt("object")).getString("name"))
                        .put("score", result.getInt("score")).put("exam_result", result.getInt("id")));
            }
        }
        records.removeIf(row -> !row.optString("time").startsWith(year));
        records.sort(Comparator.comparing((JSONObject row) -> row.optString("time")).reversed());
        int count = Integer.parseInt(req.query.getOrDefault("count", "20"));
        return new JSONObject().put("detail", new JSONObject().put("records", new JSONArray(records.subList(0, Math.min(count, records.size())))));
    }

    /** A section's progress: the ratio only rises, 100 completes it, and its course follows */
    private synchronized JSONObject progress(Request req) throws Exception {
        JSONObject task = own(req, req.ids.get(0));
        int ratio = Math.max(0, Math.min(100, Integer.parseInt(req.form.getOrDefault("ratio", "0"))));
        if (ratio > task.getInt("ratio")) {
            task.put("ratio", ratio);
            recompute(task, ApiServer.now());
        }
        return taskJson(req, task);
    }

    /** The address to fetch a section's media from, for a learner who holds the section */
    private synchronized JSONObject accessUrl(Request req) throws Exception {
        String url = req.query.getOrDefault("url", "").replaceAll("\\?.*", "");
        String file = url.substring(url.lastIndexOf('/') + 1);
        for (JSONObject task : mine(req, List.of("section"), false)) {
            if (sections.get(task.getInt("object_id")).getString("file").equals(file)) {
                return new JSONObject().put("detail", new JSONObject().put("url", ApiServer.media(req, file)));
            }
        }
        throw new Reply(403, new JSONObject().put("detail", "You do not hold this media."));
    }

    // ---- exams, quizzes and surveys

    /** The questions as the app reads them; the answer key only when asked for */
    private static JSONObject questions(JSONObject paper, boolean withKey) throws Exception {
        if (paper == null) {
            throw new Reply(404, new JSONObject().put("detail", "Not found."));
        }
        JSONArray out = new JSONArray();
        for (JSONObject question : list(paper.getJSONArray("questions"))) {
            JSONArray options = new JSONArray();
            for (JSONObject option : list(question.optJSONArray("options"))) {
                JSONObject shown = new JSONObject().put("order", option.getInt("order")).put("content", option.getString("content"));
                options.put(withKey ? shown.put("is_correct", option.optBoolean("is_correct")) : shown);
            }
            out.put(new JSONObject(question, new String[]{"id", "type", "title", "score"}).put("options", options));
        }
        return new JSONObject().put("questions", out);
    }

    /** The learner's own result with that id, of one of those kinds, or 404 */
    private JSONObject result(Request req, String id, String... kinds) throws Exception {
        JSONObject result = id.matches("\\d+") ? results.get(Integer.parseInt(id)) : null;
        if (result == null || !result.getString("user").equals(req.user.getString("email"))
                || !List.of(kinds).contains(result.getString("kind"))) {
            throw new Reply(404, new JSONObject().put("detail", "No such result."));
        }
        return result;
    }

    private synchronized JSONObject quiz(Request req) throws Exception {
        JSONObject quiz = exams.get(req.ids.get(0));
        return questions(quiz, false).put("detail", new JSONObject().put("name", quiz.getString("name"))
                .put("passmark", quiz.getInt("passmark")));
    }

    /** An exam's questions, for a learner it is assigned to */
    private synchronized JSONObject exam(Request req) throws Exception {
        for (JSONObject task : mine(req, List.of("exam"), false)) {
            if (task.getInt("object_id") == req.ids.get(0)) {
                return questions(exams.get(req.ids.get(0)), false);
            }
        }
        throw new Reply(403, new JSONObject().put("detail", "This exam is not assigned to you."));
    }

    /** An exam with its answer key, only for a submitted result of this learner */
    private synchronized JSONObject answers(Request req) throws Exception {
        JSONObject result = result(req, req.query.getOrDefault("exam_result", ""), "exam", "quiz");
        if (result.getString("submitted").isEmpty() || result.getInt("object") != req.ids.get(0)) {
            throw new Reply(403, new JSONObject().put("detail", "The answers are not open to you."));
        }
        return questions(exams.get(req.ids.get(0)), true);
    }

    /** Submits a result once: an exam or quiz is graded against its key, and its task is completed */
    private synchronized JSONObject submit(Request req, String key, String... kinds) throws Exception {
        JSONObject body = new JSONObject(req.body);
        JSONObject result = result(req, body.optString(key), kinds);
        if (!result.getString("submitted").isEmpty()) {
            throw new Reply(400, new JSONObject().put("detail", "Already submitted."));
        }
        JSONObject paper = "survey".equals(result.getString("kind")) ? surveys.get(result.getInt("object"))
                : exams.get(result.getInt("object"));
        Map<String, JSONObject> given = new HashMap<>();
        for (JSONObject answer : list(body.getJSONArray("answers"))) {
            given.put(answer.getString("question"), answer);
        }
        int score = 0;
        for (JSONObject question : list(paper.getJSONArray("questions"))) {
            JSONObject answer = given.getOrDefault(question.getString("id"), new JSONObject());
            java.util.Set<Integer> chosen = new java.util.TreeSet<>(ints(answer.optJSONArray("orders")));
            java.util.Set<Integer> right = new java.util.TreeSet<>();
            for (JSONObject option : list(question.optJSONArray("options"))) {
                if (option.optBoolean("is_correct")) {
                    right.add(option.getInt("order"));
                }
            }
            boolean correct = question.has("answer") ? question.getString("answer").equals(answer.optString("answers").trim())
                    : !right.isEmpty() && right.equals(chosen);
            score += correct ? question.optInt("score") : 0;
        }
        String time = ApiServer.now();
        result.put("score", score).put("submitted", time).put("answers", body.getJSONArray("answers"));
        JSONObject task = tasks.get(result.getInt("task"));
        if (task != null && !"section".equals(task.getString("type"))) {
            task.put("ratio", 100);
            recompute(task, time);
        }
        return new JSONObject().put("detail", "Success").put("score", score);
    }
}
