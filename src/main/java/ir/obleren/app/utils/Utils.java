package ir.obleren.app.utils;

import android.content.Context;

import java.io.File;

public class Utils {

    /**
     * Folder of the video proxy cache, under the external cache when the device has one.
     */
    public static File getVideoCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        return new File(base != null ? base : context.getCacheDir(), "video-cache");
    }
}
