/*
 * Copies a JPEG stream into a uniquely named file in the app cache directory, then queues a task
 * that posts the file's bytes to the server's upload endpoint, parses the JSON reply and passes
 * the returned url to the caller's Handler. Saving runs on the calling thread. The network work
 * runs on one background thread shared by every instance, so the handler is messaged from that
 * thread.
 */
package com.android.norletra.phone.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.norletra.phone.ApplicationGikoo;

import norletra.core.log.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上传图片：saves each picture locally, then posts it (image/jpeg) to util/upload/ one at a time,
 * in the order given, and reports each url as message 5 with "image_url".
 */
public class UploadImageUtil {
    public static final int FRESH_UPLOAD_ARRAY = 5;
    /**
     * Static, so uploads from all instances share one worker thread and run one after another; a
     * slow upload delays every later one.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Handler handler;

    public UploadImageUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 保存到本地并上传
     */
    public void change2Local(InputStream jpeg) {
        // The nanosecond timestamp keeps file names apart when several pictures are saved in quick
        // succession.
        final File file = new File(context.getCacheDir(), "upload-" + System.nanoTime() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The caller keeps the input stream: it is read to its end here but not closed.
            while ((n = jpeg.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
        } catch (Exception e) {
            Trace.e("save image failed: " + e);
            // A failed save logs and returns before anything is queued, so no message is sent for
            // this picture.
            return;
        }
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                upload(file);
            }
        });
    }

    private void upload(File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationGikoo.GENERAL_URL + "util/upload/")
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "image/jpeg");
            String token = Preference.getUserInfo(context, "token");
            // The Authorization header is added only when the stored token has non-blank text.
            if (!token.trim().isEmpty()) {
                conn.setRequestProperty("Authorization", "Token " + token);
            }
            conn.getOutputStream().write(Files.readAllBytes(file.toPath()));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, which lands in the catch below with
            // no message sent.
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            Message msg = handler.obtainMessage(FRESH_UPLOAD_ARRAY);
            Bundle data = new Bundle();
            // The reply must be a JSON object with a string "url"; otherwise the exception is
            // logged and the handler gets nothing.
            data.putString("image_url", new JSONObject(body.toString("UTF-8")).getString("url"));
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (Exception e) {
            Trace.e("upload image failed: " + e);
        } finally {
            // Runs whether the upload succeeded or failed, so each cached copy is removed once its
            // attempt ends.
            file.delete();
        }
    }
}
