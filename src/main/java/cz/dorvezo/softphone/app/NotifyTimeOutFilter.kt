package cz.dorvezo.softphone.app

import android.os.Handler
import android.os.Looper
import cz.dorvezo.libsoftphone.event.Event

/**
 * Holds incoming events back and notifies only the last of those that came while it waited. The
 * wait is timeouts[0] at first and moves to the next, longer timeout after each notificationsPerStep
 * notifications; a quiet spell as long as the last timeout starts over at the first.
 */
abstract class NotifyTimeOutFilter(private val timeouts: IntArray, private val notificationsPerStep: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Event? = null
    private var notifications = 0
    private val reset = Runnable { notifications = 0 }

    abstract fun doNotification(event: Event)

    fun onIncomingNotification(event: Event) {
        if (pending == null) {
            val step = minOf(notifications / notificationsPerStep, timeouts.size - 1)
            handler.postDelayed(::flush, timeouts[step].toLong())
        }
        pending = event
    }

    private fun flush() {
        val event = pending ?: return
        pending = null
        notifications++
        handler.removeCallbacks(reset)
        handler.postDelayed(reset, timeouts.last().toLong())
        doNotification(event)
    }
}
