// Stand-in for mobile-ffmpeg's ExecuteCallback: told the return code when an async run ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
