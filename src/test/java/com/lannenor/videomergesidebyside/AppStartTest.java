/*
 * Walks a cold start offline under Robolectric. It checks that the launcher intent opens the
 * splash, then moves the main looper's clock to either side of the splash's delay to see the main
 * screen start. It then builds the main screen and checks three things: the output folder it sets,
 * the permission it asks for, and the intent its button sends.
 */
package com.lannenor.videomergesidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void offlineSplashOpensMainWhoseButtonOpensTheMergeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Reports no active network, which is the offline case this test covers.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this proves that the splash is the entry
        // point.
        assertEquals(COM_IMPETUS_SplashActivity.class.getName(), launch.getComponent().getClassName());

        COM_IMPETUS_SplashActivity splash = Robolectric.buildActivity(COM_IMPETUS_SplashActivity.class, launch).setup().get();
        // The stand-in interstitial fails to load, and the main screen follows 3 s after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(COM_IMPETUS_MainActivity.class.getName(), main.getComponent().getClassName());

        COM_IMPETUS_MainActivity mainActivity = Robolectric.buildActivity(COM_IMPETUS_MainActivity.class, main).setup().get();
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(), COM_IMPETUS_Utl.spath);
        // The main screen asks for READ_MEDIA_VIDEO only when SDK_INT is 33 or more, so this holds
        // only when Robolectric runs at API 33 or above.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(mainActivity).getLastRequestedPermission().requestedPermissions[0]);

        mainActivity.findViewById(R.id.btn_merge_videos).performClick();
        assertEquals(COM_IMPETUS_VideoMegeActivity.class.getName(),
                shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
