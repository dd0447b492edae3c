/*
 * Part of the API stand-in (see ApiServer): share notices of video clips, each learner's notes
 * ("mine say") on lessons, and the learner's own profile: name and password. The seed's notes
 * come from seed.json; all else is what is posted.
 */
package apistub;

import apistub.ApiServer.Reply;
import apistub.ApiServer.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Notes {
    /** the salt the app's password change encrypts with, as the app has it */
    private static final String CHANGE_SALT = "KEY_SALT_PLACEHOLDER";
    private final ApiServer api;
    /** share notices: user, src, object_id, content_type, record_id, share_code, create_time */
    public final List<JSONObject> shares = new ArrayList<>();
    /** notes, oldest first: id, user, content, section, play_start_point, share_url, create_time */
    public final List<JSONObject> notes;
    private int nextId = 100;

    Notes(ApiServer api, JSONObject seed) throws org.json.JSONException {
        this.api = api;
        notes = Learning.list(seed.getJSONArray("notes"));
        api.on("POST social/sharenotice", this::shareNotice);
        api.on("POST note/addnote", this::add);
        api.on("GET note/notelist", this::list);
        api.on("PUT note/updatenote/#", this::update);
        api.on("POST note/deletenote", this::delete);
        api.on("PUT user/userex/#", this::rename);
        api.on("POST user/new-password", this::newPassword);
    }

    /** Records a shared clip and gives it a record id and a share code */
    private synchronized JSONObject shareNotice(Request req) throws Exception {
        String code = Integer.toHexString(api.random.nextInt() | 0x10000000);
        JSONObject share = new JSONObject().put("user", req.user.getString("email")).put("src", req.form.getOrDefault("src", ""))
                .put("object_id", req.form.getOrDefault("object_id", "")).put("content_type", req.form.getOrDefault("content_type", ""))
                .put("record_id", shares.size() + 1).put("share_code", code).put("create_time", ApiServer.now());
        shares.add(share);
        return new JSONObject().put("record_id", String.valueOf(share.getInt("record_id"))).put("share_code", code);
    }

    // ---- notes

    /** A note as the app reads it: a PDF (type 1) or a video (type 2) from its section */
    private JSONObject noteJson(Request req, JSONObject note) throws Exception {
        JSONObject section = api.learning.sections.get(note.getInt("section"));
        String file = section == null ? "lesson.mp4" : section.getString("file");
        return new JSONObject(note, new String[]{"id", "content", "create_time", "share_url", "play_start_point"})
                .put("section_id", note.getInt("section")).put("type", file.endsWith(".pdf") ? 1 : 2)
                .put("url", ApiServer.media(req, file)).put("screenshot", ApiServer.media(req, "cover.png"));
    }

    private static int number(String text) {
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }

    /** The learner's own note with that id, or null */
    private JSONObject own(Request req, int id) throws Exception {
        for (JSONObject note : notes) {
            if (note.getInt("id") == id && note.getString("user").equals(req.user.getString("email"))) {
                return note;
            }
        }
        return null;
    }

    private synchronized JSONObject add(Request req) throws Exception {
        JSONObject note = new JSONObject().put("id", nextId++).put("user", req.user.getString("email"))
                .put("content", req.form.getOrDefault("content", ""))
                .put("section", number(req.form.getOrDefault("section_id", "")))
                .put("play_start_point", req.form.getOrDefault("play_start_point", "0"))
                .put("share_url", req.form.getOrDefault("share_url", "")).put("create_time", ApiServer.now());
        notes.add(note);
        return new JSONObject().put("code", 0).put("id", note.getInt("id"));
    }

    /** the learner's notes, newest first, those holding search only when it is given; paged by next */
    private synchronized JSONObject list(Request req) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            JSONObject note = notes.get(i);
            if (note.getString("user").equals(req.user.getString("email"))
                    && note.getString("content").contains(req.query.getOrDefault("search", ""))) {
                found.add(noteJson(req, note));
            }
        }
        JSONObject page = ApiServer.page(req, found, "next", 10);
        return page.put("previous", JSONObject.NULL);
    }

    /** Edits the text of the learner's own note */
    private synchronized JSONObject update(Request req) throws Exception {
        JSONObject note = own(req, req.ids.get(0));
        if (note == null) {
            throw new Reply(404, new JSONObject().put("detail", "Not found."));
        }
        note.put("content", new JSONObject(req.body).getString("content"));
        return noteJson(req, note);
    }

    /** Deletes the learner's own note, whose id is the whole body; code 1 when there is none */
    private synchronized JSONObject delete(Request req) throws Exception {
        JSONObject note = own(req, number(req.body.trim()));
        if (note == null) {
            return new JSONObject().put("code", 1).put("detail", "Not found.");
        }
        notes.remove(note);
        return new JSONObject().put("code", 0);
    }

    // ---- profile

    /** Renames the learner, whose extension record id the path names */
    private synchronized JSONObject rename(Request req) throws Exception {
        if (req.user.getInt("ue_id") != req.ids.get(0)) {
            throw new Reply(403, new JSONObject().put("detail", "Not your profile."));
        }
        req.user.put("nick_name", req.form.getOrDefault("nick_name", req.user.getString("nick_name")));
        return new JSONObject(req.user, new String[]{"u_id", "ue_id", "email", "account_name", "nick_name", "real_name",
                "province", "city", "gender", "phone"}).put("icon", req.base + "/media/" + req.user.getString("icon"));
    }

    /** Changes the password when the old one is right; both come encrypted as the app sends them */
    private synchronized JSONObject newPassword(Request req) throws Exception {
        String key = req.user.getString("email") + CHANGE_SALT;
        String old = ApiServer.decryptPassword(req.form.getOrDefault("old", ""), key);
        String fresh = ApiServer.decryptPassword(req.form.getOrDefault("new", ""), key);
        if (!req.user.getString("password").equals(old) || fresh == null || fresh.isEmpty()) {
            throw new Reply(400, new JSONObject().put("detail", "The old password is wrong."));
        }
        req.user.put("password", fresh);
        return new JSONObject().put("detail", "Success");
    }
}
