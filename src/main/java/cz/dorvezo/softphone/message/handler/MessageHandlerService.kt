package cz.dorvezo.softphone.message.handler

import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.libsoftphone.event.history.ChangedStreams
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.startup.ApplicationServices

/**
 * Once the SDK runs, hands incoming messages and stream changes to the MessageReceiver; marks
 * messages read.
 */
class MessageHandlerService : ApplicationServices.ServiceImpl(), Instance.Events.Listener {
    private val receiver = MessageReceiver()

    override fun onSDKServicesStarted(resolver: ServiceResolver<SDKServices.Service>) {
        Instance.Events.incomingMessages.observeForever(receiver)
        Instance.Events.addListener(this)
    }

    override fun onEventsChanged(changedStreams: ChangedStreams) = receiver.onEventsChanged(changedStreams)

    override fun onEventsCleared() = receiver.clearMessageNotifications()

    fun markMessagesRead(streamKey: String, timestamp: Timestamp?) = receiver.markMessagesRead(streamKey, timestamp)

    fun markMessagesRead(streamKeys: List<String>) = receiver.markMessagesRead(streamKeys.toMutableList())

    fun markAllMessagesRead() = receiver.markAllMessagesRead()
}
