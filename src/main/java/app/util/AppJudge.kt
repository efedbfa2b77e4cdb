package app.util

import app.device.AppTarget
import com.zenvivo.tellus.config.AppTargetConfig

/** Which variant of the app this is. */
object AppJudge {
    fun isHwqApp(): Boolean = AppTarget.INSTANCE.target == AppTargetConfig.assistantHwq_android.ordinal
}
