/*
 * Holds everything start needs as a plain mutable bean: each getter returns its field as stored,
 * and each setter overwrites it without checking, so a null context or config passes straight
 * through to whoever reads it.
 */
package com.evtanix.performancemonitor;

import android.app.PendingIntent;
import android.content.Context;

import com.evtanix.performancemonitor.securitymode.SecurityModeConfig;

/**
 * What {@link PerformanceMonitor#start(EntryParameter)} needs: the contexts, the monitors'
 * switches (all off until set) and their limits.
 */
public class EntryParameter {
    private Context context;
    private PerformanceMonitorContext mpmContext;
    private PendingIntent triggerIntent;
    /**
     * Starts as the empty string, not null, so callers can compare it or test it for emptiness
     * without a null check.
     */
    private String triggerIntentClassName = "";
    private boolean exceptionSwitch;
    private boolean leakSwitch;
    private boolean blockSwitch;
    private boolean anrSwitch;
    private boolean batterySwitch;
    private boolean dataSwitch;
    private boolean securityModeSwitch;
    private boolean logSwitch;
    /**
     * Stays null until its setter runs; nothing here ties it to securityModeSwitch, so the switch
     * can be on with no config.
     */
    private SecurityModeConfig securityModeConfig;
    /**
     * Both limits default to 10, and their getters return the field with no range check.
     */
    private int blockLimitTimes = 10;
    private int anrLimitTimes = 10;

    public Context getContext() {
        return context;
    }

    /**
     * Keeps a strong reference to whatever Context is passed, for as long as this object lives.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Distinct from getContext: this returns the monitor context object, not an Android Context,
     * and is null if never set.
     */
    public PerformanceMonitorContext getMpmContext() {
        return mpmContext;
    }

    public void setMpmContext(PerformanceMonitorContext mpmContext) {
        this.mpmContext = mpmContext;
    }

    public PendingIntent getTriggerIntent() {
        return triggerIntent;
    }

    public String getTriggerIntentClassName() {
        return triggerIntentClassName;
    }

    public boolean isExceptionSwitch() {
        return exceptionSwitch;
    }

    public void setExceptionSwitch(boolean on) {
        exceptionSwitch = on;
    }

    public boolean isLeakSwitch() {
        return leakSwitch;
    }

    public void setLeakSwitch(boolean on) {
        leakSwitch = on;
    }

    public boolean isBlockSwitch() {
        return blockSwitch;
    }

    public void setBlockSwitch(boolean on) {
        blockSwitch = on;
    }

    public boolean isAnrSwitch() {
        return anrSwitch;
    }

    public void setAnrSwitch(boolean on) {
        anrSwitch = on;
    }

    public void setBatterySwitch(boolean on) {
        batterySwitch = on;
    }

    public void setDataSwitch(boolean on) {
        dataSwitch = on;
    }

    public boolean isSecurityModeSwitch() {
        return securityModeSwitch;
    }

    public void setSecurityModeSwitch(boolean on) {
        securityModeSwitch = on;
    }

    public boolean getLogSwitch() {
        return logSwitch;
    }

    public SecurityModeConfig getSecurityModeConfig() {
        return securityModeConfig;
    }

    public void setSecurityModeConfig(SecurityModeConfig config) {
        securityModeConfig = config;
    }

    public int getBlockLimitTimes() {
        return blockLimitTimes;
    }

    public int getAnrLimitTimes() {
        return anrLimitTimes;
    }
}
