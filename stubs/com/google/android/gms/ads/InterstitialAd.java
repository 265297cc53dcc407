// Local stand-in for play-services-ads (not served by the project's registries); written from
// this project's callers. A full-screen ad that never loads: loadAd reports
// ERROR_CODE_NO_FILL to the listener on the main thread, isLoaded() stays false, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No ad is ever loaded by this stand-in. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show: the ad never loads. */
    public void show() {
        Log.w(TAG, "The interstitial has not loaded; nothing shown for " + mAdUnitId);
    }
}
