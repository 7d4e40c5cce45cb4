/*
 * Copies bundled asset trees into the SDK's private folders. The model tree is copied on the
 * caller's thread; the sticker, filter and greenscreen trees are copied on a newly started thread,
 * so those may still be incomplete when preloadAssets returns. copyAssets walks a tree recursively
 * and skips destination files that already exist, so repeated launches only add files that are
 * missing.
 */
package cn.lanratra.sdk.util;

import android.content.Context;

import cn.lanratra.sdk.SdkConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {


    public static void preloadAssets(Context context) {
        copyAssets(context, "model", SdkConfig.getModelDir(context));

        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssets(context, "sticker", SdkConfig.getStickerDir(context));
                copyAssets(context, "filter", SdkConfig.getFilterDir(context));
                copyAssets(context, "greenscreen", SdkConfig.getGreenScreenDir(context));
            }
        }).start();
    }

    public static void copyAssets(Context context, String from, String to) {
        // Folder versus file is decided by name alone: "model/face" is listed and recursed into,
        // while "model/face.bin" is copied as a file.
        if (!from.contains(".")) {         //判断是否为文件夹
            new File(to).mkdirs();
            // Starts empty so a failed list() leaves the loop below with nothing to do.
            String[] pictureName = {};
            try {
                pictureName = context.getAssets().list(from);
            } catch (IOException e) {
                TiLogger.error("TiResource", "getAssets().list failed" + e);
            }
            for (String i : pictureName) {
                copyAssets(context, from + "/" + i, to + "/" + i);
            }
        } else {
            File file = new File(to);
            // A file already on disk is kept as is, whatever its contents.
            if (file.exists()) {
                TiLogger.info("TiResource", "copy file is exist,path:" + to);
                return;
            }
            TiLogger.info("TiResource", "copy file to path,from:" + from + ",to:" + to);
            InputStream in = null;
            OutputStream fos = null;
            try {
                in = new BufferedInputStream(context.getAssets().open(from));
                fos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] bs = new byte[1024];
                int len = -1;
                while ((len = in.read(bs)) != -1) {
                    fos.write(bs, 0, len);
                }
                fos.flush();
            } catch (IOException e) {
                TiLogger.error("TiResource", "close,e:" + e);
                // Removes the partly written file so the exists check does not skip it on the next
                // run.
                file.delete();
            } finally {
                if (in != null) try {
                    in.close();
                } catch (IOException e) {
                    TiLogger.error("TiResource", "is close,e:" + e);
                }
                if (fos != null) try {
                    fos.close();
                } catch (IOException e) {
                    TiLogger.error("TiResource", "fos close,e:" + e);
                }
            }
        }
    }
}
