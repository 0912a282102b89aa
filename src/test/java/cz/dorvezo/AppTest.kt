package cz.dorvezo

import android.os.Looper
import cz.dorvezo.browser.service.urlcommand.UrlCommandService
import cz.dorvezo.deeplink.ActivityRouterService
import cz.dorvezo.deeplink.ActivityRouterService.Route
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.Embryo
import cz.dorvezo.wizard.WelcomeWizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun launcherBringsTheAppToReadyAndOpensHome() {
        assertTrue(Embryo.getService(UrlCommandService::class.java) is UrlCommandService)
        assertFalse(Instance.isInitialized())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Instance.isInitialized())
        assertTrue(splash.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun routesOpenTheirActivities() {
        val router = Embryo.getService(ActivityRouterService::class.java)
        val expected = mapOf(
            Route.Home to HomeActivity::class.java,
            Route.Initial to WelcomeWizardActivity::class.java,
            Route.Splash to SplashActivity::class.java,
            Route.WelcomeWizard to WelcomeWizardActivity::class.java,
        )
        expected.forEach { (route, activity) ->
            val intent = router.intentFor(route)
            assertEquals(activity.name, intent.component!!.className)
            assertEquals(activity.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        }
    }
}
