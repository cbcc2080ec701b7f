/*
 * Robolectric tests of the live result screen, Webviewer_general, reached the way a user reaches
 * it: openDraw starts MainActivity, clicks a draw button and builds the screen from the intent
 * MainActivity starts. The @Before step serves a results page of three images and a config whose
 * Event_ keys give each draw's image index. Tests then replace pages through config, clock or page
 * and check the WebView's last loaded URL, view visibilities, started intents, and the Firebase
 * record and files a save leaves. base, pages, hits, waitFor, png, saved() and assertSharedPng
 * come from AppTestBase.
 */
package com.brivolia.lottery_result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.brivolia.lottery_result.Common.Common;
import com.brivolia.lottery_result.Model.UploadOldResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The live result screen, opened from MainActivity's draw buttons. */
public class LiveResultTest extends AppTestBase {
    /**
     * The MainActivity that opened the current screen, kept so a test can resume it after the
     * screen finishes; each openDraw call replaces it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void results() {
        // The srcs mix forms: 'r1.png' has no leading slash yet resolves to base + "/r1.png", as
        // the 11:55 test expects. Indexes 0, 1 and 2 pick the first, second and third image in
        // page order.
        page("/results", "<html><body><img src='/r0.png'><img src='r1.png'><img src='/r2.gif'></body></html>");
        // Each Event_ value is an image index: 11:55 gives 1 (r1.png), 04:00 gives 0 (r0.png) and
        // 08:00 gives 2 (r2.gif). ImageSrc=null is the value that keeps the banner hidden.
        config("Event_11_55=1\nEvent_04_00=0\nEvent_08_00=2\nImageSrc=null\n");
    }

    /**
     * Replaces the whole config page, so any key left out of values is gone. The banner link is
     * appended every time, so tests only give what differs.
     */
    private void config(String values) {
        page("/config", values + "ClickNavigationLink=https://example.com/offer\n");
    }

