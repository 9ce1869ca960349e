// Working replacement for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg program with the same
// arguments on a background thread, with no standard input, and hands its exit code to the
// callback on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIds = new AtomicLong();

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        }).start();
        return executionId;
    }

    private static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            // Output and error text are discarded here, whereas mobile-ffmpeg passes ffmpeg's log
            // lines to logcat.
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
