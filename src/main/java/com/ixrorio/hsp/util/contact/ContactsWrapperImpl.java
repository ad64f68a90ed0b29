/*
 * Reads contacts through the contacts provider's phone-number table. Each row becomes a Contact
 * with its display name and number.
 */
package com.ixrorio.hsp.util.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names and phone numbers of the contacts provider.
 */
public class ContactsWrapperImpl extends ContactsWrapper {
    @Override
    public List<Contact> loadContacts(ContentResolver resolver) {
        List<Contact> contacts = new ArrayList<Contact>();
        // The query is on phone-number rows, so a contact with several numbers appears once per
        // number and a contact with no number does not appear. No selection or sort order is
        // given.
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Columns 0 and 1 follow the projection order: name, then number.
                    contacts.add(new Contact(c.getString(0), c.getString(1)));
                }
            } finally {
                // Closed in finally so that the cursor is released even if reading fails. A null
                // cursor gives an empty list.
                c.close();
            }
        }
        return contacts;
    }
}
