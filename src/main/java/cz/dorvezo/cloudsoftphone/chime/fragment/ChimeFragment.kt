/*
 * Hosts the conferencing tab as a single button that opens the audio route dialog. The fragment
 * owns one AudioRouteController and hands it to each dialog it opens. As the dialog's listener, it
 * switches the route when the dialog reports a chosen index.
 */
package cz.dorvezo.cloudsoftphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import com.amazonaws.services.chime.sdk.meetings.device.DefaultDeviceController
import cz.dorvezo.cloudsoftphone.chime.adapter.ChimeAudioRouteDialogFragment
import cz.dorvezo.cloudsoftphone.chime.controller.AudioRouteController
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.app.HomeFragment

/**
 * The native conferencing tab.
 */
class ChimeFragment : HomeFragment(), ChimeAudioRouteDialogFragment.Listener {
    private lateinit var audioRouteController: AudioRouteController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is created in onCreate, where requireContext already has an attached context.
        // onCreateView and onAudioRouteChangeRequest both rely on it being set.
        audioRouteController = AudioRouteController(DefaultDeviceController(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        Button(requireContext()).apply {
            setText(R.string.audio_route)
            setOnClickListener {
                ChimeAudioRouteDialogFragment().apply { setAudioRouteController(audioRouteController) }
                    .show(childFragmentManager, ChimeAudioRouteDialogFragment.TAG)
            }
        }

    override fun onAudioRouteChangeRequest(index: Int) = audioRouteController.switchAudioRoute(index)
}
