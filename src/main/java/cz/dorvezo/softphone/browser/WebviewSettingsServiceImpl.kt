/*
 * Supplies per-tab WebView settings as flows: QuickDial, History and Contacts get values read from
 * preferences or fixed badge addresses, and every other tab gets a single constant null or false.
 * Preference reads go through preferenceKeyService, so acquireDependencies must run before any of
 * these flows is built. The protected helpers give subclasses the same preference-backed flows.
 */
package cz.dorvezo.softphone.browser

import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.libsoftphone.badge.BadgeChannel
import cz.dorvezo.preferences.GuiSoftphonePreferences
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.toFlow
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.tabs.data.AndroidTabId
import cz.dorvezo.startup.ApplicationServices
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The implementation of WebviewSettingsService. Handles and holds some common logic that is
 * consumed by (and also shared between) the subclasses.
 */
open class WebviewSettingsServiceImpl : ApplicationServices.ServiceImpl(), WebviewSettingsService {

    /**
     * Accessing this before acquireDependencies has set it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var preferenceKeyService: PreferenceKeyService

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        // The base class resolves its own dependencies before this one fetches the preference
        // service.
        super.acquireDependencies(resolver)
        preferenceKeyService = resolver.getService(PreferenceKeyService::class.java)
    }


    override fun getAutoRefreshIntervalSeconds(tabType: AndroidTabId): Flow<Int?> {
        return when (tabType) {
            AndroidTabId.QuickDial, AndroidTabId.History, AndroidTabId.Contacts -> {
                getCustomRefreshIntervalSeconds()
            }
            else -> flowOf(null)
        }
    }

    override fun getBadgeAddress(tabType: AndroidTabId): Flow<BadgeAddress?> {
        return when (tabType) {
            // Badge addresses are fixed per tab and do not depend on preferences.
            AndroidTabId.QuickDial -> flowOf(BadgeChannel.QuickDial().address)
            AndroidTabId.History -> flowOf(BadgeChannel.Calls().address)
            AndroidTabId.Contacts -> flowOf(BadgeChannel.Contacts().address)
            else -> flowOf(null)
        }
    }

    override fun getIpcUseCase(tabType: AndroidTabId): Flow<ManagerUsecase?> {
        return when (tabType) {
            AndroidTabId.QuickDial, AndroidTabId.History, AndroidTabId.Contacts -> {
                getUseCaseForCustomTab()
            }
            else -> flowOf(null)
        }
    }

    override fun isLogExportAllowed(tabType: AndroidTabId): Flow<Boolean> {
        return when (tabType) {
            AndroidTabId.QuickDial, AndroidTabId.History, AndroidTabId.Contacts -> {
                isExportLogsAllowedInCustomTab()
            }
            else -> flowOf(false)
        }
    }

    /**
     * Returns the custom tab refresh interval preference, in seconds.
     */
    protected fun getCustomRefreshIntervalSeconds(): Flow<Int> {
        return GuiSoftphonePreferences.instance().customTabRefreshIntervalSeconds
            .toFlow(preferenceKeyService)
            .map { it.toInt() }
    }

    /**
     * Returns the [GuiSoftphonePreferences.allowIPCInCustomTab] preference.
     */
    protected fun getAllowIPCInCustomTab(): Flow<Boolean> {
        return GuiSoftphonePreferences.instance().allowIPCInCustomTab
            .toFlow(preferenceKeyService)
    }

    /**
     * Returns the [GuiSoftphonePreferences.sipTrafficLogging] preference.
     */
    protected fun getSipTrafficLoggingEnabled(): Flow<Boolean> {
        return GuiSoftphonePreferences.instance().sipTrafficLogging
            .toFlow(preferenceKeyService)
    }

    /**
     * Returns a preference state value that indicates whether exporting app logs is allowed in the
     * WebView custom tab.
     */
    protected fun isExportLogsAllowedInCustomTab(): Flow<Boolean> {
        // Emits again whenever either preference changes, once both have emitted a value. The
        // result is true only when both are true; for example, IPC allowed with SIP traffic
        // logging off gives false.
        return combine(
            flow = getAllowIPCInCustomTab(),
            flow2 = getSipTrafficLoggingEnabled(),
            transform = { allowIpc, sipTrafficLogging -> allowIpc && sipTrafficLogging }
        )
    }

    /**
     * Returns the appropriate IPC use case based on the [getAllowIPCInCustomTab] preference.
     */
    protected fun getUseCaseForCustomTab(): Flow<ManagerUsecase> {
        // Returns CustomTab when IPC is allowed and None otherwise, so it never emits null; only
        // non-custom tabs get null from getIpcUseCase.
        return getAllowIPCInCustomTab().map { allowed ->
            if (allowed) ManagerUsecase.CustomTab else ManagerUsecase.None
        }
    }
}
