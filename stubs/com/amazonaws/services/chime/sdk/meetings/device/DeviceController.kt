// Stand-in for the Amazon Chime SDK for Android's audio device classes (the SDK is not served by
// any registry): it lists the audio outputs from Android's AudioManager, chooses one, and tells its
// observers when the list changes.
package com.amazonaws.services.chime.sdk.meetings.device

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager

enum class MediaDeviceType { AUDIO_BLUETOOTH, AUDIO_WIRED_HEADSET, AUDIO_BUILTIN_SPEAKER, AUDIO_HANDSET, OTHER }

data class MediaDevice(val label: String, val type: MediaDeviceType)

interface DeviceChangeObserver {
    fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>)
}

interface DeviceController {
    fun listAudioDevices(): List<MediaDevice>

    fun chooseAudioDevice(mediaDevice: MediaDevice)

    fun getActiveAudioDevice(): MediaDevice?

    fun addDeviceChangeObserver(observer: DeviceChangeObserver)

    fun removeDeviceChangeObserver(observer: DeviceChangeObserver)
}

/** Plugged-in and paired outputs first, then the phone's own receiver and speaker. */
class DefaultDeviceController(context: Context) : DeviceController {
    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val observers = mutableSetOf<DeviceChangeObserver>()
    private var activeDevice: MediaDevice? = null

    init {
        audioManager.registerAudioDeviceCallback(object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = notifyObservers()

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = notifyObservers()
        }, null)
    }

    override fun listAudioDevices(): List<MediaDevice> {
        val external = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map {
            val type = when (it.type) {
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> MediaDeviceType.AUDIO_BLUETOOTH
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> MediaDeviceType.AUDIO_WIRED_HEADSET
                else -> MediaDeviceType.OTHER
            }
            MediaDevice(it.productName.toString(), type)
        }.filter { it.type != MediaDeviceType.OTHER }.distinctBy { it.type }
        return external + MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET) +
            MediaDevice("Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER)
    }

    override fun chooseAudioDevice(mediaDevice: MediaDevice) {
        @Suppress("DEPRECATION")
        audioManager.isSpeakerphoneOn = mediaDevice.type == MediaDeviceType.AUDIO_BUILTIN_SPEAKER
        activeDevice = mediaDevice
    }

    /** The chosen device while it is still there, else the first listed. */
    override fun getActiveAudioDevice() = listAudioDevices().let { devices -> devices.find { it == activeDevice } ?: devices.first() }

    override fun addDeviceChangeObserver(observer: DeviceChangeObserver) {
        observers += observer
    }

    override fun removeDeviceChangeObserver(observer: DeviceChangeObserver) {
        observers -= observer
    }

    private fun notifyObservers() = listAudioDevices().let { devices -> observers.toList().forEach { it.onAudioDeviceChanged(devices) } }
}
