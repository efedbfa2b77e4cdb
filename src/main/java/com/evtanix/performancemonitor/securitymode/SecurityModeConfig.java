/*
 * Plain holder of the security mode's settings, filled through setters and read through getters;
 * it stores values as given and checks none.
 */
package com.evtanix.performancemonitor.securitymode;

/**
 * The security mode's window and thresholds: crashes within judgeTimeMillis of a start are
 * counted, and the counts given run the level-one and level-two strategies.
 */
public class SecurityModeConfig {
    /**
     * Each field keeps Java's default until its setter runs, so an unset count is 0 and an unset
     * strategy is null.
     */
    private long judgeTimeMillis;
    private int levelOneExceptionTimes;
    private int levelTwoExceptionTimes;
    private IStrategy levelOneStrategy;
    private IStrategy levelTwoStrategy;

    public long getJudgeTimeMillis() {
        return judgeTimeMillis;
    }

    /**
     * Any value is stored, zero or negative included; the unit is milliseconds.
     */
    public void setJudgeTimeMillis(long judgeTimeMillis) {
        this.judgeTimeMillis = judgeTimeMillis;
    }

    public int getLevelOneExceptionTimes() {
        return levelOneExceptionTimes;
    }

    public void setLevelOneExceptionTimes(int times) {
        levelOneExceptionTimes = times;
    }

    public int getLevelTwoExceptionTimes() {
        return levelTwoExceptionTimes;
    }

    public void setLevelTwoExceptionTimes(int times) {
        levelTwoExceptionTimes = times;
    }

    public IStrategy getLevelOneStrategy() {
        return levelOneStrategy;
    }

    public void setLevelOneStrategy(IStrategy strategy) {
        levelOneStrategy = strategy;
    }

    public IStrategy getLevelTwoStrategy() {
        return levelTwoStrategy;
    }

    public void setLevelTwoStrategy(IStrategy strategy) {
        levelTwoStrategy = strategy;
    }
}
