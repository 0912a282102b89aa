package cz.dorvezo.cloudsoftphone.conferencing

import android.content.Context
import cz.dorvezo.preferences.CloudphonePreferences

object ConferencingUtil {
    /** Conferencing types served by a web page rather than the native Chime tab. */
    @JvmField
    val WEB_BASED_TYPES = listOf("web")

    /** The conferencing tab shows once a conferencing type is set. */
    @JvmStatic
    fun shouldShowConferencingTab(context: Context) = !CloudphonePreferences.instance().conferencingType.get().isNullOrEmpty()
}
