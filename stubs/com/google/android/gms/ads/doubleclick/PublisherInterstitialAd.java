// Stand-in for Google's ads SDK (an ad service): it reaches no network and serves no ad.
// A load completes as loaded at once and tells the listener set at that moment; show() only logs.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private AdListener listener;
    private boolean loaded = false;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        // This stays true after show(); a real interstitial is used up once it has been shown and
        // then reports that it is not loaded.
        return loaded;
    }

    public void show() {
        Log.i("PublisherInterstitialAd", "Interstitial shown");
    }
}
