// Local stand-in for play-services-ads (not served by the project's registries); written from
// this project's callers. Ad-lifecycle callbacks; every method is an empty default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** errorCode is one of the AdRequest.ERROR_CODE_* constants. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
