/*
 * Tests the patient's home screen. Each of its fourteen tiles, and the plain book button, starts
 * the booking screen; each tile passes its Category ordinal as the "category" extra, and the book
 * button passes none. The drawer items start the appointment list, rating, profile and
 * edit-profile screens. Logging out must clear the signed-in user and the stored preferences and
 * start the login screen as a new task, so that a doctor who signs in next is sent to the doctor
 * home.
 */
package com.prisania.patient;

import static com.prisania.TestSupport.doctorAtHome;
import static com.prisania.TestSupport.newEmail;
import static com.prisania.TestSupport.next;
import static com.prisania.TestSupport.patientAtHome;
import static com.prisania.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.prisania.R;
import com.prisania.Start;
import com.prisania.TestSupport;
import com.prisania.ui.activity.AppointementsListActivity;
import com.prisania.ui.activity.BookingAppointementActivity;
import com.prisania.ui.activity.DoctorMainActivity;
import com.prisania.ui.activity.EditUserProfileActivity;
import com.prisania.ui.activity.LoginActivity;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.RateListActivity;
import com.prisania.ui.activity.UserProfileActivity;
import com.prisania.utils.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The patient's home screen: its tiles, its drawer and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void eachTileAndTheBookButtonOpenBookingWithTheirReason() throws Exception {
        MainActivity home = patientAtHome("ann", "lee", newEmail("ann"));
        // tiles and reasons are parallel arrays: tiles[i] must send reasons[i].
        int[] tiles = {R.id.regularLL, R.id.pregnancyLL, R.id.stdLL, R.id.birthControlLL,
                R.id.papLL, R.id.pcodLL, R.id.adolescentLL, R.id.urinaryll, R.id.abortionLL,
                R.id.contractionLL, R.id.nutritionLL, R.id.preDeliveryLL, R.id.maternalLL, R.id.pcosLL};
        Category[] reasons = {Category.REGULAR_CHECKUP, Category.PREGNANCY_CHECKUP,
                Category.STD_CHECKUP, Category.BIRTH_CONTROL, Category.PAP_SMEAR, Category.PCOD_PCOS,
                Category.Menstrual_Disorders, Category.Urinary_Tract, Category.Abortion_Medical,
                Category.Contraction_Advice, Category.Nutrition_for_Pregnancy,
                Category.Pre_and_Post_Delivery_Care, Category.Maternal_Care,
                Category.Polycystic_Ovary_Syndrome};
        for (int i = 0; i < tiles.length; i++) {
            tap(home, tiles[i]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(BookingAppointementActivity.class.getName(), intent.getComponent().getClassName());
            // The extra is the enum's ordinal, not its name; -1 comes back when the extra is
            // missing. The name is used only as the failure message.
            assertEquals(reasons[i].name(), reasons[i].ordinal(), intent.getIntExtra("category", -1));
        }

        tap(home, R.id.bookAppointementTV);
        // peek leaves the intent queued, so next can still take it and check its class.
        assertFalse(shadowOf(home).peekNextStartedActivity().hasExtra("category"));
        next(home, BookingAppointementActivity.class);
    }

    @Test
    public void drawerOpensThePatientScreens() throws Exception {
        MainActivity home = patientAtHome("ann", "lee", newEmail("ann"));

        // Drawer items are found here through the activity itself, without going through the
        // drawer helper.
        tap(home, R.id.myAppointmentsTV);
        next(home, AppointementsListActivity.class);
        tap(home, R.id.rateDoctorTV);
        next(home, RateListActivity.class);
        tap(home, R.id.profileTV);
        // The profile screen receives the signed-in user's uid as "patient_id".
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                shadowOf(home).peekNextStartedActivity().getStringExtra("patient_id"));
        next(home, UserProfileActivity.class);
        tap(home, R.id.editProfileTV);
        next(home, EditUserProfileActivity.class);
    }

    @Test
    public void logOutEndsTheSessionSoTheNextDoctorGetsHerOwnHome() throws Exception {
        MainActivity home = patientAtHome("ann", "lee", newEmail("ann"));
        // Forget what home asked for on its start (the location permission).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tap(home, R.id.logoutTV);
        // Logout signs out of Firebase and empties the preference file.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_preference", Context.MODE_PRIVATE).getAll().isEmpty());
        // The mask checks only that both flags are set; other flags may be present.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, shadowOf(home).peekNextStartedActivity().getFlags() & newTask);
        LoginActivity login = next(home, LoginActivity.class);
        // The login screen must not move on by itself once the session has ended.
        assertNull(shadowOf(login).getNextStartedActivity());

        doctorAtHome("dana", "ray", newEmail("dana"));
        // With a doctor signed in, a fresh start goes to the doctor home rather than the patient
        // home.
        next(Start.launch(), DoctorMainActivity.class);
    }
}
