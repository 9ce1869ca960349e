// Stand-in for the Google Mobile Ads listener: callbacks of a full-screen ad.
package com.google.android.gms.ads;

/**
 * The real listener also has other callbacks, such as onAdOpened.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
