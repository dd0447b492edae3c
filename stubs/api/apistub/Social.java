/*
 * Part of the API stand-in (see ApiServer): the company's news and its offline events with their
 * registrations. The news and events come from seed.json; registrations are what is posted.
 */
package apistub;

import apistub.ApiServer.Reply;
import apistub.ApiServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Social {
    private final List<JSONObject> news;
    /** events, each with the learners registered to it under "registrations" */
    public final List<JSONObject> events;

    Social(ApiServer api, JSONObject seed) throws org.json.JSONException {
        news = Learning.list(seed.getJSONArray("news"));
        news.sort(Comparator.comparing((JSONObject item) -> item.optString("create_time")).reversed());
        events = Learning.list(seed.getJSONArray("events"));
        api.on("GET news", this::newsList);
        api.on("GET news/#", this::newsItem);
        api.on("GET event", this::eventList);
        api.on("POST event/register", this::register);
    }

    private static JSONObject newsJson(Request req, JSONObject item) throws Exception {
        return new JSONObject(item, new String[]{"id", "name", "abstract", "category_name", "create_time", "is_headliner"})
                .put("big_cover", ApiServer.media(req, item.optString("cover", "cover.png")));
    }

    /** the news, newest first; is_headliner=True keeps the headlines */
    private JSONObject newsList(Request req) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : news) {
            if (!"True".equals(req.query.get("is_headliner")) || item.optBoolean("is_headliner")) {
                items.add(newsJson(req, item));
            }
        }
        return ApiServer.page(req, items, "next", 20);
    }

    private JSONObject newsItem(Request req) throws Exception {
        for (JSONObject item : news) {
            if (item.getInt("id") == req.ids.get(0)) {
                return newsJson(req, item).put("content", item.getString("content"));
            }
        }
        throw new Reply(404, new JSONObject().put("detail", "Not found."));
    }

    private synchronized JSONObject eventJson(Request req, JSONObject event) throws Exception {
        JSONArray registrations = event.getJSONArray("registrations");
        boolean attend = false;
        for (int i = 0; i < registrations.length(); i++) {
            attend |= registrations.getString(i).equals(req.user.getString("email"));
        }
        return new JSONObject(event, new String[]{"id", "subject", "description", "limit", "status", "begin", "end",
                "register_end_time", "address", "contacter", "phone"})
                .put("image", ApiServer.media(req, event.optString("image", "cover.png")))
                .put("registered", registrations.length()).put("attend", attend);
    }

    private JSONObject eventList(Request req) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject event : events) {
            out.put(eventJson(req, event));
        }
        return new JSONObject().put("count", out.length()).put("results", out);
    }

    /** Registers the learner: once only (code 1 after), and never for a closed or full event (400) */
    private synchronized JSONObject register(Request req) throws Exception {
        for (JSONObject event : events) {
            if (String.valueOf(event.getInt("id")).equals(req.form.get("event"))) {
                JSONObject shown = eventJson(req, event);
                if (shown.getBoolean("attend")) {
                    return new JSONObject().put("code", 1).put("detail", "Already registered.");
                }
                if (event.getInt("status") != 0 || shown.getInt("registered") >= event.getInt("limit")) {
                    throw new Reply(400, new JSONObject().put("code", 2).put("detail", "Registration is closed."));
                }
                event.getJSONArray("registrations").put(req.user.getString("email"));
                return new JSONObject().put("code", 0).put("detail", "Success");
            }
        }
        throw new Reply(404, new JSONObject().put("detail", "No such event."));
    }
}
