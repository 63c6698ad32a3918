/*
 * Drives the doctor account screens under Robolectric: sign-up, logout, sign-in, and which home
 * screen Start opens next. Each test begins with freshStart. The other doctor test classes import
 * freshStart, db, read, assertStored and uid from here, so these helpers are their shared way to
 * reach the Firebase database and the signed-in user. Assertions read toasts, snackbars, the JSON
 * under doctors/<uid>, and the preference keys doctor_id, user_name and uid.
 */
package com.prisania.doctor;

import static com.prisania.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.*;
import com.google.gson.JsonParser;
import com.prisania.R;
import com.prisania.Start;
import com.prisania.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** A doctor's sign-up and sign-in, from the patient login's doctor link. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAccountTest {

    /** Empties the stand-ins; the home screens ask for the location on start, and it is allowed. */
    static void freshStart() {
        reset();
        // The grant is made before any screen is started, so a home screen opened later in the
        // test finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * Firebase child accepts a slash-separated path, so db("doctors/" + uid + "/user_id") reaches
     * a nested field in one call.
     */
    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value stored at the path, read as the screens read it. */
    static <T> T read(String path, Class<T> type) {
        // getValue maps the snapshot into the requested class, whether that is a model class,
        // String or a Gson JsonElement as assertStored uses.
        return snapshot(path).getValue(type);
    }

    /** Checks the JSON (lenient) stored at the path. */
    static void assertStored(String json, String path) {
        // Both sides are compared as Gson trees, so key order and quoting style do not matter, but
        // an extra or missing key fails.
        assertEquals(JsonParser.parseString(json), read(path, com.google.gson.JsonElement.class));
    }

    static String uid() {
        // It needs a signed-in user, because getCurrentUser() returns null otherwise. Callers use
        // it only right after a sign-up or sign-in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void doctorSignsUpLogsOutSignsInAndIsKeptSignedIn() throws Exception {
        String email = newEmail("ada");
        DoctorMainActivity home = doctorAtHome("Ada", "Lovelace", email);

        // The expected text keeps the trailing space after "email id.".
        assertEquals("Verification email sent to " + email
                + " Please login after verifying the email id. ", toast());
        String uid = uid();
        // Sign-up sets the display name to "doctor". onlyAVerifiedDoctorWithARecordGetsIn sets the
        // same name by hand to build a doctor account without the form.
        assertEquals("doctor", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // Right after sign-up, the record holds only these four keys.
        assertStored("{user_id:'" + uid + "',firstname:'Ada',lastname:'Lovelace',email:'" + email + "'}",
                "doctors/" + uid);
        assertEquals("Ada", text(home, R.id.fnameET));

        // Logging out must both sign out of Firebase and drop doctor_id from the preferences.
        tap(home, R.id.logoutTV);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs().contains("doctor_id"));
        LoginActivity login = next(home, LoginActivity.class);
        // The patient login's doctor link is the only way back to the doctor login from here.
        tap(login, R.id.loginDocTV);
        DoctorLoginActivity doctorLogin = next(login, DoctorLoginActivity.class);
        // Signing in with "secret1" succeeds, so doctorAtHome's sign-up used that password.
        fillLogin(doctorLogin, email, "secret1");
        next(doctorLogin, DoctorMainActivity.class);
        assertEquals(uid, prefs().getString("doctor_id", null));
        // user_name is the first and last name joined by a space.
        assertEquals("Ada Lovelace", prefs().getString("user_name", null));

        // A fresh Start, with nothing tapped, routes straight to the doctor home, which is what
        // "kept signed in" means here.
        Activity again = Start.launch();
        assertEquals(DoctorMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDoctorSigningInAfterAPatientSignUpGetsTheDoctorHomeOnTheNextStart() throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.signupTV);
        // The patient sign-up leaves the "uid" key in the preferences.
        fillSignup(next(login, SignupActivity.class), "Pat", "30", "Lee", newEmail("pat"), "secret1", "secret1");
        assertTrue(prefs().contains("uid"));
        doctorAtHome("Ada", "Lovelace", newEmail("ada"));

        // Start must prefer the doctor home even though the patient's uid key is still stored.
        Activity again = Start.launch();
        assertEquals(DoctorMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupChecksTheFormInOrderAndRefusesATakenEmail() throws Exception {
        String email = newEmail("bea");
        // Each row blanks or breaks one field in form order, and the expected snackbar names the
        // first failing check. "bea@" passes the empty check but fails the format check. A null
        // expectation means no snackbar. The two identical full rows come last: the first creates
        // the account and the second hits the taken email.
        String[][] cases = {
                {"", "Ng", email, "pw1234", "pw1234", "Please Enter Your First Name"},
                {"Bea", "", email, "pw1234", "pw1234", "Please Enter Your Last Name"},
                {"Bea", "Ng", "", "pw1234", "pw1234", "Please Enter Your EmailId"},
                {"Bea", "Ng", "bea@", "pw1234", "pw1234", "Please Enter A Valid Email-Id"},
                {"Bea", "Ng", email, "", "pw1234", "Please Enter Your Password"},
                {"Bea", "Ng", email, "pw1234", "", "Please Confirm Your Password"},
                {"Bea", "Ng", email, "pw1234", "pw9999", "Password Didn't Match"},
                {"Bea", "Ng", email, "pw1234", "pw1234", null},
                {"Bea", "Ng", email, "pw1234", "pw1234", null},
        };
        for (String[] c : cases) {
            SignupDoctorActivity form = start(SignupDoctorActivity.class);
            fillSignup(form, c[0], "40", c[1], c[2], c[3], c[4]);
            assertEquals(c[5], snackbar(form));
        }
        // The first full form made the account; the second finds it taken and stays.
        assertEquals("User Already Exist.", toast());
        // Across all nine forms exactly one screen was started, the one after the first successful
        // sign-up. The taken-email attempt stays put.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onlyAVerifiedDoctorWithARecordGetsIn() throws Exception {
        String patient = newEmail("pat");
        patientAtHome("Pat", "Lee", patient);
        DoctorLoginActivity doctorLogin = start(DoctorLoginActivity.class);
        // A patient account has no record under doctors, so it is refused and signed out again.
        fillLogin(doctorLogin, patient, "secret1");
        assertEquals("User Doesn't Exist", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A doctor with a record, not verified yet.
        String unverified = newEmail("unv");
        // This account has a display name and a record holding only user_id, but no verified
        // email, so the login stops at the verification message.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(unverified, "secret1");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("doctor").build());
        db("doctors/" + uid() + "/user_id").setValue(uid());
        fillLogin(doctorLogin, unverified, "secret1");
        assertEquals("This Email Id is not verified! Please check the verification link sent on your Email Id.", toast());

        // A verified doctor account whose record is gone.
        String doctor = newEmail("doc");
        SignupDoctorActivity doctorSignup = start(SignupDoctorActivity.class);
        fillSignup(doctorSignup, "Doc", "40", "Who", doctor, "secret1", "secret1");
        // Deleting the record after the form's sign-up leaves a working account with no doctor
        // data.
        db("doctors/" + uid()).setValue(null);
        // A successful doctor sign-up moves on to the doctor login.
        doctorLogin = next(doctorSignup, DoctorLoginActivity.class);
        fillLogin(doctorLogin, doctor, "secret1");
        assertEquals("User Doesn't Exist", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A wrong password fails before any record check, and no screen is opened.
        fillLogin(doctorLogin, doctor, "wrong1");
        assertEquals("Authentication Failed.", toast());
        assertNull(shadowOf(doctorLogin).getNextStartedActivity());

        // A malformed email ("doc@") gets the same message as an empty one.
        String[][] cases = {{"", "x", "Please Enter Your Email Id"},
                {"doc@", "x", "Please Enter Your Email Id"}, {doctor, "", "Please Enter Your Password"}};
        for (String[] c : cases) {
            DoctorLoginActivity form = start(DoctorLoginActivity.class);
            fillLogin(form, c[0], c[1]);
            assertEquals(c[2], snackbar(form));
        }
    }
}
