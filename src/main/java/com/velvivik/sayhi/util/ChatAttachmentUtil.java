/*
 * Helps a chat screen attach media: it launches the camera or gallery, turns a returned Uri into a
 * local file (copying content that has no file path, or downscaling and re-encoding images), and
 * records and plays voice notes. One shared instance holds the recorder, the player, the current
 * output path and a single main-thread ticker Runnable. startRecording and playAudio each call
 * stopAll first, so starting one ends whatever recorder or player was active. A recording ends
 * with stopRecording, which keeps the file, or releaseRecorder, which deletes it. Playback reports
 * through the listener stored by setAudioTimerData, which must be set before playAudio because
 * playAudio reads it at call time.
 */
package com.velvivik.sayhi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.velvivik.sayhi.zListener.IaudioTimerData;
import com.velvivik.sayhi.zListener.IsetOutputInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera and gallery pick, image paths and compression, and the voice recorder with its playback.
 * Request codes: 41 for the camera, 9234 for the gallery.
 */
public class ChatAttachmentUtil {

    private static final String TAG = ChatAttachmentUtil.class.getSimpleName();

    /**
     * Created lazily by getInstance, so every caller shares the same recorder, player, path and
     * ticker state.
     */
    private static ChatAttachmentUtil instance;

    /**
     * Tickers and their posts run on the main looper, so the listener's setOutputText calls arrive
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Set by startRecording even when the recorder then fails to start; only releaseRecorder
     * clears it, and stopAll and stopRecording leave it for getOutputPath.
     */
    private String outputPath;
    /**
     * Taken from elapsedRealtime, which wall-clock changes do not shift, so the elapsed-time label
     * stays monotonic.
     */
    private long recordStartTime;
    private IaudioTimerData audioTimerData;

    /**
     * The one running one-second ticker, of the recorder or of the player.
     */
    private Runnable ticker;

    public static ChatAttachmentUtil getInstance() {
        if (instance == null) {
            instance = new ChatAttachmentUtil();
        }
        return instance;
    }

    /**
     * Starts the camera writing into a new file and returns that file's Uri, which the result
     * (request code 41) is read from.
     */
    public Uri captureImage(Activity activity, boolean sectionKey) {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        Uri imageUri = Uri.fromFile(new File(dir, "CAM_" + System.currentTimeMillis() + ".jpg"));
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(cameraIntent, 41);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
        // Returned even when no camera activity was found, so the caller then holds a Uri for a
        // file that may never be written.
        return imageUri;
    }

