package com.lannenor.videomergesidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /** Answers content://media/<n> with the DATA column of the n-th file the test picks, or with no cursor for a null file. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The last segment indexes paths, so an index that was never added throws
            // IndexOutOfBoundsException.
            String path = paths.get(Integer.parseInt(uri.getLastPathSegment()));
            if (path == null) {
                // This is how a provider with nothing for the URI answers. The merge screen must
                // then leave the slot empty.
                return null;
            }
            // There is one value per row, so this only works while the app asks for exactly one
            // column. MatrixCursor rejects a row of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private COM_IMPETUS_VideoMegeActivity merge;

    @Before
    public void openMergeFromMain() {
        // paths is static, so entries from an earlier test would shift the indices unless it is
        // cleared.
        MediaProvider.paths.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // It is granted before the main screen starts, so that screen sees the permission as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        COM_IMPETUS_MainActivity main = Robolectric.buildActivity(COM_IMPETUS_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_merge_videos).performClick();
        // The merge screen is opened with the very intent the main button started.
        merge = Robolectric.buildActivity(COM_IMPETUS_VideoMegeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Registers the metadata, queues the file in the provider, then hands back a picker result
     * that points at it.
     */
    private void pick(int button, File file, boolean hasAudio) {
        if (hasAudio) {
            // Only the has-audio key is set, so a clip without it is treated as silent by the
            // merge screen.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        // A null file leaves a null entry, so the provider answers that pick with no cursor.
        MediaProvider.paths.add(file == null ? null : file.getPath());
        merge.findViewById(button).performClick();
        shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/" + (MediaProvider.paths.size() - 1))));
    }

    private static String probe(String path, String stream, String entries) throws Exception {
        // ffprobe must be on PATH. default=nw=1 prints bare key=value lines, and a nonzero exit
        // fails the test.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                entries, "-of", "default=nw=1", path).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        return out;
    }

    private static double seconds(String probed) {
        // The greedy match takes the last duration= in the text, for example 2.04 from
        // "width=480\nheight=320\nduration=2.04\n". With no duration, parseDouble throws.
        return Double.parseDouble(probed.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    @Test
    public void twoPickedVideosAreJoinedAndShownInThePreview() throws Exception {
        pick(R.id.btn_add1, TestSupport.makeClip(folder.newFile("first.mp4"), "320x240", true), true);
        // The second clip differs in size, frame rate, sample rate and channels, so the merge must
        // reconcile them.
        pick(R.id.btn_add2, TestSupport.makeClip(folder.newFile("second.mp4"), "640x360", true, "-r", "30", "-ar", "22050", "-ac", "2"), true);

        merge.findViewById(R.id.merge).performClick();
        TestSupport.idleUntil(() -> shadowOf(merge).peekNextStartedActivity() != null);

        assertEquals(COM_IMPETUS_PreviewActivity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        String out = COM_IMPETUS_Utl.PREVIEW_PATH;
        assertEquals(COM_IMPETUS_Utl.spath, new File(out).getParent());
        assertTrue(new File(out).getName().matches("VID_\\d+\\.mp4"));
        String probed = probe(out, "v:0", "stream=width,height:format=duration");
        // The output is 480x320, although the inputs are 320x240 and 640x360.
        assertTrue(probed, probed.contains("width=480\nheight=320\n"));
        // Two clips of about 1 s each give about 2 s, with slack for encoder rounding.
        assertTrue(probed, seconds(probed) > 1.8 && seconds(probed) < 2.3);
        String sound = probe(out, "a:0", "stream=duration");
        assertTrue("clips with other frame and sample rates join whole: " + sound, seconds(sound) > 1.8 && seconds(sound) < 2.3);
        // No VID_1.mp4 or VID_2.mp4 may be left in spath after the merge.
        assertFalse(new File(COM_IMPETUS_Utl.spath, "VID_1.mp4").exists());
        assertFalse(new File(COM_IMPETUS_Utl.spath, "VID_2.mp4").exists());
        assertEquals("", merge.et_vid1.getText().toString());
        assertEquals("", merge.et_vid2.getText().toString());
        assertEquals(1, COM_IMPETUS_Utl.PREVIEW_AFTER_MERGE);
        assertFalse(merge.pd.isShowing());
    }

    @Test
    public void clipWithoutSoundAndEmptySlotAreRefused() throws Exception {
        pick(R.id.btn_add1, TestSupport.makeClip(folder.newFile("silent.mp4"), "320x240", false), false);
        // A silent clip is refused at pick time and its slot stays blank.
        assertEquals("Please select any other video \n this video hasn't sound", ShadowToast.getTextOfLatestToast());
        assertEquals("", merge.et_vid1.getText().toString());
        pick(R.id.btn_add2, TestSupport.makeClip(folder.newFile("second.mp4"), "320x240", true), true);

        merge.findViewById(R.id.merge).performClick();
        // The refused first slot counts as empty, so the merge stops before any progress dialog is
        // shown.
        assertEquals("Please Select Audio Path First", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadablePickOrMissingCursorLeavesTheSlotEmpty() throws Exception {
        File unreadable = folder.newFile("unreadable.mp4");
        // Setting this path as a data source throws, as it does for a file the retriever cannot
        // read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()), new IllegalArgumentException());
        pick(R.id.btn_add1, unreadable, false);
        // An unreadable file gets the same toast as a silent one.
        assertEquals("Please select any other video \n this video hasn't sound", ShadowToast.getTextOfLatestToast());
        assertEquals("", merge.et_vid1.getText().toString());

        pick(R.id.btn_add2, null, false);
        assertEquals("", merge.et_vid2.getText().toString());
        // A missing cursor must neither crash nor close the screen.
        assertFalse(merge.isFinishing());
    }

    @Test
    public void failedFfmpegRunClosesTheDialogAndOpensNoPreview() throws Exception {
        File notVideo = folder.newFile("notes.mp4");
        // A text file with an .mp4 name makes ffmpeg exit nonzero.
        Files.writeString(notVideo.toPath(), "not a video");
        // It is marked as having audio so that it passes the pick check and reaches ffmpeg.
        pick(R.id.btn_add1, notVideo, true);
        pick(R.id.btn_add2, TestSupport.makeClip(folder.newFile("second.mp4"), "320x240", true), true);

        merge.findViewById(R.id.merge).performClick();
        // The dialog is up at once, before ffmpeg ends on its own thread.
        assertTrue(merge.pd.isShowing());
        TestSupport.idleUntil(() -> !merge.pd.isShowing());
        assertNull(shadowOf(merge).getNextStartedActivity());
    }
}
