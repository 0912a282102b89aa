/*
 * Holds the cloudphone conferencing preference keys, both of which default to null.
 */
package cz.dorvezo.preferences

object CloudphonePreferences {
    @JvmStatic
    fun instance() = this

    val conferencingType = PreferenceKey<String?>("conferencingType", null)
    val conferencingUrl = PreferenceKey<String?>("conferencingUrl", null)
}
