/*
 * Runs DownloadManager against a local HTTP server that serves a 50,000-byte body. The server
 * honours an open-ended Range start and stalls any whole-body request halfway until secondHalf is
 * counted down. The test covers three cases: a material package whose MD5 differs from its stored
 * integrity ends in error and stays packed, and UnZipExecutor unpacks a zip into a fresh directory
 * named after it. In the third, a download paused at the stall point is stored as paused with half
 * its length and finishes byte-identical after resume. tearDown releases the latch and stops the
 * server.
 */
package com.youku.app.wanju.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.db.DBController;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;
import com.youku.base.security.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What happens to a material package after and while it downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * Filled with i cast to byte, so values repeat every 256 (i = 256 gives 0), and a shifted
     * resume shows up in the final byte comparison.
     */
    private final byte[] body = new byte[50000];
    /** Lets the server send the second half of the body. */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // serves the body from the Range start, holding back the second half of a whole answer
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets the resumed request be served while a stalled handler still waits; the
        // default executor handles exchanges one at a time on the dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Reads only the form "bytes=N-": dropping the 6-character prefix and the trailing
            // dash turns "bytes=25000-" into 25000. A closed range such as "bytes=0-99" would
            // throw here.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            // A request from 25000 gets status 206 with a length of 25000; a request from 0 gets
            // 200 with the full 50,000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (from == 0) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // The handler waits up to 10 seconds and then sends the rest anyway.
                    secondHalf.await(10, TimeUnit.SECONDS);
                    from = body.length / 2;
                }
                out.write(body, from, body.length - from);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the pool thread can see it.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Releases any handler still stalled so it does not hold a thread after the test.
        secondHalf.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, and idles the main looper each time so
     * queued status updates are applied. If time runs out, it returns whatever status was reached,
     * and the caller's assertion shows it.
     */
    private DownloadStatus await(DownloadEntry entry, DownloadStatus... ends) throws InterruptedException {
        for (int i = 0; i < 500 && !Arrays.asList(ends).contains(entry.status); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return entry.status;
    }

    @Test
    public void aBadPackageFailsTheIntegrityCheckAndIsNotUnpacked() throws Exception {
        // Released at once so the whole package is served in one go.
        secondHalf.countDown();
        String url = url("/material/7.zip");
        // the material's integrity is the MD5 of the package as it should be; one byte differs in what is served
        File good = File.createTempFile("good", ".zip");
        byte[] intact = body.clone();
        // The reference copy differs from the served body at byte 100, so the stored integrity
        // cannot match what is downloaded.
        intact[100]++;
        Files.write(good.toPath(), intact);
        // Saving the material with this URL and integrity ties the download to material 7 and its
        // check.
        Material material = new Gson().fromJson("{\"id\": 7, \"download_url\": \"" + url + "\", \"integrity\": \"" + MD5Util.getFileMD5String(good) + "\"}", Material.class);
        new MaterialDao(RuntimeEnvironment.getApplication()).saveOrUpdate(material);

        DownloadEntry entry = new DownloadEntry(url);
        manager.add(entry);
        assertEquals(DownloadStatus.error, await(entry, DownloadStatus.done, DownloadStatus.error));
        assertEquals("7.zip", entry.name);
        // No directory named after the package is made when the check fails.
        assertFalse(new File(DownloadManager.getDownloadDir(), "7").exists());
    }

    @Test
    public void aPackageIsUnpackedIntoAFreshDirectoryNamedAfterIt() throws Exception {
        // "a%231.zip" is "a#1.zip" in the URL; '#' has no place in the directory name
        DownloadEntry entry = new DownloadEntry("http://127.0.0.1/m/a%231.zip");
        // A leftover file in the target directory has to be gone after unpacking.
        File stale = new File(DownloadManager.getDownloadDir(), "a1/old.txt");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // Before unpacking, the entry's local path names the zip file; afterwards it names the
        // directory, as the checks below read it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(entry.getLocalFilePath()))) {
            zip.putNextEntry(new ZipEntry("property.txt"));
            zip.write("{}".getBytes());
            zip.closeEntry();
        }

        assertTrue(new UnZipExecutor().execute(entry));
        // The name loses ".zip" and the '#', so "a#1.zip" becomes "a1".
        assertEquals("a1", entry.name);
        assertTrue(new File(entry.getLocalFilePath(), "property.txt").exists());
        assertFalse(stale.exists());
    }

    @Test
    public void aPausedDownloadIsKeptAndGoesOnWhereItStopped() throws Exception {
        DownloadEntry entry = new DownloadEntry(url("/clip.mp4"));
        manager.add(entry);
        // Waits up to about 5 seconds for half the body; the server stalls there, so the download
        // is still in progress.
        for (int i = 0; i < 500 && entry.currentLength < body.length / 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(DownloadStatus.downloading, entry.status);
        // Pausing before the release keeps the stored length at the stall point.
        manager.pause(entry);
        secondHalf.countDown();

        // what was downloaded is stored as paused, so it survives the end of the process
        DownloadEntry stored = null;
        // The last stored entry with the same URL is kept; if none matches, stored stays null and
        // the next line throws.
        for (DownloadEntry e : DBController.getInstance(RuntimeEnvironment.getApplication()).queryAll()) {
            stored = e.url.equals(entry.url) ? e : stored;
        }
        assertEquals(DownloadStatus.pause, stored.status);
        // 25,000 bytes, half the body.
        assertEquals(body.length / 2, stored.currentLength);

        // With the server's Range handling, resuming from 25,000 gets status 206 and the remaining
        // 25,000 bytes.
        manager.resume(entry);
        assertEquals(DownloadStatus.done, await(entry, DownloadStatus.done, DownloadStatus.error));
        assertArrayEquals(body, Files.readAllBytes(new File(entry.getLocalFilePath()).toPath()));
    }
}
