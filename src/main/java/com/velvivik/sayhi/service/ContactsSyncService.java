/*
 * Copies the device's contacts into a local table and then looks up each stored number under the
 * Firebase "verified_contacts" node, saving the profile found for each number that exists there.
 * Each start command fetches contacts on a new background thread, sorts them and runs two passes
 * in order. syncContacts walks the sorted list and writes one LocalContact per usable number.
 * syncLocalContacts then reloads the table and checks one entry at a time, moving on only from the
 * previous lookup's callback. Both passes save their current index in Prefs after every step, so a
 * later start resumes where an interrupted run stopped, and each pass resets its counter to -1 on
 * reaching the end.
 */
package com.velvivik.sayhi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.velvivik.sayhi.contacts.Contact;
import com.velvivik.sayhi.contacts.ContactFetcher;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zdb.dao.LocalContactDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.Profile;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsSyncService extends Service {
    private static final String TAG = ContactsSyncService.class.getSimpleName();
    private ArrayList<Contact> contacts;

    private DatabaseReference contactsRef;
    private Prefs prefs;
    /**
     * localIndex walks localContacts and contactIndex walks contacts; each is overwritten from
     * Prefs when a saved position exists.
     */
    int localIndex = 0, contactIndex = 0, pendingCount = 0;
    private FirebaseDatabase database;

    private List<LocalContact> localContacts;
    /**
     * Cleared at each start and set to true when a Firebase lookup is cancelled.
     */
    public boolean syncFailed;

    public ContactsSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: " + "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // Points Prefs at this service before either pass reads the saved counters.
        prefs = Prefs.init(this);
        syncFailed = false;
        database = FirebaseDatabase.getInstance();
        contactsRef = database.getReference("verified_contacts");
        // Fetching, sorting and the first pass all run on this thread; Firebase delivers the
        // second pass's callbacks on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                contacts = new ContactFetcher(ContactsSyncService.this).fetchContacts();
                // Sorting gives the same order on each run, so a saved contactIndex refers to the
                // same contact when the device's contact list is unchanged.
                Collections.sort(contacts);
                syncContacts();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First pass: copies each device contact into the local table, one per loop turn, on the
     * fetch thread.
     */
    private void syncContacts() {
        // resume from the index saved by a previous run
        if (prefs.getLocalContactHiCount() != -1) {
            contactIndex = prefs.getLocalContactHiCount();
        }
        // Every branch increments and saves contactIndex, so a contact is skipped when it has no
        // phones, when its first number is empty, or when that number equals the user's own. Only
        // the first phone is stored. Example: with five contacts and a saved index of 3, this loop
        // handles only indexes 3 and 4.
        while (contactIndex < contacts.size()) {
            if (contacts.get(contactIndex).phones != null && contacts.get(contactIndex).phones.size() != 0) {
                if (!TextUtils.isEmpty(contacts.get(contactIndex).phones.get(0).number)) {
                    if (!Prefs.getPhoneNumber().equals(contacts.get(contactIndex).phones.get(0).number)) {
                        LocalContact localContact = new LocalContact();
                        // The number is used as the id, so contacts sharing a first number get the
                        // same id.
                        localContact.set_id(contacts.get(contactIndex).phones.get(0).number);
                        localContact.setName(contacts.get(contactIndex).name);
                        localContact.setPhone(contacts.get(contactIndex).phones.get(0).number);
                        LocalContactDao.updateContact(localContact);
                        contactIndex++;
                        prefs.setLocalContactHiCount(contactIndex);
                    } else {
                        contactIndex++;
                        prefs.setLocalContactHiCount(contactIndex);
                    }
                } else {
                    contactIndex++;
                    prefs.setLocalContactHiCount(contactIndex);
                }
            } else {
                contactIndex++;
                prefs.setLocalContactHiCount(contactIndex);
            }
        }
        // Marks the first pass finished before the second pass starts.
        prefs.setLocalContactHiCount(-1);
        localContacts = LocalContactDao.loadAllContacts();
        syncLocalContacts();
    }

    /**
     * Handles the entry at localIndex, then calls itself again from the callback or from the skip
     * branch, so only one Firebase lookup is outstanding at a time. Example: with three local
     * contacts and no saved count, it checks indexes 0, 1 and 2, then on the call with localIndex
     * 3 resets the count and stops the service.
     */
    private void syncLocalContacts() {
        // resume from the index saved by a previous run
        if (prefs.getContactHiCount() != -1) {
            localIndex = prefs.getContactHiCount();
        }
        if (localIndex >= localContacts.size()) {
            prefs.setContactHiCount(-1);
            stopSelf();
        } else {
            if (!Prefs.getPhoneNumber().equals(localContacts.get(localIndex).getPhone())) {
                // Removing the listener in its first callback makes it behave as a single read of
                // verified_contacts/<phone>.
                contactsRef.child(localContacts.get(localIndex).getPhone()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        contactsRef.child(localContacts.get(localIndex).getPhone()).removeEventListener(this);
                        if (dataSnapshot.exists()) {
                            Profile profile = dataSnapshot.getValue(Profile.class);
                            LocalContact localContact = new LocalContact();
                            localContact.set_id(localContacts.get(localIndex).getPhone());
                            localContact.set_profile(profile);
                            LocalContactDao.updateContact(localContact);

                            // Gives the profile the phone number as its id before it is stored in
                            // the profile table.
                            profile.set_id(localContacts.get(localIndex).getPhone());
                            Log.d(TAG, "onDataChange: database updated.");
                            ProfileDao.updateProfile(profile);
                            Log.d(TAG, "true");

                        }

                        // Progress is reported with the index before the increment, so the last
                        // report for n contacts carries n-1.
                        BroadCastManager.getInstance().sendContactsSyncStatus(localContacts.size(), localIndex);

                        localIndex++;
                        // Saving before the recursive call lets a restarted service skip this
                        // contact.
                        prefs.setContactHiCount(localIndex);
                        syncLocalContacts();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // With no increment here, the saved count still points at this contact, so
                        // a later start tries it again.
                        contactsRef.child(localContacts.get(localIndex).getPhone()).removeEventListener(this);
                        Logger.e(TAG, databaseError.getMessage());
                        syncFailed = true;
                    }
                });
            } else {
                // The user's own number is not looked up, but progress is still reported and the
                // index advances.
                BroadCastManager.getInstance().sendContactsSyncStatus(localContacts.size(), localIndex);

                localIndex++;
                prefs.setContactHiCount(localIndex);
                syncLocalContacts();
            }

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
