/*
 * Pairs an Integer id, unlike the String ids of the other models, with a path, and is marked for
 * database use through DBClass.
 */
package com.velvivik.sayhi.zdb.model;

import com.velvivik.sayhi.zdb.dbhelper.DBClass;

import java.io.Serializable;

public class DeletedMsg implements DBClass, Serializable {

    public Integer _id;
    public String path;

    public String getPath() {
        return path;
    }

    public Integer get_id() {
        return _id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }
}
