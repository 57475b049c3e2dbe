/*
 * Holds one message attachment: its local and server locations, thumbnail and blurred preview,
 * audio details, and download and upload progress. It is marked with DBClass and Serializable, and
 * ChatMessage refers to it through its attachment field. Every field is public and also reachable
 * through plain getters and setters, so both ways of access see the same values.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class Attachment implements DBClass, Serializable
{

    public String localUrl;

    public String serverUrl;

    public String thumbnail;

    public Integer attachmentType;

    public String blur_image;

    public Float loudness;

    public Integer pitch;

    /**
     * A primitive, so a new Attachment starts with false, whereas every boxed field here starts as
     * null.
     */
    public boolean isPlaying;

    /**
     * Duration is kept as a String, not a number, so its format is whatever the setter was given.
     */
    public String audioDuration;



    /**
     * A separate value from download_progress; the class neither links the two nor checks any
     * range.
     */
    public Integer downloadStatus;

    public Integer download_progress;

    public Integer upload_progress;



    public Attachment() {
    }

    /**
     * Sets only the two locations and the type; every other field stays null, and isPlaying false.
     */
    public Attachment(String localUrl, String serverUrl, Integer attachmentType) {
        this.localUrl = localUrl;
        this.serverUrl = serverUrl;
        this.attachmentType = attachmentType;
    }

    public Integer getAttachmentType() {
        return attachmentType;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public String getBlur_image() {
        return blur_image;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public Integer getDownload_progress() {
        return download_progress;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public Float getLoudness() {
        return loudness;
    }

    public Integer getPitch() {
        return pitch;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Integer getUpload_progress() {
        return upload_progress;
    }

    public void setAttachmentType(Integer attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setBlur_image(String blur_image) {
        this.blur_image = blur_image;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownload_progress(Integer download_progress) {
        this.download_progress = download_progress;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setLoudness(Float loudness) {
        this.loudness = loudness;
    }

    public void setPitch(Integer pitch) {
        this.pitch = pitch;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUpload_progress(Integer upload_progress) {
        this.upload_progress = upload_progress;
    }
}
