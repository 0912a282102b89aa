package cz.dorvezo.softphone.message.data;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dorvezo.contact.Contact;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.contacts.ContactId;

/**
 * Stores information about sender or recipient of a message
 */
public class Participant implements Parcelable {
    private final Contact mContact;
    private final int mNumberPosition;

    public Participant(Contact contact, int numberPosition) {
        mContact = contact;
        mNumberPosition = numberPosition;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: contact id, number position, then a
     * display name only when the id is null. Changing either side alone breaks unparceling.
     */
    private Participant(Parcel in) {
        ContactId contactId = in.readParcelable(ContactId.class.getClassLoader());
        mNumberPosition = in.readInt();
        if (contactId != null) {
            // A contact with an id is rebuilt from the current contact store, not from data in the
            // parcel.
            mContact = new Contact(Instance.Contacts.get(contactId));
        } else {
            mContact = Contact.create(in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mContact.getContactId(), flags);
        dest.writeInt(mNumberPosition);
        // The name is written only for contacts without an id, because the reading constructor
        // uses the null id to decide whether a string follows.
        if (mContact.getContactId() == null) {
            dest.writeString(mContact.getDisplayName());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public Contact getContact() {
        return mContact;
    }

    public int getNumberPosition() {
        return mNumberPosition;
    }
}
