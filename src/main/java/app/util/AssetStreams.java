package app.util;

import android.content.Context;

import app.core.common.AppHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Asset reading and the app's disk-cache folders. */
public final class AssetStreams {
    public static InputStream open(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /** The folder under the app's cache dir that holds this name's cache. */
    public static String diskCacheFolder(String name) {
        return new File(AppHolder.getApplication().getCacheDir(), name).getAbsolutePath();
    }

    /** Deletes a file, or all that a folder holds; the folder itself stays for what is written next. */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            file.delete();
            return;
        }
        for (File child : children) {
            deleteFile(child.getPath());
            child.delete();
        }
    }
}
