/*
 * Tests the patient's appointment list. Appointment records are written straight into the database
 * as AppointementModel objects, and the rows are read back after a layout pass. drawer, uid,
 * appointment and rows are package-level static helpers; ProfileTest imports drawer and uid.
 * appointment calls idle after each write so the screen has seen it before the next step runs. The
 * tests check that the list keeps only the signed-in patient's appointments, sorts them by real
 * date and time, and labels each status. They also check the empty state, that the list follows
 * later changes, and that a destroyed screen follows none.
 */
package com.prisania.patient;

import static com.prisania.TestSupport.idle;
import static com.prisania.TestSupport.newEmail;
import static com.prisania.TestSupport.next;
import static com.prisania.TestSupport.tap;
import static com.prisania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.prisania.R;
import com.prisania.TestSupport;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.AppointementsListActivity;
import com.prisania.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My appointments, opened from the patient drawer, on appointments written with the database's
 * own calls. Its static helpers serve the other patient screen tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Taps an item of the home screen's drawer and starts the screen it opens. */
    static <T extends Activity> T drawer(MainActivity main, int item, Class<T> type) {
        // The drawer items live in the view of the fragment at navFragment, not in the activity's
        // own layout; next then returns the screen the tap started.
        tap(main.getSupportFragmentManager().findFragmentById(R.id.navFragment).getView().findViewById(item));
        return next(main, type);
    }

    /**
     * Returns the uid kept in the "shared_preference" file, or null if none is kept.
     */
    static String uid(Activity activity) {
        return activity.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).getString("uid", null);
    }

    /** Writes appointments/<key> as the app's model, the way the booking screen stores it. */
    static void appointment(String key, String patient, String doctorId, String doctorName, String time,
                            boolean confirmed, boolean completed, boolean canceled) {
        // Only the fields set here are stored. patient_name is fixed, since the rows show the
        // doctor's name and not the patient's.
        AppointementModel model = new AppointementModel();
        model.setAppointment_id(key);
        model.setPatient_id(patient);
        model.setPatient_name("patient");
        model.setDoctor_id(doctorId);
        model.setDoctor_name(doctorName);
        model.setTime(time);
        model.setConfirmed(confirmed);
        model.setCompleted(completed);
        model.setCanceled(canceled);
        // The key is both the node name and the appointment_id, so a later write under the same
        // key replaces the record.
        FirebaseDatabase.getInstance().getReference().child("appointments").child(key).setValue(model);
        idle();
    }

    /** The rows the list shows, top down, as "time | name | status", after a layout pass. */
    static List<String> rows(Activity activity) {
        // The exact 1080 by 5000 specs give room for every row in these tests. A row below 5000 px
        // would not be created and would go unread.
        RecyclerView list = activity.findViewById(R.id.appointementListRV);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.dateTV)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.nameTV)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.statusTV)).getText());
        }
        return rows;
    }

    @Test
    public void listsOnlyThisPatientsAppointmentsEarliestFirstWithTheirStatus() throws Exception {
        MainActivity main = TestSupport.patientAtHome("mira", "stone", newEmail("mira"));
        String me = uid(main);
        // Keys, and the times as text, run in another order than the times themselves.
        appointment("k1", me, "d1", "eva moss", "20 December 2031, 09:00 AM", false, false, false);
        appointment("k2", me, "d2", "ada cole", "02 March 2031, 04:30 PM", true, true, false);
        appointment("k3", me, "d3", "ian ross", "15 January 2032, 11:00 AM", false, true, false);
        appointment("k4", me, "d4", "lea hart", "02 March 2031, 10:00 AM", true, false, false);
        appointment("k5", me, "d5", "tom reed", "10 March 2031, 09:00 AM", true, true, true);
        // This is the earliest appointment of all but belongs to someone else, so it must not
        // appear first or anywhere.
        appointment("k6", "someone-else", "d1", "eva moss", "01 January 2030, 09:00 AM", true, false, false);

        AppointementsListActivity list = drawer(main, R.id.myAppointmentsTV, AppointementsListActivity.class);

        // Sorting is by the parsed time, not by the text: 10:00 AM comes before 04:30 PM on 02
        // March although "04" sorts first as text, and January 2032 follows December 2031.
        // Confirmed with completed shows "Completed" (k2), confirmed alone shows "Confirmed" (k4),
        // and canceled wins over the other two flags (k5). Completed without confirmed still shows
        // "Pending" (k3). Names are capitalized after a "Dr." prefix.
        assertEquals(Arrays.asList(
                "02 March 2031, 10:00 AM | Dr. Lea Hart | Confirmed",
                "02 March 2031, 04:30 PM | Dr. Ada Cole | Completed",
                "10 March 2031, 09:00 AM | Dr. Tom Reed | Canceled",
                "20 December 2031, 09:00 AM | Dr. Eva Moss | Pending",
                "15 January 2032, 11:00 AM | Dr. Ian Ross | Pending"), rows(list));
        // With rows present, the empty view and the spinner are both hidden.
        assertEquals(View.GONE, list.findViewById(R.id.noDataLL).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressPB).getVisibility());
    }

    @Test
    public void showsItsEmptyStateAndFollowsLaterChanges() throws Exception {
        MainActivity main = TestSupport.patientAtHome("nora", "vale", newEmail("nora"));
        String me = uid(main);
        AppointementsListActivity list = drawer(main, R.id.myAppointmentsTV, AppointementsListActivity.class);

        // With no appointments, the list has no rows and the no-data view is shown.
        assertEquals(Collections.emptyList(), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noDataLL).getVisibility());
        assertTrue(text(list, R.id.noDataTV).startsWith("No Appointments Available."));

        appointment("k1", me, "d1", "eva moss", "20 December 2031, 09:00 AM", false, false, false);
        appointment("k2", me, "d2", "ada cole", "02 March 2031, 04:30 PM", false, false, false);
        // Changing one field of an existing record updates its row in place: k1 turns to
        // "Confirmed".
        FirebaseDatabase.getInstance().getReference().child("appointments/k1/confirmed").setValue(true);
        idle();
        assertEquals(Arrays.asList(
                "02 March 2031, 04:30 PM | Dr. Ada Cole | Pending",
                "20 December 2031, 09:00 AM | Dr. Eva Moss | Confirmed"), rows(list));
        assertEquals(View.GONE, list.findViewById(R.id.noDataLL).getVisibility());

        // Removing the whole appointments node empties the list and brings the no-data view back.
        FirebaseDatabase.getInstance().getReference().child("appointments").setValue(null);
        idle();
        assertEquals(Collections.emptyList(), rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noDataLL).getVisibility());

        // After destroy, the write below must not add a row to the closed screen.
        TestSupport.destroy(list);
        appointment("k3", me, "d1", "eva moss", "20 December 2031, 09:00 AM", false, false, false);
        assertEquals("a closed list follows no more changes", Collections.emptyList(), rows(list));
    }
}
