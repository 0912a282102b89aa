/*
 * Forwards a page's requests to open and close windows to a callback. The callback gets a factory
 * for new WebViews that use this same client, so windows opened from a popup are forwarded too.
 */
package cz.dorvezo.softphone.browser

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.util.function.Supplier

/**
 * Hands the popup windows a page opens to a [CustomTabCallback].
 */
class ChromeClientHandler(private val callback: CustomTabCallback) : WebChromeClient() {
    interface CustomTabCallback {
        fun onShowCustomTab(viewFactory: Supplier<WebView>, dialog: Boolean, resultMsg: Message): Boolean

        fun onHideCustomTab(view: WebView)
    }

    /**
     * Returns the callback's answer, which WebView reads as whether a new window will be created.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message) =
        callback.onShowCustomTab({ WebView(view.context).also { it.webChromeClient = this } }, isDialog, resultMsg)

    override fun onCloseWindow(window: WebView) = callback.onHideCustomTab(window)
}
