/*
 * Merges two user-picked videos, each required to carry sound, into one MP4 that plays them back
 * to back. The merge button starts a chain of three asynchronous FFmpeg runs, each launched from
 * the previous run's success callback. The first two re-encode the inputs into intermediates v1
 * and v2 under COM_IMPETUS_Utl.spath, and the third joins them with the concat demuxer into a
 * timestamped output. The progress dialog pd, the output and intermediate path fields and the
 * picked paths are shared across the chain. On success the output path reaches the preview screen
 * through static fields of COM_IMPETUS_Utl, and a banner ad is loaded at startup.
 */
package com.lannenor.videomergesidebyside;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class COM_IMPETUS_VideoMegeActivity extends Activity {

    int mHei = 720;
    int mWei = 1280;
    ImageView btn_add1, merge, btn_add2;
    LinearLayout mbox;
    String tmpPath, tmpPath2, tmpPath3, tmpPath4;
    TextView et_vid1, et_vid2;
    String out_path, v1, v2;
    String vidpath1, vidpath2;
    /**
     * Created anew for each merge and non-cancelable, so it blocks the screen until one end of the
     * FFmpeg chain, success or not, dismisses it.
     */
    ProgressDialog pd;

    private FrameLayout adContainerView;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_lannenor_activity_video_mege);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadBanner();

        btn_add1 = findViewById(R.id.btn_add1);
        btn_add2 = findViewById(R.id.btn_add2);
        et_vid1 = findViewById(R.id.et_vid1);
        et_vid2 = findViewById(R.id.et_vid2);
        merge = findViewById(R.id.merge);
        mbox = findViewById(R.id.mbox);

        vidpath1 = null;
        vidpath2 = null;

        // Sizes are given in 1080x1920 design pixels and scaled to this screen.
        COM_IMPETUS_Utl.SetUIRelative(COM_IMPETUS_VideoMegeActivity.this, mbox, 956, 883);
        COM_IMPETUS_Utl.SetUIRelative(COM_IMPETUS_VideoMegeActivity.this, btn_add1, 402, 136);
        COM_IMPETUS_Utl.SetUIRelative(COM_IMPETUS_VideoMegeActivity.this, btn_add2, 402, 136);
        COM_IMPETUS_Utl.SetUIRelative(COM_IMPETUS_VideoMegeActivity.this, merge, 660, 296);


        findViewById(R.id.backy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_add1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                // Request codes 12 and 13 tell onActivityResult which of the two slots the pick
                // fills.
                startActivityForResult(i, 12);
            }
        });

        btn_add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 13);

            }
        });

        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text views are filled only after a pick passes the audio check, so non-empty
                // text means the matching vidpath field holds a checked path.
                if (!et_vid1.getText().toString().equals("") && !et_vid2.getText().toString().equals("")) {

                    pd = new ProgressDialog(COM_IMPETUS_VideoMegeActivity.this);
                    pd.setCancelable(false);
                    pd.setTitle("Video Creating...");
                    pd.show();

                    // The millisecond timestamp keeps each merged file distinct, while the two
                    // intermediates reuse fixed names and so are cleared of leftovers from an
                    // earlier run before being written again.
                    out_path = COM_IMPETUS_Utl.spath + "/VID_" + System.currentTimeMillis() + ".mp4";
                    v1 = COM_IMPETUS_Utl.spath + "/VID_1.mp4";
                    v2 = COM_IMPETUS_Utl.spath + "/VID_2.mp4";
                    DeleteFile(v1);
                    DeleteFile(v2);
                    createvideo1();
                } else
                    Toast.makeText(COM_IMPETUS_VideoMegeActivity.this, "Please Select Audio Path First", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * First step of the chain; on cancel or failure it dismisses the dialog and stops, so later
     * steps run only after this one succeeds.
     */
    private void createvideo1() {

        // Both inputs are made alike: 480x320 at 30 fps, with 44.1 kHz stereo sound. The later
        // concat step uses stream copy, which needs matching parameters across inputs.
        FFmpeg.executeAsync(new String[]{"-i",  vidpath1,  "-vf", "scale=480:320", "-r", "30", "-ar", "44100", "-ac", "2", v1  }, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Only success advances to the next step; the other two branches just dismiss the
                // dialog and log the return code.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    createvideo2();

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });

    }

    /**
     * Second step, with the same settings applied to the second pick; it runs only from
     * createvideo1's success callback, so v1 already exists when createvideo3 follows.
     */
    private void createvideo2() {

        FFmpeg.executeAsync(new String[]{"-i",  vidpath2,  "-vf", "scale=480:320", "-r", "30", "-ar", "44100", "-ac", "2", v2  }, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    createvideo3();

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });

    }



    private void createvideo3() {

        // -safe 0 lets the list hold absolute paths, and -c copy joins the streams without
        // re-encoding, which relies on both intermediates sharing the settings applied in the
        // earlier steps.
        FFmpeg.executeAsync(new String[]{"-f", "concat",  "-safe" , "0", "-i", generateList(new String[] {v1 ,  v2 }), "-c",  "copy",  out_path  }, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");

                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Intermediates are deleted only on success; after a failure they stay on disk
                    // until the next merge clears them at its start.
                    DeleteFile(v1);
                    DeleteFile(v2);

                    // Both slots are reset so a later merge needs two fresh picks.
                    et_vid1.setText("");
                    et_vid2.setText("");
                    vidpath1 = null;
                    vidpath2 = null;
                    // The output path and flag reach the preview screen through static fields, not
                    // Intent extras, so they are set before it starts.
                    COM_IMPETUS_Utl.PREVIEW_AFTER_MERGE = 1;

                    COM_IMPETUS_Utl.PREVIEW_PATH = out_path;
                    startActivity(new Intent(COM_IMPETUS_VideoMegeActivity.this, COM_IMPETUS_PreviewActivity.class));
                    finish();

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });

    }

    /**
     * Generate concat file.
     *
     * @param paths paths of media files
     * @return path of concat file
     */
    private static String generateList(final String[] paths) {
        File listFile = null;
        BufferedWriter bw = null;

        try {
            // The list goes in the default temp directory under a generated unique name and is not
            // deleted here.
            listFile = File.createTempFile("ffmpeg-list", ".txt");
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

            for (String path : paths) {
                // Writes one concat directive per input in the given order, e.g. file
                // '<spath>/VID_1.mp4' and then VID_2, which sets the playback order of the merged
                // video.
                bw.write("file '" + path + "'\n");
                Log.d("X","Writing to list file: file '" + path + "'");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the caller gets "/" in place of a list path; the finally block
            // still closes the writer.
            return "/" ;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("XX","Wrote list file to " + listFile.getAbsolutePath());
        return listFile.getAbsolutePath();
    }

    /**
     * Does nothing when the file is absent; otherwise it reports the result of the deletion in a
     * toast.
     */
    public void DeleteFile(String fileName) {

        File file = new File(fileName);

        if (file.exists())
            if (file.delete())
                Toast.makeText(this, "file Deleted", Toast.LENGTH_SHORT).show();

            else
                Toast.makeText(this, "file not Deleted", Toast.LENGTH_SHORT).show();


    }

    /**
     * Returns true only when the container reports the has-audio key as "yes"; a missing key, or a
     * path that is null or can't be read, counts as no audio.
     */
    public static boolean isVideoHaveAudioTrack(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String hasAudio = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            boolean isVideoHaveAudio = hasAudio != null
                    && hasAudio.equals("yes");
            return isVideoHaveAudio;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Released in finally, so native resources are freed whether reading succeeds,
                // throws or returns early.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 12 fills the first slot and 13 the second; the two branches are otherwise
            // identical.
            if (requestCode == 12) {

                // Cleared before the check, so a rejected pick leaves the slot empty, which keeps
                // the merge button from starting.
                et_vid1.setText("");
                Uri selectedVideo = data.getData();
                // The DATA column yields a file-system path, which MediaMetadataRetriever and
                // FFmpeg both read directly.
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
                // A null cursor ends handling with the slot already cleared.
                if (cursor == null) return;
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String pickedPath = cursor.getString(columnIndex);

                if (isVideoHaveAudioTrack(pickedPath)) {
                    vidpath1 = pickedPath;
                    et_vid1.setText(vidpath1);
                } else {
                    Toast.makeText(COM_IMPETUS_VideoMegeActivity.this, "Please select any other video \n this video hasn't sound", Toast.LENGTH_SHORT).show();
                }

                cursor.close();
                Log.e("XXX", "VideoPath-->" + vidpath1);


            } else if (requestCode == 13) {

                // Same steps as the first slot, filling vidpath2 and et_vid2.
                et_vid2.setText("");
                Uri selectedVideo = data.getData();
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
                if (cursor == null) return;
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String pickedPath = cursor.getString(columnIndex);

                if (isVideoHaveAudioTrack(pickedPath)) {
                    vidpath2 = pickedPath;
                    et_vid2.setText(vidpath2);
                } else {
                    Toast.makeText(COM_IMPETUS_VideoMegeActivity.this, "Please select any other video \n this video hasn't sound", Toast.LENGTH_SHORT).show();
                }

                cursor.close();
                Log.e("XXX", "VideoPath-->" + vidpath2);


            }
        }

    }

    @Override
    public void onBackPressed() {
        // Resets the splash screen's shared counter before closing.
        COM_IMPETUS_SplashActivity.checkAds=0;
        finish();
    }


    private void loadBanner() {
        // Create a new ad view.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(COM_IMPETUS_VideoMegeActivity.this);
        adView.setAdUnitId(COM_IMPETUS_SplashActivity.banner_videoMerge);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(COM_IMPETUS_VideoMegeActivity.this));

    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banner width is in dp, so a 1080-pixel-wide display at density 3 gives 360.
        int adWidth = (int) (widthPixels / density);

        // The ad library picks the height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
