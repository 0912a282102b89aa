package cz.dorvezo.softphone.message

import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.Event
import cz.dorvezo.libsoftphone.event.EventStream
import cz.dorvezo.libsoftphone.event.MessageEvent
import cz.dorvezo.libsoftphone.event.history.EventPaging
import cz.dorvezo.libsoftphone.event.history.EventQuery
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo

object MessageUtil {
    /** The stream's incoming messages that came after it was last seen. */
    @JvmStatic
    fun getUnreadMessagesCount(streamKey: String): UnreadMessagesInfo {
        val lastSeen = EventStream.load(streamKey)?.lastSeen?.millis ?: 0
        val query = EventQuery().apply {
            eventType = MessageEvent::class.java
            directionMask = Event.DIRECTION_INCOMING
            this.streamKey = streamKey
        }
        val events = Instance.Events.fetch(query, EventPaging()).events
        return UnreadMessagesInfo(events.filterIsInstance<MessageEvent>().filter { it.timestamp.millis > lastSeen })
    }
}
