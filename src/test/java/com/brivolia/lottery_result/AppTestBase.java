package com.brivolia.lottery_result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.brivolia.lottery_result.Common.Common;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Plays the web (a local HTTP server for the results, time, Remote Config and image pages) and
 * Android's start-up (the providers the manifest declares); clears the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Path to body; a missing path answers 404. */
    protected final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    protected final Map<String, Integer> hits = new ConcurrentHashMap<>();
    protected HttpServer server;
    protected String base;

    @Before
    public void startWeb() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = pages.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        Common.resultsPageUrl = base + "/results";
        Common.timePageUrl = base + "/time";
        Common.IsRefresh = false;
        System.setProperty("firebase.remoteconfig.source", base + "/config");
        System.setProperty("firebase.storage.dir", temp.newFolder("storage").getPath());
        saved().setValue(null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A new process on Android: FileProvider keeps its roots, which lie in each test's own
        // folder here, in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopWeb() {
        server.stop(0);
        System.clearProperty("firebase.database.deniedReads");
    }

    protected void page(String path, String text) {
        pages.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of that size in a file of the test's own. */
    protected File png(int width, int height) throws Exception {
        File file = temp.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper, as the app's background work and Picasso post to it, until done. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Checks the chooser the screen started: a PNG in the app's Pictures folder, and its text. */
    static void assertSharedPng(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brivolia.lottery_result.fileprovider", stream.getAuthority());
        File png = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), stream.getLastPathSegment());
        assertTrue(png.getName().endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(png.getPath()) != null);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.brivolia.lottery_result"));
    }

    static DatabaseReference saved() {
        return FirebaseDatabase.getInstance().getReference("Old Results");
    }
}
