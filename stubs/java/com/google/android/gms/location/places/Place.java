/*
 * Stand-in for the legacy Places API class com.google.android.gms.location.places.Place
 * (play-services-places before 17), which is no longer served to this build. Only the members
 * MainActivity calls: a place chosen in the autocomplete screen, with its id and name.
 */
package com.google.android.gms.location.places;

public class Place {

    private final String id;
    private final CharSequence name;

    public Place(String id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }
}
