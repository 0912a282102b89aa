/*
 * Supplies webview settings for each tab as flows: auto-refresh interval, badge address and IPC
 * use case. Each override handles only the Browser, LinkupMessaging and Conferencing tab ids and
 * sends any other id to the superclass. The Conferencing IPC use case is derived from the
 * allow-IPC setting flow, so it changes when that setting emits.
 */
package cz.dorvezo.cloudsoftphone.browser

import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.libsoftphone.badge.BadgeChannel
import cz.dorvezo.softphone.browser.WebviewSettingsServiceImpl
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.tabs.data.AndroidTabId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class CloudphoneWebviewSettingsServiceImpl : WebviewSettingsServiceImpl() {

    override fun getAutoRefreshIntervalSeconds(tabType: AndroidTabId): Flow<Int?> {
        return when (tabType) {
            // Only the Browser tab uses the custom refresh interval. Messaging and conferencing
            // fall through to the base behaviour.
            AndroidTabId.Browser -> getCustomRefreshIntervalSeconds()
            else -> super.getAutoRefreshIntervalSeconds(tabType)
        }
    }

    override fun getBadgeAddress(tabType: AndroidTabId): Flow<BadgeAddress?> {
        return when (tabType) {
            // Each of the three tabs gets a single-value flow carrying its own badge channel's
            // address.
            AndroidTabId.Browser -> flowOf(BadgeChannel.Browser().address)
            AndroidTabId.LinkupMessaging -> flowOf(BadgeChannel.LinkupMessaging().address)
            AndroidTabId.Conferencing -> flowOf(BadgeChannel.Conferencing().address)
            else -> super.getBadgeAddress(tabType)
        }
    }

    override fun getIpcUseCase(tabType: AndroidTabId): Flow<ManagerUsecase?> {
        return when (tabType) {
            AndroidTabId.Browser -> getUseCaseForCustomTab()
            // Messaging always uses the Messaging use case. Browser and Conferencing depend on
            // settings.
            AndroidTabId.LinkupMessaging -> flowOf(ManagerUsecase.Messaging)
            AndroidTabId.Conferencing -> getUseCaseForConferencingTab()
            else -> super.getIpcUseCase(tabType)
        }
    }

    private fun getUseCaseForConferencingTab(): Flow<ManagerUsecase> {
        // Each emission of the allow-IPC flow is mapped: true gives Conferencing and false gives
        // None.
        return getAllowIPCInCustomTab().map { allowIpc ->
            if (allowIpc) ManagerUsecase.Conferencing else ManagerUsecase.None
        }
    }
}
