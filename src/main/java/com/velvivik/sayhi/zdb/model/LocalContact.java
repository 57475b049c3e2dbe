/*
 * Represents one contact: name, phone and email, an _id that LocalContactDao.findContact matches a
 * phone number against, an optional linked Profile, and strings for dirty, version and deleted
 * state. The constructors cover an empty contact, the three visible fields, every field at once,
 * or only the in-database flag.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class LocalContact implements DBClass, Serializable {

    public String name;
    public String phone;
    public String email;
    public String _id;

    /**
     * Contacts with this set sort first in LocalContactDao's contacts loader, which orders by
     * whether the _profile column is NULL.
     */
    public Profile _profile;

    public Integer _isInDb;

    public String _dirty;
    public String _version;
    public String _isDeleted;

    public LocalContact(){

    }

    public LocalContact(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    /**
     * isInDb is an int here and is boxed into the Integer field, so this constructor never leaves
     * that field null.
     */
    public LocalContact(String name, String phone, String email, String id,
                        String dirty, String version, String isDeleted, int isInDb) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this._id = id;
        this._dirty = dirty;
        this._version = version;
        this._isDeleted = isDeleted;
        this._isInDb = isInDb;
    }

    /**
     * Sets only the in-database flag; every other field stays null.
     */
    public LocalContact(Integer isInDb) {
        this._isInDb = isInDb;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String get_dirty() {
        return _dirty;
    }

    public String get_id() {
        return _id;
    }

    public String get_isDeleted() {
        return _isDeleted;
    }

    public Integer get_isInDb() {
        return _isInDb;
    }

    public Profile get_profile() {
        return _profile;
    }

    public String get_version() {
        return _version;
    }

    public void set_dirty(String _dirty) {
        this._dirty = _dirty;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_isDeleted(String _isDeleted) {
        this._isDeleted = _isDeleted;
    }

    public void set_isInDb(Integer _isInDb) {
        this._isInDb = _isInDb;
    }

    public void set_profile(Profile _profile) {
        this._profile = _profile;
    }

    public void set_version(String _version) {
        this._version = _version;
    }
}
