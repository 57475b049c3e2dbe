/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which is not served and
 * needs a storage service. Uploads are copied into a local folder: the system property
 * "sayhi.storageDir", or "sayhi-storage" in java.io.tmpdir, keeping the reference path below it.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * The root of the storage folder.
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
