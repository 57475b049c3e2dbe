/*
 * Compresses one video on a background thread through MediaController.getInstance(), then calls
 * the listener on the main thread when the result is true. execute must receive the input path
 * first and the output path second. A false result produces no callback and no log beyond the
 * start message.
 */
package com.velvivik.sayhi.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.video.MediaController;
import com.velvivik.sayhi.zdb.model.ChatMessage;

public class VideoCompressionAsyncTask extends AsyncTask<String, Void, Boolean> {

    public interface OnVideoCompressedListner {
        public void onVideoCompressed();
    }

    private final static String TAG = VideoCompressionAsyncTask.class.getSimpleName();


    private final OnVideoCompressedListner listener;


    public VideoCompressionAsyncTask(OnVideoCompressedListner listener) {

        this.listener = listener;
    }


    protected Boolean compress(String... videos) {
        // Only the first two arguments are read; passing fewer than two throws
        // ArrayIndexOutOfBoundsException.
        String videopath = videos[0];
        String outputFile = videos[1];

        return MediaController.getInstance().compressVideo(videopath, outputFile);

    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        // The listener must be non-null whenever compression succeeds, because it is called
        // without a check.
        if (result) {
            Logger.log(TAG, "Compression successfully!");
            listener.onVideoCompressed();
        }
    }

    @Override
    protected Boolean doInBackground(String... source) {
        return compress(source);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "Start video compression");
    }

    public interface MediaCompressInterface {

        void onMessageCompressed(ChatMessage message);

    }



}
