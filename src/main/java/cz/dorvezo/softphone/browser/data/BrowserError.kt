/*
 * Kinds of failure a browser view can report: script injection, no connectivity, certificate
 * errors with their handler, or another message.
 */
package cz.dorvezo.softphone.browser.data

import android.net.http.SslError
import android.webkit.SslErrorHandler

sealed class BrowserError {

    data class JavaScriptInjectionError(val title: String, val description: String?) : BrowserError()

    object NoInternet : BrowserError()

    data class SSLError(val handler: SslErrorHandler?, val error: SslError?) : BrowserError()

    data class Other(val message: String?) : BrowserError()
}
