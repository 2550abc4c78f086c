/*
 * Stand-in for the legacy Places API class com.google.android.gms.location.places.ui.PlaceAutocomplete
 * (play-services-places before 17), which is no longer served to this build. Only getPlace, which
 * reads the place the autocomplete screen put into its result intent.
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final String EXTRA_PLACE_ID = "place_id";
    public static final String EXTRA_PLACE_NAME = "place_name";

    private PlaceAutocomplete() {
    }

    /**
     * Returns the place in the result intent, or null when the intent carries none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || (intent.getStringExtra(EXTRA_PLACE_ID) == null && intent.getCharSequenceExtra(EXTRA_PLACE_NAME) == null)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getCharSequenceExtra(EXTRA_PLACE_NAME));
    }
}
