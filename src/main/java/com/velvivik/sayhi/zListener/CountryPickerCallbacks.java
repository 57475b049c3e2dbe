package com.velvivik.sayhi.zListener;

import com.velvivik.sayhi.zdb.model.Country;

/**
 * Receives the picked country together with its dial code as a number.
 */
public interface CountryPickerCallbacks {

    void onCountrySelected(Country country, int dialCode);
}
