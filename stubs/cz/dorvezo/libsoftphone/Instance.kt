// Stand-in for the libsoftphone SDK's entry point (the SDK is not served by any registry): it
// starts and stops the SDK's services and holds an in-memory event store, registration state and
// contact store.
package cz.dorvezo.libsoftphone

import android.content.Context
import androidx.lifecycle.MutableLiveData
import cz.dorvezo.libsoftphone.contacts.ContactEntry
import cz.dorvezo.libsoftphone.contacts.ContactId
import cz.dorvezo.libsoftphone.event.Event
import cz.dorvezo.libsoftphone.event.EventStream
import cz.dorvezo.libsoftphone.event.MessageEvent
import cz.dorvezo.libsoftphone.event.history.ChangedStreams
import cz.dorvezo.libsoftphone.event.history.EventFetchResult
import cz.dorvezo.libsoftphone.event.history.EventPaging
import cz.dorvezo.libsoftphone.event.history.EventQuery
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult
import cz.dorvezo.libsoftphone.event.history.StreamQuery
import cz.dorvezo.libsoftphone.internal.service.SmartLinkService
import cz.dorvezo.libsoftphone.support.SDKServices

object Instance {
    private var services: SDKServices? = null

    @JvmStatic
    fun isInitialized() = services != null

    fun start(context: Context): SDKServices =
        SDKServices(listOf(SmartLinkService(context))).also { services = it }

    /** Stops the SDK and forgets everything it held, its listeners too. */
    fun stop() {
        services = null
        Events.clear()
        Events.listeners.clear()
        Events.incomingMessages = MutableLiveData()
        Registration.dnd.clear()
        Contacts.entries.clear()
    }

    object Events {
        private val streams = LinkedHashMap<String, EventStream>()
        private val events = mutableListOf<Event>()
        internal val listeners = mutableListOf<Listener>()

        /** Each incoming message, as it arrives. */
        var incomingMessages = MutableLiveData<List<MessageEvent>>()
            internal set

        interface Listener {
            fun onEventsChanged(changedStreams: ChangedStreams)

            fun onEventsCleared()
        }

        fun addListener(listener: Listener) = listeners.add(listener)

        fun add(event: Event) {
            events += event
            streams.getOrPut(event.streamKey) { EventStream(event.streamKey) }
            if (event is MessageEvent && event.direction == Event.DIRECTION_INCOMING) {
                incomingMessages.value = listOf(event)
            }
            changed(event.streamKey)
        }

        fun clear() {
            events.clear()
            streams.clear()
            listeners.toList().forEach { it.onEventsCleared() }
        }

        @JvmStatic
        fun fetch(query: StreamQuery) = StreamFetchResult(
            streams.values
                .filter { s -> query.withStreamKeys?.contains(s.key) != false && query.withoutStreamKeys?.contains(s.key) != true }
                .map { it.copy() }
                .toTypedArray()
        )

        @JvmStatic
        fun fetch(query: EventQuery, paging: EventPaging): EventFetchResult {
            val found = events.filter { e ->
                query.eventType?.isInstance(e) != false &&
                    (query.directionMask == 0 || e.direction and query.directionMask != 0) &&
                    (query.streamKey == null || e.streamKey == query.streamKey)
            }
            return EventFetchResult(found.size, found.take(paging.limit))
        }

        internal fun load(key: String) = streams[key]?.copy()

        internal fun save(stream: EventStream) {
            streams[stream.key] = stream.copy()
            changed(stream.key)
        }

        internal fun unreadCount(stream: EventStream) = events.count {
            it is MessageEvent && it.streamKey == stream.key && it.direction == Event.DIRECTION_INCOMING &&
                it.timestamp.millis > stream.lastSeen.millis
        }

        private fun changed(key: String) =
            listeners.toList().forEach { it.onEventsChanged(ChangedStreams(arrayOf(key))) }
    }

    object Registration {
        internal val dnd = mutableSetOf<String>()

        @JvmStatic
        fun isDndActive(accountId: String) = accountId in dnd

        fun setDndActive(accountId: String, active: Boolean) {
            if (active) dnd += accountId else dnd -= accountId
        }
    }

    object Contacts {
        internal val entries = LinkedHashMap<ContactId, ContactEntry>()

        @JvmStatic
        fun get(contactId: ContactId): ContactEntry = entries.getValue(contactId)

        fun add(displayName: String) =
            ContactEntry(ContactId(entries.size + 1L), displayName).also { entries[it.id] = it }
    }
}
