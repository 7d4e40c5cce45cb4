/*
 * Stand-in for the beauty SDK's native library (the face renderer, a device-side .so) that cannot
 * be had here. It renders nothing and cannot check a key, so it accepts none: a licensed key comes
 * only from the licence server, whose stand-in (stubserver.LicenceServer) refuses every licence.
 * renderTexture2D hands back the texture it was given.
 */
package cn.lanratra.sdk.library;

import android.content.Context;

public class JniMethod {

    public static final int NO_KEY = -101;
    public static final int KEY_REFUSED = -103;

    public static int init(String key, Context context, String baseDir) {
        return key == null ? NO_KEY : KEY_REFUSED;
    }

    public static int renderTexture2D(int textureId, int width, int height, int rotation, boolean mirror,
                                      boolean beautyEnable, boolean faceTrimEnable, int[] beautyParams,
                                      int filter, int distortion, int rock) {
        return textureId;
    }
}
