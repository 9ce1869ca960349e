package com.lannenor.videomergesidebyside;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Makes short clips with ffmpeg, and waits for work that ends on another thread (the network, ffmpeg) and comes back on the main looper. */
final class TestSupport {

    /**
     * Alternates 100 ms of main-looper time with 10 ms of real sleep so that threads can post
     * back. It fails after 60 s of wall time.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** A clip of about 1 s of test pattern at the given size, with a sine tone when audio is asked, encoded with the given ffmpeg output options. */
    static File makeClip(File file, String size, boolean audio, String... options) throws IOException, InterruptedException {
        String tone = audio ? "-f lavfi -i sine=duration=1 " : "";
        // -y overwrites the empty file that newFile made. Options and the path are split on
        // spaces, so none may contain a space.
        String command = "ffmpeg -v error -y -f lavfi -i testsrc=duration=1:size=" + size + " " + tone + String.join(" ", options) + " " + file.getPath();
        Process process = new ProcessBuilder(command.split(" +")).inheritIO().start();
        assertTrue(process.waitFor() == 0);
        return file;
    }
}
