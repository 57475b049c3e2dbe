package com.velvivik.sayhi.zdb.model;

/**
 * One entry of the country picker: an ISO 3166 code and its dialing code without the "+".
 */
public class Country {

    private String isoCode;
    private String dialingCode;

    public Country(String isoCode, String dialingCode) {
        this.isoCode = isoCode;
        this.dialingCode = dialingCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getDialingCode() {
        return dialingCode;
    }
}
