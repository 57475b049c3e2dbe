/*
 * Carries a notification's user and friend ids, title, description, image and two integer codes,
 * action and key. It is Serializable but, unlike the models beside it, not marked DBClass. Its
 * fields are package-private, so code outside this package goes through the getters and setters.
 */
package com.velvivik.sayhi.zdb.model;

import java.io.Serializable;

public class NotificationBean implements Serializable {

    String userId;
    String desc;
    /**
     * Both ints default to 0 when never set.
     */
    int action;
    int key;
    String title;
    String friendUserId;
    String image;

    public int getAction() {
        return action;
    }

    public String getDesc() {
        return desc;
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public String getImage() {
        return image;
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
