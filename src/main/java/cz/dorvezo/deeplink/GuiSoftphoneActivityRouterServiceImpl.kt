/*
 * Maps each Route to an Intent that starts the matching activity, using this service as the
 * Context.
 */
package cz.dorvezo.deeplink

import android.content.Intent
import cz.dorvezo.deeplink.ActivityRouterService.Route
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.wizard.WelcomeWizardActivity

class GuiSoftphoneActivityRouterServiceImpl : ApplicationServices.ServiceImpl(), ActivityRouterService {
    override fun intentFor(route: Route): Intent {
        // The when has no else branch, so a new Route value will not compile until it is mapped
        // here. Initial and WelcomeWizard both open WelcomeWizardActivity.
        return when (route) {
            Route.Home -> Intent(this, HomeActivity::class.java)
            Route.Initial -> Intent(this, WelcomeWizardActivity::class.java)
            Route.Splash -> Intent(this, SplashActivity::class.java)
            Route.WelcomeWizard -> {
                Intent(this, WelcomeWizardActivity::class.java)
            }
        }
    }
}
