/*
 * Reads the device address book into Contact objects. fetchContacts queries the contacts table for
 * ids and display names, builds both a result list and an id-keyed map over the same objects,
 * closes that cursor, then hands the map to attachPhoneNumbers. attachPhoneNumbers queries every
 * phone row and normalises each number into an international form using the stored country code.
 * It adds the number to the owning contact through the map, so changes appear in the returned
 * list. The Prefs instance made in the constructor supplies the country code.
 */
package com.velvivik.sayhi.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.velvivik.sayhi.prefs.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
* fetches contacts from the contact database.
* */
public class ContactFetcher {
    private final Prefs prefs;
    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
        prefs = Prefs.init(context);
    }

    /*
    * fetch contacts from the contact db
    * */
    public ArrayList<Contact> fetchContacts() {
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                projection, null, null, null);

        // Sized to the row count and keyed by the contact's _ID, which phone rows name in
        // CONTACT_ID.
        Map<String,Contact> contactMap = new HashMap<>(cursor.getCount());
        // With no rows, moveToFirst is false and an empty list is returned after phones are still
        // attached to the empty map.
        if (cursor.moveToFirst()) {
            int columnIndexId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int columnIndexDisplayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                String id = cursor.getString(columnIndexId);
                   String name = cursor.getString(columnIndexDisplayName);

                   Contact contact = new Contact(id, name);
                contactMap.put(id, contact);
                contacts.add(contact);
            } while (cursor.moveToNext());

        }

        // Closed before the second query, so at most one cursor from this class is open at a time.
        cursor.close();
        attachPhoneNumbers(contactMap);

        return contacts;
    }

    /*
    * fetch contact phone numbers.
    * */
    public void attachPhoneNumbers(Map<String, Contact> contactMap) {
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
        Cursor phones = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        // Only the three projected columns are read. The loop advances by hand, so every path
        // through the body must call moveToNext.
        if (phones.moveToFirst()) {
            int columnIndexNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int columnIndexType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int columnIndexContactId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

            while (!phones.isAfterLast()) {
                String number = phones.getString(columnIndexNumber);
                // Numbers that are null or start with "+" keep "+" as the prefix. A leading "0" is
                // dropped and the country code is used instead. Any other number also takes the
                // country code.
                String pre = "+";

                // numbers without an international prefix get the user's country code
                if (number == null || number.startsWith("+"))
                    pre = "+";
                else if (number.startsWith("0")) {
                    number = number.substring(1);
                    pre = prefs.getCountryCode();
                }
                else {
                    pre = prefs.getCountryCode();
                }

                if (number !=null && !number.isEmpty() ) {
                    // Strips everything but digits, including a leading "+". The prefix is then
                    // added back. Example: "+1 (555) 123-4567" becomes "+15551234567", and "0412
                    // 345 678" becomes the country code followed by "412345678".
                    number = number.replaceAll("[^0-9]", "");
                    number = pre + number;
                    String contactId = phones.getString(columnIndexContactId);
                    Contact contact = contactMap.get(contactId);
                    // Phone rows whose contact is not in the map are skipped. The move here is
                    // needed because continue bypasses the move at the end of the loop.
                    if (contact == null) {
                        phones.moveToNext();
                        continue;
                    }
                    int type = phones.getInt(columnIndexType);
                    String customLabel = "Custom";
                    // Turns the numeric phone type into a readable label. The "Custom" string is
                    // passed to getTypeLabel for the custom type.
                    CharSequence phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, customLabel);
                    contact.addPhone(number, phoneType.toString(), prefs.getCountryCode());
                    // Replaces the contact's id with the normalised number, so a contact with
                    // several phones ends up with the last one attached. The map stays keyed by
                    // the original _ID, so later lookups still match.
                    contact.id=number;
                }
                phones.moveToNext();
            }
        }
        phones.close();
    }
}
