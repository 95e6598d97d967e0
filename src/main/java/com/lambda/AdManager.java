/*
 * Gates interstitial ads so that a due call to showInterstitial shows one only when it has loaded,
 * and never once the user has removed ads. loadInterstitial must run first: it resets the shared
 * static counters, builds the ad on the application context and reloads it after each close or
 * failed load. showInterstitial reads and advances those counters, and updateCounter moves the
 * count onto the next due slot.
 */
package com.lambda;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lambda.downloader.billing.AdPreferences;
import com.lambdallc.videodownloader.forfacebook.R;

public class AdManager {
    private static InterstitialAd interstitialAd;
    private static int lastShownCount;
    private static int requestCount;
    private static int shownCount;
    /**
     * An ad is due when requestCount minus lastShownCount is a multiple of this, so with 2 every
     * second request qualifies.
     */
    private static int frequency = 2;
    private static Context appContext;

    public static boolean showInterstitial(Activity activity) {
        if (AdPreferences.isAdsRemoved(activity)) {
            return false;
        }
        // A null context means loadInterstitial has not run yet, so this call starts loading and
        // shows nothing.
        if (appContext == null) {
            loadInterstitial(activity);
            return false;
        }
        boolean isAdShown = false;
        try {
            if (interstitialAd != null && ((requestCount - lastShownCount) % frequency == 0) && 99999 > shownCount) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    isAdShown = true;
                    shownCount++;
                } else {
                    // Undoing the increment below leaves requestCount unchanged, so the next call
                    // is still due and tries again.
                    requestCount--;
                }

            }
            requestCount++;
            // Example: calls at requestCount 0 and 2 both show, shownCount reaches 2 and is
            // cleared, and lastShownCount becomes 2, so the next due slot is requestCount 4.
            if (shownCount > 0 && shownCount % 2 == 0) {
                shownCount = 0;
                lastShownCount = requestCount - 1;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return isAdShown;
    }

    public static void loadInterstitial(Activity activity) {
        try {
            interstitialAd = null;
            requestCount = 0;
            shownCount = 0;
            lastShownCount = 0;
            appContext = activity.getApplicationContext();
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(activity.getString(R.string.interstatial_id));
            final AdRequest adRequest = new AdRequest.Builder().build();
            final Handler handler = new Handler(appContext.getMainLooper());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Retry loading a minute after a failure
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd(adRequest);
                        }
                    }, 60000L);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Loading again after each close keeps an ad ready for the next due slot.
                    interstitialAd.loadAd(adRequest);
                }
            });
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void updateCounter() {
        // Steps past a slot that is not due; with frequency 2 the very next showInterstitial call
        // becomes due.
        if ((requestCount - lastShownCount) % frequency != 0)
            requestCount++;
    }

}
