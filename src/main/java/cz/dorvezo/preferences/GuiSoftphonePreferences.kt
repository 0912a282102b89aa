/*
 * Holds the softphone GUI preference keys with their defaults, and each key's type is inferred
 * from its default. Keys that default to null declare String? explicitly, because null alone gives
 * the compiler no type.
 */
package cz.dorvezo.preferences

object GuiSoftphonePreferences {
    @JvmStatic
    fun instance() = this

    val callLogSources = PreferenceKey<String?>("callLogSources", "eventhistory")
    val customTabUrl = PreferenceKey<String?>("customTabUrl", null)
    val externalBrowserTab = PreferenceKey("externalBrowserTab", false)
    val customTabRefreshIntervalSeconds = PreferenceKey("customTabRefreshIntervalSeconds", 0)
    val allowIPCInCustomTab = PreferenceKey("allowIPCInCustomTab", false)
    val sipTrafficLogging = PreferenceKey("sipTrafficLogging", false)
    val linkupMessagingUrl = PreferenceKey<String?>("linkupMessagingUrl", null)
}
