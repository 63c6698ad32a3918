/*
 * Stand-in for Google Play services' Place (play-services-places), which no registry here serves:
 * a plain stand-in for Google's place picker, which belongs to Google Play services and isn't
 * rebuilt. Only the member the app calls is here.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place the picker returned. PlaceAutocomplete.getPlace reads one from the picker's result
 * Intent.
 */
public interface Place {

    LatLng getLatLng();
}
