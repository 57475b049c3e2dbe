/*
 * A contact record made of an id, a display name and growable lists of phones and emails. Contacts
 * order and compare by name, and the text form shows only the first phone and the first email.
 */
package com.velvivik.sayhi.contacts;

import java.util.ArrayList;

/*
* A POJO for a contact. composed of a user element with both phones
* and email addresses
* */

public class Contact implements Comparable {
    public String id;
    public String name;
    public ArrayList<ContactEmail> emails;
    public ArrayList<ContactPhone> phones;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
        this.emails = new ArrayList<>();
        this.phones = new ArrayList<>();
    }

    /**
     * Plain String ordering, so it is case-sensitive and a null name on this contact throws.
     */
    public int compareByName(Contact other) {
        return this.name.compareTo(other.name);
    }

    /**
     * The code argument is passed on to ContactPhone along with the number and label.
     */
    public void addPhone(String number, String label, String code) {
        phones.add(new ContactPhone(number, label, code));
    }

    @Override
    public int compareTo(Object o) {
        return compareByName((Contact)o);
    }

    @Override
    public String toString() {
        // Example: name "Ann" with phone "+15551234" labelled "Mobile" and no email gives "Ann
        // (+15551234 - Mobile)".
        String result = name;
        if ( phones.size() > 0 ) {
            ContactPhone phone = phones.get(0);
            result += " (" + phone.number + " - " + phone.label + ")";
        }
        if (emails.size()>0) {
            ContactEmail email = emails.get(0);
            result += " ["+email.label + " - " + email.address + "]";
        }
        return result;
    }
}
