package cz.dorvezo.softphone.app

import android.app.Activity
import android.os.Bundle
import cz.dorvezo.browser.service.urlcommand.UrlCommandService
import cz.dorvezo.deeplink.ActivityRouterService
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle

/**
 * The launcher and the entry of deep links: brings the app to Ready, then opens home or hands the
 * link to the URL commands.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Embryo.getStartupHandler().tryLifecycleUpgrade(StartupLifecycle.State.Ready, componentName)
        val uri = intent.data
        if (uri != null) {
            Embryo.getService(UrlCommandService::class.java).tryHandleCommand(uri)
        } else {
            startActivity(Embryo.getService(ActivityRouterService::class.java).intentFor(ActivityRouterService.Route.Home))
        }
        finish()
    }
}
