/*
 * Wraps a Chime device controller. It lists audio routes by type, reports which route is active,
 * switches to a route by index and publishes the chosen type as LiveData. The indices it takes and
 * returns refer to the order that listAudioDevices gives at the moment of the call.
 */
package cz.dorvezo.cloudsoftphone.chime.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.DeviceController
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType

/**
 * The meeting's audio routes, one a device type, and the one in use.
 */
class AudioRouteController(private val deviceController: DeviceController) {
    private val mediaDeviceType = MutableLiveData<MediaDeviceType>()

    val audioRoutes: List<MediaDeviceType> get() = deviceController.listAudioDevices().map { it.type }

    /**
     * Returns -1 when there is no active device, or when the active device's type is not in the
     * current list.
     */
    fun getActiveAudioRouteIndex() = audioRoutes.indexOf(deviceController.getActiveAudioDevice()?.type)

    /** The type of the route last switched to. */
    fun getMediaDeviceType(): LiveData<MediaDeviceType> = mediaDeviceType

    fun switchAudioRoute(index: Int) {
        // The devices are listed afresh here, so an index read earlier can point at another
        // device, or fall out of range, if the devices have changed since.
        val device = deviceController.listAudioDevices()[index]
        deviceController.chooseAudioDevice(device)
        mediaDeviceType.value = device.type
    }

    fun addDeviceChangeObserver(observer: DeviceChangeObserver) = deviceController.addDeviceChangeObserver(observer)

    fun removeDeviceChangeObserver(observer: DeviceChangeObserver) = deviceController.removeDeviceChangeObserver(observer)
}
