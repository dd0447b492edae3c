/*
 * Part of the API stand-in (see ApiServer): share notices of video clips.
 */
package apistub;

import apistub.ApiServer.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Notes {
    private final ApiServer api;
    /** share notices: user, src, object_id, content_type, record_id, share_code, create_time */
    public final List<JSONObject> shares = new ArrayList<>();

    Notes(ApiServer api) {
        this.api = api;
        api.on("POST social/sharenotice", this::shareNotice);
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
}
