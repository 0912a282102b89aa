package cz.dorvezo.contact

import cz.dorvezo.libsoftphone.contacts.ContactEntry
import cz.dorvezo.libsoftphone.contacts.ContactId

/** A contact of the contact store, or a name alone (no id). */
class Contact private constructor(val contactId: ContactId?, val displayName: String) {
    constructor(entry: ContactEntry) : this(entry.id, entry.displayName)

    companion object {
        @JvmStatic
        fun create(displayName: String) = Contact(null, displayName)
    }
}
