/*
 * Shows a dialog that lists the current audio routes from AudioRouteController, highlights the
 * active route, and forwards a tapped position to the parent's Listener. setAudioRouteController
 * must be called before getAdapter or onViewCreated, because the controller is lateinit. The
 * dialog registers as a device-change observer in onViewCreated and unregisters in onDestroy. On
 * each device change it either rebuilds the labels or dismisses itself. Changes to the media
 * device type refresh the highlight after a delay.
 */
package cz.dorvezo.cloudsoftphone.chime.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.DialogFragment
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.cloudsoftphone.chime.controller.AudioRouteController
import cz.dorvezo.cloudsoftphone.chime.utils.getAudioDeviceName
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.call.adapter.CallActionItemAdapter
import cz.dorvezo.softphone.call.dialog.CallActionDialogFragment
import cz.dorvezo.theme.Theme
import cz.dorvezo.util.Util
import cz.dorvezo.util.WithParentInterfaceMixin
import kotlin.reflect.KClass

/**
 * A [Dialog] fragment which is used to show the list of audio routes.
 */
class ChimeAudioRouteDialogFragment : CallActionDialogFragment(), DeviceChangeObserver,
    WithParentInterfaceMixin<ChimeAudioRouteDialogFragment.Listener> {

    companion object {
        const val TAG = "ChimeAudioRouteDialogFragment"
    }

    /**
     * Accessing this before setAudioRouteController throws UninitializedPropertyAccessException.
     */
    private lateinit var audioRouteController: AudioRouteController
    /**
     * Labels are built in the same order as audioRoutes, so a list position is also the route
     * index used for the icon and for the listener.
     */
    private val routes: MutableList<SpannableString> = mutableListOf()
    private lateinit var audioRouteAdapter: ChimeAudioRouteAdapter

    /**
     * The mixin uses this type to resolve parentInterface, so the parent must implement Listener.
     */
    override val parentType: KClass<Listener> = Listener::class

    /**
     * Sets audio route controller.
     *
     * @param controller
     */
    fun setAudioRouteController(controller: AudioRouteController) {
        this.audioRouteController = controller
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.ChimeLeaveMeetingBottomSheetDialogTheme)
    }

    override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
        // Two or fewer routes close the dialog; for example, a list dropping from 3 routes to 2
        // dismisses it. Otherwise the labels are cleared before rebuilding so they are not
        // duplicated.
        if (audioRouteController.audioRoutes.size > 2) {
            routes.clear()
            audioRouteController.audioRoutes.forEach {
                routes.add(Util.getFontSpannableString(it.getAudioDeviceName()))
            }
            // The active position is set before refreshData, so the redraw triggered by its notify
            // already shows the new highlight.
            audioRouteAdapter.setActivePosition(audioRouteController.getActiveAudioRouteIndex())
            audioRouteAdapter.refreshData(routes)
        } else {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to the view lifecycle. Each emission posts a highlight update to
        // the shared handler that runs 900 ms later.
        audioRouteController.getMediaDeviceType().observe(viewLifecycleOwner) {
            // Update the active route after a short delay
            AndroidUtil.handler.postDelayed({
                audioRouteAdapter.setActivePosition(audioRouteController.getActiveAudioRouteIndex())
                audioRouteAdapter.notifyDataSetChanged()
            }, 900)
        }
        // This is paired with the removal in onDestroy.
        audioRouteController.addDeviceChangeObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        audioRouteController.removeDeviceChangeObserver(this)
    }

    override fun getAdapter(): ChimeAudioRouteAdapter {
        // Builds one label per route, in controller order.
        audioRouteController.audioRoutes.forEach {
            routes.add(Util.getFontSpannableString(it.getAudioDeviceName()))
        }

        // The base adapter receives the routes list, but this subclass reads only its own copy,
        // which refreshData fills.
        audioRouteAdapter = ChimeAudioRouteAdapter(activity,
            audioRouteController,
            routes,
            audioRouteController.getActiveAudioRouteIndex()
        )
        audioRouteAdapter.refreshData(routes)

        return audioRouteAdapter
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position is passed through unchanged as the route index. If parentInterface is null,
        // nothing happens.
        parentInterface?.onAudioRouteChangeRequest(position)
    }

    override fun getViewBgColor(): Int {
        return AndroidUtil.getColor(R.color.chime_meeting_leave_meeting_btn_bg_color)
    }

    /**
     * Labels come from the adapter's own list, while icons come from the controller's audioRoutes
     * at the same position. Both lists are assumed to have the same length.
     */
    class ChimeAudioRouteAdapter(context: Context?,
                                 private val audioRouteController: AudioRouteController,
                                 routes: List<SpannableString>, activePosition: Int
    ) : CallActionItemAdapter(context, routes, activePosition
    ) {
        /**
         * This shadows the list given to the base class and stays empty until refreshData is
         * called.
         */
        private val routes: MutableList<SpannableString> = mutableListOf()

        fun refreshData(routeList: Collection<SpannableString>) {
            routes.clear()
            routes.addAll(routeList)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return routes.size
        }

        override fun getItem(position: Int): SpannableString {
            return routes[position]
        }

        override fun getItemDrawable(position: Int): Drawable? {
            // Only these four device types get an icon; any other type has none.
            return when (audioRouteController.audioRoutes[position]) {
                MediaDeviceType.AUDIO_BLUETOOTH -> {
                    Theme.getDrawable("@ic_route_bluetooth")
                }
                MediaDeviceType.AUDIO_BUILTIN_SPEAKER -> {
                    Theme.getDrawable("@ic_volume_up_24dp")
                }
                MediaDeviceType.AUDIO_WIRED_HEADSET -> {
                    Theme.getDrawable("@ic_route_headset")
                }
                MediaDeviceType.AUDIO_HANDSET -> {
                    Theme.getDrawable("@ic_route_receiver")
                }
                else -> null
            }
        }
    }

    /**
     * An interface which is used to notify the parent if an item is selected from the list.
     *
     */
    interface Listener {
        fun onAudioRouteChangeRequest(index: Int)
    }
}
