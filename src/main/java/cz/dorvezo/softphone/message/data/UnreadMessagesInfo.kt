package cz.dorvezo.softphone.message.data

import cz.dorvezo.libsoftphone.event.MessageEvent

class UnreadMessagesInfo(private val unreadMessages: List<MessageEvent>) {
    fun getUnreadMessageList() = unreadMessages
}
