/*
 * A mutable pair of a contact's name and phone number. Both fields start as null, and toString
 * prints them as they are, including null.
 */
package com.ixrorio.hsp.util.contact;

public class AddressBookPersonalInfo {
    private String name;
    private String phoneNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    public String toString() {
        return "AddressBookPersonalInfo{name=" + name + ", phoneNo=" + phoneNo + "}";
    }
}
