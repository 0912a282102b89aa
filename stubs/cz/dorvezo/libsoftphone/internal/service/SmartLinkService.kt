// Stand-in for the libsoftphone SDK's smart link service: it serves http and https links by
// opening them with ACTION_VIEW.
package cz.dorvezo.libsoftphone.internal.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import cz.dorvezo.libsoftphone.support.SDKServices

class SmartLinkService(private val context: Context) : SDKServices.Service {
    fun processSmartLink(link: String): Boolean {
        val uri = Uri.parse(link)
        if (uri.scheme != "http" && uri.scheme != "https") return false
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
