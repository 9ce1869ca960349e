// Stand-in for mobile-ffmpeg's Config: the log tag and the return codes of a run.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
}
