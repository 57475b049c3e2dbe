/*
 * Stand-in for Places' Place (com.google.android.gms:play-services-places, not served; the Place
 * Picker was shut down in 2019): a place picked through the stand-in PlacePicker.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();

    CharSequence getAddress();
}
