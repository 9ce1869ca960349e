// Stand-in for the Google Mobile Ads banner size: a banner as wide as asked and 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored; the real adaptive height depends on width.
        return new AdSize(50);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
