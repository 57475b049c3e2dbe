/*
 * Records a message awaiting handling: its own id, the message id, sender and receiver, read and
 * decrypted flags, an expiry time and a type. It is Serializable and marked DBClass, with public
 * boxed fields and plain accessors.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class PendingMsg implements DBClass, Serializable {

    public String _id;
    public String messageId;
    public String senderId;
    public String receiverId;
    public Boolean _isRead;
    public Boolean _isDecrypted;
    /**
     * Boxed, so null means no expiry time was set.
     */
    public Long messageExpiryTime;
    public Integer msgType;
    /**
     * A second read flag, primitive and private, separate from the public _isRead. getIsRead,
     * isRead, setIsRead and setRead all use this one, while get_isRead and set_isRead use the
     * boxed field, so the two can hold different values.
     */
    private boolean isRead;

    public boolean getIsRead() {
        return isRead;
    }

    public Long getMessageExpiryTime() {
        return messageExpiryTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String get_id() {
        return _id;
    }

    public Boolean get_isDecrypted() {
        return _isDecrypted;
    }

    public Boolean get_isRead() {
        return _isRead;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setMessageExpiryTime(Long messageExpiryTime) {
        this.messageExpiryTime = messageExpiryTime;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_isDecrypted(Boolean _isDecrypted) {
        this._isDecrypted = _isDecrypted;
    }

    public void set_isRead(Boolean _isRead) {
        this._isRead = _isRead;
    }
}