    /**
     * Opens the gallery; the result comes back with request code 9234.
     */
    public void pickImage(Activity activity, boolean sectionKey) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 9234);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Copies the captured (cameraUri) or picked (data) image into a new image file of the chat
     * with peerId and returns its path, or null when there is no image.
     */
    public String getRealPath(Context context, Intent data, Uri cameraUri, String peerId) {
        // A camera Uri wins over the intent's data; the intent is consulted only when cameraUri is
        // null.
        Uri uri = cameraUri != null ? cameraUri : (data != null ? data.getData() : null);
        if (uri == null) {
            return null;
        }
        File file = FileUtil.getInstance().createImageFile(peerId, context);
        return copy(context, uri, file) ? file.getAbsolutePath() : null;
    }

    /**
     * Scales the captured (cameraUri) or picked (data) image to at most 1024 pixels a side and
     * saves it as JPEG fileName.jpg in the images folder. Returns the plain path, or null when the
     * image cannot be read.
     */
    public String compressImage(Context context, Intent data, Uri cameraUri, String fileName) {
        Uri uri = cameraUri != null ? cameraUri : (data != null ? data.getData() : null);
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass decodes only the bounds and consumes the stream, so a second stream
            // is opened below for the real decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            // Doubles the sample size until the larger side fits 1024: for 4000x3000, 4000 and
            // 2000 are too big, so 4 is chosen and about 1000x750 is decoded. When bounds cannot
            // be read, outWidth is -1, the loop does not run, and the null bitmap below yields
            // null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }

            // A file with the same name in the images folder is overwritten.
            File file = new File(FileUtil.getInstance().getImagesDir(context), fileName + ".jpg");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * A file path for a file or content Uri, documents included. Content without a file path is
     * copied into the cache folder under its display name. Returns null when it cannot be read.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris already carry the path; any scheme other than file or content gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "type:rest", for example "image:42", which maps to the images
            // table queried with _id=42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped to a path; other volumes fall through to the
                // _data query on the original Uri.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download ids of the form "raw:<path>" already hold the file path and are
                // returned as is.
                if ("raw".equals(split[0]) && split.length > 1) {
                    return split[1];
                }
                try {
                    // A numeric id is appended to the public downloads Uri; a non-numeric id makes
                    // parseLong throw, and the original Uri is queried instead.
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(split[0]));
                } catch (NumberFormatException e) {
                    contentUri = uri;
                }
            }
        }

        // selection is set only for media documents; for every other Uri the whole Uri is queried
        // for its _data column.
        String path = queryColumn(context, contentUri, MediaStore.MediaColumns.DATA, selection, selectionArgs);
        if (path != null) {
            return path;
        }

        // Fallback when no _data path exists: the content is copied, and getName drops any
        // directory parts of the display name so the copy stays inside the cache folder.
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name != null ? new File(name).getName() : "file_" + System.currentTimeMillis());
        return copy(context, uri, file) ? file.getAbsolutePath() : null;
    }

    /**
     * Records from the microphone into output and shows the elapsed time, "HH:MM:SS", every second.
     */
    public void startRecording(Context context, String output, final IsetOutputInterface outputInterface) {
        // Ends any earlier recording or playback and removes the old ticker, so only one ticker
        // runs.
        stopAll(context, false);
        outputPath = output;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e.getMessage());
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            return;
        }

        recordStartTime = SystemClock.elapsedRealtime();
        // Reposts itself every 1000 ms until stopTicker removes it; after 75 seconds the label
        // reads "00:01:15".
        ticker = new Runnable() {
            @Override
            public void run() {
                outputInterface.setOutputText(formatTime(getRecordedSeconds()));
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(ticker, 1000);
    }

    /**
     * Stops the recording and returns its length in seconds; 0 when nothing usable was recorded.
     */
    public int stopRecording(Context context, boolean release) {
        // The ticker is removed first so no label update follows the stop; the length is read
        // before stop is called.
        stopTicker();
        if (recorder == null) {
            return 0;
        }
        // Whole seconds, truncated: 2.9 seconds of recording gives 2.
        int seconds = getRecordedSeconds();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop fails when no audio was captured yet
            seconds = 0;
        }
        recorder.release();
        recorder = null;
        return seconds;
    }

    /**
     * Drops the recording: the recorder is released and the file deleted.
     */
    public void releaseRecorder(Context context, boolean release) {
        stopTicker();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (outputPath != null) {
            // The delete result is ignored, so a file that was never created is not an error.
            new File(outputPath).delete();
            outputPath = null;
        }
    }

    /**
     * Stops and releases the recorder and the player. The recorded file and its path stay.
     */
    public void stopAll(Context context, boolean release) {
        stopTicker();
        if (recorder != null) {
            try {
                // stop throws when nothing was captured; the error is only logged so the recorder
                // is still released below.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.e(TAG, e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setAudioTimerData(IaudioTimerData audioTimerData) {
        this.audioTimerData = audioTimerData;
    }

    /**
     * Plays the file and counts the remaining time down every second through the listener set with
     * setAudioTimerData. At the end, or when it cannot play, onTimerStateChanged(true) is called.
     */
    public void playAudio(Context context, String path, boolean showTimer) {
        stopAll(context, false);
        // Captured in a final local so the completion listener and ticker keep reporting to the
        // listener set at call time.
        final IaudioTimerData timerData = audioTimerData;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e.getMessage());
            player.release();
            player = null;
            if (timerData != null) {
                timerData.onTimerStateChanged(true);
            }
            return;
        }

        // Duration in milliseconds, used by both the countdown and the final label.
        final int duration = player.getDuration();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopTicker();
                mediaPlayer.release();
                // Nulling the field makes any ticker run that is still queued stop at its null
                // check.
                player = null;
                if (timerData != null) {
                    // Adding 999 rounds up to whole seconds: 4300 ms becomes 5, shown as
                    // "00:00:05".
                    timerData.setOutputText(formatTime((duration + 999) / 1000));
                    timerData.onTimerStateChanged(true);
                }
            }
        });
        player.start();

        ticker = new Runnable() {
            @Override
            public void run() {
                if (player != null && timerData != null) {
                    // Remaining time, rounded up: duration 4300 and position 1200 leave 3100 ms,
                    // shown as "00:00:04".
                    timerData.setOutputText(formatTime((duration - player.getCurrentPosition() + 999) / 1000));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // Posted without delay, so playback shows its first label at once, while recording waits
        // one second.
        handler.post(ticker);
    }

    private int getRecordedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - recordStartTime) / 1000);
    }

    private void stopTicker() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }

    /**
     * Hours are not wrapped: 3725 seconds gives "01:02:05".
     */
    private static String formatTime(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private static String queryColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read; no row, a missing column or a failed query all give
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Streams the Uri's content into the file in 8 KB chunks; any I/O or runtime error is logged
     * and gives false.
     */
    private static boolean copy(Context context, Uri uri, File file) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e.getMessage());
            return false;
        }
    }
}
