package com.velvivik.sayhi.contacts;

/*
*
* A simple structure for a contact's email account
* */
public class ContactEmail {
    /**
     * No constructor, so both fields start as null until set.
     */
    public String label;
    public String address;
}
