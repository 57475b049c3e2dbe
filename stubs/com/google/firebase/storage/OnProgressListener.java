/*
 * Stand-in for Firebase Storage's OnProgressListener (not served): told of a StorageTask's
 * progress on the main thread.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
