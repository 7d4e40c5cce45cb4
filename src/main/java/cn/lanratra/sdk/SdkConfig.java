/*
 * Holds process-wide SDK switches and builds the folder paths under the app's private files
 * directory where bundled resources are copied and read from.
 */
package cn.lanratra.sdk;

import android.content.Context;

import java.io.File;

public class SdkConfig {

    public static boolean logEnabled = true;

    public static int maxResolution = 1280;

    /**
     * Returns null when the app's files directory is unavailable; the sub-folder getters below
     * append their names to whatever this returns.
     */
    public static String getBaseDir(Context context) {
        File filesDir = context.getApplicationContext().getFilesDir();
        if (filesDir != null) {
            return filesDir.getAbsolutePath() + File.separator + "lanratra";
        }
        return null;
    }

    public static String getModelDir(Context context) {
        return getBaseDir(context) + File.separator + "model";
    }

    public static String getStickerDir(Context context) {
        return getBaseDir(context) + File.separator + "sticker";
    }

    public static String getFilterDir(Context context) {
        return getBaseDir(context) + File.separator + "filter";
    }

    public static String getGreenScreenDir(Context context) {
        return getBaseDir(context) + File.separator + "greenscreen";
    }

}
