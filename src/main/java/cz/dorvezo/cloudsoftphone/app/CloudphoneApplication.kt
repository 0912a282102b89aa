/*
 * Starts the app. It first stores the application context for the rest of the code, then starts
 * Embryo with a block that registers each service instance under the type it is looked up by.
 * HomeActivity fetches TabRegistrarService and AgeSignalsService through Embryo.getService, so the
 * instances registered here are the ones it receives.
 */
package cz.dorvezo.cloudsoftphone.app

import android.app.Application
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.service.GuiAgeSignalsServiceImpl
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.browser.service.urlcommand.GuiUrlCommandServiceImpl
import cz.dorvezo.browser.service.urlcommand.UrlCommandService
import cz.dorvezo.cloudsoftphone.browser.CloudphoneWebviewSettingsServiceImpl
import cz.dorvezo.deeplink.ActivityRouterService
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.DeeplinkServiceImpl
import cz.dorvezo.deeplink.GuiSoftphoneActivityRouterServiceImpl
import cz.dorvezo.deeplink.SupportedSchemesService
import cz.dorvezo.deeplink.SupportedSchemesServiceImpl
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.softphone.app.TabRegistrarService
import cz.dorvezo.softphone.browser.WebviewSettingsService
import cz.dorvezo.softphone.message.handler.MessageHandlerService
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.startup.Embryo

class CloudphoneApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set before Embryo.start so that anything started below that reads preferences
        // finds the context. PreferenceKey.preferences reads AndroidUtil.context, and that
        // lateinit field throws if it is read before it is assigned.
        AndroidUtil.context = this
        // Each key is the type that callers ask for. The cloudphone variants of the tab registrar
        // and the webview settings are registered under the shared softphone interfaces, so code
        // that asks for those interfaces receives them.
        Embryo.start(this) {
            register(PreferenceKeyService::class.java, PreferenceKeyService())
            register(DeeplinkService::class.java, DeeplinkServiceImpl())
            register(SupportedSchemesService::class.java, SupportedSchemesServiceImpl())
            register(UrlCommandService::class.java, GuiUrlCommandServiceImpl())
            register(ActivityRouterService::class.java, GuiSoftphoneActivityRouterServiceImpl())
            register(AgeSignalsService::class.java, GuiAgeSignalsServiceImpl())
            register(Necromancer::class.java, Necromancer())
            register(TabRegistrarService::class.java, CloudphoneTabRegistrarServiceImpl())
            register(WebviewSettingsService::class.java, CloudphoneWebviewSettingsServiceImpl())
            register(SoftphoneNotificationService::class.java, SoftphoneNotificationService())
            register(MessageHandlerService::class.java, MessageHandlerService())
        }
    }
}
