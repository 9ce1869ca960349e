// Stand-in for the Google Mobile Ads request: it carries nothing, as no ad is ever fetched.
package com.google.android.gms.ads;

/**
 * Public constructor here; real requests come from AdRequest.Builder.
 */
public class AdRequest {
}
