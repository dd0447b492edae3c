/*
 * Sends HTTP requests through AQuery and hands each result to an IQueryCallback, with one blocking
 * DELETE done through Apache HttpClient instead. Every asynchronous method takes the same path:
 * make a new AQuery for the given context, attach a progress dialog when isProgress is true, build
 * an AjaxCallback that logs the status when the parsed result is null and then forwards url,
 * result and status, add an Authorization header when a token is given, and start the call.
 * Methods taking a Class install the shared GsonTransformer; the rest ask AQuery for a JSONObject.
 * The static aquery and dialog fields are overwritten by each call.
 */
package norletra.core.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 描述：httpclient
 */
public class HttpUtils {

    /**
     * Gives "HttpUtils" as the tag for the exception logs below.
     */
    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Reassigned at the start of every asynchronous request, so it holds only the AQuery of the
     * latest call.
     */
    private static AQuery aquery = null;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    private static volatile HttpUtils instance = null;
    /**
     * Static but filled in by the private constructor, which has always run once any instance
     * method can be called.
     */
    private static GsonTransformer gsonFormer = null;
    /**
     * Holds the latest dialog made for an isProgress request, which is handed to that request's
     * AQuery to show while it runs.
     */
    private static CustomProgressDialog dialog = null;

    /**
     * Private so getInstance is the only way to build the single instance.
     */
    private HttpUtils() {
        gsonFormer = new GsonTransformer();
    }

