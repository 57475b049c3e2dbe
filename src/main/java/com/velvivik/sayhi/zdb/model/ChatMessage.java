/*
 * Carries one chat message: its text, type, optional attachment, room, sender and receiver ids,
 * timestamp, status, and read, sender, acknowledgement and star flags. MessageDao stores and loads
 * it, and Room keeps the latest one as msg. All fields are boxed, so null means unset, and all are
 * public, with matching getters and setters.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class ChatMessage implements DBClass, Serializable {
    public Integer msgType;
    public String msg;
    public Attachment attachment;
    public String _id;
    public String roomId;
    public String senderId;
    public String receiverId;
    /**
     * Milliseconds used for ordering in the time-sorted loaders. MessageDao gives date headers
     * this value minus one, and unboxing a null time there throws.
     */
    public Long time;
    public Integer msg_status;
    /**
     * The unread count query matches rows where this and _isSender are both stored as '0'.
     */
    public Boolean _isRead;
    /**
     * MessageDao negates this flag when it builds a room update, so it must be non-null for any
     * message saved with a room; true skips the unread count.
     */
    public Boolean _isSender;
    public Boolean _isReadAckSent;
    public Boolean _isStarred;

    public Attachment getAttachment() {
        return attachment;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public Integer getMsg_status() {
        return msg_status;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public Long getTime() {
        return time;
    }

    public String get_id() {
        return _id;
    }

    public Boolean get_isRead() {
        return _isRead;
    }

    public Boolean get_isReadAckSent() {
        return _isReadAckSent;
    }

    public Boolean get_isSender() {
        return _isSender;
    }

    public Boolean get_isStarred() {
        return _isStarred;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setMsg_status(Integer msg_status) {
        this.msg_status = msg_status;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_isRead(Boolean _isRead) {
        this._isRead = _isRead;
    }

    public void set_isReadAckSent(Boolean _isReadAckSent) {
        this._isReadAckSent = _isReadAckSent;
    }

    public void set_isSender(Boolean _isSender) {
        this._isSender = _isSender;
    }

    public void set_isStarred(Boolean _isStarred) {
        this._isStarred = _isStarred;
    }
}
