/*
 * Downloads a URL into a local file on a new thread for each call, streaming through copyToFile,
 * and reports through OnMediaDownloadListener. downloadMediaOnUiThread posts the success callback
 * to the UI thread with runOnUiThread, so its context must be an Activity. downloadMedia calls
 * back on the worker thread. In both methods, errors are reported straight from the worker thread
 * with the exception message.
 */
package com.velvivik.sayhi.util;

import android.app.Activity;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class MediaHelper
{
    /**
     * Receives either the saved file's absolute path or the exception message from a failed
     * download.
     */
    public interface OnMediaDownloadListener
    {
        void onDownloaded(String url);

        void onDownloadError(String errorString);
    }

    /*
    * Downloads the media on a background thread and reports completion
    * on the UI thread of the given activity context.*/
    public static void downloadMediaOnUiThread(final Context context, final String urlString,
                                               final File file,
                                               final OnMediaDownloadListener listener)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    URL url = new URL(urlString);
                    // MalformedURLException is an IOException, so a bad URL string also ends in
                    // onDownloadError.
                    copyToFile(url, file);
                }

                catch (FileNotFoundException e)
                {
                    // Both catch branches behave the same way, and the early return skips the
                    // success callback.
                    listener.onDownloadError(e.getMessage());
                    return;
                }
                catch (IOException e)
                {
                    listener.onDownloadError(e.getMessage());
                    return;
                }

                ((Activity) context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onDownloaded(file.getAbsolutePath());
                    }
                });
            }
        });
        thread.start();
    }

    public static void downloadMedia(final Context context,
                                               final String urlString,
                                               final File file,
                                               final OnMediaDownloadListener listener)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    URL url = new URL(urlString);
                    copyToFile(url, file);
                }

                catch (FileNotFoundException e)
                {
                    listener.onDownloadError(e.getMessage());
                    return;
                }
                catch (IOException e)
                {
                    listener.onDownloadError(e.getMessage());
                    return;
                }

                // Runs on the worker thread, so a listener that touches views has to switch
                // threads itself.
                listener.onDownloaded(file.getAbsolutePath());
            }
        });
        thread.start();
    }

    private static void copyToFile(URL url, File file) throws IOException
    {
        // The input is opened before the output file, so a failed connection never creates or
        // truncates the target.
        DataInputStream is = new DataInputStream(url.openStream());
        try
        {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
            try
            {
                // read may return fewer bytes than the 8192-byte buffer holds, and it returns -1
                // at end of stream. Writing exactly `read` bytes keeps the copy byte-exact.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1)
                {
                    os.write(buffer, 0, read);
                }
                os.flush();
            }
            finally
            {
                // The nested finally blocks close the output and then the input even when the copy
                // throws. A partly written file stays on disk.
                os.close();
            }
        }
        finally
        {
            is.close();
        }
    }
}
