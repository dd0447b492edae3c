/*
 * Downloads a URL into a file on a new thread per call and posts progress, completion and errors
 * to the main looper. bpDownload resumes into an existing partial file and records progress in the
 * item's download_table row, while download starts from an empty file. Both go through fetch,
 * which writes the bytes and calls a Progress each time the whole percent changes. The listeners
 * and the cancelled flag are shared by every download the manager starts; start clears the flag,
 * and deliver drops any callback that runs while it is set.
 */
package com.android.norletra.phone.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.norletra.phone.data.DataHandler;
import com.android.norletra.phone.entity.DownloadItem;

import norletra.core.log.Trace;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载：each download runs on its own thread and reports on the main thread, so listeners set
 * right after starting it hear everything. cancel() stops it silently.
 */
public class DownloadManagerAsync {
    private static final int BUFFER_SIZE = 8192;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel on the caller's thread and read by the worker threads and the main-thread
     * callbacks, hence volatile.
     */
    private volatile boolean cancelled;
    private OnDownloadCompleteListener completeListener;
    private OnDownloadUpdateListener updateListener;
    private OnDownloadErrorListener errorListener;

    public interface OnDownloadCompleteListener {
        void onDownloadComplete(DownloadManagerAsync manager, Object result);
    }

    public interface OnDownloadUpdateListener {
        void onDownloadUpdate(DownloadManagerAsync manager, int percent, int fvid);
    }

    public interface OnDownloadErrorListener {
        void onDownloadError(DownloadManagerAsync manager, String fvid);
    }

    public DownloadManagerAsync(Context context) {
        this.context = context;
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        updateListener = listener;
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        errorListener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * 断点续传 of item.videoUrl into savePath: a partly written file is resumed from its end. The
     * row of download_table keeps filesize, completeSize and percent; progress is reported in
     * percent with the item's fvid, completion with the fvid, and an error with the fvid.
     */
    public void bpDownload(final DownloadItem item, final String savePath) {
        start(new Runnable() {
            @Override
            public void run() {
                // item.fvid must parse as an int; that value goes to the update listener, while
                // the string form goes to the database query, completion and errors.
                final int fvid = Integer.parseInt(item.fvid);
                try {
                    fetch(item.videoUrl, new File(savePath), new Progress() {
                        @Override
                        public void onProgress(long done, long total) {
                            // Whole percent, truncated: 512000 of 2048000 bytes gives 25; an
                            // unknown or zero total gives 0.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            ContentValues cv = new ContentValues();
                            cv.put("filesize", total);
                            cv.put("completeSize", done);
                            cv.put("percent", percent);
                            // The row is updated on the worker thread, before the listener is
                            // told.
                            DataHandler.update(context, "download_table", cv, "fvid = ?", new String[]{item.fvid});
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    if (updateListener != null) {
                                        updateListener.onDownloadUpdate(DownloadManagerAsync.this, percent, fvid);
                                    }
                                }
                            });
                        }
                    });
                    // Also reached after a cancel, because fetch then returns normally; deliver
                    // drops the completion while cancelled stays set.
                    complete(item.fvid);
                } catch (Exception e) {
                    error(item.fvid, e);
                }
            }
        });
    }

    /**
     * A plain download of url into savePath; progress is reported as (bytes read, file size) and
     * completion with savePath.
     */
    public void download(final String url, final String savePath) {
        start(new Runnable() {
            @Override
            public void run() {
                File file = new File(savePath);
                // Deleting first makes fetch start from byte 0 instead of resuming.
                file.delete();
                try {
                    fetch(url, file, new Progress() {
                        @Override
                        public void onProgress(final long done, final long total) {
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    if (updateListener != null) {
                                        // Here the listener's percent slot carries the bytes read
                                        // and its fvid slot the total size, both cast to int.
                                        updateListener.onDownloadUpdate(DownloadManagerAsync.this, (int) done, (int) total);
                                    }
                                }
                            });
                        }
                    });
                    complete(savePath);
                } catch (Exception e) {
                    error(url, e);
                }
            }
        });
    }

    private interface Progress {
        void onProgress(long done, long total);
    }

    private void start(Runnable work) {
        // Cleared at each start, so one cancel applies until the next download of this manager
        // begins.
        cancelled = false;
        new Thread(work).start();
    }

    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs on the main thread, so callbacks already queued
                // before cancel are dropped too.
                if (!cancelled) {
                    callback.run();
                }
            }
        });
    }

    private void complete(final Object result) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onDownloadComplete(DownloadManagerAsync.this, result);
                }
            }
        });
    }

    /**
     * The id passed on is the fvid for bpDownload and the url for download.
     */
    private void error(final String fvid, Exception e) {
        Trace.e("download failed: " + e);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onDownloadError(DownloadManagerAsync.this, fvid);
                }
            }
        });
    }

    /**
     * Appends the rest of url to file, reporting each percent reached; stops quietly once
     * cancelled.
     */
    private void fetch(String url, File file, Progress progress) throws Exception {
        file.getParentFile().mkdirs();
        // The resume offset is the file's current length, which is 0 for a missing file.
        long done = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (done > 0) {
            // Asks only for the bytes from the offset onward, e.g. bytes=1000- when 1000 bytes are
            // on disk.
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = conn.getResponseCode();
        if (cancelled) {
            // paused while the request waited: the file may already be another download's
            return;
        }
        // A 416 answers a range that starts at or past the file's end; reporting done of done
        // gives 100 percent, and the caller then completes.
        if (code == 416) {
            // the file is already whole
            progress.onProgress(done, done);
            return;
        }
        if (code / 100 != 2) {
            throw new java.io.IOException("HTTP " + code);
        }
        // Any 2xx other than 206 means the server sent the whole file, so writing restarts at byte
        // 0.
        if (code != HttpURLConnection.HTTP_PARTIAL) {
            done = 0;
        }
        // The body holds what remains: 1000 bytes on disk plus a 206 with Content-Length 3000
        // gives a total of 4000.
        long total = done + conn.getContentLengthLong();
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncating to the offset drops stale bytes past it, which matters when a 200
            // restarts an existing file at 0.
            out.setLength(done);
            out.seek(done);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // Starting below any real percent makes the first chunk always report; after that,
            // only a change of whole percent reports.
            long reported = -1;
            // Cancel is checked before each read; the loop then ends quietly and leaves the
            // partial file for a later resume.
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long percent = total > 0 ? done * 100 / total : 0;
                if (percent != reported) {
                    reported = percent;
                    progress.onProgress(done, total);
                }
            }
        }
    }
}
