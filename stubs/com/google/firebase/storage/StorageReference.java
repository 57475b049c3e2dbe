/*
 * Stand-in for Firebase Storage's StorageReference (not served): a path in the local storage
 * folder of FirebaseStorage.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * pathString may hold several names ("a/b"); empty names are dropped.
     */
    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(name);
        }
        return new StorageReference(out.toString());
    }

    /**
     * Starts copying the file (a file: Uri or a plain path) to this path of the storage folder.
     */
    public UploadTask putFile(Uri uri) {
        File folder = new File(System.getProperty("sayhi.storageDir",
                System.getProperty("java.io.tmpdir") + "/sayhi-storage"));
        UploadTask task = new UploadTask(new File(uri.getPath()), new File(folder, path));
        task.start();
        return task;
    }
}
