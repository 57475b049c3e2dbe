/*
 * Stand-in for Firebase Storage's UploadTask (not served): copies a local file into the storage
 * folder on a background thread, reporting the bytes copied after each block; the download Uri
 * is a file Uri of the stored copy. It fails with the IOException when the file cannot be read
 * or written.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final File source;
    private final File target;

    UploadTask(File source, File target) {
        this.source = source;
        this.target = target;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "UploadTask").start();
    }

    private void upload() {
        Uri downloadUrl = Uri.fromFile(target);
        long total = source.length();
        long transferred = 0;
        try {
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        transferred += count;
                        reportProgress(new TaskSnapshot(transferred, total, downloadUrl));
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            finish(null, e);
            return;
        }
        finish(new TaskSnapshot(transferred, total, downloadUrl), null);
    }

    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
