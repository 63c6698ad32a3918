/*
 * Tests a patient's account on the login screens. Sign-up checks its form in a fixed order, then
 * creates one Firebase user, a patients/<uid> record and the preference entries, and refuses a
 * second sign-up with the same address. Sign-in rejects a malformed form, a wrong password, a
 * doctor's account and an unverified patient. The reset-password dialog stays open until a link is
 * sent to an address that has an account. forgetStarted clears the activities queued so far, so
 * the later checks for "nothing started" see only the login screen's own starts.
 */
package com.prisania.patient;

import static com.prisania.TestSupport.fillLogin;
import static com.prisania.TestSupport.fillSignup;
import static com.prisania.TestSupport.newEmail;
import static com.prisania.TestSupport.next;
import static com.prisania.TestSupport.patientAtHome;
import static com.prisania.TestSupport.prefs;
import static com.prisania.TestSupport.snackbar;
import static com.prisania.TestSupport.snapshot;
import static com.prisania.TestSupport.tap;
import static com.prisania.TestSupport.text;
import static com.prisania.TestSupport.toast;
import static com.prisania.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.prisania.R;
import com.prisania.Start;
import com.prisania.TestSupport;
import com.prisania.model.doctor.patient.PatientModel;
import com.prisania.ui.activity.DoctorLoginActivity;
import com.prisania.ui.activity.LoginActivity;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.SignupActivity;
import com.prisania.ui.activity.SignupDoctorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A patient's account on the login screens: sign up, sign in and reset the password. */
@RunWith(RobolectricTestRunner.class)
public class PatientAccountTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void signUpChecksTheFormInOrderThenCreatesThePatientOnce() throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.signupTV);
        SignupActivity signup = next(login, SignupActivity.class);
        String email = newEmail("ann");

        // Each step fills one more field; the form names the first rule it still breaks.
        int[] fields = {0, R.id.nameET, R.id.ageET, R.id.usernameET, R.id.emailET, R.id.emailET,
                R.id.passwordET, R.id.cPasswordET};
        // The last-name value goes into the username field, matching the last-name message that
        // field triggers.
        String[] values = {null, "Ann", "30", "Lee", "ann@", email, "secret1", "secret2"};
        String[] messages = {"Please Enter Your First Name", "Please Enter Your Age",
                "Please Enter Your Last Name", "Please Enter Your EmailId",
                "Please Enter A Valid Email-Id", "Please Enter Your Password",
                "Please Confirm Your Password", "Password Didn't Match"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) {
                type(signup, fields[i], values[i]);
            }
            tap(signup, R.id.registerLL);
            assertEquals(messages[i], snackbar(signup));
        }
        // No rejected form creates an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(signup, R.id.cPasswordET, "secret1");
        tap(signup, R.id.registerLL);
        LoginActivity back = next(signup, LoginActivity.class);
        // The toast is compared exactly, including its trailing space.
        assertEquals("Verification email sent to " + email + " Please login after verifying the email id. ", toast());

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The new account is left signed in, with the display name set to "patient".
        assertEquals("patient", user.getDisplayName());
        PatientModel patient = snapshot("patients/" + user.getUid()).getValue(PatientModel.class);
        assertEquals(email, patient.getEmail());
        assertEquals("Ann", patient.getFirstname());
        assertEquals("Lee", patient.getLastname());
        // The age typed as "30" is stored as the Integer 30.
        assertEquals(Integer.valueOf(30), patient.getAge());
        assertEquals(user.getUid(), patient.getUser_id());
        SharedPreferences preferences = prefs();
        assertEquals(email, preferences.getString("email", null));
        assertEquals(user.getUid(), preferences.getString("uid", null));
        // Both "name" and "user_name" hold the first and last name joined by a space.
        assertEquals("Ann Lee", preferences.getString("name", null));
        assertEquals("30", preferences.getString("age", null));
        assertEquals("Ann Lee", preferences.getString("user_name", null));

        tap(back, R.id.signupTV);
        SignupActivity again = next(back, SignupActivity.class);
        // The same address again is refused by a toast and starts nothing.
        fillSignup(again, "Ann", "30", "Lee", email, "other1", "other1");
        assertEquals("User Already Exist.", toast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void verifiedPatientIsGreetedAndSkipsLoginOnTheNextStart() throws Exception {
        MainActivity home = patientAtHome("ann", "lee", newEmail("ann"));
        // The greeting shows the first name capitalized, "Ann" from "ann".
        assertEquals("Ann", text(home, R.id.userNameTV));

        // A second start goes straight to the home screen without showing the login form.
        MainActivity again = next(Start.launch(), MainActivity.class);
        assertEquals("Ann", text(again, R.id.userNameTV));
    }

    @Test
    public void signInChecksTheFormAndLetsNoDoctorOrUnverifiedPatientIn() throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.loginDocTV);
        DoctorLoginActivity doctorLogin = next(login, DoctorLoginActivity.class);
        tap(doctorLogin, R.id.signupTV);
        SignupDoctorActivity doctorSignup = next(doctorLogin, SignupDoctorActivity.class);
        String doctor = newEmail("dana");
        // The doctor account is created through the doctor's sign-up, so it exists when the
        // patient login tries it below.
        fillSignup(doctorSignup, "Dana", "40", "Ray", doctor, "secret1", "secret1");
        forgetStarted();

        fillLogin(login, "", "secret1");
        assertEquals("Please Enter Your Email Id", snackbar(login));
        // An address without "@" gets the same message as an empty one.
        fillLogin(login, "dana", "secret1");
        assertEquals("Please Enter Your Email Id", snackbar(login));
        fillLogin(login, doctor, "");
        assertEquals("Please Enter Your Password", snackbar(login));
        fillLogin(login, doctor, "wrong1");
        assertEquals("Authentication Failed.", toast());

        // Correct doctor credentials are still refused on the patient login, and no one is left
        // signed in.
        fillLogin(login, doctor, "secret1");
        assertEquals("User Doesn't Exist", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A patient account whose verification mail was never sent.
        String unverified = newEmail("eve");
        // The account is made directly through FirebaseAuth with the "patient" display name,
        // bypassing the app's sign-up, and then signed out before the form tries it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(unverified, "secret1");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("patient").build());
        FirebaseAuth.getInstance().signOut();
        fillLogin(login, unverified, "secret1");
        assertEquals("This Email Id is not verified! Please check the verification link sent on your Email Id.", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Still signed in, but unverified: the next start shows the form.
        assertNull(shadowOf(Start.launch()).getNextStartedActivity());
    }

    @Test
    public void resetPasswordDialogSendsOnlyToAKnownAddress() throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.signupTV);
        String email = newEmail("ann");
        SignupActivity signup = next(login, SignupActivity.class);
        fillSignup(signup, "Ann", "30", "Lee", email, "secret1", "secret1");
        LoginActivity back = next(signup, LoginActivity.class);

        tap(back, R.id.forgotPasswordTV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText emailET = (EditText) dialog.findViewById(R.id.emailET);

        // A malformed address is refused and the dialog stays open.
        emailET.setText("ann@");
        tap(dialog.findViewById(R.id.okTV));
        assertEquals("Please Enter Valid Email Id", toast());
        assertTrue(dialog.isShowing());

        String unknown = newEmail("nobody");
        emailET.setText(unknown);
        // A well-formed address with no account fails to send, and the dialog stays open.
        tap(dialog.findViewById(R.id.okTV));
        assertEquals("Failed To Send Reset Link On " + unknown, toast());
        assertTrue(dialog.isShowing());

        emailET.setText(email);
        tap(dialog.findViewById(R.id.okTV));
        // Only a known address gets a link and closes the dialog.
        assertEquals("Reset Link Sent To " + email, toast());
        assertFalse(dialog.isShowing());
    }

    /** Forgets the activities started so far (the doctor's way back to her login). */
    private static void forgetStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
