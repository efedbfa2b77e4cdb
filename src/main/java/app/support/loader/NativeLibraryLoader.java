package app.support.loader;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library from the app's own native library directory, or else by name from the
 * system's search path. Throws UnsatisfiedLinkError when neither has it.
 */
public final class NativeLibraryLoader {
    public static void loadLibrary(Context context, String name) {
        if (context != null) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
            if (file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
        }
        System.loadLibrary(name);
    }
}
