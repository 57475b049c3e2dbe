/*
 * Stand-in for Places' PlacePicker (com.google.android.gms:play-services-places, not served; the
 * Place Picker was shut down in 2019). IntentBuilder builds an Intent for an activity that lets
 * the user pick a place; that activity returns the place in the result Intent's extras (the
 * EXTRA_ keys below), and getPlace reads it back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.LONGITUDE";
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.ADDRESS";

    /**
     * The place held by a picker's result Intent.
     */
    public static Place getPlace(Intent data, Context context) {
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        final CharSequence address = data.getCharSequenceExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }
        };
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        /**
         * The pick-place Intent. The real library's two exceptions stay declared, so callers
         * handle them as before.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
