package cz.dorvezo.softphone.tabs.data

enum class AndroidTabId { QuickDial, History, Contacts, Browser, LinkupMessaging, Conferencing }
