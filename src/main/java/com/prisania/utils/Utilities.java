package com.prisania.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers the screens share: network state, text, keyboard, snackbar and runtime
 * permissions. Each permission check returns whether the permission is already held and, when it
 * is not, asks for it; the answer comes back to the activity's onRequestPermissionsResult under
 * 101 (camera), 102 (storage write) or 103 (storage read).
 */
public class Utilities {

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Upper-cases the first letter of each word and leaves the other characters and the spacing
     * as they are: "anna maria" gives "Anna Maria". Null or empty text is returned as is.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                wordStart = false;
                builder.append(Character.toUpperCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the message in a Snackbar anchored on the given view of the current screen.
     */
    public static void callSnackbarRelative(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }

    public static boolean checkCameraPermission(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.CAMERA, 101);
    }

    public static boolean checkCameraStoragePermission(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
    }

    public static boolean checkGalleryPermission(Activity activity) {
        return checkOrRequest(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
    }

    private static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
