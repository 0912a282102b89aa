// Stand-in for the libsoftphone SDK's events: calls and messages held in event streams.
package cz.dorvezo.libsoftphone.event

import cz.dorvezo.libsoftphone.Instance

open class Event(
    val streamKey: String,
    val accountId: String,
    val direction: Int,
    val timestamp: Timestamp = Timestamp.now(),
) {
    /** Values the app attaches to the event, not stored with it. */
    @JvmField
    val transients = HashMap<String, Any?>()

    fun getStream(): EventStream = EventStream.load(streamKey) ?: EventStream(streamKey)

    companion object {
        const val DIRECTION_INCOMING = 1
    }
}

class MessageEvent(
    streamKey: String,
    accountId: String,
    direction: Int,
    val sender: String,
    val text: String,
    timestamp: Timestamp = Timestamp.now(),
) : Event(streamKey, accountId, direction, timestamp)

data class Timestamp(val millis: Long) {
    companion object {
        @JvmStatic
        fun now() = Timestamp(System.currentTimeMillis())
    }
}

/** A conversation; unread messages are the incoming ones after lastSeen. */
class EventStream(@JvmField val key: String, var lastSeen: Timestamp = Timestamp(0)) {
    fun getUnreadCount() = Instance.Events.unreadCount(this)

    fun setLastSeenTimestamp(timestamp: Timestamp) {
        lastSeen = timestamp
    }

    fun setLastSeenNow() = setLastSeenTimestamp(Timestamp.now())

    fun save() = Instance.Events.save(this)

    internal fun copy() = EventStream(key, lastSeen)

    companion object {
        @JvmStatic
        fun load(key: String): EventStream? = Instance.Events.load(key)
    }
}
