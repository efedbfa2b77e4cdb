/*
 * Counts crashes that happen within a judgement window after start, and escalates recovery by that
 * count. The singleton's constructor registers it as an uncaught-exception listener, loads the
 * stored count and starts a handler thread. start stores the config, reports the count and posts
 * an ExceptionReportTask for when the window ends. A crash inside the window cancels that task,
 * may run the level-one or level-two strategy, then increments and stores the count and saves a
 * report. stop unregisters the listener and drops the thread, handler and task.
 */
package com.evtanix.performancemonitor.securitymode;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import performance.security.ExceptionReportTask;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.UncaughtExceptionListener;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionInfo;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;
import com.evtanix.performancemonitor.utils.SPUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *
 * 安全模式策略机制
 *
 */
public class SecurityMode implements UncaughtExceptionListener {

    public static final String SP_NAME = "sp_security";
    public static final String SP_EXCEPTION_TIMES = "sp_exception_times";
    public static final String TAG = "SecurityMode";
    public static final String SECURITY_FILE_DIR_PATH = CommonInfo.ROOT_PATH + "/performancemonitor/security_exception";

    /**
     * Created eagerly when the class loads, so the constructor's preference read relies on
     * SecurityMonitor.mContext already being set.
     */
    public static final SecurityMode ourInstance = new SecurityMode();

    /** 异常次数 */
    public int mExceptionTimes;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    public Runnable mExceptionRunnable;
    /**
     * 进入安全模式的时间
     */
    public long mStartTime;
    public SecurityModeConfig mModeConfig;


    public static SecurityMode getInstance() {
        return ourInstance;
    }

    public SecurityMode() {
        PerformanceMonitor.addUncaughtExceptionListener(this);
        // The count survives restarts through the shared-preferences file SP_NAME and reads as 0
        // when nothing is stored.
        mExceptionTimes = SPUtils.getIntSPValue(SecurityMonitor.mContext,SP_NAME,SP_EXCEPTION_TIMES,0);
        mHandlerThread = new HandlerThread("Security Mode");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mExceptionRunnable = new ExceptionReportTask(this);
    }

    /**
     * 启动安全模式
     * @param modeConfig
     */
    public void start(SecurityModeConfig modeConfig) {
        PMLog.i("SECURITY_MONITOR","SecurityMode.start: securityMode start");
        mModeConfig = modeConfig;
        /** 如果超过二级安全模式 */
        if(mExceptionTimes > mModeConfig.getLevelTwoExceptionTimes() + 2 ){
            // Beyond two crashes past the level-two threshold the mode gives up: with level two at
            // 3, a stored count of 6 or more stops it without reporting or posting anything.
            stop();
            return;
        }

        /** 进入安全模式的时候以及退出安全模式的时候发送异常次数信息 */
        uploadInfoStart();

        // The window in uncaughtException is measured from this moment, so it is set before the
        // delayed task is posted.
        mStartTime = System.currentTimeMillis();

        // Both are null after stop, and then nothing is posted.
        if(mHandler != null && mExceptionRunnable != null){
            mHandler.postDelayed(mExceptionRunnable,modeConfig.getJudgeTimeMillis());
        }
    }

