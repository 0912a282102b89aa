/*
 * Gives each Chime media device type a fixed English display label.
 */
package cz.dorvezo.cloudsoftphone.chime.utils

import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType

fun MediaDeviceType.getAudioDeviceName() = when (this) {
    MediaDeviceType.AUDIO_BLUETOOTH -> "Bluetooth"
    MediaDeviceType.AUDIO_WIRED_HEADSET -> "Wired headset"
    MediaDeviceType.AUDIO_BUILTIN_SPEAKER -> "Speaker"
    MediaDeviceType.AUDIO_HANDSET -> "Phone"
    MediaDeviceType.OTHER -> "Other"
}
