/*
 * Shows a web home tab. create stores the tab id by name in the arguments, and the view is a
 * WebView whose start URL comes from the preference matching that id. Popups are allowed and go
 * through ChromeClientHandler to a WebViewCustomTabHandler for the activity.
 */
package cz.dorvezo.softphone.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.os.bundleOf
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.preferences.GuiSoftphonePreferences
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.tabs.data.AndroidTabId

/**
 * A home tab that shows its page in a WebView; popup windows open over it.
 */
class WebTabFragment : HomeFragment() {
    companion object {
        fun create(tabId: AndroidTabId): HomeFragment = WebTabFragment().apply { arguments = bundleOf("tabId" to tabId.name) }
    }

    /**
     * This throws if the arguments lack tabId or hold an unknown name, so the fragment must be
     * made through create.
     */
    val tabId get() = AndroidTabId.valueOf(requireArguments().getString("tabId")!!)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            webChromeClient = ChromeClientHandler(WebViewCustomTabHandler(requireActivity()))
            // No page loads when the chosen URL preference is null.
            when (tabId) {
                AndroidTabId.LinkupMessaging -> GuiSoftphonePreferences.instance().linkupMessagingUrl.get()
                AndroidTabId.Conferencing -> CloudphonePreferences.instance().conferencingUrl.get()
                else -> GuiSoftphonePreferences.instance().customTabUrl.get()
            }?.let(::loadUrl)
        }
}
