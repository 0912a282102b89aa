package cz.dorvezo.softphone.browser

import cz.dorvezo.libsoftphone.badge.BadgeAddress
import cz.dorvezo.softphone.browser.ipc.data.ManagerUsecase
import cz.dorvezo.softphone.tabs.data.AndroidTabId
import kotlinx.coroutines.flow.Flow

interface WebviewSettingsService {
    fun getAutoRefreshIntervalSeconds(tabType: AndroidTabId): Flow<Int?>

    fun getBadgeAddress(tabType: AndroidTabId): Flow<BadgeAddress?>

    fun getIpcUseCase(tabType: AndroidTabId): Flow<ManagerUsecase?>

    fun isLogExportAllowed(tabType: AndroidTabId): Flow<Boolean>
}
