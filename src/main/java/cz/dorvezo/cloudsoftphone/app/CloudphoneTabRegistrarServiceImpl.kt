/*
 * Adds the cloudphone-specific tabs (browser, Linkup messaging and conferencing) on top of the
 * base tab registrar. For those tabs it picks the fragment to create and decides from preferences
 * whether the tab is shown. Every other tab is passed to the superclass. The call history fragment
 * is chosen from the call log sources preference, and the conferencing fragment from the
 * conferencing type.
 */
package cz.dorvezo.cloudsoftphone.app

import android.content.Context
import android.text.TextUtils
import cz.dorvezo.cloudsoftphone.chime.fragment.ChimeFragment
import cz.dorvezo.cloudsoftphone.conferencing.ConferencingUtil
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.preferences.GuiSoftphonePreferences
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.app.Tab
import cz.dorvezo.softphone.app.TabRegistrarServiceImpl
import cz.dorvezo.softphone.browser.WebTabFragment
import cz.dorvezo.softphone.browser.linkupmessaging.LinkupMessagingUtil
import cz.dorvezo.softphone.history.fragment.BaseHistoryFragment
import cz.dorvezo.softphone.history.fragment.BroadsoftHistoryFragment
import cz.dorvezo.softphone.history.fragment.HistoryFragment
import cz.dorvezo.softphone.tabs.data.AndroidTabId
import cz.dorvezo.util.Util

class CloudphoneTabRegistrarServiceImpl : TabRegistrarServiceImpl() {
    override fun getHistoryFragment(): BaseHistoryFragment {
        val callLogSources =
            GuiSoftphonePreferences.instance().callLogSources.get()
        // This is a case-insensitive substring match, so a value such as "EventHistory,broadsoft"
        // picks HistoryFragment and any other value picks BroadsoftHistoryFragment. The !! throws
        // if the preference returns null.
        return if (callLogSources!!.contains("eventhistory", ignoreCase = true)) {
            HistoryFragment()
        } else {
            BroadsoftHistoryFragment()
        }
    }

    override fun getFragment(tab: Tab): HomeFragment {
        return when (tab) {
            Tab.BROWSER -> WebTabFragment.create(AndroidTabId.Browser)
            Tab.LINKUP_MESSAGING -> WebTabFragment.create(AndroidTabId.LinkupMessaging)
            Tab.CONFERENCING -> getConferencingFragment()
            else -> super.getFragment(tab)
        }
    }

    override fun shouldShowTabInternal(context: Context, tab: Tab): Boolean {
        return when (tab) {
            // All three conditions must hold: a non-empty custom tab URL, the external browser
            // option turned off, and a usable WebView on the device.
            Tab.BROWSER -> !TextUtils.isEmpty(GuiSoftphonePreferences.instance().customTabUrl.get()) &&
                !GuiSoftphonePreferences.instance().externalBrowserTab.get() &&
                Util.isWebViewAvailable(
                    context
                )
            Tab.LINKUP_MESSAGING -> LinkupMessagingUtil.isLinkupMessagingEnabled()
            Tab.CONFERENCING -> ConferencingUtil.shouldShowConferencingTab(context)
            else -> super.shouldShowTabInternal(context, tab)
        }
    }

    private fun getConferencingFragment(): HomeFragment {
        val conferencingType = CloudphonePreferences.instance().conferencingType.get()
        // The conferencing type is compared case-insensitively with each web-based type, and the
        // first match returns the web tab. If nothing matches, including a null conferencingType,
        // the native ChimeFragment is used.
        for (type in ConferencingUtil.WEB_BASED_TYPES) {
            if (type.equals(conferencingType, ignoreCase = true)) {
                return WebTabFragment.create(AndroidTabId.Conferencing)
            }
        }
        return ChimeFragment()
    }
}
