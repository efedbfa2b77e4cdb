/*
 * Writes a file, or the contents of a directory, into a zip archive. zipPath opens the output
 * stream and calls addToZip for the source file, or for each direct child of the source directory,
 * with an empty prefix. addToZip recurses into directories and adds each directory name to the
 * prefix. IOExceptions are printed and swallowed, so callers never see them thrown.
 */
package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Only files become entries, and directories only add a prefix segment, so an empty directory
     * leaves no entry. For example, a child directory d that holds f.txt yields the entry
     * "d/f.txt".
     */
    public static void addToZip(ZipOutputStream zos, File file,String path) throws IOException {
        FileInputStream inputStream = null;
        try {
            byte[] byteArr = new byte[1024*4];
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(zos, files[i], path + file.getName() + "/");
                }
            } else {
                inputStream = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(path + file.getName()));
                int cnt = 0;
                while ((cnt = inputStream.read(byteArr)) != -1) {
                    zos.write(byteArr, 0, cnt);
                }
                zos.closeEntry();
            }

        } catch (IOException t) {
            t.printStackTrace();
        } finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void zipPath(String srcPath,String destPath) throws IOException{
        ZipOutputStream zos = null;
        try {
            File destFile = new File(destPath);
            File file = new File(srcPath);
            // The source directory's own name is not part of any entry path, because its children
            // start with an empty prefix.
            zos = new ZipOutputStream(new FileOutputStream(destFile));
            if (file.isFile()){
                addToZip(zos,file,"");
            }else{
                File[] files = file.listFiles();
                // A source that is missing or can't be listed is reported like any other IO error.
                if (files == null) {
                    throw new FileNotFoundException(srcPath);
                }
                for (int i = 0; i < files.length; i++) {
                    addToZip(zos, files[i],"");
                }
            }
        }catch (IOException t) {
            t.printStackTrace();
        }finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
