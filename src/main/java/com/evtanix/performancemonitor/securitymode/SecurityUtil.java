/*
 * File helpers for the security mode: reading a report file as one string, checking files and
 * directories, and recursively deleting app data while skipping white-listed paths.
 * clearDataWithWhitePath adds paths to the shared white list, then clearData deletes the selected
 * areas in the order cache, shared preferences, files, databases, each through deleteFolderFiles.
 */
package com.evtanix.performancemonitor.securitymode;

import android.content.Context;
import android.os.Environment;

import com.evtanix.performancemonitor.PMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SecurityUtil {

    /**
     * Shared by every delete, with entries matched by exact path string. This class only ever adds
     * to the list, so paths from earlier calls stay protected.
     */
    public static List<String> mWhitePaths = new ArrayList<>();
    /**
     * 读取文件内容
     * @param path 文件路径
     * @return String
     */
    public static String readFile(String path) {
        File file = new File(path);
        if(!file.exists()){
            // A missing file gives null, while a read error gives whatever was read before it,
            // possibly an empty string.
            return null;
        }
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
            String s = null;
            while ((s = br.readLine()) != null) {
                // Line breaks are dropped, so multi-line content is joined end to end.
                result.append(s);
            }
            br.close();
        } catch (Throwable e) {
            PMLog.e("NETWORK","Read Monito Info File Error: " , e);
        } finally {
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    PMLog.e("NETWORK","Close Reader IOException: " , e);
                }
            }
        }
        return result.toString();
    }



    /**
     * 判断文件夹是否存在
     * @param dir
     * @return
     */
    public static boolean isValidDir(File dir){
        if(dir != null && dir.exists() && dir.isDirectory()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否是存在的文件
     * @param file
     * @return
     */
    public static boolean isValidFile(File file){
        if(file != null && file.exists() && file.isFile()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 判断文件夹是否包含至少一个文件
     *
     * @param f 文件夹
     * @return 是否包含
     */
    public static boolean isDirContainsFile(File f) {
        if (!isValidDir(f)) {
            return false;
        }
        File[] files = f.listFiles();
        // listFiles can return null on an I/O error, which counts as empty here.
        return files != null && files.length > 0;
    }



    /**
     * 删除指定目录中的所有文件，如果遇到白名单文件则跳过
     */
    public static void deleteFolderFiles(File dir){
        // Files are deleted one at a time. Directories themselves are kept and only their contents
        // go, and a white-listed directory is skipped together with everything under it. A null or
        // missing path does nothing.
        if(isValidFile(dir) && !mWhitePaths.contains(dir.getPath())){
            dir.delete();
        }else if(isValidDir(dir) && !mWhitePaths.contains(dir.getPath())) {
            File[] files = dir.listFiles();
            if(files != null && files.length > 0){
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFiles(files[i]);
                }
            }
        }
    }

    /**
     * 清除数据
     * @param context 上下文对象
     */
    public static void clearData(Context context, boolean isClearCache, boolean isClearSharedPrefs, boolean isClearFiles, boolean isClearDataBase) {
        if(isClearCache){
            clearCache(context);
        }

        if(isClearSharedPrefs){
            clearSharedPrefs(context);
        }


        if(isClearFiles){
            clearFiles(context);

        }


        if(isClearDataBase){
            clearDataBase(context);
        }

    }

    /**
     * 数据库相关的数据清理
     * @param context
     */
    public static void clearDataBase(Context context) {
        // Builds the databases path under /data/data from the package name, instead of asking the
        // context for it.
        String databasePath = "/data/data/" + context.getPackageName() + File.separator + "databases";
        deleteFolderFiles(new File(databasePath));
    }

    /**
     * files包下面的文件清理
     * @param context
     */
    public static void clearFiles(Context context) {
        deleteFolderFiles(context.getFilesDir());
        // External storage is touched only when mounted, and a null external directory fails both
        // validity checks in deleteFolderFiles, so nothing happens.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFolderFiles(context.getExternalFilesDir(null));
        }
    }

    /**
     * sp相关的数据清理
     * @param context
     */
    public static void clearSharedPrefs(Context context) {
        String sharedPath = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs";
        deleteFolderFiles(new File(sharedPath));
    }

    /**
     * cache包下面数据清理
     * @param context 上下文对象
     */
    public static void clearCache(Context context) {
        deleteFolderFiles(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFolderFiles(context.getExternalCacheDir());
        }
    }

    /**
     * 不同组合的清除数据方法
     * @param context
     * @param isClearCache
     * @param isClearFiles
     * @param paths
     */
    public static void clearDataWithWhitePath(Context context, boolean isClearCache, boolean isClearFiles, List<String> paths){
        // This shorter form leaves shared preferences and databases alone.
        clearDataWithWhitePath(context,isClearCache,false,isClearFiles,false,paths);
    }

    public static void clearDataWithWhitePath(Context context, boolean isClearCache, boolean isClearSharedPrefs, boolean isClearFiles, boolean isClearDataBase, List<String> paths){
        if(null != paths){
            // Added before clearing, so the white list already holds these paths when
            // deleteFolderFiles runs.
            mWhitePaths.addAll(paths);
        }
        clearData(context, isClearCache, isClearSharedPrefs , isClearFiles ,isClearDataBase);
    }

}
