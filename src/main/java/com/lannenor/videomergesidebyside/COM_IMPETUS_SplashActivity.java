/*
 * Shows a spinner while it loads ad-unit ids into public static fields that other screens read,
 * such as the preview screen's banner and interstitial ids. Each id is first read from the
 * "bdcPref" preferences, defaulting to "11". When a network is up, the ids are then fetched with
 * OkHttp as '#'-separated "key$value" entries, matching keys are overridden, and all ids are saved
 * back. The fetch's failure paths, a successful save and the no-network case all lead to next().
 * next() may run the ConsentSDK check and then calls goToMain, which loads the splash
 * interstitial. Listener callbacks, or a 9 s fallback timer, then open the main activity.
 */
package com.lannenor.videomergesidebyside;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class COM_IMPETUS_SplashActivity extends Activity {
    ProgressBar progressBar;
    int[] imageArray = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4};
    int progressInt = 0;
    InterstitialAd interstitialAd;
    /**
     * isLoaded is set by each interstitial listener callback. The 9-second timer in goToMain reads
     * it to decide whether it still has to open the main activity.
     */
    public static boolean isLoaded = false;
    public static int checkAds = 0;

    /**
     * Every id holds "11" until getOnlineIds replaces it with a saved or fetched value.
     */
    public static String pubid = "11", banner_preview = "11", banner_videoMerge = "11", banner_creation = "11", banner_main = "11", fullscreen_splash = "11", fullscreen_preview = "11", fullscreen_main = "11", nativeid_exit = "11", nativeid_main = "11", appopen = "11";
    SharedPreferences.Editor myEdit;
    SharedPreferences sharedPreferences;
    private ConsentSDK consentSDK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_lannenor_activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        checkAds = 1;
        init();
        loadprogress();

    }

    /**
     * The spinner drawable is set before the id loading starts, so it shows during the network
     * wait.
     */
    private void loadprogress() {
        FadingCircle fadingCircle = new FadingCircle();
        progressBar.setIndeterminateDrawable(fadingCircle);
        progressBar.setProgress(progressInt);
        getOnlineIds();
    }

    private void init() {
        progressBar = findViewById(R.id.progress_bar);
        COM_IMPETUS_Utl.SetUILinear(this, findViewById(R.id.txtlogo), 717, 195);
        COM_IMPETUS_Utl.SetUILinearVivo(this, findViewById(R.id.logo1), 391, 391);
    }


    private void getOnlineIds() {

        // Saved ids are loaded first, so they remain in use whenever the fetch is skipped or
        // fails.
        sharedPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        banner_preview = sharedPreferences.getString("banner_preview", "11");
        banner_videoMerge = sharedPreferences.getString("banner_videoMerge", "11");
        banner_creation = sharedPreferences.getString("banner_creation", "11");
        banner_main = sharedPreferences.getString("banner_main", "11");

        fullscreen_splash = sharedPreferences.getString("fullscreen_splash", "11");
        fullscreen_preview = sharedPreferences.getString("fullscreen_preview", "11");
        fullscreen_main = sharedPreferences.getString("fullscreen_main", "11");

        nativeid_exit = sharedPreferences.getString("nativeid_exit", "11");
        nativeid_main = sharedPreferences.getString("nativeid_main", "11");
        appopen = sharedPreferences.getString("appopen", "11");

        pubid = sharedPreferences.getString("pubid", "11");


        if (isNetworkAvailable()) {

            try {
                OkHttpClient client = new OkHttpClient();
                // The request address is the fixed base followed by the app's package name and a
                // fixed file name.
                String url = "https://ads-config.example/" + getPackageName() + "new.txt";

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // enqueue runs the call asynchronously, and its callbacks arrive off the UI
                // thread. That is why each one posts next() through runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // A non-success reply goes on with the saved ids, as a failure does.
                            response.close();
                            // The response is closed before delegating, because onFailure never
                            // reads it.
                            onFailure(call, new IOException("Unexpected code " + response));
                        } else {
                            Headers responseHeaders = response.headers();
                            // Each response header is printed to standard output as "name: value".
                            for (int i = 0; i < responseHeaders.size(); i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }
                            // The body is trimmed and split on '#'. Each entry is then split on
                            // '$', which is escaped because split takes a regex. For example,
                            // "banner_main$abc#pubid$xyz" sets banner_main to "abc" and pubid to
                            // "xyz". Keys are trimmed, and unknown keys fall to the empty default.
                            String bdc = response.body().string().trim();
                            String[] entries = bdc.split("#");
                            for (int i = 0; i < entries.length; i++) {
                                String[] keyValue = entries[i].split("\\$");
                                switch (keyValue[0].trim()) {

                                    case "banner_preview":
                                        banner_preview = keyValue[1].trim();
                                        break;
                                    case "banner_videoMerge":
                                        banner_videoMerge = keyValue[1].trim();
                                        break;
                                    case "banner_creation":
                                        banner_creation = keyValue[1].trim();
                                        break;
                                    case "banner_main":
                                        banner_main = keyValue[1].trim();
                                        break;

                                    case "fullscreen_splash":
                                        fullscreen_splash = keyValue[1].trim();
                                        break;

                                    case "fullscreen_preview":
                                        fullscreen_preview = keyValue[1].trim();
                                        break;

                                    case "fullscreen_main":
                                        fullscreen_main = keyValue[1].trim();
                                        break;

                                    case "nativeid_exit":
                                        nativeid_exit = keyValue[1].trim();
                                        break;

                                    case "nativeid_main":
                                        nativeid_main = keyValue[1].trim();
                                        break;

                                    case "appopen":
                                        appopen = keyValue[1].trim();
                                        break;

                                    case "pubid":
                                        pubid = keyValue[1].trim();
                                        break;

                                    default:
                                }
                            }
                            // All eleven ids are written back, including those the reply did not
                            // mention.
                            myEdit.putString("banner_preview", banner_preview);
                            myEdit.putString("banner_videoMerge", banner_videoMerge);
                            myEdit.putString("banner_creation", banner_creation);
                            myEdit.putString("banner_main", banner_main);

                            myEdit.putString("fullscreen_splash", fullscreen_splash);
                            myEdit.putString("fullscreen_preview", fullscreen_preview);
                            myEdit.putString("fullscreen_main", fullscreen_main);

                            myEdit.putString("nativeid_exit", nativeid_exit);
                            myEdit.putString("nativeid_main", nativeid_main);

                            myEdit.putString("appopen", appopen);
                            myEdit.putString("pubid", pubid);
                            // commit() writes synchronously on this callback thread, before next()
                            // is posted to the UI thread.
                            myEdit.commit();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // This catch covers exceptions thrown while building or enqueueing the request. It
                // does not cover exceptions thrown later inside the callbacks.
                next();
            }

        } else {
            next();
        }

    }

    void next() {

        // The consent builder reads pubid, so it is created only after the ids have been loaded or
        // fetched.
        initConsentSDK(getApplicationContext());
        // The consent dialog is considered only when consent was not yet recorded, a network is
        // connected and the library places the user in the EEA.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            consentSDK.checkConsent(
                    new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            // The "consentpreff" flag is recorded so later launches skip the
                            // check. The library's static dialog is then dismissed before moving
                            // on.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
        } else {
            goToMain();
        }


    }


    public void goToMain() {

        // The interstitial is requested, and a 9000 ms timer opens the main activity if no
        // listener callback has set isLoaded by then.
        loadInterstitial();


        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoaded) {
                    Intent intent = new Intent(COM_IMPETUS_SplashActivity.this, COM_IMPETUS_MainActivity.class);
                    startActivity(intent);
                }
            }
        }, 9000);


    }


    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(fullscreen_splash);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad clears the needToShow flag and opens the main activity straight
                // away.
                AppOpenManager.needToShow = false;
                isLoaded = true;
                Intent intent = new Intent(COM_IMPETUS_SplashActivity.this, COM_IMPETUS_MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // isLoaded is set at once so the 9-second timer stands down. The main activity
                // then opens after 3000 ms.
                isLoaded = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(COM_IMPETUS_SplashActivity.this, COM_IMPETUS_MainActivity.class);
                        startActivity(intent);
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, with needToShow set while it is on screen.
                isLoaded = true;
                AppOpenManager.needToShow = true;
                interstitialAd.show();
            }
        });

        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null when no network exists, so the result is true only
        // for a non-null network that reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void initConsentSDK(Context context) {
        consentSDK =
                new ConsentSDK.Builder(this)
                        .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                        .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                        .addPublisherId(pubid) // Add your admob publisher id
                        .build();
    }


    void setPref() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is saved with apply(), which writes to disk in the background. The in-memory
        // value that isConsentDone reads updates at once.
        editor.putBoolean("isDone", true);
        editor.apply();
    }


    boolean isConsentDone() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDone", false);
    }


}
