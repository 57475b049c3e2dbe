package com.velvivik.sayhi.video;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a video transcoder. A real one (MediaCodec based) is far larger than what its one
 * caller needs and cannot run off a device, so this copies the video unchanged to the destination.
 */
public class MediaController {

    private static MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * Copies sourcePath to destPath. Returns false when the copy fails.
     */
    public boolean compressVideo(String sourcePath, String destPath) {
        try {
            InputStream in = new FileInputStream(sourcePath);
            OutputStream out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
