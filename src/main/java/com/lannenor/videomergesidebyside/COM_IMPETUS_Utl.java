/*
 * Holds static state shared between screens and helpers that size views and bitmaps against a
 * 1080x1920 reference layout. Other code stores the output folder and the path to preview in the
 * static fields. It passes design-pixel sizes to the SetUI methods, which scale them to the real
 * screen.
 */
package com.lannenor.videomergesidebyside;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class COM_IMPETUS_Utl {

    public static String spath=null;
    public static String PREVIEW_PATH;
    public static  String  Trim_Path;
    public static int Trm1;
    public static int PREVIEW_AFTER_MERGE;
    /**
     * Scales to a square whose side is the bitmap height times screen width over 1080; a
     * 500-pixel-tall bitmap on a 1440-wide screen gives 720000/1080, which is 666 after integer
     * division.
     */
    public static Bitmap createThumb(Context ctx,Bitmap bitmap) {

        int heightBit = (bitmap.getHeight() * (ctx.getResources().getDisplayMetrics().widthPixels))/1080;
        return Bitmap.createScaledBitmap(bitmap, heightBit, heightBit, true);
    }

    /**
     * Width scales against 1080 and height against 1920 separately, so on a 720x1280 screen
     * 402x136 becomes 268x90.
     */
    public static void SetUILinear(Context activity, View v, int w, int h) {
        v.setLayoutParams(new LinearLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels * w) / 1080, (activity.getResources().getDisplayMetrics().heightPixels * h) / 1920));
    }

    public static void SetUIRelative(Context activity, View v, int w, int h) {
        v.setLayoutParams(new RelativeLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels * w) / 1080, (activity.getResources().getDisplayMetrics().heightPixels * h) / 1920));
    }
    
    /**
     * Both sides scale by screen width over 1080, so the view keeps its design aspect ratio
     * whatever the screen height.
     */
    public static void SetUILinearVivo(Context activity, View v, int w, int h) {
        v.setLayoutParams(new LinearLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels * w) / 1080, (activity.getResources().getDisplayMetrics().widthPixels * h) / 1080));
    }

    public static void SetUIRelativeVivo(Context activity, View v, int w, int h) {
        v.setLayoutParams(new RelativeLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels * w) / 1080, (activity.getResources().getDisplayMetrics().widthPixels * h) / 1080));
    }

    public static float convertDpToPixel(float dp,Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so 10 dp on a 480 dpi screen gives 30 px.
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

}
