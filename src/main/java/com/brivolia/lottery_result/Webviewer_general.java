/*
 * Shows one lottery result image in a WebView and, within a time window after the draw, snapshots
 * it to Firebase Storage and records it in the realtime database. Init maps the event code from
 * the intent. fetchValues then reads a remote config index, FetchImageLinks scrapes every img src
 * from the page URL, and showResult loads the src at that index. Meanwhile getDateTime reads the
 * current time from a separate page into globalLong and dateFromInternet. validateUpload needs
 * those fields: it checks the window and that no record exists under the date key, then uploadFile
 * captures the whole page and getUrlAndSendToDatabase stores its download URL. The WebViewClient
 * and the database callback share pageFinished, pageFailed and uploadWaitsForPage, so the snapshot
 * is taken after whichever of the two finishes last.
 */
package com.brivolia.lottery_result;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brivolia.lottery_result.Common.Common;
import com.brivolia.lottery_result.Model.UploadOldResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Webviewer_general extends AppCompatActivity {

    private static final String TAG = "Webviewer_general";
    private DatabaseReference mDatabaseRef;
    ProgressBar superProgressBar;
    TouchyWebView webView;
    TextView warningView;
    Button shareResult;
    Button reloadWebview;
    RelativeLayout buttonsLayout, parentLayout;

    ImageView affiliateImageView;
    ScrollView scrollView;

    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Holds the raw event code from the intent until Init maps it to a remote config key such as
     * Event_04_00; getEvent, validateUpload and refreshWebview all compare against or pass on the
     * mapped form.
     */
    String eventTimeValue = null;

    // Webpage & Fetch Value
    String pageUrl, src;
    /**
     * Index into list, read from remote config; it is set only when the value parses as an int,
     * and FetchImageLinks starts only after that.
     */
    int linkNumber;
    /**
     * Absolute img src URLs in page order, filled on a background thread by FetchImageLinks and
     * read in its onPostExecute on the UI thread.
     */
    ArrayList list = new ArrayList();
    String textFetchKey;

    private StorageReference mStorageRef;

    private StorageTask mUploadTask;
    private Toast mToastToShow;

    InterstitialAd mInterstitialAd;

    //Date & time uploading
    String dateFromInternet;
    /**
     * Time from the time page in seconds since the epoch, stored in each uploaded record;
     * dateFromInternet is the date text plus event time and serves as the database key.
     */
    private Long globalLong = null;

    boolean isPause = false;
    // An upload's snapshot is taken once the result page has finished loading, never after it
    // failed.
    private boolean pageFinished = false, pageFailed = false, uploadWaitsForPage = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must run before any WebView is created, so it comes before
        // setContentView inflates one; without it a WebView draws only its visible part, and
        // getBitmapFromView could not capture the whole page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.web_general);

        Init();
        isPause = false;
        // Creates mInterstitialAd here so it is non-null before onPageFinished or onBackPressed
        // use it.
        prepareAd();
    }

    /**
     * fetch(0) asks for values with a zero cache age, so the 3600 second minimum set just below
     * does not throttle this call. Activation happens only on success, but fetchEventTimeValue
     * runs either way and then reads whatever values were last activated.
     */
    private void fetchValues(String indexNumber) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Passing this activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }
                fetchEventTimeValue(indexNumber);
            }
        });
    }

    /**
     * The value under key must be a whole number, else the retry is offered. It is the index of
     * the result image in the list of img src URLs that FetchImageLinks collects.
     */
    private void fetchEventTimeValue(String key) {
        String remoteValue = mFirebaseRemoteConfig.getString(key);
        try {
            // For example, a value of "2" selects the third img src in list.
            linkNumber = Integer.parseInt(remoteValue);
        } catch (NumberFormatException e) {
            // No value for this key (a first fetch failed, or an unmapped event code): nothing is
            // scraped, and the warning text offers the retry.
            superProgressBar.setVisibility(View.INVISIBLE);
            warningView.setVisibility(View.VISIBLE);
            return;
        }
        //Fetching the clickable link for ads & Image Source Link
        final String imageNavigation = mFirebaseRemoteConfig.getString("ClickNavigationLink");
        final String imageSrc = mFirebaseRemoteConfig.getString("ImageSrc");
        // The literal text "null" in ImageSrc means no affiliate image, and the WebView is
        // stretched to fill the ScrollView instead.
        if (!imageSrc.equals("null")) {
            // The image and its click target appear only after Picasso has loaded it; on error the
            // view stays GONE, as Init left it.
            Picasso.get().load(imageSrc).into(affiliateImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    affiliateImageView.setVisibility(View.VISIBLE);
                    affiliateImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageNavigation));
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: " + e.getMessage());
                }
            });
        } else {
            scrollView.setFillViewport(true);
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(layoutParams);
            affiliateImageView.setVisibility(View.GONE);
        }

        // Scraping starts on both branches; it relies on linkNumber, set above, and on pageUrl
        // from Init.
        new FetchImageLinks().execute();
    }

    /**
     * Reads the page URL and event code from the intent extras and wires the views, then starts
     * the config fetch and the time scrape if online. Codes 04, 11 and 08 are mapped; any other
     * code is kept as is, and getEvent and validateUpload then find no match for it.
     */
    private void Init() {
        Bundle extras = getIntent().getExtras();
        pageUrl = extras.getString("Mastervarriable");
        eventTimeValue = extras.getString("EventValue");

        if (eventTimeValue.equals("04")) {
            eventTimeValue = "Event_04_00";
            textFetchKey = "text_04_00";
        } else if (eventTimeValue.equals("11")) {
            eventTimeValue = "Event_11_55";
            textFetchKey = "text_11_55";
        } else if (eventTimeValue.equals("08")) {
            eventTimeValue = "Event_08_00";
            textFetchKey = "text_08_00";
        }

        //firebase upload initialization
        mDatabaseRef = FirebaseDatabase.getInstance().getReference("Old Results");

        superProgressBar = findViewById(R.id.myProgressBar);
        webView = findViewById(R.id.myweb);
        warningView = findViewById(R.id.warningTextview);
        shareResult = findViewById(R.id.shareScreenshoutGeneral);
        reloadWebview = findViewById(R.id.refreshWebview);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        parentLayout = findViewById(R.id.containerLayoutWebViewGeneral);

        affiliateImageView = findViewById(R.id.affiliateAdImageView);
        scrollView = findViewById(R.id.scrollView);

        // The share and reload buttons stay hidden until a page finishes loading.
        buttonsLayout.setVisibility(View.GONE);
        affiliateImageView.setVisibility(View.GONE);

        // fetchValues and getDateTime run concurrently; if the time has not arrived when the
        // result loads, validateUpload sees a null globalLong and skips the upload.
        if (isInternetOn()) {
            fetchValues(eventTimeValue);
            new getDateTime().execute();
            warningView.setVisibility(View.GONE);
        } else {
            superProgressBar.setVisibility(View.INVISIBLE);
            warningView.setVisibility(View.VISIBLE);
        }

        //Set webview settings
        webviewSettings();

        //Warning click listener
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    fetchValues(eventTimeValue);
                    new getDateTime().execute();
                    warningView.setVisibility(View.GONE);
                } else {
                    superProgressBar.setVisibility(View.INVISIBLE);
                    warningView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Turns seconds into a two-digit day, a literal "th", a short English month name and a
     * four-digit year, in the device's default time zone, unlike convertTimeFromUnix, which uses
     * GMT+05:30. This forms the date part of the database key, so two reads on the same day and
     * event give the same key.
     */
    private String getDateFromUnix(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        return dayFormat.format(cal.getTime()) + "th " + monthFormat.format(cal.getTime()) + " " + yearFormat.format(cal.getTime());
    }

    /**
     * Formats seconds as 24-hour HH:mm in GMT+05:30; for example 0 gives 05:30 and 3600 gives
     * 06:30.
     */
    private String convertTimeFromUnix(long time) {
        java.util.Date date = new java.util.Date(time * 1000);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        return timeFormat.format(date);
    }

    /**
     * Turns the mapped event key back into a display time; an unknown key gives null, which string
     * concatenation in getDateTime turns into the text null.
     */
    private String getEvent() {
        String event = null;
        if (eventTimeValue.equals("Event_11_55")) {
            event = "11:55 AM";
        } else if (eventTimeValue.equals("Event_04_00")) {
            event = "04:00 PM";
        } else if (eventTimeValue.equals("Event_08_00")) {
            event = "08:00 PM";
        }
        return event;
    }

    //Start getting data from Internet
    public class getDateTime extends AsyncTask<Void, Void, Void> {
        String timeOfUnix;
        Long timeLong = null;

        public getDateTime() {
            super();
            timeOfUnix = "No Time";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Document doc = Jsoup.connect(Common.timePageUrl).get();
                String d1 = "div[id=time_section]";
                String d2 = "div[id=clock0_bg]";
                String[] strings = {d1, d2};
                // elements is narrowed through both selectors, but the number parsed from it is
                // replaced in onPostExecute; only the text of the first clock0_bg div, read next,
                // decides the time.
                Elements elements = doc.select(strings[1]);
                for (int i = 0; i < 2; i++) {
                    elements = elements.select(strings[i]);
                }
                timeOfUnix = doc.select(d2).get(0).text();
                timeLong = Long.parseLong(elements.text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (timeOfUnix != null) {
                try {
                    timeLong = Long.parseLong(timeOfUnix);
                } catch (NumberFormatException e) {
                    // The time page could not be read, keep the previous values
                    Log.e(TAG, "Invalid time: " + timeOfUnix);
                    return;
                }
                // globalLong and dateFromInternet are written together, so validateUpload and
                // getUrlAndSendToDatabase see a time and key from the same read.
                globalLong = timeLong;
                dateFromInternet = getDateFromUnix(timeLong) + " " + getEvent();
                Log.e(TAG, "Extracted Time: " + convertTimeFromUnix(timeLong));
                Log.e(TAG, "Extracted Date: " + dateFromInternet);
            }
        }
    }

    /**
     * Enables JavaScript, pinch zoom without on-screen controls and a wide viewport fitted to the
     * screen. It then installs the client that drives the loading indicator, the error page, a
     * pending upload and the ad listener.
     */
    private void webviewSettings() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDisplayZoomControls(false);

        //Set the error page if internet connection is not available or url is invalid
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set before the asset page loads, so the onPageFinished that follows for the
                // error page does not start a pending upload, and validateUpload's callback will
                // not start one either.
                pageFailed = true;
                webView.loadUrl("file:///android_asset/error_page.html");
                Log.e(TAG, "onReceivedError: " + description + "Error code: " + errorCode);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                superProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                superProgressBar.setVisibility(View.INVISIBLE);
                buttonsLayout.setBackgroundColor(Color.BLACK);
                parentLayout.setBackgroundColor(Color.BLACK);
                buttonsLayout.setVisibility(View.VISIBLE);
                // pageFinished is also set by the error page, but pageFailed then blocks the
                // upload in both places.
                pageFinished = true;
                // This is the path where the database check finished first and left
                // uploadWaitsForPage set; clearing the flag first stops a second upload on a later
                // page finish.
                if (uploadWaitsForPage && !pageFailed) {
                    uploadWaitsForPage = false;
                    uploadFile(getBitmapFromView(webView));
                }

                // The listener is set again on every finished page, because prepareAd replaces
                // mInterstitialAd with a new object that has no listener.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        prepareAd();
                    }
                });

                // Adds a one percent margin around the body; the trailing void 0 keeps the
                // javascript URL from replacing the page with the script's result.
                webView.loadUrl("javascript:document.body.style.margin= \"1%\"; void 0");

                super.onPageFinished(view, url);

            }
        });
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    /**
     * Snapshots the whole page, writes it to a PNG and offers it to other apps together with a
     * text message and store link; if writing fails, the Uri is null and nothing is shared.
     */
    public void shareImage() {
        Bitmap bitmap = getBitmapFromView(webView);
        Uri uri = getLocalBitmapUri(bitmap);
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\u09aa\u09cd\u09b0\u09a4\u09bf\u09a6\u09bf\u09a8\u09c7\u09b0 \u09b2\u099f\u09be\u09b0\u09bf \u09b0\u09c7\u099c\u09be\u09b2\u09cd\u099f \u09a6\u09c7\u0996\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09a8\u09c0\u099a\u09c7\u09b0 \u09b2\u09bf\u0999\u09cd\u0995\u09c7 \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c7 \u098f\u0987 \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u0987\u09a8\u09b8\u09cd\u099f\u09b2 \u0995\u09b0\u09c1\u09a8 \u0964\ud83d\udc47\ud83d\udc47\n"
                    + "https://play.google.com/store/apps/details?id=com.brivolia.lottery_result");
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share result using"));
        }

    }

    /**
     * Measuring with UNSPECIFIED specs lets the WebView report its full content size rather than
     * its on-screen size, so the bitmap holds the whole page. Each call allocates a new ARGB_8888
     * bitmap at four bytes per pixel, so a 1080 by 5000 page needs about 21.6 MB.
     */
    private Bitmap getBitmapFromView(WebView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap myBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        int iHeight = myBitmap.getHeight();
        canvas.drawBitmap(myBitmap, 0, iHeight, paint);
        // draw renders the page into the new bitmap through the canvas.
        view.draw(canvas);

        return myBitmap;
    }

    /**
     * Writes the bitmap as a PNG to the app's external Pictures directory under a millisecond
     * timestamp name, so each share makes a new file. On API 24 and up, a file Uri handed to
     * another app raises FileUriExposedException, so a FileProvider content Uri under this app's
     * authority is returned instead; on IOException the result is null.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {

            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(Webviewer_general.this, "com.brivolia.lottery_result.fileprovider", file);
            } else {
                bmpUri = Uri.fromFile(file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;

    }

    /**
     * Performs the same write as getLocalBitmapUri but returns the File itself, for uploadFile.
     * The File is assigned before the stream opens, so on an IOException it is still returned,
     * pointing at a file that may be missing or incomplete.
     */
    public File getFile(Bitmap bmp) {
        File file = null;
        try {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Uri after taking bitmap from webView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(Webviewer_general.this, "com.brivolia.lottery_result.fileprovider", file);
            } else {
                Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;

    }

    //Refresh Webview
    public void refreshWebview(View view) {
        // Stores the page URL and the already mapped event key in Common with IsRefresh set, then
        // finishes; the visibility changes after finish still run, because finish does not end
        // this method.
        if (isInternetOn()) {
            Common.IsRefresh = true;
            Common.urlToRefresh = pageUrl;
            Common.timeEventValue = eventTimeValue;
            finish();
            superProgressBar.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.GONE);
        } else {
            superProgressBar.setVisibility(View.INVISIBLE);
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the absolute src of every img on the page at pageUrl. The list is never cleared, so
     * a retry appends to it again.
     */
    public class FetchImageLinks extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any failure, such as a network error, is printed and leaves list as it was, so
                // onPostExecute may then find too few entries.
                Document doc = Jsoup.connect(pageUrl).get();
                Elements links = doc.getElementsByTag("img");
                for (Element link : links) {
                    // absUrl resolves a relative src against the page URL and yields an empty
                    // string when it cannot, so empty entries still take an index and keep the
                    // positions aligned.
                    src = link.absUrl("src");
                    list.add(src);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {    //if already finish...show the result
                // Connectivity is checked again after the scrape. A linkNumber past the end of
                // list throws IndexOutOfBoundsException, which is caught below, so no page is
                // loaded.
                if (isInternetOn()) {
                    // Because list is never cleared, on a retry this index still points into the
                    // entries from the first run.
                    String s = list.get(linkNumber).toString();
                    showResult(s);
                } else {
                    //message to show error
                    mToastToShow = Toast.makeText(Webviewer_general.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u09a6\u09c7\u0996\u09c1\u09a8 \u098f\u09ac\u0982 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8...", Toast.LENGTH_LONG);

                    // Each one-second tick shows the long toast again and onFinish cancels it, so
                    // the message stays up for about four seconds.
                    CountDownTimer toastCountDown = new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            mToastToShow.show();
                        }

                        public void onFinish() {
                            mToastToShow.cancel();
                        }
                    };
                    mToastToShow.show();
                    toastCountDown.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //End getting data from Internet
    //show result in the screen

    private void showResult(String url) {

        if (url.contains("http://")) {
            url = url.replace("http://", "https://");
        }
        webView.loadUrl(url);
        // Uploads are attempted only on API 21 and up, the versions where onCreate enabled
        // whole-document drawing for the snapshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            validateUpload(url);
        }

        // The share listener is set once the result URL is known, while the buttons themselves
        // appear in onPageFinished.
        shareResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareImage();
            }
        });
    }

    //Live data upload
    private void validateUpload(final String url) {
        String startingTime = null, endingTime = null;
        if (eventTimeValue.equals("Event_11_55")) {
            startingTime = "12:35";
            endingTime = "15:40";
        } else if (eventTimeValue.equals("Event_04_00")) {
            startingTime = "16:35";
            endingTime = "19:40";
        } else if (eventTimeValue.equals("Event_08_00")) {
            startingTime = "20:35";
            endingTime = "23:00";
        }
        Log.e(TAG, "Starting Time: " + startingTime + " Ending Time: " + endingTime);


        // globalLong stays null until getDateTime has read a time, and until then nothing is
        // uploaded.
        if (globalLong != null && shouldUpload(globalLong, startingTime, endingTime)) {

            // Takes the last three characters as the extension: a URL ending in .gif is skipped,
            // and anything else, such as .jpeg read as peg, goes on.
            String extension = url.substring(url.length() - 3);
            if (extension.equals("gif")) {
                Log.e(TAG, "onSuccess: Its a gif");
            } else {
                Log.e(TAG, "onSuccess: Its another format");
                if (dateFromInternet != null) {
                    // Upload only if no result is stored for this date and event yet
                    mDatabaseRef.child(dateFromInternet).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // While the page is still loading, the flag hands the upload to
                            // onPageFinished, so the snapshot is taken only after the page has
                            // loaded.
                            if (!dataSnapshot.exists() && !pageFailed) {
                                if (pageFinished) {
                                    uploadFile(getBitmapFromView(webView));
                                } else {
                                    uploadWaitsForPage = true;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }

        }
    }

    /**
     * For a FileProvider Uri, the resolver reports the MIME type from the file suffix, so a .png
     * file gives png.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Writes the snapshot to a PNG through getFile and uploads it to the uploads folder in
     * Firebase Storage, named with a millisecond timestamp and the png extension. On success the
     * local file is deleted and the download URL is recorded; on failure only a toast shows and
     * the local file stays.
     */
    private void uploadFile(Bitmap b) {

        mStorageRef = FirebaseStorage.getInstance().getReference("uploads");
        File file = getFile(b);
        final Uri mImageUri = FileProvider.getUriForFile(this, "com.brivolia.lottery_result.fileprovider", file);
        if (mImageUri != null) {
            final StorageReference fileReference = mStorageRef.child(System.currentTimeMillis()
                    + "." + getFileExtension(mImageUri));
            mUploadTask = fileReference.putFile(mImageUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Log.e(TAG, "Upload Successful");
                            deleteFileAfterUpload(mImageUri, file);
                            getUrlAndSendToDatabase(fileReference);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(Webviewer_general.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Progress as a percentage of bytes sent; for example, 512 of 2048
                            // bytes logs 25.0.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                    .getTotalByteCount();
                            Log.e(TAG, "onProgress: " + progress);

                        }
                    });

        } else {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the download URL of the uploaded file, then writes an UploadOldResult built from
     * dateFromInternet, that URL and globalLong under the date key. validateUpload checks that
     * same key, so once this write lands, later loads for the same date and event skip the upload.
     * Neither step has a failure listener.
     */
    private void getUrlAndSendToDatabase(StorageReference storageReference) {
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String imageUrl = uri.toString();

                UploadOldResult upload = new UploadOldResult(dateFromInternet, imageUrl, globalLong);

                mDatabaseRef.child(dateFromInternet).setValue(upload).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
            }
        });
    }


    /**
     * Deletes through the content resolver, which for this app's FileProvider Uri removes the
     * backing file; the exists check only logs the outcome.
     */
    private void deleteFileAfterUpload(Uri uri, File file) {
        getContentResolver().delete(uri, null, null);
        if (file.exists()) {
            Log.e(TAG, "uploadFile: File Exists");
        } else {
            Log.e(TAG, "uploadFile: File does not exists");
        }
    }

    /**
     * Replaces mInterstitialAd with a fresh instance and starts loading it; the new instance has
     * no listener until onPageFinished or onBackPressed sets one.
     */
    private void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // If an ad is ready, it is shown and the return to MainActivity waits until it closes;
        // otherwise MainActivity starts at once. NEW_TASK with CLEAR_TASK drops the existing back
        // stack, so this screen is not returned to.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(Webviewer_general.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Common.IsRefresh = false;
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(Webviewer_general.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Common.IsRefresh = false;
            startActivity(intent);
        }
    }

    //To check whether there is an internet connection or not
    public boolean isInternetOn() {
        // Returns true when mobile or wifi is connected or connecting; every other state gives
        // false, including UNKNOWN for a missing radio.
        ConnectivityManager connec = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        connec.getActiveNetworkInfo();
        // A device without a mobile or wifi radio has no NetworkInfo for it.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
        NetworkInfo.State wifiState = wifi == null ? NetworkInfo.State.UNKNOWN : wifi.getState();
        if (mobileState == NetworkInfo.State.CONNECTED
                || mobileState == NetworkInfo.State.CONNECTING
                || wifiState == NetworkInfo.State.CONNECTING
                || wifiState == NetworkInfo.State.CONNECTED) {
            return true;

        } else if (
                mobileState == NetworkInfo.State.DISCONNECTED
                        || wifiState == NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

    /**
     * Converts the time to HH:mm in GMT+05:30 and parses it with one format, like the window ends,
     * so all three fall on the same day and compare by time of day alone. The window excludes both
     * ends and cannot span midnight; a ParseException leaves the result false.
     */
    private boolean shouldUpload(long currentUnixTime, String startingTime, String endingTime) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String currentTime = convertTimeFromUnix(currentUnixTime);
        boolean uploadIsRunning = false;

        try {
            Date current = format.parse(currentTime);
            Date start = format.parse(startingTime);
            Date end = format.parse(endingTime);

            boolean inWindow = current.after(start) && current.before(end);

            if (inWindow) {
                Log.e(TAG, "Upload time running");
                uploadIsRunning = true;
            } else {
                Log.e(TAG, "Upload time exceed");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return uploadIsRunning;
    }
}
