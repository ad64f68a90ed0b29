package com.ixrorio.hsp.util.contact;

/**
 * A contact of the device's address book: a name and a phone number.
 */
public class Contact {
    /**
     * Either value may be null, as read from the contacts provider.
     */
    private final String name;
    private final String phoneNum;

    public Contact(String name, String phoneNum) {
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
