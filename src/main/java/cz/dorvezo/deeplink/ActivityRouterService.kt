/*
 * Maps each app route to the intent that opens its screen.
 */
package cz.dorvezo.deeplink

import android.content.Intent

interface ActivityRouterService {
    enum class Route { Home, Initial, Splash, WelcomeWizard }

    fun intentFor(route: Route): Intent
}
