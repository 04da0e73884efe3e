/*
 * Runs DownloadService under Robolectric against an HTTP server on a free loopback port. The
 * server serves random bytes by file name and honours open-ended Range requests. Each test writes
 * the patch record JSON, starts the service with its intent extras and pumps the main looper until
 * the engine sees completion or an error. The first test checks a resumed and a fresh download,
 * the record's downloaded sizes, the progress reports, the notification and the tap receiver. The
 * second gives a wrong hash and expects an Error_Md5 report.
 */
package com.zenlelix.frontend;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okio.ByteString;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService started as the engine starts it, against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Bytes the server answers with, keyed by file name without the leading slash; serve() fills
     * it before the service starts.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Path and Range header of each request, such as "/a.pak bytes=120000-" or "/b.pak null". It
     * is synchronized because server threads add to it while the test reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private Application app;
    private File folder;
    private File patchInfo;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "Paks");
        folder.mkdirs();
        patchInfo = new File(app.getFilesDir(), "PatchInfo.json");
        // Serves the files by name, honouring "Range: bytes=N-".
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] data = served.get(exchange.getRequestURI().getPath().substring(1));
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestURI().getPath() + " " + range);
            // Takes N from "bytes=N-", so "bytes=120000-" gives 120000 and a missing header gives
            // 0; only the open-ended form is parsed.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            // An offset at or past the end gets 416 with no body (length -1).
            if (from >= data.length) {
                exchange.sendResponseHeaders(416, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                // Answers 206 to a range request and 200 otherwise, with the remaining length as
                // body size: 300000 - 120000 = 180000 for the resumed a.pak.
                exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data, from, data.length - from);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsTwoFilesResumingOne() throws Exception {
        byte[] a = serve("a.pak", 300_000);
        byte[] b = serve("b.pak", 200_000);
        // Leaves the first 120000 bytes of a.pak on disk, matching its DownloadedSize of 120000 in
        // the record; b.pak has no file and a size of 0.
        Files.write(new File(folder, "a.pak").toPath(), Arrays.copyOf(a, 120_000));
        writePatchInfo(patch("a.pak", a, md5(a), 120_000), patch("b.pak", b, md5(b), 0));

        ServiceController<DownloadService> controller = start("a.pak b.pak");
        awaitTrue(() -> GameActivity.Get().isDownloadFinished());

        assertArrayEquals(a, Files.readAllBytes(new File(folder, "a.pak").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(folder, "b.pak").toPath()));
        // Proves the resume: a.pak was requested from byte 120000 rather than fetched whole.
        assertTrue(requests.toString(), requests.contains("/a.pak bytes=120000-"));
        // The service writes progress back to the record, and each entry must end with
        // DownloadedSize equal to PakFileSize.
        JSONArray patches = new JSONObject(new String(Files.readAllBytes(patchInfo.toPath()))).getJSONArray("DownloadingPatches");
        for (int i = 0; i < patches.length(); i++) {
            assertEquals(patches.getJSONObject(i).getLong("PakFileSize"), patches.getJSONObject(i).getLong("DownloadedSize"));
        }
        assertTrue(reported("a.pak", 300_000L) && reported("b.pak", 200_000L));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 7 must carry Finished, one of the download_promptinfo words, as
        // its title.
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("Finished", shown.extras.getString(Notification.EXTRA_TITLE));
        // Binds to the running instance to query completion and clear its notification directly.
        DownloadService service = ((DownloadService.DownloadBinder) controller.get().onBind(new Intent())).getService();
        assertTrue(service.isDownloadComplete());
        service.clearDownloadNotify();
        assertEquals(0, shadowOf(nm).size());

        // A tap on the notification (receiver path) opens the game.
        new DownloadClickReceiver().onReceive(app, new Intent("notification_clicked").putExtra(DownloadService.extraPackage, app.getPackageName()));
        assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void md5MismatchReportsError() throws Exception {
        byte[] c = serve("c.pak", 50_000);
        writePatchInfo(patch("c.pak", c, "00000000000000000000000000000000", 0));

        ServiceController<DownloadService> controller = start("c.pak");
        awaitTrue(() -> NativeCalls.last("GameActivity", "nativeReportError") != null);
        controller.get().clearDownloadNotify();

        // The first argument of the last nativeReportError call names the error.
        assertEquals("Error_Md5", NativeCalls.last("GameActivity", "nativeReportError")[0]);
    }

    private byte[] serve(String name, int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the content the same on every run for a given size.
        new Random(size).nextBytes(data);
        served.put(name, data);
        return data;
    }

    private static String md5(byte[] data) {
        // Lowercase hex MD5 via okio, the form this test writes into PatchHash.
        return ByteString.of(data).md5().hex();
    }

    private static JSONObject patch(String name, byte[] data, String hash, long downloaded) throws Exception {
        // One DownloadingPatches entry: name, full size, expected hash, bytes already on disk, and
        // patch version 5, one above the PatchedVersion 4 that writePatchInfo sets.
        return new JSONObject().put("PatchPak", name).put("PakFileSize", data.length).put("PatchHash", hash)
                .put("DownloadedSize", downloaded).put("PatchVersion", 5);
    }

    private void writePatchInfo(JSONObject... patches) throws Exception {
        JSONObject record = new JSONObject().put("PatchedVersion", 4).put("DownloadingPatches", new JSONArray(Arrays.asList(patches)));
        Files.write(patchInfo.toPath(), record.toString().getBytes());
    }

    /** Starts the service with the extras the engine sends. */
    private ServiceController<DownloadService> start(String files) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", base + files.replace(" ", " " + base))
                .putExtra("download_file", files)
                .putExtra("download_folder", folder.getPath() + "/")
                .putExtra("download_patchinfo", patchInfo.getPath())
                .putExtra("download_promptinfo", "Downloading Verifying Finished VerifyFailed Paused")
                .putExtra("download_package", app.getPackageName());
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Whether the engine was told that name reached size. */
    private static boolean reported(String name, Long size) {
        for (NativeCalls.Call call : NativeCalls.calls()) {
            // args[4] must be the file name and args[0] the size. The size is a boxed Long, so a
            // reported 300000L matches, while an Integer 300000 would not be equal.
            if (call.method.equals("nativeUpdateDownloadProcess") && name.equals(call.args[4]) && size.equals(call.args[0])) return true;
        }
        return false;
    }

    private static void awaitTrue(BooleanSupplier done) throws InterruptedException {
        // Allows 30 seconds. Each pass advances the looper clock by 20 ms and also sleeps 20 ms of
        // real time while the server answers on its own threads.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the clock too, so the download's one-second tick (a delayed post) comes round.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
