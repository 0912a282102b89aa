package cz.dorvezo.softphone.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.libsoftphone.event.MessageEvent
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo
import cz.dorvezo.startup.ApplicationServices

enum class NotificationType { MessageGeneral }

/**
 * Shows the app's notifications; a message notification is tagged with its stream key.
 */
class SoftphoneNotificationService : ApplicationServices.ServiceImpl() {
    private val manager get() = getSystemService(NotificationManager::class.java)

    override fun onServiceStarted() {
        NotificationType.values().forEach {
            manager.createNotificationChannel(NotificationChannel(it.name, it.name, NotificationManager.IMPORTANCE_HIGH))
        }
    }

    fun showMessageEventNotification(event: MessageEvent, info: UnreadMessagesInfo, type: NotificationType) {
        val notification = Notification.Builder(this, type.name)
            .setSmallIcon(R.drawable.ic_notification_message)
            .setContentTitle(event.sender)
            .setContentText(event.text)
            .setNumber(info.getUnreadMessageList().size)
            .build()
        manager.notify(event.streamKey, type.ordinal, notification)
    }

    fun cancelMessageNotification(streamKey: String) = manager.cancel(streamKey, NotificationType.MessageGeneral.ordinal)

    fun cancelAllMessageNotifications() = manager.cancelAll()
}
