/*
 * Reports whether one named package is installed on the device by querying the PackageManager.
 */
package com.sonyericsson.musicvisualizer.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MusicVisualizerGenieUtil {
    private static final String TAG = "GenieUtil";

    public static boolean isWALKMAN(Context context) {
        boolean isWALKMAN = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which skips
            // the assignment and leaves the result false.
            context.getPackageManager().getPackageInfo("com.sony.walkman.database.media", 0);
            isWALKMAN = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isWALKMAN;
    }
}
