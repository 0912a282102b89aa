package cz.dorvezo.preferences

import android.net.Uri

object GuiPreferences {
    @JvmStatic
    fun instance() = this

    val enableAgeVerification = PreferenceKey("enableAgeVerification", false)
    val recordingDisabled = PreferenceKey("recordingDisabled", false)

    /**
     * Handles an app path "name?value=x" that sets the preference of that name; false when no
     * preference has the name or the value does not fit it.
     */
    fun handleUrlCommand(path: String): Boolean {
        val uri = Uri.parse("app:///$path")
        val key = listOf(enableAgeVerification, recordingDisabled).find { it.name == uri.lastPathSegment }
        val value = uri.getQueryParameter("value")
        if (key == null || value == null) return false
        return runCatching { key.setText(value) }.isSuccess
    }
}
