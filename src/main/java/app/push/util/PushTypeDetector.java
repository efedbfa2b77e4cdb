/*
 * Reports which push vendor to use, turning an unset (Unknow) value into Jiguang on the first
 * query and logging every call.
 */
package app.push.util;

import app.util.LogUtil;

import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

public final class PushTypeDetector {
    public static final PushTypeDetector INSTANCE = new PushTypeDetector();
    public static PushSupportEnum currentPushType = PushSupportEnum.Unknow;

    public PushSupportEnum getPushType() {
        // Unless currentPushType is set elsewhere first, the result is Jiguang.
        if (currentPushType == PushSupportEnum.Unknow) {
            //默认使用极光推送
            currentPushType = PushSupportEnum.Jiguang;
        }
        LogUtil.info("xx_push", "RomDetector--getCurrentPushType: currentPushType = " + currentPushType);
        return currentPushType;
    }
}
