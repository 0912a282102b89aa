// Stand-in for the libsoftphone SDK's badge channels: each channel has the address its badge
// counts are published under.
package cz.dorvezo.libsoftphone.badge

data class BadgeAddress(val channel: String)

sealed class BadgeChannel(channel: String) {
    val address = BadgeAddress(channel)

    class QuickDial : BadgeChannel("quickdial")
    class Calls : BadgeChannel("calls")
    class Contacts : BadgeChannel("contacts")
    class Browser : BadgeChannel("browser")
    class LinkupMessaging : BadgeChannel("linkupmessaging")
    class Conferencing : BadgeChannel("conferencing")
}
