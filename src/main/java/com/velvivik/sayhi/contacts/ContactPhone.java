package com.velvivik.sayhi.contacts;

/*
* A simple structure for contact's phone number
* */
public class ContactPhone {
    public String number;
    public String label;
    /**
     * Stores number and label exactly as given, with no formatting here.
     */
    public ContactPhone(String number, String label, String code) {
        this.number = number;
        this.label = label;
    }
}
