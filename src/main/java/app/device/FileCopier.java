/*
 * Builds a new file from a source file by writing the header that WavHeader.buildHeader makes for
 * the source's byte length, then the source bytes, and then deleting the source.
 * copyFileWithLength returns the new file's absolute path, or null if an IOException occurs while
 * writing.
 */
package app.device;

import android.content.Context;

import app.util.WavHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileCopier {
    public Context context;

    public FileCopier(Context context) {
        this.context = context.getApplicationContext();
    }

    public final String copyFileWithLength(String targetPath, String resourcePath) throws IOException {
        long dataLength = 0;
        File resourceFile = new File(resourcePath);
        File targetFile = new File(targetPath);
        // Any existing target is replaced, so none of its old content survives.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        targetFile.createNewFile();
        dataLength += resourceFile.length();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(targetFile, "rw");
            // The header is sized from the source length taken before copying; for example, a
            // 48000-byte source gives buildHeader(48000).
            byte[] b = WavHeader.INSTANCE.buildHeader(dataLength);

            raf.write(b);

            byte[] buffer = new byte[1024];
            int count = 0;
            try (FileInputStream in = new FileInputStream(resourceFile)) {
                while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                    raf.write(buffer, 0, count);
                }
            }
            resourceFile.delete();
            raf.close();
            return targetFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
        return null;
    }
}
