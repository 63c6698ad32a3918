package com.prisania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prisania.ui.activity.DoctorLoginActivity;
import com.prisania.ui.activity.DoctorMainActivity;
import com.prisania.ui.activity.LoginActivity;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.SignupActivity;
import com.prisania.ui.activity.SignupDoctorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the tests do as a user would: type, tap, follow the screen the app starts next, read the
 * toast or snackbar it shows; and the accounts they make through the app's own sign-up and
 * sign-in screens.
 */
public final class TestSupport {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private TestSupport() {
    }

    /** Runs what the app and the stand-ins posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Empties the database and signs out; accounts stay, so each test makes fresh emails. */
    public static void reset() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    public static String newEmail(String name) {
        return name + COUNT.incrementAndGet() + "@example.com";
    }

    /** The data at a path of the database, read once as the screens read it. */
    public static DataSnapshot snapshot(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    /** The app's session preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
    }

    /**
     * Robolectric's own Geocoder shadow keeps its answer per Geocoder, and the screens make their
     * own: this one gives every Geocoder the addresses a test puts here, and fails as offline
     * when they are null.
     */
    @Implements(Geocoder.class)
    public static class SharedGeocoder {
        public static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (addresses == null) {
                throw new IOException("offline");
            }
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Closes a screen that start or next opened, as leaving it does. */
    public static void destroy(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** The screen as the system makes it again, from its saved state, after a configuration change. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The activity that `from` started last, checked to be of the given type, and started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the snackbar showing in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        TextView view = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills a sign-up form (patient or doctor: both use the same ids) and taps Register. */
    public static void fillSignup(Activity signup, String first, String age, String last,
                                  String email, String password, String confirm) {
        type(signup, R.id.nameET, first);
        type(signup, R.id.ageET, age);
        type(signup, R.id.usernameET, last);
        type(signup, R.id.emailET, email);
        type(signup, R.id.passwordET, password);
        type(signup, R.id.cPasswordET, confirm);
        tap(signup, R.id.registerLL);
    }

    public static void fillLogin(Activity login, String email, String password) {
        type(login, R.id.usernameET, email);
        type(login, R.id.passwordET, password);
        tap(login, R.id.loginLL);
    }

    /**
     * Signs a new patient up and in through the app's screens, from the launcher, and returns the
     * home screen that greets her.
     */
    public static MainActivity patientAtHome(String first, String last, String email) throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.signupTV);
        SignupActivity signup = next(login, SignupActivity.class);
        fillSignup(signup, first, "30", last, email, "secret1", "secret1");
        LoginActivity back = next(signup, LoginActivity.class);
        fillLogin(back, email, "secret1");
        return next(back, MainActivity.class);
    }

    /** Signs a new doctor up and in through the app's screens and returns her profile screen. */
    public static DoctorMainActivity doctorAtHome(String first, String last, String email) throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.loginDocTV);
        DoctorLoginActivity doctorLogin = next(login, DoctorLoginActivity.class);
        tap(doctorLogin, R.id.signupTV);
        SignupDoctorActivity signup = next(doctorLogin, SignupDoctorActivity.class);
        fillSignup(signup, first, "40", last, email, "secret1", "secret1");
        DoctorLoginActivity back = next(signup, DoctorLoginActivity.class);
        fillLogin(back, email, "secret1");
        return next(back, DoctorMainActivity.class);
    }
}
