/*
 * Loads bitmaps by URL through the application's shared memory cache, a fixed pool of three
 * threads and a static map of pending requests. A cache miss registers the callback under its URL;
 * only the first request for a URL starts a fetch, and later ones join its callback list. The
 * fetched bitmap is cached and handed out on the main thread, where the URL's entry is also
 * removed.
 */
package com.android.norletra.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.norletra.phone.ApplicationGikoo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：a cached picture is returned at once; otherwise null is returned and the picture is
 * fetched in the background, then handed to every callback waiting for it on the main thread.
 */
public class AsyncImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Shared by all instances and locked on itself, because loadBitmap callers and the main-thread
     * completion both change it.
     */
    private static final Map<String, List<ImageCallback>> LOADING = new HashMap<String, List<ImageCallback>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Bitmap imageBitmap);
    }

    public AsyncImageLoader(Context context) {
    }

    public Bitmap loadBitmap(final String url, ImageCallback callback) {
        Bitmap cached = ApplicationGikoo.memoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        synchronized (LOADING) {
            if (LOADING.containsKey(url)) {
                LOADING.get(url).add(callback);
                return null;
            }
            List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
            callbacks.add(callback);
            LOADING.put(url, callbacks);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Tools.returnBitMap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ImageCallback> callbacks;
                        synchronized (LOADING) {
                            // Removed before the result is checked, so after a failed fetch the
                            // next loadBitmap for this URL starts a new one.
                            callbacks = LOADING.remove(url);
                        }
                        // A null bitmap is neither cached nor passed on, so the waiting callbacks
                        // never hear back.
                        if (bitmap != null) {
                            ApplicationGikoo.memoryCache.put(url, bitmap);
                            for (ImageCallback cb : callbacks) {
                                cb.imageLoaded(bitmap);
                            }
                        }
                    }
                });
            }
        });
        // Null also when this call started the fetch; the picture arrives only through the
        // callback.
        return null;
    }
}
