/*
 * Plays a single video file with a seek bar and elapsed/total time labels, and offers share,
 * per-app share and confirmed delete actions. The path comes from the intent's "path" extra, or
 * from a fixed preview path when that extra is absent. A handler runnable calls seekUpdation,
 * which reposts that same runnable, so the labels and seek bar refresh until onDestroy removes it.
 * onPause covers the paused video with a frame captured in onCreate, and the play button clears
 * that cover again. A banner and an interstitial are requested at start, and onBackPressed may
 * show the interstitial before the screen finishes.
 */
package com.lannenor.videomergesidebyside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class COM_IMPETUS_PreviewActivity extends Activity {
    ImageView share, delete, back, play_pause, fb, insta, wa;
    TextView title, start_time, end_time;
    String new_url;
    SeekBar player_seek;
    VideoView bg_video;
    RelativeLayout unt, center_lay;
    LinearLayout play_lay;
    Bitmap bitmap;
    int screenWidth, screenHeight;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so the
     * refresh runnable runs on the UI thread and may touch views.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    InterstitialAd interstitialAd;

    private FrameLayout adContainerView;
    AdView adView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_lannenor_activity_preview);
        // The fullscreen flag is added to the window after the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both ad loaders look up views from the layout, so they must run after setContentView.
        loadBanner();
        loadInterstitial();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        fb = findViewById(R.id.fb);
        insta = findViewById(R.id.insta);
        wa = findViewById(R.id.wa);

        COM_IMPETUS_Utl.SetUILinear(this, start_time, 132, 43);
        COM_IMPETUS_Utl.SetUILinear(this, end_time, 132, 43);
        COM_IMPETUS_Utl.SetUILinearVivo(this, play_pause, 130, 130);

        // The width works out to the full screen width. The height is 150/1920 of the screen
        // height: for example 2400 px gives 360000 / 1920 = 187 after integer division.
        int width = (getResources().getDisplayMetrics().widthPixels * 1080) / 1080;
        int height = (getResources().getDisplayMetrics().heightPixels * 150) / 1920;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.a).setLayoutParams(layoutParams);


        new_url = getIntent().getStringExtra("path");

        // With no "path" extra, playback, sharing and deleting all act on the fixed preview path.
        if (new_url == null) {
            new_url = COM_IMPETUS_Utl.PREVIEW_PATH;
        }

        bg_video.setVideoPath(new_url);
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the icon returns to "play" and the seek bar is reset.
                play_pause.setImageResource(R.drawable.play2);
                player_seek.setProgress(0);
            }
        });


        // Playback starts and the refresh loop starts at once. Until the VideoView is prepared,
        // its duration and position are not yet known.
        bg_video.start();
        seekUpdation();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(new_url).getAbsolutePath()));
                startActivity(Intent.createChooser(shareIntent, "Share bg_video"));
            }
        });


        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This removes the still frame that onPause put over the video, so the playing
                // surface shows again.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play2);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause2);
                }
            }
        });


        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                COM_IMPETUS_ShareHelper.shareVideo(COM_IMPETUS_PreviewActivity.this, new_url, COM_IMPETUS_ShareHelper.FACEBOOK);
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                COM_IMPETUS_ShareHelper.shareVideo(COM_IMPETUS_PreviewActivity.this, new_url, COM_IMPETUS_ShareHelper.INSTAGRAM);
            }
        });

        wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                COM_IMPETUS_ShareHelper.shareVideo(COM_IMPETUS_PreviewActivity.this, new_url, COM_IMPETUS_ShareHelper.WHATSAPP);
            }
        });


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPause is called directly so the video pauses, the still frame covers it and
                // the icon shows "play" while the dialog is open.
                onPause();
                AlertDialog.Builder builder = new AlertDialog.Builder(COM_IMPETUS_PreviewActivity.this);
                builder.setTitle("Confirm Delete !");
                builder.setMessage("Are you sure,you want to delete Video?");

                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The toast appears only when the file was really removed. In both
                                // cases onBackPressed then leaves the screen, which may show the
                                // interstitial first.
                                File file = new File(new_url);
                                boolean deleted = file.delete();
                                if (deleted) {
                                    Toast.makeText(COM_IMPETUS_PreviewActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                            }
                            onBackPressed();
                        }
                    });

                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.show(); //show() should be called to dispaly the
                // alert dialog
            }
        });


        // A frame near the 1000-microsecond mark is grabbed for onPause to use as a background. If
        // reading the file fails, the exception is swallowed and bitmap stays unset.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(new_url);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1000);
        } catch (Exception e) {
        } finally {
            try {
                // release() runs in finally so the retriever is freed on both paths. It is caught
                // for IOException because it declares that exception.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The seek bar thumb is a bitmap that the utility derives from the thumb drawable.
        player_seek.setThumb(new BitmapDrawable(getResources(), COM_IMPETUS_Utl.createThumb(this, BitmapFactory.decodeResource(getResources(), R.drawable.thumb))));


    }


    @Override
    public void onPause() {
        bg_video.pause();
        // Wrapping the captured frame as the view background shows a still image while the video
        // is paused.
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play2);
        super.onPause();
    }

    /**
     * Ends the seek bar refresh loop, which would otherwise keep running after the screen closes.
     */
    @Override
    protected void onDestroy() {
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }



    public void seekUpdation() {
        // The max is set again on each tick, so it follows the duration once the video is
        // prepared.
        player_seek.setMax(bg_video.getDuration());

        // Minutes come from the whole milliseconds, and seconds are the remainder after those
        // whole minutes. For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown
        // as "02:05".
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));

        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));

        player_seek.setProgress(bg_video.getCurrentPosition());
        // Reposting after 10 ms keeps the loop going. Only removeCallbacks in onDestroy stops it.
        seekHandler.postDelayed(run, 10);
    }


    @Override
    public void onBackPressed() {
        // Playback is stopped before any interstitial appears, so the video does not keep running
        // behind the ad.
        bg_video.stopPlayback();
        // When Utl.PREVIEW_AFTER_MERGE is 1 the ad step is skipped.
        if (COM_IMPETUS_Utl.PREVIEW_AFTER_MERGE==1){
            finish();
        } else if (interstitialAd.isLoaded()){
            // AppOpenManager.needToShow is true while this interstitial is up and is cleared in
            // onAdClosed.
            AppOpenManager.needToShow = true;
            // The close listener is attached only here, so the screen finishes only after the
            // shown ad is dismissed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AppOpenManager.needToShow = false;
                    finish();
                }
            });

            interstitialAd.show();
        } else {
            finish();
        }

    }


    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is read from the static field that the splash screen fills from saved or
        // fetched values.
        interstitialAd.setAdUnitId(COM_IMPETUS_SplashActivity.fullscreen_preview);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }


    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(COM_IMPETUS_SplashActivity.banner_preview);
        adContainerView.addView(adView);


        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // The layADs container gets the adaptive banner's dp height converted to pixels, so it
        // reserves exactly the banner's space.
        findViewById(R.id.layADs).getLayoutParams().height = (int) COM_IMPETUS_Utl.convertDpToPixel(adSize.getHeight(), this);

        adView.loadAd(ConsentSDK.getAdRequest(this));

    }


    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is given in dp: pixels divided by density. For example, 1080 px at a
        // density of 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }
}
