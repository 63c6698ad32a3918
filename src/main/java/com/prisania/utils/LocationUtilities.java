package com.prisania.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Device position and address lookups for the screens. Callers check the location permission
 * with checkGPSPermission before reading a position; a refused or pending request comes back to
 * the activity's onRequestPermissionsResult under request code 111.
 */
public class LocationUtilities {

    /**
     * Each lookup takes the context it needs as an argument, so the instance keeps nothing.
     */
    public LocationUtilities(Context context) {
    }

    /**
     * Returns whether fine location is already granted, and asks for it under 111 when it is not.
     */
    public static boolean checkGPSPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        return false;
    }

    /**
     * The most accurate last known position among the enabled providers, or null when none has
     * one. Nothing new is requested from the providers. The caller must hold the location
     * permission.
     */
    @SuppressLint("MissingPermission")
    public LatLng getLocation(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null
                    && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = location;
            }
        }
        if (bestLocation == null) {
            return null;
        }
        return new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
    }

    /**
     * The address lines of the first Geocoder match for the point, joined with ", ". Gives "" when
     * the Geocoder finds nothing or fails.
     */
    public String getCompleteAddressString(double latitude, double longitude, Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(address.getAddressLine(i));
                }
                return builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
