/*
 * Static entry points that build a JSONAjaxCallback or JSONArrayCallback, give it optional form
 * params, a JSON body or an extra GET or POST hook, set its URL, and start it with async(context).
 * Each method checks the callback first: a null callback only logs an error, and no request
 * starts. getJSONObject, getJSONObject2, getJSONArray and postData3 pass useCache, so a failed
 * response can fall back to the copy stored by an earlier success. postData, postGeneralData and
 * postData2 use the one-argument constructor, which has no such fallback. The methods whose names
 * end in 2 return the started callback, or null when none was started.
 */
package norletra.core.json;

import android.content.Context;

import norletra.core.log.Trace;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：开启请求线程
 */
public final class ResourceManager {
    private final static String TAG = "ResourceManager";

    /**
     * 获取 json对象 中转站
     */
    public final static void getJSONObject(String url,
                                           IResourceDownloadCallback callback, IGetExtra getExtra,
                                           boolean useCache, Context context) {
        // Without a callback there is nowhere to deliver the result, so the request is skipped.
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            Trace.i(TAG, url);
            JSONAjaxCallback cb = new JSONAjaxCallback(callback, useCache,
                    context);
            // The hook is optional; without it the GET is sent as the callback builds it.
            if (getExtra != null) {
                cb.setIGetExtra(getExtra);
            }
            // Started only after the hook and URL are set, so the request sees them.
            cb.url(url).async(context);
        }
    }

    /**
     * Same as getJSONObject, but returns the callback it started so the caller keeps a handle on
     * it.
     */
    public final static JSONAjaxCallback getJSONObject2(String url,
                                                        IResourceDownloadCallback callback, IGetExtra getExtra,
                                                        boolean useCache, Context context) {
        JSONAjaxCallback cb = null;
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            Trace.i(TAG, url);
            cb = new JSONAjaxCallback(callback, useCache, context);
            if (getExtra != null) {
                cb.setIGetExtra(getExtra);
            }
            cb.url(url).async(context);
        }
        // Null when callback was null and nothing was started.
        return cb;
    }

    /**
     * 获取 json数组 中转站
     */
    public final static void getJSONArray(String url,
                                          IResourceDownloadCallback callback, IGetExtra getExtra,
                                          boolean useCache, Context context) {
        // Same as getJSONObject, but the response is parsed as a JSONArray and gets no "url"
        // field.
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            Trace.i(TAG, url);
            JSONArrayCallback cb = new JSONArrayCallback(callback, useCache,
                    context);
            if (getExtra != null) {
                cb.setIGetExtra(getExtra);
            }
            cb.url(url).async(context);
        }
    }

    /**
     * 提交 表单数据 中转站
     */
    public final static void postData3(String url,
                                       Map<String, Object> postparameters,
                                       IResourceDownloadCallback callback, IPostExtra postExtra,
                                       boolean isLogin, boolean useCache, Context context) {
        // The only form-posting method that passes useCache, so its callback can fall back to a
        // stored copy.
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            Trace.i(TAG, "url" + url);
            JSONAjaxCallback cb = new JSONAjaxCallback(callback, useCache,
                    context);
            // Hands the map to the callback as the request's form parameters.
            cb.params(postparameters);
            if (postExtra != null) {
                cb.setIPostExtra(postExtra);
            }
            cb.url(url).async(context);
        }
    }

    /**
     * 提交 表单数据 中转站
     */
    public final static void postData(String url,
                                      Map<String, Object> postparameters,
                                      IResourceDownloadCallback callback, IPostExtra postExtra,
                                      boolean isLogin, Context context) {
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            JSONAjaxCallback cb = new JSONAjaxCallback(callback);
            cb.fileCache(false);
            cb.params(postparameters);
            if (postExtra != null) {
                cb.setIPostExtra(postExtra);
            }
            cb.url(url).async(context);
        }
    }

    /**
     * 提交 json数据 中转站
     */
    public final static void postGeneralData(String url, JSONObject jsonBody,
                                             IResourceDownloadCallback callback, IPostExtra postExtra,
                                             boolean isLogin, Context context) {
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            JSONAjaxCallback cb = new JSONAjaxCallback(callback);
            cb.fileCache(false);
            // Sets a JSON body in place of the form params the other post methods use.
            cb.jsonBody(jsonBody);

            if (postExtra != null) {
                cb.setIPostExtra(postExtra);
            }
            cb.url(url).async(context);
        }
    }

    /**
     * 提交 表单数据 中转站
     */
    public final static JSONAjaxCallback postData2(String url,
                                                   Map<String, Object> postparameters,
                                                   IResourceDownloadCallback callback, IPostExtra postExtra,
                                                   boolean isLogin, Context context) {
        // Same as postData but returns the callback, or null when callback was null and nothing
        // was started.
        JSONAjaxCallback cb = null;
        if (callback == null) {
            Trace.e(TAG, "the callback is null!");
        } else {
            cb = new JSONAjaxCallback(callback);
            cb.params(postparameters);
            if (postExtra != null) {
                cb.setIPostExtra(postExtra);
            }
            cb.url(url).async(context);
        }
        return cb;
    }
}
