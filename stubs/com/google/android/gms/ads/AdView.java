// Stand-in for the Google Mobile Ads banner view (the ad service is not rebuilt here): a view that
// shows nothing, since no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * No-op; the real view requires ad size and unit ID first.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
