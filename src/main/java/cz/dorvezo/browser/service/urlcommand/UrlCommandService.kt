/*
 * Handles command URIs, and turns a smart link into a command intent or null.
 */
package cz.dorvezo.browser.service.urlcommand

import android.content.Intent
import android.net.Uri

interface UrlCommandService {
    fun tryHandleCommand(uri: Uri): Boolean

    fun createCommandURIIntentForSmartLink(smartLink: String): Intent?
}
