/*
 * Builds a banner AdView of the requested size, attaches it to the given container and requests an
 * ad for it.
 */
package com.tellevik.Ads;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens that show a banner ad.
 */
public class AdIntegration extends AppCompatActivity {

    public void showAdd(Activity activity, LinearLayout container, boolean interstitial, AdSize adSize) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        // The view is added before loadAd, so it already has its place in the layout while the ad
        // loads.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
