/*
 * Builds an ACTION_SEND intent for a video file, pins it to one package and starts it. If that
 * package is not installed, a short toast is shown instead of a crash. The three constants are the
 * package names callers pass as app.
 */
package com.lannenor.videomergesidebyside;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Sends a video straight to one app, named by its package.
 */
public class COM_IMPETUS_ShareHelper {

    public static final String FACEBOOK = "com.facebook.katana";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String WHATSAPP = "com.whatsapp";

    public static void shareVideo(Activity activity, String path, String app) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(path).getAbsolutePath()));
        // setPackage skips the chooser, and an uninstalled package makes startActivity throw
        // ActivityNotFoundException, which is caught below.
        shareIntent.setPackage(app);
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "This app is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
