// Stand-in for the libsoftphone SDK's event history queries and their results.
package cz.dorvezo.libsoftphone.event.history

import cz.dorvezo.libsoftphone.event.Event
import cz.dorvezo.libsoftphone.event.EventStream

class ChangedStreams(@JvmField val streamKeys: Array<String?>)

class EventPaging {
    @JvmField
    var limit = Int.MAX_VALUE
}

class EventQuery {
    @JvmField
    var eventType: Class<out Event>? = null

    /** Event directions to match, as bits; 0 matches any. */
    @JvmField
    var directionMask = 0

    @JvmField
    var streamKey: String? = null
}

class EventFetchResult(@JvmField val totalCount: Int, @JvmField val events: List<Event>)

class StreamFetchResult(@JvmField val streams: Array<EventStream>)

class StreamQuery {
    @JvmField
    var withStreamKeys: Array<String>? = null

    @JvmField
    var withoutStreamKeys: Array<String>? = null

    companion object {
        @JvmStatic
        fun legacyCallHistoryStreamKey() = "legacy-call-history"
    }
}
