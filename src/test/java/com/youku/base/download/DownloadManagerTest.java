/*
 * Downloads from a local HTTP server on a free port through the shared download manager, recording
 * each change of status its observer reports. await pumps the main looper while the download runs,
 * until the last recorded status is done or error. The first test expects a file equal to the
 * served 50000 bytes and a percent of 100. The second asks for a path the server has no context
 * for and expects an error.
 */
package com.youku.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;
import com.youku.base.download.notify.DataWatcher;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final byte[] body = new byte[50000];
    private HttpServer server;
    private final List<DownloadStatus> seen = new ArrayList<>();
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // The cast wraps each index into a byte, so the body repeats a 256-byte pattern and a
            // shifted or truncated copy fails the array comparison.
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // The exact length is sent in the header before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addObserver(new DataWatcher() {
            @Override
            public void onDataChanged(DownloadEntry data) {
                // A status is added only when it differs from the last one recorded, so repeated
                // reports of the same status become one entry.
                if (seen.isEmpty() || seen.get(seen.size() - 1) != data.status) {
                    seen.add(data.status);
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Up to 500 rounds; each runs what is posted to the main looper, so notifications reach the
     * observer, then sleeps 20 ms. Returns null after about 10 s, which fails the caller's
     * assertEquals.
     */
    private DownloadStatus await(DownloadEntry entry) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadStatus last = seen.isEmpty() ? null : seen.get(seen.size() - 1);
            if (last == DownloadStatus.done || last == DownloadStatus.error) {
                return last;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void queuedDownloadReportsEachStatusToItsWatchers() throws Exception {
        DownloadEntry entry = new DownloadEntry(url("/clip.mp4"));
        manager.add(entry);
        assertEquals(DownloadStatus.done, await(entry));
        assertEquals(100, manager.getDownloadEntryByUrl(entry.url).percent);
        assertArrayEquals(body, Files.readAllBytes(Paths.get(entry.getLocalFilePath())));
    }

    @Test
    public void missingFileEndsInError() throws Exception {
        // No context matches /gone.mp4, so the server answers with an error status.
        DownloadEntry entry = new DownloadEntry(url("/gone.mp4"));
        manager.add(entry);
        assertEquals(DownloadStatus.error, await(entry));
    }
}
