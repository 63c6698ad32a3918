/*
 * Tests the patient's edit-profile and profile screens, which read and write patients/<uid>
 * together with an eight-question survey. BARS and answers list the survey in the same order, so
 * the ratings read from a screen can be compared with the stored answers. drawer and uid come from
 * AppointmentListTest. The tests check that saves overwrite one record and store whole stars only,
 * that empty fields stop a save, that the profile screen saves the patient named in its intent,
 * and that a missing record gives an empty form which saves nothing.
 */
package com.prisania.patient;

import static com.prisania.TestSupport.idle;
import static com.prisania.TestSupport.newEmail;
import static com.prisania.TestSupport.snapshot;
import static com.prisania.TestSupport.start;
import static com.prisania.TestSupport.tap;
import static com.prisania.TestSupport.text;
import static com.prisania.TestSupport.toast;
import static com.prisania.TestSupport.type;
import static com.prisania.patient.AppointmentListTest.drawer;
import static com.prisania.patient.AppointmentListTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.google.firebase.database.FirebaseDatabase;
import com.prisania.R;
import com.prisania.TestSupport;
import com.prisania.model.doctor.patient.PatientModel;
import com.prisania.model.doctor.patient.Survey;
import com.prisania.ui.activity.EditUserProfileActivity;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The patient's profile and edit-profile screens, from the drawer, on patients/<uid>. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The eight survey bars, in the order of {@link #answers}. */
    private static final int[] BARS = {R.id.costRB, R.id.experienceRB, R.id.associationRB, R.id.locationRB,
            R.id.privacyRB, R.id.referralRB, R.id.qualityRB, R.id.hearmeoutRB};

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Reads each bar's rating in BARS order.
     */
    private static List<Float> bars(Activity activity) {
        List<Float> values = new ArrayList<>();
        for (int id : BARS) {
            values.add(((RatingBar) activity.findViewById(id)).getRating());
        }
        return values;
    }

    /**
     * Reads the stored answers in the same order as BARS.
     */
    private static List<Integer> answers(Survey survey) {
        return Arrays.asList(survey.getCost().getAnswer(), survey.getExperience().getAnswer(),
                survey.getHospital_association().getAnswer(), survey.getLocation().getAnswer(),
                survey.getPrivacy().getAnswer(), survey.getReference().getAnswer(),
                survey.getTreatment().getAnswer(), survey.getHear_me_out().getAnswer());
    }

    @Test
    public void editProfileAndProfileLoadAndSaveThePatientWithHerSurvey() throws Exception {
        String email = newEmail("ada");
        MainActivity main = TestSupport.patientAtHome("ada", "byron", email);
        String me = uid(main);

        EditUserProfileActivity edit = drawer(main, R.id.editProfileTV, EditUserProfileActivity.class);
        // The edit screen shows the names as stored in lower case, and the age 30 that the home
        // setup used.
        assertEquals(Arrays.asList(email, "ada", "byron", "30"), Arrays.asList(text(edit, R.id.emailET),
                text(edit, R.id.fnameET), text(edit, R.id.lnameET), text(edit, R.id.ageET)));
        // A new patient has no survey, so every bar reads zero.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f), bars(edit));

        type(edit, R.id.fnameET, "augusta");
        type(edit, R.id.ageET, "31");
        // Half stars are given on purpose: stored answers drop the fraction, so 3.5 becomes 3, 0.5
        // becomes 0 and 2.5 becomes 2.
        float[] given = {3.5f, 5, 1, 2, 4, 0.5f, 2.5f, 4};
        for (int i = 0; i < BARS.length; i++) {
            ((RatingBar) edit.findViewById(BARS[i])).setRating(given[i]);
        }
        tap(edit, R.id.saveTV);
        assertEquals("Profile Edit Successfully", toast());
        tap(edit, R.id.saveTV);

        // Two saves leave one record, with whole stars only.
        assertEquals(1, ((Map<?, ?>) snapshot("patients").getValue()).size());
        PatientModel saved = snapshot("patients/" + me).getValue(PatientModel.class);
        assertEquals(Arrays.asList(me, email, "augusta", "byron", 31), Arrays.asList(saved.getUser_id(),
                saved.getEmail(), saved.getFirstname(), saved.getLastname(), saved.getAge()));
        assertEquals(Arrays.asList(3, 5, 1, 2, 4, 0, 2, 4), answers(saved.getSurvey()));

        UserProfileActivity profile = drawer(main, R.id.profileTV, UserProfileActivity.class);
        // Unlike the edit screen, the profile screen capitalizes the names, so "augusta" shows as
        // "Augusta".
        assertEquals(Arrays.asList(email, "Augusta", "Byron", "31"), Arrays.asList(text(profile, R.id.emailET),
                text(profile, R.id.fnameET), text(profile, R.id.lnameET), text(profile, R.id.ageET)));
        // The bars reload the stored whole numbers, not the half stars that were given.
        assertEquals(Arrays.asList(3f, 5f, 1f, 2f, 4f, 0f, 2f, 4f), bars(profile));

        ((RatingBar) profile.findViewById(R.id.costRB)).setRating(1);
        tap(profile, R.id.saveTV);
        assertEquals("Profile Edit Successfully", toast());
        saved = snapshot("patients/" + me).getValue(PatientModel.class);
        // Only the cost answer changes to 1, and the age stays 31.
        assertEquals(Arrays.asList(1, 5, 1, 2, 4, 0, 2, 4), answers(saved.getSurvey()));
        assertEquals(Integer.valueOf(31), saved.getAge());
    }

    @Test
    public void anEmptyFieldShowsItsToastAndSavesNothing() throws Exception {
        MainActivity main = TestSupport.patientAtHome("iris", "moor", newEmail("iris"));
        EditUserProfileActivity edit = drawer(main, R.id.editProfileTV, EditUserProfileActivity.class);
        // The stored patients node is kept to show that the failed saves below change nothing.
        Object before = snapshot("patients").getValue();

        type(edit, R.id.fnameET, "");
        type(edit, R.id.lnameET, "");
        type(edit, R.id.ageET, "");
        tap(edit, R.id.saveTV);
        // The checks run in order: first name, then last name, then age; each save stops at the
        // first empty field.
        assertEquals("Please Enter Your First Name", toast());
        type(edit, R.id.fnameET, "iris");
        tap(edit, R.id.saveTV);
        assertEquals("Please Enter Your Last Name", toast());
        type(edit, R.id.lnameET, "moor");
        tap(edit, R.id.saveTV);
        assertEquals("Please Enter Your Age", toast());
        assertEquals(before, snapshot("patients").getValue());
    }

    @Test
    public void theProfileScreenSavesThePatientItShows() throws Exception {
        MainActivity main = TestSupport.patientAtHome("ada", "byron", newEmail("ada"));
        PatientModel other = new PatientModel();
        other.setEmail("cora@example.com");
        other.setFirstname("cora");
        other.setLastname("west");
        other.setAge(40);
        FirebaseDatabase.getInstance().getReference().child("patients/p-cora").setValue(other);
        // The screen is pointed at another patient's id through the intent extra, not through the
        // drawer.
        UserProfileActivity profile = start(UserProfileActivity.class, new Intent().putExtra("patient_id", "p-cora"));
        type(profile, R.id.ageET, "41");
        tap(profile, R.id.saveTV);
        assertEquals(Integer.valueOf(41), snapshot("patients/p-cora").getValue(PatientModel.class).getAge());
        // The signed-in patient's own record keeps its age of 30.
        assertEquals(Integer.valueOf(30), snapshot("patients/" + uid(main)).getValue(PatientModel.class).getAge());
    }

    @Test
    public void aPatientWithNoRecordGetsAnEmptyFormThatSavesNothing() throws Exception {
        MainActivity main = TestSupport.patientAtHome("ada", "byron", newEmail("ada"));
        // All patient records are removed before either screen opens.
        FirebaseDatabase.getInstance().getReference().child("patients").setValue(null);
        idle();
        Activity[] screens = {drawer(main, R.id.editProfileTV, EditUserProfileActivity.class),
                drawer(main, R.id.profileTV, UserProfileActivity.class)};
        for (Activity screen : screens) {
            // Even with no record, the spinner ends up hidden and the form is empty.
            assertEquals(View.GONE, screen.findViewById(R.id.progressPB).getVisibility());
            assertEquals("", text(screen, R.id.fnameET));
            for (int id : new int[]{R.id.emailET, R.id.fnameET, R.id.lnameET, R.id.ageET}) {
                // Every field is filled, the email field included, so the save is not stopped by
                // an empty field.
                type(screen, id, "30");
            }
            tap(screen, R.id.saveTV);
        }
        // Neither screen creates a record when none existed.
        assertNull(snapshot("patients").getValue());
    }
}
