package cz.dorvezo.softphone.browser.linkupmessaging

import cz.dorvezo.preferences.GuiSoftphonePreferences

object LinkupMessagingUtil {
    /** Linkup messaging is on when it has a page to show. */
    @JvmStatic
    fun isLinkupMessagingEnabled() = !GuiSoftphonePreferences.instance().linkupMessagingUrl.get().isNullOrEmpty()
}
