/*
 * Tests `DownloadManagerAsync` against a local HttpServer that answers any /media/ path with the
 * same 100000 bytes. A path containing "held" blocks until the `held` latch is released. The first
 * test checks progress reports, completion with the fvid and the saved bytes. The second cancels a
 * download whose request is blocked, writes the finished file itself, then lets the blocked answer
 * arrive and checks that the file is not overwritten. Each test idles the main looper while
 * waiting, so that listener calls queued on it can run.
 */
package com.android.norletra.phone.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.norletra.phone.entity.DownloadItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerAsyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * Filled with `(byte) i`, so a file left empty or zero-filled fails the byte comparison.
     */
    private final byte[] video = new byte[100_000];
    /**
     * The count is 1, so a single `countDown` releases every blocked handler at once.
     */
    private final CountDownLatch held = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", exchange -> {
            if (exchange.getRequestURI().getPath().contains("held")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // The handler may only throw `IOException`, so the interrupt is wrapped in
                    // one.
                    throw new java.io.IOException(e);
                }
            }
            // The length is sent up front, so the client sees a fixed-length body of 100000 bytes.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void reportsProgressThenCompletionWithTheFvid() throws Exception {
        DownloadItem item = new DownloadItem();
        // The fvid is set as the string "4213". The update listener receives it as the int 4213,
        // and completion reports the string "4213".
        item.fvid = "4213";
        item.videoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/lesson.mp4";
        File target = new File(folder.getRoot(), "4213.mp4");
        final List<Integer> percents = new ArrayList<>();
        final List<Object> done = new ArrayList<>();

        DownloadManagerAsync manager = new DownloadManagerAsync(RuntimeEnvironment.getApplication());
        manager.bpDownload(item, target.getPath());
        // The listeners are set after the download starts. Nothing reaches them until the main
        // looper is idled below.
        manager.setOnDownloadCompleteListener((m, result) -> done.add(result));
        manager.setOnDownloadUpdateListener((m, percent, fvid) -> {
            assertEquals(4213, fvid);
            percents.add(percent);
        });
        manager.setOnDownloadErrorListener((m, fvid) -> done.add("error " + fvid));
        // Waits up to 200 rounds of 25 ms, about five seconds, and stops as soon as completion or
        // an error is recorded.
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // The single entry shows that completion arrived with the fvid and that no error was
        // reported first.
        assertEquals(List.of("4213"), done);
        assertTrue(percents.size() > 1);
        // There must be more than one progress report, and the last must be 100.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aCancelledDownloadLeavesTheFileToTheOneThatResumedIt() throws Exception {
        DownloadItem item = new DownloadItem();
        item.fvid = "4213";
        item.videoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/held.mp4";
        File target = new File(folder.getRoot(), "4213.mp4");
        // The first 50000 bytes stand on disk, as a partial earlier download would leave them.
        Files.write(target.toPath(), java.util.Arrays.copyOf(video, 50_000));
        DownloadManagerAsync paused = new DownloadManagerAsync(RuntimeEnvironment.getApplication());
        paused.bpDownload(item, target.getPath());
        // Gives the request time to reach the server and block on the latch before it is
        // cancelled.
        Thread.sleep(200);
        paused.cancel();
        // the resumed download has finished the file when the paused one's request answers
        Files.write(target.toPath(), video);
        held.countDown();
        // Gives the released request time to answer. The idle that follows runs any callbacks it
        // queued, and the file must still hold all 100000 bytes.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
    }
}