    /**
     * 停止安全模式,停止异常监控线程
     */
    public final void stop(){
        PerformanceMonitor.removeUncaughtExceptionListener(this);
        if(mHandlerThread != null){
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        mHandler = null;
        mExceptionRunnable = null;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        PMLog.i("SECURITY_MONITOR","SecurityMode uncaughtException: exception");

        /** 在安全判定时间能捕获这个异常 */
        if (System.currentTimeMillis() - mStartTime < mModeConfig.getJudgeTimeMillis()) {
            /** --异常次数应该更新，并修复异常-- */
            /** 1. 删除掉当前的异常check任务 */
            if(mHandler != null && mExceptionRunnable != null){
                // Only crashes inside the judgement window after start are counted, and for those
                // the pending end-of-window task is removed first.
                mHandler.removeCallbacks(mExceptionRunnable);
            }

            /** 2. 如果本次异常是应该执行一级安全模式策略的异常，执行一级策略 */
            IStrategy currentStrategy = null;
            // A strategy runs on the crash that will reach its threshold: with level one at 2 and
            // level two at 4, a stored count of 1 runs level one and 3 runs level two, while any
            // other count only increments.
            if(mExceptionTimes == mModeConfig.getLevelOneExceptionTimes() - 1){
                currentStrategy = mModeConfig.getLevelOneStrategy();
                PMLog.i("SECURITY_MONITOR","SecurityMode uncaughtException: use level one strategy");
            }else if(mExceptionTimes == mModeConfig.getLevelTwoExceptionTimes() - 1){
                currentStrategy = mModeConfig.getLevelTwoStrategy();
                PMLog.i("SECURITY_MONITOR","SecurityMode uncaughtException: use level two strategy");
            }

            // beforeFix goes first because the strategies set up their context and path list there
            // before doFix uses them.
            if(currentStrategy != null){
                currentStrategy.beforeFix(SecurityMonitor.mContext);
                currentStrategy.doFix();
            }


            /** 3. 更新异常次数标志 */
            mExceptionTimes++;
            // The report saved below takes its qualifier from this incremented count.
            SPUtils.saveIntSPValue(SecurityMonitor.mContext,SP_NAME,SP_EXCEPTION_TIMES,mExceptionTimes);

            /** 4. 保存异常信息 */
            createAndSaveExceptionInfo(e);

        }
    }

    /**
     * 创建安全模式异常信息，并本地保存
     * @param e
     */
    private void createAndSaveExceptionInfo(Throwable e){

        ExceptionInfo exceptionInfo = new SecurityExceptionInfo();
        exceptionInfo.setExceptionQualifier(String.valueOf(mExceptionTimes));
        exceptionInfo.setExceptionTime(MonitorUtil.getTimeString());
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        StringBuffer sb = new StringBuffer(1000);
        sb.append(writer.toString());
        // Stack-overflow traces are long and repetitive, so they are cut with takeHeadAndTail,
        // while all other traces go through sunStringByLimit.
        if(sb.indexOf("StackOverflowError") >= 0 ){
            exceptionInfo.setExceptionStack(MonitorUtil.takeHeadAndTail(sb));
        }else {
            exceptionInfo.setExceptionStack(MonitorUtil.sunStringByLimit(sb));
        }

        String throwableClassName = e.getClass().getName();
        if(throwableClassName != null && throwableClassName.contains(".")){
            // Keeps the simple class name, e.g. java.lang.IllegalStateException becomes
            // IllegalStateException; a name without a dot leaves the type unset.
            exceptionInfo.setExceptionType(throwableClassName.substring(throwableClassName.lastIndexOf(".") + 1 ));
        }

        exceptionInfo.setNetworkType(NetWorkManager.getNetWorkType(SecurityMonitor.mContext));
        exceptionInfo.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());

        InfoWriter.save(exceptionInfo);

    }


    /**
     * 进入安全模式的时候以及退出安全模式的时候发送异常次数信息
     */
    private void uploadInfoStart(){
        String level = "";
        // At start a count one past a threshold (e.g. 3 with level one at 2) means a crash was
        // counted after that level's strategy ran. Level two also asks for the report files to be
        // deleted after sending.
        if(mExceptionTimes == mModeConfig.getLevelOneExceptionTimes() + 1){
            level = "1";
        }
        boolean deleteFile = false;
        if(mExceptionTimes == mModeConfig.getLevelTwoExceptionTimes() + 1){
            level = "2";
            deleteFile = true;
        }
        buildAndUploadInfo(level,false,deleteFile);
    }

    /**
     * 发送修复后的安全模式信息
     */
    public final void uploadExceptionInfo(){
        String level = "";
        // Here the count equals a threshold exactly, the state right after that level's strategy
        // ran; the report is marked fixed and its files are deleted once sent.
        if(mExceptionTimes == mModeConfig.getLevelOneExceptionTimes()){
            level = "1";
        }else if(mExceptionTimes == mModeConfig.getLevelTwoExceptionTimes()){
            level = "2";
        }
        buildAndUploadInfo(level,true,true);
    }

    /**
     * 构建并上传安全模式信息
     * @param level
     */
    private void buildAndUploadInfo(String level,boolean isFix,boolean isDeleteFile){

        // Nothing is sent when no level matched, when the report directory has no files, or when
        // the network is unavailable.
        if(TextUtils.isEmpty(level)){
            return ;
        }

        File dirFile = getFileDir();
        /**没有报告不传*/
        if(dirFile == null){
            return;
        }

        if(!NetWorkManager.isAvaliable(PerformanceMonitor.getPMContext().provideContext())){
            return;
        }

        new Thread(new SecuritySender(dirFile,level,isFix,isDeleteFile)).start();
    }



    /**
     * 清除异常次数标志的参数
     */
    public final void clearExceptionTimes(){
        // Clears the whole preferences file; mExceptionTimes in memory keeps its value until the
        // constructor loads it again.
        SPUtils.clear(SecurityMonitor.mContext,SP_NAME);
    }



    /**
     * 安全模式异常文件的长度>0返回存储路径的File，不然返回空
     * @return
     */
    private File getFileDir(){
        // Returns null for a missing or empty directory, which buildAndUploadInfo treats as
        // nothing to send.
        File dirFile = new File(SECURITY_FILE_DIR_PATH);
        if(SecurityUtil.isDirContainsFile(dirFile)){
            return dirFile;
        }else {
            return null;
        }
    }

}
