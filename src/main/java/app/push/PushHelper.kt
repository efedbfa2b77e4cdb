/*
 * Turns a PushMessage into either a system notification or a direct broadcast, both aimed at
 * PushReceiver with the message under the extra PUSH_DATA. showNotification wraps that broadcast
 * in a PendingIntent, so the receiver runs when the user taps the notification. sendPushBroadcast
 * delivers the broadcast at once and shows no notification. getIcon picks the small icon by
 * AppJudge.isHwqApp.
 */
package app.push

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.core.common.AppHolder
import app.util.AppJudge
import app.util.LogUtil
import app.util.StringUtils
import app.push.center.PushManager
import com.zenvivo.tellus.module.push.PushReceiver
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage
import com.zenvivo.yt.tellus.R

object PushHelper {

    @SuppressLint("NewApi")
    fun showNotification(pushMessage: PushMessage) {
        try {
            // The message id serves as both the PendingIntent request code and the notification
            // id. An empty id maps to 0, so id-less messages share one slot and replace each
            // other. A non-numeric id throws NumberFormatException, which the catch below logs,
            // and no notification appears.
            val id = if (StringUtils.isEmpty(pushMessage.id)) {
                0
            } else {
                pushMessage.id!!.toInt()
            }
            LogUtil.info("xx_push", "PushHelper--onNotify: $id")
            val intent = Intent(AppHolder.getApplication(), PushReceiver::class.java)
            intent.putExtra("PUSH_DATA", pushMessage)
            // With a request code already in use, FLAG_UPDATE_CURRENT replaces the existing
            // PendingIntent's extras with this message, so a tap delivers the latest message for
            // that id.
            val pendingIntent = PendingIntent.getBroadcast(
                AppHolder.getApplication(),
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val notificationManager =
                PushManager.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(PushManager.getInstance().context)
                .setSmallIcon(getIcon())
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
            // Notification channels exist only from Android O; below that the builder works
            // without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        "channel",
                        "channel_name",
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
                builder.setChannelId("channel")
            }
            val notification = builder.build()
            notificationManager.notify(id, notification)
        } catch (e: Exception) {
            LogUtil.info("xx_push", "PushHelper--onNotify: e = $e")
        }
    }

    fun sendPushBroadcast(pushMessage: PushMessage) {
        val intent = Intent(AppHolder.getApplication(), PushReceiver::class.java)
        intent.putExtra("PUSH_DATA", pushMessage)
        AppHolder.getApplication().sendBroadcast(intent);
    }

    fun getIcon(): Int {
        return if (AppJudge.isHwqApp()) {
            R.mipmap.ic_launcher_hwq
        } else {
            R.mipmap.ic_launcher_jtb
        }
    }
}
