/*
 * Drives a doctor's add-time-slot screen under Robolectric and checks both the listed rows and
 * what is stored under the doctor's schedule in the database. A doctor reaches home and opens the
 * day behind seeTime1, which starts nothing until that day is marked open. addSlot opens the
 * screen's dialog and checks that its OK refuses until both times are set; it calls pick once for
 * the begin field and once for the end field. rows lays the slot list out and reads each row as
 * "begin-end". The final check opens the patient's dates screen on the doctor record that the
 * earlier steps wrote, so it depends on the order of the steps before it.
 */
package com.prisania.doctor;

import static com.prisania.TestSupport.*;
import static com.prisania.doctor.DoctorAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisania.R;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.ui.activity.*;
import com.wdullaer.materialdatetimepicker.time.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;

/** A doctor's time slots for one day, from a day's "Timings" on the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class TimeSlotTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /** Opens a picker from the add-slot dialog, sets its clock to the time and taps its OK. */
    private static void pick(AddTimeSlotActivity slots, TextView field, String tag, int hour, int minute) {
        // Tapping the field shows a TimePickerDialog under the given tag. If no fragment carries
        // that tag, findFragmentByTag returns null and the next line throws, so the tag must match
        // the field.
        tap(field);
        // The clock is set directly on the RadialPickerLayout with a 24-hour hour, so (15, 5)
        // shows as "3:05 PM".
        Dialog picker = ((TimePickerDialog) slots.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(hour, minute));
        // The picker's OK writes the chosen time into the field that opened it.
        tap(picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    /** Adds a slot through the screen's dialog, whose OK refuses until both times are picked. */
    private static void addSlot(AddTimeSlotActivity slots, int[] times, String begin, String end) {
        // The dialog is not kept by the screen, so it is fetched as the latest dialog shown.
        tap(slots, R.id.addSlotTV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView beginTV = dialog.findViewById(R.id.startTimeTV);
        TextView endTV = dialog.findViewById(R.id.endTimeTV);
        // With neither time picked, OK only raises the toast.
        tap(dialog.findViewById(R.id.okTV));
        assertEquals("Please Select Time", toast());
        // times holds begin hour, begin minute, end hour and end minute; {9, 30, 15, 5} gives
        // "9:30 AM" to "3:05 PM".
        pick(slots, beginTV, "Timepickerdialog", times[0], times[1]);
        assertEquals(begin, beginTV.getText().toString());
        // With only the begin time set, OK still refuses and the dialog stays open.
        tap(dialog.findViewById(R.id.okTV));
        assertEquals("Please Select Time", toast());
        assertTrue(dialog.isShowing());
        pick(slots, endTV, "Timepickerdialog1", times[2], times[3]);
        assertEquals(end, endTV.getText().toString());
        tap(dialog.findViewById(R.id.okTV));
        // Once both times are set, OK closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Reads the slot list top down as "begin-end" strings.
     */
    private static List<String> rows(AddTimeSlotActivity slots) {
        RecyclerView list = slots.findViewById(R.id.datesListRV);
        // A RecyclerView creates its row views only after a measure and layout pass. Only rows
        // that fit in the 1000 by 2000 box become children and are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.time1TV)).getText() + "-"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.time2TV)).getText());
        }
        return rows;
    }

    @Test
    public void anOpenDaysSlotsArePickedListedAndStored() throws Exception {
        DoctorMainActivity home = doctorAtHome("Ida", "Moss", newEmail("ida"));
        String uid = uid();
        tap(home, R.id.seeTime1);
        // A closed day opens nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home, R.id.open);
        tap(home, R.id.seeTime1);
        AddTimeSlotActivity slots = next(home, AddTimeSlotActivity.class);
        // A new doctor has no slots.
        assertEquals(Arrays.asList(), rows(slots));

        // No schedule yet: the doctor is written with one, then the day.
        addSlot(slots, new int[]{9, 30, 15, 5}, "9:30 AM", "3:05 PM");
        // The second slot overlaps the first (12:00 PM falls before 3:05 PM) and is still
        // accepted. Rows stay in the order they were added.
        addSlot(slots, new int[]{12, 0, 21, 45}, "12:00 PM", "9:45 PM");
        assertEquals(Arrays.asList("9:30 AM-3:05 PM", "12:00 PM-9:45 PM"), rows(slots));
        // Writing the schedule leaves the doctor's profile fields in place.
        assertEquals("Ida", read("doctors/" + uid + "/firstname", String.class));

        // With a schedule, only the day is written: Tuesday, closed meanwhile, stays.
        db("doctors/" + uid + "/schedule/tue/is_open").setValue(false);
        // The direct write has to be delivered before the screen reopens and reads it.
        idle();
        tap(home, R.id.seeTime1);
        slots = next(home, AddTimeSlotActivity.class);
        // The reopened screen rebuilds its rows from the stored schedule.
        assertEquals(Arrays.asList("9:30 AM-3:05 PM", "12:00 PM-9:45 PM"), rows(slots));
        addSlot(slots, new int[]{16, 0, 17, 0}, "4:00 PM", "5:00 PM");
        // Three Monday timings are stored in the order they were added, next to Tuesday's closed
        // flag, which shows that seeTime1 is Monday.
        assertStored("{tue:{is_open:false},mon:{is_open:true,timings:[{begin_time:'9:30 AM',end_time:'3:05 PM'},"
                + "{begin_time:'12:00 PM',end_time:'9:45 PM'},{begin_time:'4:00 PM',end_time:'5:00 PM'}]}}",
                "doctors/" + uid + "/schedule");

        // The patient's dates screen now offers next Monday, the last open day it lists, with seats.
        DoctorDatesActivity dates = start(DoctorDatesActivity.class,
                new Intent().putExtra("doctor_profile", read("doctors/" + uid, DoctorModel.class)));
        RecyclerView list = dates.findViewById(R.id.datesListRV);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The dates list ends with the last open day it offers, so its last child is read.
        TextView date = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.dateTV);
        TextView seats = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.seatsTV);
        // The expected date moves one week ahead, then to that week's Monday.
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.WEEK_OF_YEAR, 1);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Dates show as "dd MMMM yyyy", for example "02 March 2031".
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(monday.getTime()), date.getText().toString());
        assertNotEquals("0 seats", seats.getText().toString());
    }
}
