/*
 * Copies one inclusive byte range of a URL into the same offsets of a local file on its own
 * thread, so threads given disjoint ranges can each write their share of one file. run requests
 * the range, seeks to its start and writes what arrives while counting it. Another thread polls
 * getDownloadSize and then isFinished, which reports the flag as seen by that same poll.
 */
package com.android.gikooiap.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分段下载：fetches bytes startPosition..endPosition (inclusive) of the url into the same place
 * of the file.
 */
public class FileDownloadThread extends Thread {
    private static final int BUFFER_SIZE = 8192;
    private final URL url;
    private final File file;
    private final int startPosition;
    private final int endPosition;
    /**
     * Written only by run; volatile so a polling thread sees the running count.
     */
    private volatile int downloadSize;
    private volatile boolean finished;
    /** whether the thread had finished when getDownloadSize last read the size */
    private volatile boolean finishedWhenCounted;

    public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public void run() {
        // Bounds are inclusive, so 0..9999 gives 10000 bytes; with the end below the start the
        // length is 0 or less, and run only opens the file, which "rw" creates if absent.
        int length = endPosition - startPosition + 1;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (length > 0) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
                out.seek(startPosition);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                // Each read asks for at most what is still owed, so 10000 bytes arrive as 8192
                // then 1808 and nothing is written past endPosition.
                while (downloadSize < length && (n = in.read(buffer, 0, Math.min(BUFFER_SIZE, length - downloadSize))) != -1) {
                    out.write(buffer, 0, n);
                    downloadSize += n;
                }
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set alike after a full range, an early end of stream or an exception.
            finished = true;
        }
    }

    /** The bytes fetched so far; isFinished then tells whether they were all of them. */
    public int getDownloadSize() {
        // The flag is read before the size, and run sets it after its last count update, so a true
        // flag always comes with the final count.
        finishedWhenCounted = finished;
        return downloadSize;
    }

    public boolean isFinished() {
        return finishedWhenCounted;
    }
}