    /**
     * Returns the screen built from the draw button's intent. main is paused first, as it would be
     * behind the new screen, so a later main.resume() plays the return to MainActivity.
     */
    private Webviewer_general openDraw(int button) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(button).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return open(next);
    }

    private static Webviewer_general open(Intent intent) {
        ActivityController<Webviewer_general> controller = Robolectric.buildActivity(Webviewer_general.class, intent).create();
        // The WebView's content size, for the PNG of the page.
        controller.get().webView.setMinimumWidth(40);
        controller.get().webView.setMinimumHeight(60);
        return controller.start().resume().visible().get();
    }

    /**
     * Waits until the WebView has loaded a URL and returns it. A second call returns the same last
     * URL at once, which tests use to pass it to onPageFinished.
     */
    private static String shown(Webviewer_general screen) throws InterruptedException {
        waitFor(() -> shadowOf(screen.webView).getLastLoadedUrl() != null);
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    @Test
    public void drawShowsTheImageThatRemoteConfigPicks() throws Exception {
        Webviewer_general screen = openDraw(R.id.button_11_55);
        // base is http, but the screen loads the image over https, so the expected URL swaps the
        // scheme.
        assertEquals(base.replace("http:", "https:") + "/r1.png", shown(screen));
        // The buttons stay hidden until the page has finished loading.
        assertEquals(View.GONE, screen.buttonsLayout.getVisibility());

        // Robolectric's WebView does not finish pages by itself, so the test calls the client's
        // onPageFinished.
        screen.webView.getWebViewClient().onPageFinished(screen.webView, shown(screen));
        assertEquals(View.VISIBLE, screen.buttonsLayout.getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) screen.parentLayout.getBackground()).getColor());
    }

    @Test
    public void bannerShowsAndOpensItsLinkUnlessNull() throws Exception {
        // Runs first with ImageSrc=null from the @Before config: there is no banner, and the
        // scroll view and WebView fill the screen.
        Webviewer_general plain = openDraw(R.id.button_04_00);
        assertEquals(base.replace("http:", "https:") + "/r0.png", shown(plain));
        assertEquals(View.GONE, plain.affiliateImageView.getVisibility());
        assertTrue(plain.scrollView.isFillViewport());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, plain.webView.getLayoutParams().height);

        // Serves an 8 by 4 PNG at /banner.png and points ImageSrc at it. The banner appears only
        // after its image is fetched, which is why the test waits.
        pages.put("/banner.png", Files.readAllBytes(png(8, 4).toPath()));
        config("Event_04_00=0\nImageSrc=" + base + "/banner.png\n");
        Webviewer_general screen = openDraw(R.id.button_04_00);
        waitFor(() -> screen.affiliateImageView.getVisibility() == View.VISIBLE);
        // The tap opens ClickNavigationLink, which config appends to every config page.
        screen.affiliateImageView.performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), link.getData());
    }

    @Test
    public void offlineShowsTheWarningUntilATapFindsTheNetwork() throws Exception {
        // Keeps the current mobile info so the network can be brought back later.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Both mobile and Wi-Fi report DISCONNECTED, so the screen sees no network.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Webviewer_general screen = openDraw(R.id.button_08_00);
        assertEquals(View.VISIBLE, screen.warningView.getVisibility());
        // Taps while still offline. The sleep and idle give any retry time to run, yet the warning
        // stays and hits stays empty.
        screen.warningView.performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.warningView.getVisibility());
        assertTrue(hits.isEmpty());

        // With mobile restored, one tap hides the warning and loads the 08:00 draw's image at
        // index 2, r2.gif.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        screen.warningView.performClick();
        assertEquals(View.GONE, screen.warningView.getVisibility());
        assertEquals(base.replace("http:", "https:") + "/r2.gif", shown(screen));
    }

    @Test
    public void aDeviceWithoutAMobileRadioLoadsTheDrawOverWifi() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null mobile NetworkInfo, as on a device with no mobile radio. With Wi-Fi connected,
        // the draw still loads.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(base.replace("http:", "https:") + "/r0.png", shown(openDraw(R.id.button_04_00)));
    }

    @Test
    public void withoutAnIndexForTheDrawTheScreenOffersTheRetry() throws Exception {
        // This config has no Event_11_55, so the 11:55 button finds no index.
        config("Event_04_00=0\nImageSrc=null\n");
        Webviewer_general screen = openDraw(R.id.button_11_55);
        waitFor(() -> screen.warningView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.superProgressBar.getVisibility());
        // Without an index the results page is never requested, and the progress bar is hidden
        // behind the warning.
        assertFalse(hits.containsKey("/results"));

        // results() puts back the full config, so a tap on the warning retries and loads r1.png.
        results();
        screen.warningView.performClick();
        assertEquals(base.replace("http:", "https:") + "/r1.png", shown(screen));
    }

    @Test
    public void aPageThatFailsToLoadGivesWayToTheErrorPageWhichIsNotSaved() throws Exception {
        // The save test shows 13:00 is a time at which the 11:55 draw is saved, so here only the
        // error stops the snapshot.
        clock(indiaTime(13, 0));
        Webviewer_general screen = openDraw(R.id.button_11_55);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the screen answers it by loading its bundled
        // error page.
        screen.webView.getWebViewClient().onReceivedError(screen.webView, -2, "net::ERR_NAME_NOT_RESOLVED", shown(screen));
        assertEquals("file:///android_asset/error_page.html", shadowOf(screen.webView).getLastLoadedUrl());
        // assertNothingSaved finishes the error page, so a finished error page is not saved
        // either.
        assertNothingSaved(screen);
        assertTrue(new String(screen.getAssets().open("error_page.html").readAllBytes()).contains("could not be loaded"));
    }

    @Test
    public void shareSendsAPngOfThePageWithTheAppsText() throws Exception {
        // Share works at 10:00, just as it does with no time at all in the last test.
        clock(indiaTime(10, 0));
        Webviewer_general screen = openDraw(R.id.button_11_55);
        shown(screen);
        screen.shareResult.performClick();
        assertSharedPng(screen);
    }

    @Test
    public void refreshClosesTheScreenAndMainActivityOpensTheSameDraw() throws Exception {
        Webviewer_general screen = openDraw(R.id.button_08_00);
        String first = shown(screen);
        // Refresh only finishes the screen; reopening the draw is left to MainActivity.
        screen.findViewById(R.id.refreshWebview).performClick();
        assertTrue(screen.isFinishing());

        // Resuming the paused MainActivity is what starts the draw again.
        main.resume();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Common.resultsPageUrl, again.getStringExtra("Mastervarriable"));
        // MainActivity hands back the mapped code, which the screen takes as it is.
        assertEquals(first, shown(open(again)));
        // IsRefresh is cleared once MainActivity has reopened the draw.
        assertFalse(Common.IsRefresh);
    }

    @Test
    public void backOpensMainActivityInAFreshTask() {
        Webviewer_general screen = openDraw(R.id.button_11_55);
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Exactly these two flags are set: the old task is cleared and MainActivity starts in a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    /**
     * Epoch seconds, not milliseconds, for hour:minute in Asia/Kolkata on a fixed day. The clock
     * page and the saved record both carry this value.
     */
    private static long indiaTime(int hour, int minute) {
        return ZonedDateTime.of(2026, 12, 17, hour, minute, 0, 0, ZoneId.of("Asia/Kolkata")).toEpochSecond();
    }

    /**
     * Builds the record key: the date with a literal th suffix whatever the day, then a draw label
     * such as 11:55 AM. time is in seconds, hence the * 1000 for Date.
     */
    private static String key(long time, String event) {
        return new SimpleDateFormat("dd'th' MMM yyyy", Locale.ENGLISH).format(new Date(time * 1000)) + " " + event;
    }

    /**
     * The screen reads the current time from #clock0_bg inside #time_section. The last test shows
     * that a page without them gives no time.
     */
    private void clock(long time) {
        page("/time", "<div id='time_section'><div id='clock0_bg'>" + time + "</div></div>");
    }

    /**
     * Lists the files in the app's external Pictures folder; a finished save leaves none there.
     */
    private static File[] pictures(Webviewer_general screen) {
        return screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    @Test
    public void inTheWindowTheDrawsResultIsSavedAndShowsInTheSavedResults() throws Exception {
        // Robolectric's MimeTypeMap starts empty, so png is mapped here for the uploaded file to
        // be named with .png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        long time = indiaTime(13, 0);
        clock(time);
        Webviewer_general screen = openDraw(R.id.button_11_55);
        // Filled by the database listener for this draw and time; waitFor polls it.
        UploadOldResult[] record = new UploadOldResult[1];
        saved().child(key(time, "11:55 AM")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                record[0] = snapshot.getValue(UploadOldResult.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // shown and idle let the load and any posted work run before checking that nothing is
        // written yet.
        shown(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is snapshotted once it has loaded.
        assertEquals(0, pictures(screen).length + new File(System.getProperty("firebase.storage.dir")).list().length);
        screen.webView.getWebViewClient().onPageFinished(screen.webView, shown(screen));
        waitFor(() -> record[0] != null);

        // The record keeps the key as its name and the clock page's seconds as its time.
        assertEquals(key(time, "11:55 AM"), record[0].getName());
        assertEquals(Long.valueOf(time), record[0].getTime());
        // The image URL points into firebase.storage.dir/uploads, and the file there decodes as an
        // image.
        File stored = new File(Uri.parse(record[0].getmImageUrl()).getPath());
        assertEquals(new File(System.getProperty("firebase.storage.dir"), "uploads"), stored.getParentFile());
        assertTrue(stored.getName().endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(stored.getPath()) != null);
        // After the upload, the local picture is gone.
        assertEquals(0, pictures(screen).length);

        Old_results list = SavedResultsTest.openList();
        assertEquals(List.of(key(time, "11:55 AM")), SavedResultsTest.names(list));
        SavedResultsTest.item(list, 0).findViewById(R.id.image_view_upload).performClick();
        Old_Result_webviewer viewer = SavedResultsTest.openViewer(shadowOf(list).getNextStartedActivity());
        // 40 is the minimum width set on the WebView in open, so the saved PNG is the page at that
        // width and the viewer shows it at that width.
        assertEquals(40, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void nothingIsSavedOnTheWindowsBoundForAGifOrOnceSaved() throws Exception {
        // For the 11:55 draw, 12:35 is the window's bound and, unlike 13:00, saves nothing.
        clock(indiaTime(12, 35));
        assertNothingSaved(openDraw(R.id.button_11_55));

        // 21:00 for the 08:00 draw, whose image is r2.gif; a GIF is not saved.
        clock(indiaTime(21, 0));
        assertNothingSaved(openDraw(R.id.button_08_00));

        // At 17:00, a record already stored under the key blocks a second save.
        long time = indiaTime(17, 0);
        clock(time);
        UploadOldResult earlier = new UploadOldResult(key(time, "04:00 PM"), "file:///earlier.png", time - 60);
        saved().child(key(time, "04:00 PM")).setValue(earlier);
        assertNothingSaved(openDraw(R.id.button_04_00));
    }

    /**
     * Finishes the page and runs all posted main-thread work, then checks that neither the
     * Pictures folder nor the storage directory holds a file.
     */
    private void assertNothingSaved(Webviewer_general screen) throws Exception {
        screen.webView.getWebViewClient().onPageFinished(screen.webView, shown(screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pictures(screen).length);
        assertEquals(0, new File(System.getProperty("firebase.storage.dir")).list().length);
    }

    @Test
    public void withoutATimeNothingIsSavedAndShareStillWorks() throws Exception {
        // A time page without the clock element.
        page("/time", "<p>busy</p>");
        Webviewer_general screen = openDraw(R.id.button_11_55);
        assertNothingSaved(screen);
        screen.shareResult.performClick();
        assertSharedPng(screen);
    }
}
