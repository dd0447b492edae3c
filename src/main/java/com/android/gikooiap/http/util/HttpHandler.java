/*
 * Receives the messages HttpConnectionUtils builds and hands them on the main thread to succeed or
 * failed, which only log here and which subclasses may override.
 */
package com.android.gikooiap.http.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import norletra.core.log.Trace;

import org.json.JSONObject;

/**
 * Passes HttpConnectionUtils' results, on the main thread, to succeed or failed, which log them.
 */
public class HttpHandler extends Handler {
    private static final String TAG = "HttpHandler";
    protected final Context context;

    public HttpHandler(Context context) {
        // Bound to the main looper, so callbacks may touch views whichever thread built the
        // handler.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what counts as a failure, and its obj is cast to JSONObject.
        if (msg.what == HttpConnectionUtils.DID_SUCCEED) {
            succeed(msg.obj);
        } else {
            failed((JSONObject) msg.obj);
        }
    }

    protected void succeed(Object response) {
        Trace.i(TAG, "succeed: " + response);
    }

    protected void failed(JSONObject response) {
        Trace.e(TAG, "failed: " + response);
    }
}
