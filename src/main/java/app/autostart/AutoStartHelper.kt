package app.autostart

import com.client.base.settings.AutoManagerNavigator

/** The keep-alive settings Flutter lists ("getAutoStartConfig"); a click sends back the key ("autoConfigClick"). */
object AutoStartHelper {
    class Item(val key: Int, val title: String)

    fun getConfig(): List<Item> = listOf(
        Item(AutoManagerNavigator.AUTO_START, "自启动管理"),
        Item(AutoManagerNavigator.BATTERY_OPTIMIZATION, "电池优化"),
        Item(AutoManagerNavigator.NOTIFICATION, "通知管理")
    )
}
