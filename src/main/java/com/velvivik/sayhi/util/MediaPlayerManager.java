/*
 * Keeps one lazily created MediaPlayer for audio playback across the app. togglePlayback stops it
 * if it is playing; otherwise it resets, loads and synchronously prepares the URL, then starts.
 * stopPlayback stops whichever player togglePlayback last used. getDurationSeconds reads a file's
 * length from its metadata and does not touch the player.
 */
package com.velvivik.sayhi.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class MediaPlayerManager
{

    /**
     * Set by togglePlayback, so stopPlayback does nothing until the first toggle.
     */
    private static MediaPlayer currentPlayer;

    private static final String tag = MediaPlayerManager.class.getSimpleName();
    private static int lastState = 0;
    private static MediaPlayer sharedPlayer;

    /**
     * Created on the first call and returned on every call after that.
     */
    public static MediaPlayer getSharedPlayer()
    {
        if(sharedPlayer == null)
        {
            sharedPlayer = new MediaPlayer();
        }
        return sharedPlayer;
    }

    /**
     * Returns the whole length in seconds. 125000 ms gives "125".
     */
    public static String getDurationSeconds(String filePath)
    {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long seconds;
        try
        {
            mmr.setDataSource(filePath);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Logger.log("time",durationStr);
            // The metadata duration is in milliseconds, and integer division truncates, so 125999
            // ms gives 125.
            long millis = Long.parseLong(durationStr);
            seconds = millis / 1000;
        }
        finally
        {
            // The finally block releases the retriever even when reading or parsing throws and the
            // exception propagates.
            try
            {
                mmr.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return String.valueOf(seconds);
    }

    public static void togglePlayback(Context context, String url)
    {
        Uri uri = Uri.parse(url);
        currentPlayer = getSharedPlayer();
        if (currentPlayer != null)
        {
            try
            {
                // Toggling while playing stops the player. The next toggle restarts from the
                // beginning, because reset and prepare run again.
                if (currentPlayer.isPlaying())
                {
                    currentPlayer.stop();
                }
                else
                {
                    // reset returns the player to idle, which makes setDataSource legal after a
                    // stop or after finished playback. prepare() then blocks the calling thread
                    // until the source is ready.
                    currentPlayer.reset();
                    currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    currentPlayer.setDataSource(context, uri);
                    currentPlayer.prepare();
                    currentPlayer.start();
                }
            }
            catch (Exception e)
            {
                // Failures are only printed. The next toggle calls reset again.
                e.printStackTrace();
            }
        }
    }

    public static void stopPlayback()
    {
        if (currentPlayer != null)
        {
            try
            {
                currentPlayer.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
