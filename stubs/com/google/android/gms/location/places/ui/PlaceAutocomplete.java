/*
 * Stand-in for Google Play services' PlaceAutocomplete (play-services-places), which no registry
 * here serves: a plain stand-in for Google's place picker, which belongs to Google Play services
 * and isn't rebuilt. Only the members the app calls are here.
 *
 * The picker Intent that IntentBuilder builds: action
 * "com.google.android.gms.location.places.ui.PICK_PLACE", package "com.google.android.gms", and
 * the mode (MODE_FULLSCREEN or MODE_OVERLAY) as the int extra "mode". No activity answers it on
 * this machine, so a run hands the screen its result in this form:
 *   - a picked place: resultCode Activity.RESULT_OK, with the double extras "latitude" and
 *     "longitude" (read by getPlace; an absent one reads as 0);
 *   - an error: resultCode RESULT_ERROR (2), with the int extra "status_code" (a
 *     CommonStatusCodes value; 13, ERROR, when absent) and the String extra "status_message"
 *     (read by getStatus).
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Builds the place picker Intent and reads the picker's answer back from its result Intent, in the
 * form the comment at the top of this file gives.
 */
public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    /**
     * The result code of a picker that failed; its Intent then carries a Status.
     */
    public static final int RESULT_ERROR = 2;

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String PACKAGE_PLAY_SERVICES = "com.google.android.gms";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_STATUS_CODE = "status_code";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    /**
     * The place picked, from the "latitude" and "longitude" extras of the result Intent.
     */
    public static Place getPlace(Context context, Intent intent) {
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /**
     * The picker's error, from the "status_code" and "status_message" extras of the result Intent.
     */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /**
     * Builds the Intent that opens the picker in the given mode.
     */
    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * The exceptions are those of the real picker when Google Play services is missing or
         * needs repair; this stand-in never throws them.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE);
            intent.setPackage(PACKAGE_PLAY_SERVICES);
            intent.putExtra(EXTRA_MODE, mode);
            return intent;
        }
    }
}
