package com.lannenor.videomergesidebyside;

/**
 * Holds the flag that the splash and the preview set while a full-screen ad is on screen.
 */
public class AppOpenManager {

    /**
     * Static, so there is one value for the whole process, and it is false again after a restart.
     */
    public static boolean needToShow = false;
}
