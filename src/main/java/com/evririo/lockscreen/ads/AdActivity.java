package com.evririo.lockscreen.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.Logger;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shows the interstitial image ad that {@link AdDisplayCounter} holds; a tap opens its link.
 */
public class AdActivity extends Activity {

    private static final String TAG = AdActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdDisplayState state = AdDisplayCounter.getInstance().getDisplayState();
        if (!(state instanceof ImageAd)) {
            finish();
            return;
        }
        final ImageAd ad = (ImageAd) state;
        ad.readyToShow = false;
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("last_ad_display_time", System.currentTimeMillis()).apply();
        // the next ad is fetched once this one was shown
        AdDisplayCounter.getInstance().requestAd(this);

        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        Picasso.with(this).load(ad.imageUrl).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl)));
                } catch (ActivityNotFoundException e) {
                    Logger.warn(TAG, "no browser for " + ad.clickUrl);
                }
                finish();
            }
        });
        if (ad.getListener() != null) {
            ad.getListener().onAdShown();
        }
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();
                for (String url : ad.notifyUrls) {
                    try {
                        client.newCall(new Request.Builder().url(url).build()).execute().close();
                    } catch (IOException | IllegalArgumentException e) {
                        Logger.warn(TAG, "notify failed: " + url);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        final AdDisplayState state = AdDisplayCounter.getInstance().getDisplayState();
        if (state instanceof ServerAd && ((ServerAd) state).getListener() != null) {
            ((ServerAd) state).getListener().onAdHidden();
        }
        super.onDestroy();
    }
}
