/*
 * Builds AdMob banner, rectangle and interstitial ad objects that share one pattern: pick an ad
 * unit id, start loading with a request from createAdRequest, and hand the object back hidden.
 * Whenever FeatureFlags.isTestMode is set, a test unit id from resources replaces the chosen id,
 * and createAdRequest registers this device as a test device through getDeviceIdHash, so both
 * changes follow the same flag. attachAdView later moves a loaded AdView into a container, or
 * hides the container when ads are off.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdFactory {
    /**
     * Returns a new request on each call; outside test mode it carries no extra settings.
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (FeatureFlags.isTestMode) {
            // Registers the hashed device id so the ad SDK treats this device as a test device.
            adBuilder.addTestDevice(getDeviceIdHash(context));
        }
        return adBuilder.build();
    }

    /**
     * Makes adView the only child of adZone and shows the zone, or hides the zone when ads are
     * disabled or adView is null. Any exception is swallowed, so the call never throws.
     */
    public static void attachAdView(ViewGroup adZone, AdView adView) {
        try {
            if (FeatureFlags.adsEnabled && adView != null) {
                // A View may have only one parent, so addView would fail while another parent
                // still holds it; clearing that parent removes all of its children, not only
                // adView.
                if (adView.getParent() != null) {
                    // If the view is already in this zone, returning early skips removeAllViews
                    // below, which would otherwise detach and re-add it.
                    if (adView.getParent() == adZone)
                        return;// adView already attach

                    ((ViewGroup) adView.getParent()).removeAllViews();// Remove view from other parent
                }
                adZone.setVisibility(View.VISIBLE);
                // Clears any earlier ad or placeholder so the zone ends up with exactly one child.
                adZone.removeAllViews();
                adZone.addView(adView);
            } else {
                adZone.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the banner unit id from resources, not one from the caller, with the standard banner
     * size; returns null for a null context.
     */
    public static AdView createBannerAd(Context context, AdListener adListener) {
        if (context == null) {
            return null;
        }
        // The view holds the application context rather than the caller's context.
        AdView adUnit = new AdView(context.getApplicationContext());
        adUnit.setAdSize(AdSize.BANNER);
        if (FeatureFlags.isTestMode) {
            adUnit.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        } else {
            adUnit.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        }
        adUnit.setAdListener(adListener);
        // Starts hidden; making it visible is left to the caller, for example from the listener.
        adUnit.setVisibility(View.GONE);
        adUnit.loadAd(AdFactory.createAdRequest(context));
        return adUnit;
    }

    /**
     * Medium-rectangle ad with a caller-given unit id, built on the caller's context; in test mode
     * adId is ignored. A null listener leaves the view's default listener in place.
     */
    public static AdView createBannerAdWithId(Context context, String adId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        String bannerId = adId;
        if (FeatureFlags.isTestMode) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        AdView adUnit = new AdView(context);
        adUnit.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adUnit.setAdUnitId(bannerId);
        if (adListener != null)
            adUnit.setAdListener(adListener);
        adUnit.setVisibility(View.GONE);
        adUnit.loadAd(AdFactory.createAdRequest(context));
        return adUnit;
    }

    /**
     * Same steps as createBannerAdWithId, but with the standard banner size and the application
     * context.
     */
    public static AdView createAppBannerAd(Context context, String adId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        String bannerId = adId;
        if (FeatureFlags.isTestMode) {
            bannerId = context.getString(R.string.banner_test_id);
        }
        AdView adUnit = new AdView(context.getApplicationContext());
        adUnit.setAdSize(AdSize.BANNER);
        adUnit.setAdUnitId(bannerId);
        if (adListener != null)
            adUnit.setAdListener(adListener);
        adUnit.setVisibility(View.GONE);
        adUnit.loadAd(AdFactory.createAdRequest(context));
        return adUnit;
    }

    /**
     * Returns null when either context or adId is null, even in test mode where adId would be
     * replaced. The result is an AdView of large-banner size loaded with the interstitial unit id,
     * not a full-screen InterstitialAd.
     */
    public static AdView createInterstitialAd(Context context, String adId, AdListener adListener) {
        if (context == null || adId == null) {
            return null;
        }
        String interstitialId = adId;
        if (FeatureFlags.isTestMode) {
            interstitialId = context.getString(R.string.interstitial_test_id);
        }
        AdView adUnit = new AdView(context);
        adUnit.setAdSize(AdSize.LARGE_BANNER);
        adUnit.setAdUnitId(interstitialId);
        if (adListener != null)
            adUnit.setAdListener(adListener);
        adUnit.setVisibility(View.GONE);
        adUnit.loadAd(AdFactory.createAdRequest(context));
        return adUnit;
    }

    /**
     * Full-screen interstitial with the gift unit id from resources; no listener is attached here.
     */
    public static InterstitialAd createGiftInterstitial(Context context) {
        if (context == null) {
            return null;
        }
        String interstitialId = context.getString(R.string.interstitial_gift);
        if (FeatureFlags.isTestMode) {
            interstitialId = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.loadAd(AdFactory.createAdRequest(context));
        return interstitialAd;
    }

    /**
     * Requires a non-null context, since context is used without a check.
     */
    public static InterstitialAd createInterstitialAdWithId(Context context, String adId, AdListener adListener) {
        String interstitialId = adId;
        if (FeatureFlags.isTestMode) {
            interstitialId = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialId);
        if (adListener != null)
            interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(AdFactory.createAdRequest(context));
        return interstitialAd;
    }

    /**
     * Returns the MD5 of ANDROID_ID as 32 upper-case hex characters, or an empty string if MD5 is
     * unavailable.
     */
    public static String getDeviceIdHash(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceId.getBytes());
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps a signed byte to 0..255; for example byte -1 becomes 255
                // and prints as "ff" rather than "ffffffff".
                String hex = Integer.toHexString(0xFF & digest[i]);
                // Pads single-digit values so each byte takes exactly two characters, e.g. 10
                // gives "a" and then "0a".
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
