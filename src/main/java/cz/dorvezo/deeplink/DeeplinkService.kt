package cz.dorvezo.deeplink

import android.content.Intent
import android.net.Uri
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.ApplicationServices

interface DeeplinkService {
    /** An intent that brings the URI into the app's deep link handling. */
    fun getDeeplinkIntent(uri: Uri): Intent?
}

class DeeplinkServiceImpl : ApplicationServices.ServiceImpl(), DeeplinkService {
    override fun getDeeplinkIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW, uri, this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
