package cz.dorvezo.cloudsoftphone

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ListView
import cz.dorvezo.cloudsoftphone.chime.adapter.ChimeAudioRouteDialogFragment
import cz.dorvezo.cloudsoftphone.chime.adapter.ChimeBaseAdapter
import cz.dorvezo.cloudsoftphone.chime.adapter.ChimeBaseMeetingAdapter
import cz.dorvezo.cloudsoftphone.chime.adapter.ChimeBaseMeetingViewHolder
import cz.dorvezo.cloudsoftphone.chime.adapter.ProgressViewHolder
import cz.dorvezo.cloudsoftphone.chime.fragment.ChimeFragment
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.app.Tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChimeTest {
    private val audioManager get() = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

    @Test
    fun audioRouteDialogFollowsTheDevices() {
        val headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        shadowOf(audioManager).addOutputDevice(headset, false)
        CloudphonePreferences.instance().conferencingType.set("chime")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.showTab(Tab.CONFERENCING)
        val chime = home.supportFragmentManager.findFragmentById(android.R.id.tabcontent) as ChimeFragment
        chime.requireView().performClick()
        idle()

        val dialog = chime.childFragmentManager.findFragmentByTag(ChimeAudioRouteDialogFragment.TAG) as ChimeAudioRouteDialogFragment
        val list = dialog.requireView() as ListView
        fun rows() = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as CheckedTextView }
        assertEquals(listOf("Wired headset", "Phone", "Speaker"), rows().map { it.text.toString() })
        assertEquals(listOf(true, false, false), rows().map { it.isChecked })
        assertTrue(rows().all { it.compoundDrawables[0] != null && android.graphics.Color.luminance(it.currentTextColor) > 0.6f })

        list.performItemClick(null, 2, 2)
        idle()
        @Suppress("DEPRECATION")
        assertTrue(audioManager.isSpeakerphoneOn)
        assertEquals(listOf(false, false, true), rows().map { it.isChecked })

        val bluetooth = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
        shadowOf(audioManager).addOutputDevice(bluetooth, true)
        idle()
        assertEquals(listOf("Wired headset", "Bluetooth", "Phone", "Speaker"), rows().map { it.text.toString() })
        assertEquals(3, rows().indexOfFirst { it.isChecked })

        shadowOf(audioManager).removeOutputDevice(bluetooth, true)
        idle()
        assertEquals(3, rows().size)
        shadowOf(audioManager).removeOutputDevice(headset, true)
        idle()
        assertNull(chime.childFragmentManager.findFragmentByTag(ChimeAudioRouteDialogFragment.TAG))
    }

    private class Meetings(listener: Listener) : ChimeBaseMeetingAdapter<String>(RuntimeEnvironment.getApplication(), listener) {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) = ChimeBaseMeetingViewHolder(View(parent.context))

        override fun bindItemViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int) {}
    }

    @Test
    fun loadingRowFollowsTheItemsWhileAPageIsLeft() {
        var nextPage = true
        val adapter = Meetings(object : ChimeBaseMeetingAdapter.Listener {
            override fun isNextPageAvailable() = nextPage

            override fun onJoinMeetingClicked(meetingId: Long) {}
        })
        adapter.refreshData(listOf("a", "b"))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(1, 1, 0), (0 until 3).map(adapter::getItemViewType))
        val loading = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))
        assertTrue(loading is ProgressViewHolder)
        assertNotNull(loading.itemView)
        assertFalse(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) is ProgressViewHolder)

        nextPage = false
        assertEquals(2, adapter.itemCount)
        assertTrue(adapter is ChimeBaseAdapter<*>)
    }
}
