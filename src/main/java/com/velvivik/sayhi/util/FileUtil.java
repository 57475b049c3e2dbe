package com.velvivik.sayhi.util;

import android.content.Context;

import com.velvivik.sayhi.zdb.model.Attachment;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Names and places the app's media files. Everything lives under one app folder in the app's
 * external files dir (the internal files dir when there is no external storage). Every file made
 * for a chat carries the peer's id in its name, so deleteFilesContaining can clear a deleted
 * chat's media.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    private static final String APP_DIR = "SayHi";

    private static FileUtil instance;

    private Context context;

    /**
     * Last time stamp handed out, so two files asked for in the same millisecond differ.
     */
    private long lastTime;

    private FileUtil() {
    }

    /**
     * Called once from SayHiApp with the application context.
     */
    public static FileUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Video thumbnails and static map images.
     */
    public File createThumbFile(String peerId, Context context) {
        return createFile(context, "Thumbs", "THUMB_", peerId, ".jpg");
    }

    public File createVideoFile(String peerId, Context context) {
        return createFile(context, "Videos", "VID_", peerId, ".mp4");
    }

    public File createAudioFile(String peerId, Context context) {
        return createFile(context, "Audio", "AUD_", peerId, ".m4a");
    }

    public File createImageFile(String peerId, Context context) {
        return createFile(context, "Images", "IMG_", peerId, ".jpg");
    }

    /**
     * A document keeps its own name behind the peer id; only the last path segment of fileName is
     * used.
     */
    public File getFile(String peerId, Context context, String fileName) {
        return new File(getDir(context, "Documents"), peerId + "_" + new File("" + fileName).getName());
    }

    /**
     * Output folder for compressed images. It is apart from the folder of createImageFile, because
     * the compressor names its output after its input and would overwrite the file it reads.
     */
    public File getImagesDir(Context context) {
        return getDir(context, "Images" + File.separator + "Compressed");
    }

    /**
     * The app's media root, or null before any media file was made.
     */
    public File getExistingAppDir(Context context) {
        File appDir = getAppDir(context);
        return appDir.exists() ? appDir : null;
    }

    /**
     * Deletes every file under dir, in all sub folders, made for the chat with peer id text: its
     * name holds the id as a whole field, after an optional prefix such as IMG_ and before "_".
     */
    public void deleteFilesContaining(File dir, String text) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesContaining(file, text);
            } else if (file.getName().matches("([A-Z]+_)?" + Pattern.quote(text) + "_.*")) {
                file.delete();
            }
        }
    }

    /**
     * Deletes a message's local media: for a sent message its local file and thumbnail, for a
     * received one the downloaded file (serverUrl) and the local thumbnail. Only files inside the app
     * folder are deleted, since a sent localUrl can be the user's own picked file.
     */
    public void deleteAttachment(Attachment attachment, boolean isSender) {
        if (isSender) {
            deleteAppFile(attachment.getLocalUrl());
            deleteAppFile(attachment.getThumbnail());
        } else {
            deleteAppFile(attachment.getServerUrl());
            deleteAppFile(attachment.getLocalUrl());
        }
    }

    private void deleteAppFile(String path) {
        if (path == null) {
            return;
        }
        try {
            String appDir = getAppDir(context).getCanonicalPath() + File.separator;
            File file = new File(path);
            if (file.getCanonicalPath().startsWith(appDir)) {
                file.delete();
            }
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private synchronized File createFile(Context context, String dirName, String prefix, String peerId, String extension) {
        long time = System.currentTimeMillis();
        if (time <= lastTime) {
            time = lastTime + 1;
        }
        lastTime = time;
        return new File(getDir(context, dirName), prefix + peerId + "_" + time + extension);
    }

    private File getDir(Context context, String dirName) {
        File dir = new File(getAppDir(context), dirName);
        dir.mkdirs();
        return dir;
    }

    private File getAppDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, APP_DIR);
    }
}
