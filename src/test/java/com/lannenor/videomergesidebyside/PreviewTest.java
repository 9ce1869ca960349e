/*
 * Drives the preview screen under Robolectric against a real clip file: playback and time labels,
 * the share buttons, the delete dialog and back. The screen reads COM_IMPETUS_Utl's static
 * PREVIEW_PATH and PREVIEW_AFTER_MERGE, so each test sets them before building it. When an intent
 * extra "path" is present, it is played instead of PREVIEW_PATH. Main-looper idling is needed
 * wherever the screen posts work, such as the seek-bar runnable, and for AlertDialog button
 * clicks, which the platform delivers through the main looper.
 */
package com.lannenor.videomergesidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A fresh file for each test, inside the rule's folder, which JUnit deletes after the test.
     */
    private File clip;

    @Before
    public void makeClip() throws Exception {
        clip = TestSupport.makeClip(folder.newFile("clip.mp4"), "320x240", true);
    }

    /** Opens the preview as the merge does: on PREVIEW_PATH with PREVIEW_AFTER_MERGE = 1. */
    private COM_IMPETUS_PreviewActivity openAfterMerge() {
        // These are static fields, so they carry over between tests unless each test sets them
        // again.
        COM_IMPETUS_Utl.PREVIEW_PATH = clip.getPath();
        COM_IMPETUS_Utl.PREVIEW_AFTER_MERGE = 1;
        return Robolectric.buildActivity(COM_IMPETUS_PreviewActivity.class).setup().get();
    }

    private static int shownImage(COM_IMPETUS_PreviewActivity preview) {
        // Reads the resource id that the shown drawable was made from, which tells the play image
        // from the pause image.
        return shadowOf(((ImageView) preview.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheFileAndPlayPauseToggles() {
        // A different PREVIEW_PATH is set so that the assertion below shows the intent's "path"
        // extra takes precedence.
        COM_IMPETUS_Utl.PREVIEW_PATH = "/elsewhere.mp4";
        ActivityController<COM_IMPETUS_PreviewActivity> controller = Robolectric.buildActivity(COM_IMPETUS_PreviewActivity.class,
                new Intent().putExtra("path", clip.getPath())).setup();
        COM_IMPETUS_PreviewActivity preview = controller.get();
        ShadowVideoView video = shadowOf(preview.bg_video);
        assertEquals(clip.getPath(), video.getVideoPath());
        // START right after setup means playback began when the screen was created.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The duration is 125000 ms, which is 125 s, so the end label reads "02:05". The position
        // is 61000 ms, which is 61 s, so the start label reads "01:01". Idling 20 ms lets the
        // posted seek-bar runnable refresh both labels.
        video.setDuration(125000);
        preview.bg_video.seekTo(61000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("01:01", ((TextView) preview.findViewById(R.id.start_time)).getText().toString());
        assertEquals("02:05", ((TextView) preview.findViewById(R.id.end_time)).getText().toString());

        preview.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.play2, shownImage(preview));
        preview.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.pause2, shownImage(preview));
        // Pausing the activity must show the play image, so a resumed screen does not claim to be
        // playing.
        controller.pause();
        assertEquals(R.drawable.play2, shownImage(preview));

        // With no intent extra, the screen falls back to PREVIEW_PATH, set here by openAfterMerge.
        assertEquals(clip.getPath(), shadowOf(openAfterMerge().bg_video).getVideoPath());
    }

    @Test
    public void sharesToAnyAppOrStraightToOne() {
        COM_IMPETUS_PreviewActivity preview = openAfterMerge();
        Uri uri = Uri.parse("file://" + clip.getAbsolutePath());
        // The generic share button wraps ACTION_SEND in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        preview.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Parallel arrays: each button must send to the package at the same index, matching the
        // COM_IMPETUS_ShareHelper constants.
        int[] buttons = {R.id.fb, R.id.insta, R.id.wa};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            Intent direct = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, direct.getAction());
            assertEquals(apps[i], direct.getPackage());
            assertEquals(uri, direct.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves. No WhatsApp is installed here, so the toast path runs.
        shadowOf(preview.getApplication()).checkActivities(true);
        preview.findViewById(R.id.wa).performClick();
        assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndCloses() {
        COM_IMPETUS_PreviewActivity preview = openAfterMerge();
        preview.findViewById(R.id.delete).performClick();
        // Declining must leave the file and the screen alone. Idling lets the posted click and
        // dismiss handling run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.exists());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.delete).performClick();
        // Confirming deletes the file, shows the toast and finishes the screen, all in one posted
        // click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backStopsPlaybackAndCloses() {
        COM_IMPETUS_PreviewActivity preview = openAfterMerge();
        preview.findViewById(R.id.back).performClick();
        // Back stops the video before finishing, so playback does not outlive the screen.
        assertEquals(ShadowVideoView.STOP, shadowOf(preview.bg_video).getCurrentVideoState());
        assertTrue(preview.isFinishing());

        // Without PREVIEW_AFTER_MERGE the interstitial is asked, and the stand-in never loads one.
        COM_IMPETUS_Utl.PREVIEW_AFTER_MERGE = 0;
        ActivityController<COM_IMPETUS_PreviewActivity> controller = Robolectric.buildActivity(COM_IMPETUS_PreviewActivity.class).setup();
        preview = controller.get();
        preview.findViewById(R.id.back).performClick();
        assertTrue(preview.isFinishing());
        // The lifecycle is driven all the way to destroy, because only the ended screen must have
        // dropped the seek-bar runnable.
        controller.pause().stop().destroy();
        assertFalse("the seek bar loop ends with the screen", preview.seekHandler.hasCallbacks(preview.run));
    }
}
