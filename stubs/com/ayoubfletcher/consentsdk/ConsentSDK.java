// Stand-in for the consent SDK (the consent service is not rebuilt here): the user's region is
// read from the device's country, and consent is asked in a plain dialog with the privacy policy.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {

    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final String privacyUrl;

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private ConsentSDK(Context context, String privacyUrl) {
        this.context = context;
        this.privacyUrl = privacyUrl;
    }

    /**
     * This returns a bare request whatever the user answered, whereas the public ConsentSDK adds a
     * non-personalised-ads extra when the user declined.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return EEA_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    /** Shows the consent dialog; either answer reports back through the callback. */
    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Both buttons give the same result and nothing is stored, whereas the public SDK
                // saves the choice and asks only when it is still unknown.
                callback.onResult(isUserLocationWithinEea(context));
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your privacy")
                .setMessage("May ads be personalised for you? Privacy policy: " + privacyUrl)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }

    public static class Builder {

        public static AlertDialog dialog;

        private final Context context;
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyUrl);
        }
    }
}
