/*
 * Sends HTTP requests off the calling thread and reports each outcome as one Message to the
 * handler given at construction. get and put hand off to start, which runs request on a new
 * thread. request opens the connection, adds the stored token and, for put, writes the form body,
 * then builds either a DID_SUCCEED message carrying the body text or a DID_FAIL message carrying a
 * JSON object. Requests share no state, so several may run at once and their messages may arrive
 * in any order.
 */
package com.android.gikooiap.http.util;

import android.os.Handler;
import android.os.Message;

import com.android.norletra.phone.ApplicationGikoo;
import com.android.norletra.phone.util.Preference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 网络请求：each request runs on its own thread; its fields go form-encoded with the Authorization
 * header, and the handler gets DID_SUCCEED with the response body, or DID_FAIL with
 * {"result":"-2147483648","code":<HTTP status, or -1 without one>}.
 */
public class HttpConnectionUtils {
    public static final int DID_SUCCEED = 0;
    public static final int DID_FAIL = 1;
    /** longer than the 20 s a long poll is held */
    private static final int TIMEOUT = 30 * 1000;
    private final Handler handler;

    public HttpConnectionUtils(Handler handler) {
        this.handler = handler;
    }

    public void get(String url) {
        start("GET", url, null);
    }

    public void put(String url, List<NameValuePair> data) {
        start("PUT", url, data);
    }

    private void start(final String method, final String url, final List<NameValuePair> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message.obtain in request already targets handler, so sendMessage queues it on
                // the handler's own thread.
                handler.sendMessage(request(method, url, data));
            }
        }).start();
    }

    private Message request(String method, String url, List<NameValuePair> data) {
        // Stays -1 when anything throws before a status is read, including URL parsing or reading
        // the token.
        int code = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            String token = Preference.getUserInfo(ApplicationGikoo.getActivityContext(), "token");
            if (!token.trim().isEmpty()) {
                conn.setRequestProperty("Authorization", "Token " + token);
            }
            if (data != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : data) {
                    // Fields are URL-encoded and joined as name=value with '&', so (q, "a b") and
                    // (n, "1") give q=a+b&n=1.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
            }
            code = conn.getResponseCode();
            // Integer division keeps all of 200..299 as success, so 204 succeeds with an empty
            // body while 304 or 404 fall through to the failure message.
            if (code / 100 == 2) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return Message.obtain(handler, DID_SUCCEED, body.toString("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject failure = new JSONObject();
        try {
            failure.put("result", String.valueOf(Integer.MIN_VALUE)).put("code", code);
        } catch (Exception e) {
        }
        return Message.obtain(handler, DID_FAIL, failure);
    }
}
