/*
 * Gathers the saved security reports from a directory, wraps them with a level and a fix flag in a
 * SecurityBean, and posts the JSON behind a common-info prefix. run takes report numbers from the
 * file names and reads each numbered log as a SecurityExceptionInfo. It then serialises the bean
 * and hands it to uploadInfo, which deletes the directory's files only after a successful post,
 * and only when asked.
 */
package com.evtanix.performancemonitor.securitymode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.utils.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发送安全模式信息的线程
 */
public class SecuritySender implements Runnable {
    /**
     * 一级或者二级
     */
    public String level;
    /**
     * 安全模式存储错误时用的文件夹
     */
    public File dirFile;
    /**
     * 是否已经完成修复工作才上传的报错信息
     */
    public boolean isFix;
    /**
     * 发送之后是否需要删除文件夹下面的所有文件
     */
    public boolean isDeleteFile;

    public SecuritySender(File dirFile, String level, boolean isFix, boolean isDeleteFile) {
        this.dirFile = dirFile;
        this.level = level;
        this.isFix = isFix;
        this.isDeleteFile = isDeleteFile;
    }

    @Override
    public void run() {
        // run expects dirFile to exist and hold files; SecurityMode builds a sender only after
        // checking that.
        File[] files = dirFile.listFiles();
        int fileLength = files.length;
        if(!isFix){
            // When not fixed, the highest count (the newest report) is left out after sorting.
            fileLength--;
        }
        // Report numbers come from the first character of each name, so 2_security.log gives 2; an
        // empty name leaves 0.
        int[] counts = new int[files.length];
        for (int i = 0; i < counts.length; i++) {
            String fileName = files[i].getName();
            if (!TextUtils.isEmpty(fileName)) {
                counts[i] = Integer.parseInt(fileName.substring(0, 1));
            }
        }
        Arrays.sort(counts);
        // Truncating after the sort drops the highest number when the report is not marked fixed:
        // files 1, 2 and 3 lead to reads of 1 and 2 only.
        counts = Arrays.copyOf(counts, fileLength);

        SecurityBean securityBean = new SecurityBean();
        List<SecurityExceptionInfo> securityExceptionInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int count : counts) {
            String specificFileName = count + "_security.log";
            // Files are read again by a rebuilt name under SECURITY_FILE_DIR_PATH, not through the
            // listed File objects; missing or unparseable ones are skipped.
            String content = SecurityUtil.readFile(SecurityMode.SECURITY_FILE_DIR_PATH + File.separator + specificFileName);
            if (!TextUtils.isEmpty(content)) {
                try {
                    SecurityExceptionInfo securityExceptionInfo = gson.fromJson(content, SecurityExceptionInfo.class);
                    securityExceptionInfoList.add(securityExceptionInfo);
                } catch (JsonSyntaxException e) {
                    PMLog.i("SECURITY_MONITOR","json exception " + e.getMessage());
                } catch (JsonIOException e){
                    PMLog.i("SECURITY_MONITOR","json exception " + e.getMessage());
                }

            }
        }
        securityBean.setSecurityExceptionInfoList(securityExceptionInfoList);
        securityBean.setFix(isFix);
        securityBean.setLevel(level);

        String info = "";
        try{
            info = gson.toJson(securityBean);
        }catch ( JsonIOException | JsonSyntaxException e){
            PMLog.i("SECURITY_MONITOR","Gson to json failed " + e);
        }
        // If serialising failed, the body is only the prefix, with an empty monitorInfo.
        info = flushString() + info;

        uploadInfo(info);

    }

    private void uploadInfo(String info) {
        if(HttpUtil.postInfo(info, "http://monitor.example/interface/MonitorInfoReceive.php")){
            PMLog.i("NETWORK","Monitor Info Send Successful");
            if(isDeleteFile){
                SecurityUtil.deleteFolderFiles(dirFile);
            }
        }else{
            PMLog.e("NETWORK","Monitor Info Send Failed");
        }
    }

    public String flushString() {
        String flush = CommonInfo.getInfoString();
        // Common-info lines become form fields: "a=1\r\nb=2\r\n" turns into
        // "a=1&b=2&monitorType=6&monitorInfo=", and run appends the JSON after it.
        flush = flush.replace("\r\n", "&");
        flush += "monitorType=" + 6 + "&" + "monitorInfo=";
        return flush;
    }


}
