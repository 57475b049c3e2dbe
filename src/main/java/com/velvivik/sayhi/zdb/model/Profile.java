package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

/**
 * A user's profile. _id is the phone number; the field names are also the DB columns and the
 * Firebase keys.
 */
public class Profile implements DBClass, Serializable {

    public String _id;
    public String name;
    public String number;
    /**
     * URL of the profile picture.
     */
    public String image;
    public String status;

    public Profile() {

    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
