/*
 * Checks which tabs the home screen shows and what they contain, all driven by GUI and cloudphone
 * preferences. Tests set preferences and then either build HomeActivity under Robolectric or query
 * TabRegistrarService and WebviewSettingsService from Embryo directly. Flows are collected on
 * MainScope, so their values arrive only when the paused main looper is idled. The last test
 * drives the browser tab's WebChromeClient to open popup windows, go back inside one and close
 * them.
 */
package cz.dorvezo.softphone

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import cz.dorvezo.cloudsoftphone.chime.fragment.ChimeFragment
import cz.dorvezo.libsoftphone.badge.BadgeChannel
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.preferences.GuiSoftphonePreferences
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.app.Tab
import cz.dorvezo.softphone.app.TabRegistrarService
import cz.dorvezo.softphone.browser.WebTabFragment
import cz.dorvezo.softphone.browser.WebviewSettingsService
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.history.fragment.BroadsoftHistoryFragment
import cz.dorvezo.softphone.history.fragment.HistoryFragment
import cz.dorvezo.softphone.tabs.data.AndroidTabId
import cz.dorvezo.startup.Embryo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private val prefs = GuiSoftphonePreferences.instance()

    /**
     * Runs every task queued on the main looper, including coroutines dispatched on MainScope.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shownTabs(): List<Tab> {
        val registrar = Embryo.getService(TabRegistrarService::class.java)
        // The result keeps the declaration order of Tab, which the expected lists follow.
        return Tab.values().filter { registrar.shouldShowTab(RuntimeEnvironment.getApplication(), it) }
    }

    @Test
    fun homeShowsTheBrowserTabWithItsPage() {
        prefs.customTabUrl.set("https://example.com/")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tab bar is the first child of the layout placed in android.R.id.content, and each
        // tab in it is a Button.
        val bar = (home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("HISTORY", "BROWSER"), (0 until bar.childCount).map { (bar.getChildAt(it) as Button).text })
        assertTrue(home.supportFragmentManager.findFragmentById(android.R.id.tabcontent) is HistoryFragment)

        // Clicking the second button swaps the tab content for the browser's WebView, which loads
        // customTabUrl.
        bar.getChildAt(1).performClick()
        val web = home.supportFragmentManager.findFragmentById(android.R.id.tabcontent)!!.view as WebView
        assertEquals("https://example.com/", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun tabsFollowTheirPreferences() {
        val registrar = Embryo.getService(TabRegistrarService::class.java)
        assertEquals(listOf(Tab.HISTORY), shownTabs())
        assertTrue(registrar.getFragment(Tab.HISTORY) is HistoryFragment)
        prefs.callLogSources.set("broadsoft")
        assertTrue(registrar.getFragment(Tab.HISTORY) is BroadsoftHistoryFragment)

        prefs.customTabUrl.set("https://example.com/")
        // With externalBrowserTab set, the browser tab is expected to stay hidden even though
        // customTabUrl is set.
        prefs.externalBrowserTab.set(true)
        prefs.linkupMessagingUrl.set("https://messaging.example.com/")
        // Web conferencing is shown as a WebTabFragment; switching the type to chime swaps in
        // ChimeFragment.
        CloudphonePreferences.instance().conferencingType.set("Web")
        assertEquals(listOf(Tab.HISTORY, Tab.LINKUP_MESSAGING, Tab.CONFERENCING), shownTabs())
        assertEquals(AndroidTabId.LinkupMessaging, (registrar.getFragment(Tab.LINKUP_MESSAGING) as WebTabFragment).tabId)
        assertEquals(AndroidTabId.Conferencing, (registrar.getFragment(Tab.CONFERENCING) as WebTabFragment).tabId)
        CloudphonePreferences.instance().conferencingType.set("chime")
        assertTrue(registrar.getFragment(Tab.CONFERENCING) is ChimeFragment)
    }

    /**
     * Returns a list that fills as the flow emits, for as long as scope is not cancelled.
     */
    private fun <T> collect(flow: Flow<T>) = mutableListOf<T>().also { values -> flow.onEach { values += it }.launchIn(scope) }

    /**
     * Only settingsFollowThePreferences cancels this scope.
     */
    private val scope = MainScope()

    @Test
    fun settingsFollowThePreferences() {
        val settings = Embryo.getService(WebviewSettingsService::class.java)
        val browserIpc = collect(settings.getIpcUseCase(AndroidTabId.Browser))
        val conferencingIpc = collect(settings.getIpcUseCase(AndroidTabId.Conferencing))
        val export = collect(settings.isLogExportAllowed(AndroidTabId.History))
        val refresh = collect(settings.getAutoRefreshIntervalSeconds(AndroidTabId.Browser))
        val otherRefresh = collect(settings.getAutoRefreshIntervalSeconds(AndroidTabId.LinkupMessaging))
        val badge = collect(settings.getBadgeAddress(AndroidTabId.History))
        // Each idle lets the collectors take the values emitted so far, so the changes made
        // between idles are seen as separate emissions.
        idle()
        prefs.allowIPCInCustomTab.set(true)
        idle()
        prefs.sipTrafficLogging.set(true)
        prefs.customTabRefreshIntervalSeconds.set(30)
        idle()
        // Stops collection so that no later emission can change the lists being asserted.
        scope.cancel()

        // Allowing IPC in the custom tab switches the browser tab to CustomTab, and the
        // conferencing tab also moves from None to Conferencing during these changes.
        assertEquals(listOf(ManagerUsecase.None, ManagerUsecase.CustomTab), browserIpc)
        assertEquals(listOf(ManagerUsecase.None, ManagerUsecase.Conferencing), conferencingIpc)
        // There are three values with false repeated, so the log-export flow emits again on a
        // change that leaves it false, then gives true after the last changes.
        assertEquals(listOf(false, false, true), export)
        assertEquals(listOf(0, 30), refresh)
        // Only the browser tab has a refresh interval, so other tabs give a single null; the
        // history badge is the calls channel address.
        assertEquals(listOf(null), otherRefresh)
        assertEquals(listOf(BadgeChannel.Calls().address), badge)
    }

    @Test
    fun popupShowsGoesBackAndCloses() {
        prefs.customTabUrl.set("https://example.com/")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        controller.get().showTab(Tab.BROWSER)
        val web = controller.get().supportFragmentManager.findFragmentById(android.R.id.tabcontent)!!.view as WebView
        val chrome = shadowOf(web).webChromeClient

        fun openPopup(): WebView {
            val transport = web.WebViewTransport()
            // onCreateWindow must accept the request, and after idling a dialog is showing and the
            // transport holds the popup WebView.
            assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
            idle()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            return transport.webView
        }

        val popup = openPopup()
        val dialog = ShadowDialog.getLatestDialog()
        // While the popup can go back, the back key goes back inside it once and leaves the dialog
        // open.
        shadowOf(popup).setCanGoBack(true)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(popup).goBackInvocations)
        assertTrue(dialog.isShowing)

        // When the page closes the window, the dialog is dismissed and the popup is destroyed.
        chrome.onCloseWindow(popup)
        assertFalse(dialog.isShowing)
        assertTrue(shadowOf(popup).wasDestroyCalled())

        val second = openPopup()
        val secondDialog = ShadowDialog.getLatestDialog()
        // A second popup gets the same chrome client, and destroying the activity dismisses its
        // dialog.
        assertSame(chrome, shadowOf(second).webChromeClient)
        controller.pause().stop().destroy()
        assertFalse(secondDialog.isShowing)
    }
}
