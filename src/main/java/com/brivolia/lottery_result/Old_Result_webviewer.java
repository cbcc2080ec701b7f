/*
 * Shows a result image whose address arrives in the "imageLink" intent extra, lets the user share
 * that image, and shows interstitial ads. onCreate starts loading an ad and the image together,
 * and the share buttons appear only once Picasso reports the image is in place. shareImage writes
 * the displayed bitmap to a PNG through getLocalBitmapUri and hands the resulting Uri to a share
 * chooser. The mInterstitialAd field is shared by onCreate, prepareAd and onBackPressed, and
 * prepareAd replaces it with a new object each time it runs.
 */
package com.brivolia.lottery_result;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brivolia.lottery_result.Common.Common;
import com.brivolia.lottery_result.Common.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Old_Result_webviewer extends AppCompatActivity {

    private static final String TAG = "Old_Result_webviewer";
    TouchImageView imageView;
    ProgressBar superProgressBar;
    RelativeLayout buttonsLayout, parentLayout;
    /**
     * Set false again in onCreate and read only by the image success callback.
     */
    boolean isPause = false;
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old__result_webviewer);
        Intent i = getIntent();
        Bundle b = i.getExtras();
        String imageLink = b.getString("imageLink");
        Log.e(TAG, "imageLink: " + imageLink);

        imageView = findViewById(R.id.oldResultImage);
        superProgressBar = findViewById(R.id.myProgressBarOld);
        buttonsLayout = findViewById(R.id.buttonsLayoutOld);
        parentLayout = findViewById(R.id.refresher_old);
        isPause = false;

        //ad section
        //interstitial ad
        prepareAd();
        // Shows the ad as soon as it loads. prepareAd builds a fresh InterstitialAd without this
        // listener, so only the first ad is shown automatically.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Replaces mInterstitialAd, so the next back press checks this new ad, which has
                // no listener until onBackPressed attaches one.
                prepareAd();
            }
        });

        // The spinner shows and the buttons stay hidden until Picasso calls back, so shareImage
        // cannot be reached before the image is displayed.
        superProgressBar.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        Picasso.get().load(imageLink).placeholder(R.drawable.lottery_place_holder).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // On success the spinner gives way to the share buttons and the layout turns black
                // behind the image.
                superProgressBar.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                parentLayout.setBackgroundColor(Color.BLACK);
                if (isPause) {

                }
            }

            @Override
            public void onError(Exception e) {
                // The placeholder stays and the buttons stay hidden, so there is nothing to share.
                superProgressBar.setVisibility(View.GONE);
                Toast.makeText(Old_Result_webviewer.this, R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes the bitmap currently held by imageView; if getLocalBitmapUri returns null because
     * writing the file failed, no share intent is started.
     */
    public void shareImage(View view) {
        imageView.invalidate();
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        Uri bmpUri = getLocalBitmapUri(bitmap);
        if (bmpUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "প্রতিদিনের লটারি রেজাল্ট দেখার জন্য নীচের লিঙ্কে ক্লিক করে এই অ্যাপটি ইনস্টল করুন ।👇👇\nhttps://play.google.com/store/apps/details?id=com.brivolia.lottery_result");
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share result using"));
        }

    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The current time in milliseconds goes into the name, so each share writes a new file
            // instead of overwriting an earlier one.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Below API 24 a plain file Uri is returned; from API 24 on, FileProvider gives a
            // content Uri, and its authority string must match a provider declared for the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                bmpUri = Uri.fromFile(file);
            } else {
                bmpUri = FileProvider.getUriForFile(
                        this, "com.brivolia.lottery_result.fileprovider", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Each call drops the previous ad object together with any listener on it, then starts loading
     * a fresh ad for the shared ad unit.
     */
    private void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Common.AD_MOB_INTERSTITIAL_AD_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, the screen closes only after the ad is dismissed; this listener
        // replaces the auto-show one, so closing this ad finishes the activity instead of loading
        // another.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else
            finish();
    }
}
