/*
 * Checks the doctor's appointment list. Rows come from the appointment records whose doctor_id is
 * the signed-in doctor, and they are ordered by their time text, earliest first. Tapping a row
 * opens a sheet of four options that writes confirmed, completed and canceled flags back to the
 * record. book writes records straight to the database, either while the list is open or before it
 * opens. rows lays the RecyclerView out and reads each row's name, date and status, and setStatus
 * drives the option sheet.
 */
package com.prisania.doctor;

import static com.prisania.TestSupport.*;
import static com.prisania.doctor.DoctorAccountTest.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.prisania.R;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** The doctor's appointments, from the drawer of the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAppointmentsTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * push() makes a new unique key, and the record stores that key as appointment_id so it can
     * find itself later.
     */
    private static String book(String doctorId, String patient, String time) {
        DatabaseReference ref = db("appointments").push();
        AppointementModel appointment = new AppointementModel();
        appointment.setAppointment_id(ref.getKey());
        appointment.setDoctor_id(doctorId);
        appointment.setPatient_name(patient);
        appointment.setTime(time);
        ref.setValue(appointment);
        // idle() runs after each write so that a list already on screen has handled the change
        // before the test reads its rows.
        idle();
        return ref.getKey();
    }

    private static RecyclerView laidOut(View list) {
        // A RecyclerView creates no child rows until it is measured and laid out. The 1000 by 3000
        // box is tall enough for every row these tests book.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return (RecyclerView) list;
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> rows(DoctorAppointementListActivity screen) {
        RecyclerView list = laidOut(screen.findViewById(R.id.appointementListRV));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "name | date | status", for example "Zoe | 04 March 2025, 9:00 AM |
            // Pending".
            rows.add(shown(row, R.id.nameTV) + " | " + shown(row, R.id.dateTV) + " | " + shown(row, R.id.statusTV));
        }
        return rows;
    }

    /** Taps the row, then the status sheet's option with that text. */
    private static void setStatus(DoctorAppointementListActivity screen, int row, String option) {
        // Tapping a row opens the status sheet, whose options sit in their own list, listRV.
        tap(laidOut(screen.findViewById(R.id.appointementListRV)).getChildAt(row));
        RecyclerView options = laidOut(screen.findViewById(R.id.listRV));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            texts.add(shown(options.getChildAt(i), R.id.textTV));
        }
        // The sheet must offer exactly these four options in this order before one is tapped.
        assertEquals(Arrays.asList("Confirmed", "Completed", "Canceled", "Take No Action"), texts);
        tap(options.getChildAt(texts.indexOf(option)));
    }

    private static List<Boolean> flags(String id) {
        AppointementModel stored = read("appointments/" + id, AppointementModel.class);
        // The order is confirmed, completed, canceled, matching the expected lists in the tests.
        return Arrays.asList(stored.isConfirmed(), stored.isCompleted(), stored.isCanceled());
    }

    @Test
    public void appointmentsAreListedEarliestFirstAndTheSheetSetsTheirStatus() throws Exception {
        DoctorMainActivity home = doctorAtHome("Uma", "Rao", newEmail("uma"));
        tap(home, R.id.appointmentsTV);
        DoctorAppointementListActivity screen = next(home, DoctorAppointementListActivity.class);
        // Before any booking, the list shows its empty message.
        assertEquals("No Appointments Available.", text(screen, R.id.noDataTV));

        // The times are booked out of order. The record for another-doctor is earlier than all of
        // them but must not appear.
        String later = book(uid(), "mary jane", "05 March 2025, 10:00 AM");
        String afternoon = book(uid(), "ann", "04 March 2025, 3:30 PM");
        String morning = book(uid(), "zoe", "04 March 2025, 9:00 AM");
        book("another-doctor", "kim", "01 March 2025, 9:00 AM");

        assertEquals(View.GONE, screen.findViewById(R.id.noDataLL).getVisibility());
        // Names are shown with each word capitalised ("mary jane" becomes "Mary Jane"), and the
        // three rows are sorted by date and then by time of day.
        assertEquals(Arrays.asList("Zoe | 04 March 2025, 9:00 AM | Pending",
                "Ann | 04 March 2025, 3:30 PM | Pending",
                "Mary Jane | 05 March 2025, 10:00 AM | Pending"), rows(screen));

        setStatus(screen, 0, "Confirmed");
        setStatus(screen, 1, "Canceled");
        // "Take No Action" leaves the row Pending and writes no flag.
        setStatus(screen, 2, "Take No Action");
        assertEquals(Arrays.asList("Zoe | 04 March 2025, 9:00 AM | Confirmed",
                "Ann | 04 March 2025, 3:30 PM | Canceled",
                "Mary Jane | 05 March 2025, 10:00 AM | Pending"), rows(screen));
        // Marking Completed after Confirmed keeps confirmed true, so Zoe's flags end as true,
        // true, false.
        setStatus(screen, 0, "Completed");
        assertEquals("Zoe | 04 March 2025, 9:00 AM | Completed", rows(screen).get(0));

        assertEquals(Arrays.asList(true, true, false), flags(morning));
        assertEquals(Arrays.asList(false, false, true), flags(afternoon));
        assertEquals(Arrays.asList(false, false, false), flags(later));
    }

    @Test
    public void aTimeWrittenInAnotherLanguageIsListedAfterTheOthers() throws Exception {
        DoctorMainActivity home = doctorAtHome("Uma", "Rao", newEmail("uma"));
        book(uid(), "lea", "05 March 2025, 10:00 AM");
        // This time's month is not an English name. Its row sorts after both parsable times even
        // though its date is the earliest.
        book(uid(), "noor", "04 mars 2025, 9:00 AM");
        book(uid(), "zoe", "04 March 2025, 9:00 AM");
        tap(home, R.id.appointmentsTV);
        assertEquals(Arrays.asList("Zoe | 04 March 2025, 9:00 AM | Pending",
                "Lea | 05 March 2025, 10:00 AM | Pending",
                "Noor | 04 mars 2025, 9:00 AM | Pending"), rows(next(home, DoctorAppointementListActivity.class)));
    }
}
