package com.velvivik.sayhi.zListener;

import com.velvivik.sayhi.zdb.model.Country;

/**
 * Receives the picked country together with the resource id of its flag.
 */
public interface CountryPickerCallbacks {

    void onCountrySelected(Country country, int flagResId);
}
