package cz.dorvezo.util

import android.content.Context
import android.text.SpannableString
import android.webkit.CookieManager

object Util {
    /** False when no WebView implementation can be loaded (missing or being updated). */
    @JvmStatic
    fun isWebViewAvailable(context: Context) = runCatching { CookieManager.getInstance() }.isSuccess

    @JvmStatic
    fun getFontSpannableString(text: String) = SpannableString(text)
}
