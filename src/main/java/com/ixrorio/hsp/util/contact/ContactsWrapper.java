package com.ixrorio.hsp.util.contact;

import android.content.ContentResolver;

import java.util.List;

/**
 * Reads the device's contacts; the implementation is set by the caller.
 */
public abstract class ContactsWrapper {
    /**
     * There is one implementation for the whole process. It must be set before loadAllContacts.
     */
    private static ContactsWrapper impl;

    public static void setImpl(ContactsWrapper wrapper) {
        impl = wrapper;
    }

    static ContactsWrapper getImpl() {
        return impl;
    }

    public abstract List<Contact> loadContacts(ContentResolver resolver);
}
