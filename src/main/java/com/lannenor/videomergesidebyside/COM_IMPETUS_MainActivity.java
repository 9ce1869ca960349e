package com.lannenor.videomergesidebyside;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Main screen opened by the splash: sets the folder merged videos are written to, asks for the
 * permission to read picked videos, and opens the merge screen.
 */
public class COM_IMPETUS_MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_lannenor_activity_main);

        // The app's own folder on external storage: writing there needs no permission, and it is
        // removed with the app.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // The merge writes its output file into spath, so spath must be set before the merge
        // screen can open.
        COM_IMPETUS_Utl.spath = dir.getAbsolutePath();

        // Picked videos are opened through their file path, which needs the read permission.
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 33, reading another app's videos needs READ_MEDIA_VIDEO. Below that it
            // needs READ_EXTERNAL_STORAGE.
            String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, 1);
            }
        }

        // The button works whether or not the permission request above was granted.
        findViewById(R.id.btn_merge_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_IMPETUS_MainActivity.this, COM_IMPETUS_VideoMegeActivity.class));
            }
        });
    }
}
