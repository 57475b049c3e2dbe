/*
 * Uploads a chat message's attachment to Firebase Storage, in a folder chosen by attachment type,
 * using the file's own name as the object name. Every progress event writes the percentage into
 * the attachment and saves the message through MessageDao. Completion passes the download URL or a
 * failure to OnAttachmentUploadedListener. The callbacks run whenever Firebase delivers them,
 * after uploadAttachment has returned.
 */
package com.velvivik.sayhi.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.model.Attachment;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class MediaUploading
{
    private static final String tag = MediaUploading.class.getSimpleName();
    /**
     * Reassigned to the storage root on every upload whose path is non-empty.
     */
    private static StorageReference storageRef;

    public interface OnAttachmentUploadedListener
    {
        void onUploadSucceeded(String url);

        void onUploadFailed();
    }

    public static void uploadAttachment(final ChatMessage chatMessage,
                                        final OnAttachmentUploadedListener listener)
    {
        String filePath = null;
        String rootRef = null;

        if (chatMessage.getAttachment().getAttachmentType() == 4)
        {
            Uri uri = Uri.parse(chatMessage.getAttachment().getLocalUrl());
            filePath = uri.getPath();
            rootRef = "image_ref";
        }
        else if (chatMessage.getAttachment().getAttachmentType() == 8)
        {
            filePath = chatMessage.getAttachment().getServerUrl();
            rootRef = "video_ref";
        }
        else if (chatMessage.getAttachment().getAttachmentType() == 1)
        {
            filePath = chatMessage.getAttachment().getLocalUrl();
            rootRef = "audio_ref";
        }
        else
        {
            filePath = chatMessage.getAttachment().getLocalUrl();
            rootRef = "file_ref";
        }

        // A null or empty path starts no upload and invokes no listener method.
        if (!TextUtils.isEmpty(filePath))
        {
            storageRef = FirebaseStorage.getInstance().getReference();
            // The object name is the last path segment. For example, /sdcard/x/pic.jpg as an image
            // becomes image_ref/pic.jpg, so two files with the same name and type map to the same
            // object.
            Uri file = Uri.fromFile(new File(filePath));
            UploadTask uploadTask = storageRef.child(rootRef).
                    child(file.getLastPathSegment()).
                    putFile(file);

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
            {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                {
                    Log.d(tag, "onSuccess() called with: taskSnapshot = ["
                            + taskSnapshot + "]");
                    // The download URL string from the snapshot is what the listener receives.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    listener.onUploadSucceeded(downloadUrl.toString());
                }
            }).
                    addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            Log.d(tag, "onFailure() called with: exception = [" + e + "]");
                            listener.onUploadFailed();
                        }
                    }).

                    addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            // Example: 256 of 1024 bytes gives 25.0, stored as 25. A total of 0
                            // gives NaN, and the int cast turns that into 0.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                    / taskSnapshot.getTotalByteCount();
                            Log.d("ProgressUploaded", "Upload is " + progress + "% done");
                            Attachment attachment = chatMessage.getAttachment();
                            attachment.setUpload_progress((int) progress);
                            chatMessage.setAttachment(attachment);
                            // The message is saved on every progress event, so readers of the
                            // stored message see the current percentage.
                            MessageDao.saveMessage(chatMessage);
                        }
                    });
        }
    }
}
