/*
 * Checks how incoming messages become notifications and how reading, silencing and clearing remove
 * them, as well as read marks and Participant parcelling. Each test first raises the startup
 * lifecycle to Ready. It then adds MessageEvents to Instance.Events and advances the paused main
 * looper's clock so that delayed notification work runs. Notifications are read back from the
 * shadow NotificationManager, and unread counts from the stored EventStream.
 */
package cz.dorvezo.softphone.message

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import cz.dorvezo.contact.Contact
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.event.Event
import cz.dorvezo.libsoftphone.event.EventStream
import cz.dorvezo.libsoftphone.event.MessageEvent
import cz.dorvezo.libsoftphone.event.Timestamp
import cz.dorvezo.libsoftphone.event.history.ChangedStreams
import cz.dorvezo.libsoftphone.event.history.StreamQuery
import cz.dorvezo.softphone.message.data.Participant
import cz.dorvezo.softphone.message.handler.MessageHandlerService
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val handler get() = Embryo.getService(MessageHandlerService::class.java)

    @Before
    fun ready() = Embryo.getStartupHandler().tryLifecycleUpgrade(StartupLifecycle.State.Ready, ComponentName(app, javaClass))

    /**
     * Advances the main looper's clock and runs the tasks that fall due within that time; the
     * default is one second.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Creates an incoming message on the account named account, which is the one the DND test
     * silences.
     */
    private fun receive(stream: String, text: String, sender: String = "Alice") =
        MessageEvent(stream, "account", Event.DIRECTION_INCOMING, sender, text).also { Instance.Events.add(it) }

    private fun unread(stream: String) = EventStream.load(stream)!!.getUnreadCount()

    @Test
    fun incomingMessagesAreNotifiedAfterATimeout() {
        receive("s1", "Hi")
        // Nothing is posted at once; the notification appears only after one second has passed.
        assertEquals(0, notifications.size)
        idle()
        assertEquals(1, notifications.size)
        assertEquals("Alice", notifications[0].extras.getString("android.title"))
        assertEquals("Hi", notifications[0].extras.getString("android.text"))
        assertEquals(cz.dorvezo.gui.softphone.R.drawable.ic_notification_message, notifications[0].smallIcon.resId)

        idle(60)
        (1..5).forEach { receive("s2", "burst $it", "Bob") }
        idle(60)
        // Five messages arriving together on s2 end in a single notification for Bob that shows
        // the last text; the filter skips Alice's earlier notification.
        val burst = notifications.filter { it.extras.getString("android.title") == "Bob" }
        assertEquals(1, burst.size)
        assertEquals("burst 5", burst[0].extras.getString("android.text"))
    }

    @Test
    fun messagesAreNotNotifiedWhenSeenOrSilenced() {
        // Each of the first three messages must stay silent: the first because DND is on for the
        // account, the second because of the readElsewhere transient, and the third because the
        // stream is open in MessageDetailActivity.
        Instance.Registration.setDndActive("account", true)
        receive("s1", "do not disturb")
        idle()
        Instance.Registration.setDndActive("account", false)
        receive("s1", "read elsewhere").transients["readElsewhere"] = "true"
        idle(60)
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, Intent().putExtra("STREAM_KEY", "s1")).setup()
        idle(2)
        receive("s1", "shown")
        idle(60)
        assertEquals(0, notifications.size)
        // Once the detail screen is paused, the next message is notified again.
        detail.pause()
        receive("s1", "in the background")
        idle()
        assertEquals(1, notifications.size)
    }

    @Test
    fun readingCancelsTheNotificationAndClearingCancelsAll() {
        receive("s1", "one")
        idle()
        receive("s2", "two")
        idle()
        assertEquals(2, notifications.size)

        // Opening the stream's detail marks it read; the handler, told that s1 changed, cancels
        // its notification and tolerates a null stream key in the array.
        Robolectric.buildActivity(MessageDetailActivity::class.java, Intent().putExtra("STREAM_KEY", "s1")).setup()
        assertEquals(0, unread("s1"))
        handler.onEventsChanged(ChangedStreams(arrayOf(null, "s1")))
        assertEquals(listOf("two"), notifications.map { it.extras.getString("android.text") })

        // Clearing all events cancels every notification.
        Instance.Events.clear()
        assertEquals(0, notifications.size)
    }

    @Test
    fun readMarksMoveLastSeen() {
        val first = receive("s1", "one")
        idle()
        receive("s1", "two")
        receive("s2", "three")
        receive(StreamQuery.legacyCallHistoryStreamKey(), "legacy")
        // Marking s1 read up to the first message's timestamp leaves only the message "two"
        // unread.
        handler.markMessagesRead("s1", first.timestamp)
        assertEquals(1, unread("s1"))
        handler.markMessagesRead(listOf("s1"))
        assertEquals(0, unread("s1"))
        // Marking everything read skips the legacy call-history stream, which keeps its one unread
        // message.
        handler.markAllMessagesRead()
        assertEquals(0, unread("s2"))
        assertEquals(1, unread(StreamQuery.legacyCallHistoryStreamKey()))
        // Marking an unknown stream does not create it.
        handler.markMessagesRead("missing", Timestamp.now())
        assertNull(EventStream.load("missing"))
    }

    private fun roundTrip(participant: Participant): Participant {
        val parcel = Parcel.obtain()
        participant.writeToParcel(parcel, 0)
        // Rewinds the parcel so that it reads back what was written; the parcel is recycled
        // afterwards.
        parcel.setDataPosition(0)
        return Participant.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun participantsParcelWithAndWithoutContactId() {
        val entry = Instance.Contacts.add("Bob")
        // A contact with an id survives the parcel with its id, name and number position.
        val stored = roundTrip(Participant(Contact(entry), 2))
        assertEquals(entry.id, stored.contact.contactId)
        assertEquals("Bob", stored.contact.displayName)
        assertEquals(2, stored.numberPosition)

        // A contact made from a bare number has no id and shows the number as its name.
        val named = roundTrip(Participant(Contact.create("+420123"), 0))
        assertNull(named.contact.contactId)
        assertEquals("+420123", named.contact.displayName)
        assertTrue(named.numberPosition == 0)
    }
}
