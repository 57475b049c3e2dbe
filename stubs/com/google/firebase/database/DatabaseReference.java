/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (not served): a location in the
 * in-process tree kept by FirebaseDatabase, where values are set and removed.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /**
     * pathString may hold several keys ("a/b/c").
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    /**
     * Stores the value (a String, number, boolean, map or plain object, turned into JSON with
     * Gson) here, replacing what was below; null removes it.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value == null ? null : database.gson.toJsonTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }
}
