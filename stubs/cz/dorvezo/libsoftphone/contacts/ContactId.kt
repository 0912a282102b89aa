// Stand-in for the libsoftphone SDK's contact store entries: a contact's id and its name.
package cz.dorvezo.libsoftphone.contacts

import android.os.Parcel
import android.os.Parcelable

data class ContactId(val id: Long) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(id)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ContactId> {
        override fun createFromParcel(source: Parcel) = ContactId(source.readLong())

        override fun newArray(size: Int) = arrayOfNulls<ContactId>(size)
    }
}

data class ContactEntry(val id: ContactId, val displayName: String)
