package cz.dorvezo.softphone.browser.ipc.data

/** What a web tab's page may reach of the app over IPC. */
enum class ManagerUsecase { CustomTab, None, Messaging, Conferencing }
