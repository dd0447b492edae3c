/*
 * Part of the API stand-in (see ApiServer): paper airplanes (questions with pictures), their
 * replies, the planes each learner follows ("parking apron") and what each has read of the
 * replies. The seed's planes and replies come from seed.json; all else is what is posted.
 */
package apistub;

import apistub.ApiServer.Reply;
import apistub.ApiServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Planes {
    private final ApiServer api;
    /** planes, oldest first: id, owner, content, images (seed file names or addresses), create_time */
    public final List<JSONObject> planes;
    /** replies, oldest first: id, plane, user, content, create_time */
    private final List<JSONObject> replies;
    /** the planes each learner follows */
    private final Map<String, Set<Integer>> follows = new HashMap<>();
    /** the last reply each learner has read of each plane, by "user plane" */
    private final Map<String, Integer> read = new HashMap<>();
    private int nextId = 100;

    Planes(ApiServer api, JSONObject seed) throws org.json.JSONException {
        this.api = api;
        planes = Learning.list(seed.getJSONArray("planes"));
        replies = Learning.list(seed.getJSONArray("replies"));
        for (JSONObject follow : Learning.list(seed.getJSONArray("follows"))) {
            follows.computeIfAbsent(follow.getString("user"), user -> new HashSet<>()).add(follow.getInt("plane"));
        }
        api.on("GET social/plane", this::planes);
        api.on("POST social/plane", this::send);
        api.on("GET social/plane/parking-apron", this::apron);
        api.on("POST social/plane/parking-apron", this::follow);
        api.on("DELETE social/plane/parking-apron/#", this::unfollow);
        api.on("GET social/plane/parking-apron/new-message", this::newMessages);
        api.on("GET social/plane/discuss", this::replies);
        api.on("POST social/plane/discuss", this::reply);
    }

    private Set<Integer> followed(Request req) throws Exception {
        return follows.computeIfAbsent(req.user.getString("email"), user -> new HashSet<>());
    }

    private JSONObject plane(int id) throws Exception {
        for (JSONObject plane : planes) {
            if (plane.getInt("id") == id) {
                return plane;
            }
        }
        throw new Reply(404, new JSONObject().put("detail", "No such plane."));
    }

    /** A plane as the app reads it, for the asking learner */
    private JSONObject planeJson(Request req, JSONObject plane) throws Exception {
        JSONArray images = new JSONArray();
        for (int i = 0; i < plane.getJSONArray("images").length(); i++) {
            String image = plane.getJSONArray("images").getString(i);
            images.put(new JSONObject().put("image", image.startsWith("http") ? image : ApiServer.media(req, image)));
        }
        JSONObject owner = api.user(plane.getString("owner"));
        return new JSONObject(plane, new String[]{"id", "content", "create_time"}).put("images", images)
                .put("owner_info", new JSONObject().put("icon", ApiServer.media(req, owner.getString("icon")))
                        .put("account_name", owner.getString("account_name")))
                .put("is_inPlaneApron", String.valueOf(followed(req).contains(plane.getInt("id"))));
    }

    /** Replies to a plane by others that the learner has not read yet */
    private int unread(Request req, int plane) throws Exception {
        String user = req.user.getString("email");
        int count = 0;
        for (JSONObject reply : replies) {
            count += reply.getInt("plane") == plane && !reply.getString("user").equals(user)
                    && reply.getInt("id") > read.getOrDefault(user + " " + plane, 0) ? 1 : 0;
        }
        return count;
    }

    /** with q: the planes whose text holds q, newest first; without: one plane of another learner, caught at random */
    private synchronized JSONObject planes(Request req) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = planes.size() - 1; i >= 0; i--) {
            JSONObject plane = planes.get(i);
            boolean mine = plane.getString("owner").equals(req.user.getString("email"));
            if (req.query.containsKey("q") ? plane.getString("content").contains(req.query.get("q")) : !mine) {
                found.add(planeJson(req, plane));
            }
        }
        if (req.query.containsKey("q")) {
            return ApiServer.page(req, found, "next", 20);
        }
        if (found.isEmpty()) {
            throw new Reply(404, new JSONObject().put("detail", "Nothing to catch."));
        }
        List<JSONObject> fresh = new ArrayList<>();
        for (JSONObject plane : found) {
            if ("false".equals(plane.getString("is_inPlaneApron"))) {
                fresh.add(plane);
            }
        }
        List<JSONObject> from = fresh.isEmpty() ? found : fresh;
        return new JSONObject().put("results", new JSONArray().put(from.get(api.random.nextInt(from.size()))));
    }

    private synchronized JSONObject send(Request req) throws Exception {
        JSONObject body = new JSONObject(req.body);
        JSONObject plane = new JSONObject().put("id", nextId++).put("owner", req.user.getString("email"))
                .put("content", body.getString("content")).put("images", body.optJSONArray("images") == null
                        ? new JSONArray() : body.getJSONArray("images")).put("create_time", ApiServer.now());
        planes.add(plane);
        return planeJson(req, plane);
    }

    /** type 1: the learner's own planes; type 2: the planes the learner follows; each with its unread replies */
    private synchronized JSONObject apron(Request req) throws Exception {
        boolean own = "1".equals(req.query.get("type"));
        List<JSONObject> items = new ArrayList<>();
        for (int i = planes.size() - 1; i >= 0; i--) {
            JSONObject plane = planes.get(i);
            int id = plane.getInt("id");
            if (own ? plane.getString("owner").equals(req.user.getString("email")) : followed(req).contains(id)) {
                items.add(new JSONObject().put("id", id).put("new_message_num", unread(req, id)).put("plane_info", planeJson(req, plane)));
            }
        }
        return ApiServer.page(req, items, "next", 10);
    }

    /** Follows a plane; the record's id is the plane's */
    private synchronized JSONObject follow(Request req) throws Exception {
        int id = plane(Integer.parseInt(req.form.getOrDefault("plane", "0"))).getInt("id");
        followed(req).add(id);
        return new JSONObject().put("id", id).put("plane", id);
    }

    private synchronized JSONObject unfollow(Request req) throws Exception {
        if (!followed(req).remove(req.ids.get(0))) {
            throw new Reply(404, new JSONObject().put("detail", "Not followed."));
        }
        throw new Reply(204, new JSONObject());
    }

    private synchronized JSONObject newMessages(Request req) throws Exception {
        int total = 0;
        for (JSONObject plane : planes) {
            int id = plane.getInt("id");
            if (plane.getString("owner").equals(req.user.getString("email")) || followed(req).contains(id)) {
                total += unread(req, id);
            }
        }
        return new JSONObject().put("code", 0).put("detail", new JSONObject().put("total", total));
    }

    /** A plane's replies, oldest first; the learner has now read them */
    private synchronized JSONObject replies(Request req) throws Exception {
        int id = plane(Integer.parseInt(req.query.getOrDefault("plane", "0"))).getInt("id");
        JSONArray out = new JSONArray();
        int last = 0;
        for (JSONObject reply : replies) {
            if (reply.getInt("plane") == id) {
                out.put(new JSONObject(reply, new String[]{"id", "content", "create_time"}).put("user_info",
                        new JSONObject().put("account_name", api.user(reply.getString("user")).getString("account_name"))));
                last = reply.getInt("id");
            }
        }
        read.put(req.user.getString("email") + " " + id, last);
        return new JSONObject().put("count", out.length()).put("results", out);
    }

    /** Replies to a plane, and tells its owner and its followers by a push message */
    private synchronized JSONObject reply(Request req) throws Exception {
        JSONObject plane = plane(Integer.parseInt(req.form.getOrDefault("plane", "0")));
        String user = req.user.getString("email");
        JSONObject reply = new JSONObject().put("id", nextId++).put("plane", plane.getInt("id")).put("user", user)
                .put("content", req.form.getOrDefault("content", "")).put("create_time", ApiServer.now());
        replies.add(reply);
        Set<String> told = new HashSet<>();
        told.add(plane.getString("owner"));
        for (Map.Entry<String, Set<Integer>> follow : follows.entrySet()) {
            if (follow.getValue().contains(plane.getInt("id"))) {
                told.add(follow.getKey());
            }
        }
        told.remove(user);
        for (String learner : told) {
            api.push(learner, api.user(user).getString("nick_name") + "回复了纸飞机：" + reply.getString("content"));
        }
        return reply;
    }
}
