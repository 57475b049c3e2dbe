/*
 * Summarises one chat room: its id, last message, unread count, last-modified time lmt and archive
 * flag. MessageDao fills msg, lmt and unreadCount from each saved message. RoomDao's active list
 * treats a null or 0 _isArchived as not archived, and its archived list matches 1.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class Room implements DBClass, Serializable {

    public String _id;
    public ChatMessage msg;
    public Integer unreadCount;
    public Long lmt;
    public Integer _isArchived;

    public Long getLmt() {
        return lmt;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public String get_id() {
        return _id;
    }

    public Integer get_isArchived() {
        return _isArchived;
    }

    public void setLmt(Long lmt) {
        this.lmt = lmt;
    }

    public void setMsg(ChatMessage msg) {
        this.msg = msg;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_isArchived(Integer _isArchived) {
        this._isArchived = _isArchived;
    }
}