    /**
     * getInstance 单例化
     */
    public static HttpUtils getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null)
                    instance = new HttpUtils();
            }
        }
        return instance;
    }

    /**
     * post请求
     *
     * @param context  当前
     * @param url      接口地址
     * @param params   参数
     * @param token    认证信息
     * @param clazz    初始化对象
     * @param callback 回调接口
     */
    public <T> void post(Context context, String url,
                         Map<String, ?> params, String token, Class<T> clazz, boolean isProgress, final IQueryCallback callback) {
        // A new AQuery per call binds the request, and any dialog, to the caller's context.
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        AjaxCallback<T> cb = new AjaxCallback<T>() {
            @Override
            public void callback(String url, T json, AjaxStatus status) {
                // A null result covers both a failed request and a body that could not be parsed
                // into clazz; it is only logged, and the callback still runs so the caller can
                // read the code in status.
                if (json == null)
                    Trace.i(TAG, "[http post request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());

                if (callback != null) {
                    callback.callback(url, json, status);
                }
            }
        };
        // An empty or null token sends no header; a token "abc" sends "Authorization: Token abc".
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        // Makes AQuery decode the response body into clazz through Gson rather than a built-in
        // type.
        aquery.transformer(gsonFormer);
        // The params map is sent as the form body of a POST.
        aquery.ajax(url, params, clazz, cb);
    }

    /**
     * post请求：参数格式为name-value格式
     *
     * @param context  当前
     * @param url      接口地址
     * @param params   参数
     * @param token    认证信息
     * @param callback 回调接口
     */
    public void post(Context context, String url,
                     Map<String, ?> params, String token, boolean isProgress, final IQueryCallback callback) {
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        // No transformer is set on this fresh AQuery, so the body is parsed as a JSONObject.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http post request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());
                if (callback != null) {
                    callback.callback(url, json, status);
                }

            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        aquery.ajax(url, params, JSONObject.class, cb);
    }

    /**
     * post请求：参数格式为JSonString格式( 使用StringEntity )
     *
     * @param context  当前
     * @param url      接口地址
     * @param bodyForm 参数
     * @param token    认证信息
     * @param callback 回调接口
     */
    public void post(Context context, String url, String bodyForm, String token, boolean isProgress, final IQueryCallback callback) {
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        // Both stay null if building the entity throws, and the request then goes out with no
        // body; UTF-8 is always supported, so that path does not occur in practice.
        StringEntity se = null;
        Map<String, Object> params = null;
        try {
            // The JSON string goes as UTF-8, so text beyond Latin-1 arrives whole; the callback
            // below names it JSON, as AQuery would call it a form.
            se = new StringEntity(bodyForm, "application/json", "UTF-8");
            params = new HashMap<String, Object>();
            // AQuery sends the value under the "%entity" key as the raw request body instead of
            // encoding the map as form fields.
            params.put("%entity", se);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http post request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());
                if (callback != null) {
                    callback.callback(url, json, status);
                }
            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        // Sets the Content-Type header explicitly, so the server sees JSON in UTF-8 whatever type
        // AQuery would otherwise give the entity.
        cb.header("Content-Type", "application/json; charset=UTF-8");
        aquery.ajax(url, params, JSONObject.class, cb);
    }

    /**
     * get获取信息
     *
     * @param context  当前
     * @param clazz    初始化对象
     * @param url      接口地址
     * @param token    认证信息
     * @param callback 回调接口
     */
    public <T> void get(Context context, String url, String token, Class<T> clazz, boolean isProgress, final IQueryCallback callback) {
        // Same flow as the typed post, but with no params, so AQuery issues a GET.
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        AjaxCallback<T> cb = new AjaxCallback<T>() {
            @Override
            public void callback(String url, T json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http get request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());
                if (callback != null) {
                    callback.callback(url, json, status);
                }
            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        aquery.transformer(gsonFormer);
        // With no params map, AQuery sends a GET.
        aquery.ajax(url, clazz, cb);
    }

    /**
     * get获取信息
     *
     * @param context  当前
     * @param url      接口地址
     * @param token    认证信息
     * @param callback 回调接口
     */
    public void get(Context context, String url, String token, boolean isProgress, final IQueryCallback callback) {
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http get request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());

                if (callback != null) {
                    callback.callback(url, json, status);
                }
            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        // Plain GET whose body is parsed as a JSONObject.
        aquery.ajax(url, JSONObject.class, cb);
    }

    /**
     * delete删除
     *
     * @param context  当前
     * @param url      接口地址
     * @param token    认证信息
     * @param callback 回调接口
     */
    public void delete(Context context, String url, String token, boolean isProgress, final IQueryCallback callback) {
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http delete request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());

                if (callback != null) {
                    callback.callback(url, json, status);
                }

            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        // AQuery's delete sends an HTTP DELETE and parses the reply as a JSONObject.
        aquery.delete(url, JSONObject.class, cb);
    }

    /**
     * delete 删除 接口 -------> 同步方法
     *
     * @param url
     * @param token
     * @param info
     */
    public void delete(String url, String token,
                       IDeleteCallback info) {
        // An empty or null url does nothing at all: no request is made and info is never called.
        if (!TextUtils.isEmpty(url)) {
            HttpClient httpClient = null;
            HttpDelete httpDelete = null;
            try {
                // A new client is made for each call and shut down in the finally block, so no
                // connection outlives the call.
                httpClient = new DefaultHttpClient();
                httpDelete = new HttpDelete(url);
                // Unlike the asynchronous methods, this header is added whatever token holds.
                httpDelete.addHeader("Authorization", "Token " + token);
                // Blocks until the server answers; Android refuses network calls on the main
                // thread, so this must be called from a worker thread.
                HttpResponse response = httpClient.execute(httpDelete);
                int code = response.getStatusLine().getStatusCode();
                String result = null;
                HttpEntity entity = response.getEntity();
                // A reply with no body leaves result null, and that null is passed on.
                if (entity != null) {
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                if (info != null) {
                    // Called for any status code, including 4xx and 5xx; if execute or reading the
                    // body throws, only the log below runs and info is not called.
                    info.deleteCallback(code, result);
                }

            } catch (Exception e) {
                Log.e(TAG, "Http Delete Request Exception :" + e.toString());

            } finally {
                // abort releases the request's connection, and shutdown then closes every
                // connection the client manager holds.
                if (httpDelete != null) {
                    httpDelete.abort();// 释放httpDelete
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }

    /**
     * put put方式提交数据
     *
     * @param context
     * @param url
     * @param token
     * @param callback
     */
    public void put(Context context, String url, String token, JSONObject jo, boolean isProgress, final IQueryCallback callback) {
        // jo must not be null, because its toString() builds the body.
        aquery = new AQuery(context);
        if (isProgress) {
            dialog = CustomProgressDialog.createDialog(context);
            aquery.progress(dialog);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null)
                    Trace.i(TAG, "[http delete request exception] code="
                            + status.getCode() + ",message="
                            + status.getMessage());
                if (callback != null) {
                    callback.callback(url, json, status);
                }
            }
        };
        if (!TextUtils.isEmpty(token))
            cb.header("Authorization", "Token " + token);
        // The JSON text is encoded as UTF-8 bytes and sent as the PUT body with type
        // "application/json".
        aquery.put(url, "application/json", new ByteArrayEntity(jo.toString().getBytes(StandardCharsets.UTF_8)),
                JSONObject.class, cb);
    }

    /**
     * Json格式转化器
     */
    private static class GsonTransformer implements Transformer {
        /**
         * Builds a new Gson per response and decodes the bytes with the platform default charset,
         * which is UTF-8 on Android; a body that is not valid JSON for type makes Gson throw.
         */
        @Override
        public <T> T transform(String url, Class<T> type, String encoding,
                               byte[] data, AjaxStatus status) {

            Gson g = new Gson();
            return g.fromJson(new String(data), type);
        }
    }

    /**
     * 删除操作回调 接口
     */
    public interface IDeleteCallback {
        /**
         * code is the HTTP status; result is the body read as UTF-8, or null when the reply had no
         * body.
         */
        public void deleteCallback(int code, String result);
    }
}
