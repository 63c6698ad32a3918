/*
 * Drives the booking screens under Robolectric: doctors and appointments are written straight into
 * the Firebase database, screens are opened from a signed-in patient or from a bare Intent, and
 * assertions read back row texts, dialogs, toasts and started intents. Helpers at the end build
 * DoctorModel records and weekly schedules from lenient JSON, format days as "dd MMMM yyyy", and
 * find RecyclerView rows by the text one of their views shows. Seat counts follow half-hour steps
 * from a timing's begin time up to but not including its end, less the live bookings of that
 * doctor on that day. Today also loses any start less than an hour away.
 */
package com.prisania.booking;

import static com.prisania.TestSupport.idle;
import static com.prisania.TestSupport.next;
import static com.prisania.TestSupport.snapshot;
import static com.prisania.TestSupport.start;
import static com.prisania.TestSupport.tap;
import static com.prisania.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.prisania.R;
import com.prisania.TestSupport;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.model.doctor.Location;
import com.prisania.model.doctor.Ratings;
import com.prisania.model.doctor.Schedule;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.BookingAppointementActivity;
import com.prisania.ui.activity.DoctorDatesActivity;
import com.prisania.ui.activity.DoctorListActivity;
import com.prisania.ui.activity.DoctorProfileActivity;
import com.prisania.ui.activity.MainActivity;
import com.prisania.ui.activity.TimeSlotActivity;
import com.prisania.utils.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** A signed-in patient books a half-hour slot with a doctor, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.SharedGeocoder.class)
public class BookingTest {

    /**
     * Schedule keys in Calendar.DAY_OF_WEEK order, so DAYS[dayOfWeek - 1] names a day: Sunday is 1
     * and gives "sun".
     */
    private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    @Before
    public void setUp() {
        // Runs before every test, so each one sees an empty database and no signed-in user.
        TestSupport.reset();
        // The geocoder succeeds with no addresses instead of throwing; tests that need an address
        // call geocodes, and one sets the list to null to make it fail.
        TestSupport.SharedGeocoder.addresses = Collections.emptyList();
    }

    @Test
    public void patientBooksASlotFromTheHomeTile() throws Exception {
        // The only doctor, open every day from 9:00 AM to 1:00 PM and offering the pregnancy
        // category, so toDates finds her as the single row.
        doctor("doc-a", "mira", 4.25, week(null, "9:00 AM", "1:00 PM"), Category.PREGNANCY_CHECKUP.ordinal());
        MainActivity home = TestSupport.patientAtHome("anna", "roy", TestSupport.newEmail("anna"));
        // Seven days ahead is never today, so the rule that drops starts within the next hour
        // cannot trim this day's slots.
        String day = date(nextWeek());

        DoctorDatesActivity dates = toDates(home);
        View row = row(dates, R.id.datesListRV, R.id.dateTV, day);
        // 9:00 AM to 1:00 PM in half hours gives 9:00, 9:30 and so on to 12:30: eight seats,
        // because the end time is not a start.
        assertEquals(8, seats(row));
        tap(row);
        TimeSlotActivity slots = next(dates, TimeSlotActivity.class);
        // Tapping a slot opens a confirmation dialog that shows the doctor's name capitalized and
        // prefixed, from the stored lower-case first and last names.
        tap(row(slots, R.id.datesListRV, R.id.time1TV, "9:30 am"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Dr. Mira Sen", ((TextView) confirm.findViewById(R.id.docNameTV)).getText().toString());
        tap(confirm.findViewById(R.id.okTV));
        // Confirming leaves the slots screen for a fresh home screen.
        MainActivity back = next(slots, MainActivity.class);

        // The booking lands under appointments as the only child, keyed by a push key that is also
        // stored inside it as appointment_id.
        Map<?, ?> booked = (Map<?, ?>) snapshot("appointments").getValue();
        assertEquals(1, booked.size());
        Map.Entry<?, ?> entry = booked.entrySet().iterator().next();
        Map<?, ?> stored = (Map<?, ?>) entry.getValue();
        assertEquals(entry.getKey(), stored.get("appointment_id"));
        assertEquals("doc-a", stored.get("doctor_id"));
        assertEquals("mira sen", stored.get("doctor_name"));
        // patient_id is the Firebase uid of the patient who signed in through patientAtHome.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), stored.get("patient_id"));
        assertEquals("anna roy", stored.get("patient_name"));
        // time joins the date row's text and the slot's text with a comma; book() writes the same
        // form, and the dates screen counts seats by it.
        assertEquals(day + ", 9:30 am", stored.get("time"));
        // All four status flags start false; the first argument names the flag in a failure
        // message.
        for (String flag : new String[]{"confirmed", "completed", "canceled", "rated"}) {
            assertEquals(flag, false, stored.get(flag));
        }

        // A second trip through the same tiles must show one seat fewer on that day and no 9:30 am
        // slot at all.
        DoctorDatesActivity again = toDates(back);
        row = row(again, R.id.datesListRV, R.id.dateTV, day);
        assertEquals(7, seats(row));
        tap(row);
        assertFalse(texts(next(again, TimeSlotActivity.class), R.id.datesListRV, R.id.time1TV).contains("9:30 am"));
    }

    @Test
    public void reasonFromTheTileOrTheSheetAndTheCalendarDayTravelOn() {
        // Reason labels in Category order: the "category" extra indexes this array, so 0 is the
        // regular checkup and 13 the last entry.
        int[] reasons = {R.string.regular_checkup, R.string.pregnancy_checkup, R.string.std_checkup,
                R.string.birth_control, R.string.pap_smear, R.string.pcod, R.string.adolescent, R.string.urinary,
                R.string.abortion, R.string.contraction, R.string.nutrition, R.string.prepost, R.string.maternal,
                R.string.pcos};
        List<String> labels = new ArrayList<>();
        for (int reason : reasons) {
            labels.add(RuntimeEnvironment.getApplication().getString(reason));
        }
        // With no "category" extra the screen presets the first reason.
        BookingAppointementActivity booking = start(BookingAppointementActivity.class);
        assertEquals(labels.get(0), text(booking, R.id.reasonTV));
        for (int category = 0; category < reasons.length; category++) {
            booking = start(BookingAppointementActivity.class, new Intent().putExtra("category", category));
            assertEquals(labels.get(category), text(booking, R.id.reasonTV));
            // Picks from the other end of the list, e.g. 13 for 0 and 6 for 7; with fourteen
            // labels 13 - c never equals c, so each pick differs from the preset reason.
            int chosen = reasons.length - 1 - category;
            tap(booking, R.id.reasonTV);
            // Tapping the reason opens a sheet that lists all fourteen labels in the same order.
            assertEquals(labels, texts(booking, R.id.listRV, R.id.textTV));
            tap(row(booking, R.id.listRV, R.id.textTV, labels.get(chosen)));
            assertEquals(labels.get(chosen), text(booking, R.id.reasonTV));
            // Picking a row closes the sheet: its list view is no longer in the activity's
            // hierarchy.
            assertNull("the sheet closes", booking.findViewById(R.id.listRV));
            tap(booking, R.id.proceedLL);
            // Proceed forwards the picked index, not the one the screen started with.
            assertEquals(chosen, shadowOf(booking).getNextStartedActivity().getIntExtra("category", -1));
        }

        // Picks the 15th of this month, or the 16th when today is the 15th, so the tap must change
        // the chosen date rather than repeat today's.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        // tapDay reports false when no cell in the calendar grid holds that day.
        assertTrue(tapDay(booking.findViewById(R.id.datePicker), day));
        tap(booking, R.id.proceedLL);
        Intent sent = shadowOf(booking).getNextStartedActivity();
        assertEquals(DoctorListActivity.class.getName(), sent.getComponent().getClassName());
        // selected_date travels as epoch millis; only the calendar day is compared, because the
        // time of day need not match.
        assertEquals(date(day), date(sent.getLongExtra("selected_date", 0)));
    }

    @Test
    public void locationComesFromTheDeviceOrThePlacePicker() {
        BookingAppointementActivity booking = start(BookingAppointementActivity.class);
        // Opening the screen asks for fine location alone, under request code 111.
        ShadowActivity.PermissionsRequest asked = shadowOf(booking).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // Until a location arrives the field shows its placeholder.
        assertEquals("Select Location", text(booking, R.id.locationET));

        // Grants the permission, gives the device a fix and the geocoder an answer, then delivers
        // the grant by calling onRequestPermissionsResult directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(22.55, 88.35);
        geocodes("12 Park Street", "Kolkata 700016");
        booking.onRequestPermissionsResult(111, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The device's address shows as its first two address lines joined by ", ".
        assertEquals("12 Park Street, Kolkata 700016", text(booking, R.id.locationET));

        geocodes("5 Lake Road", "Ballygunge");
        pickPlace(booking, R.id.locationET, Activity.RESULT_OK);
        // A picked place shows in a longer form: both lines, locality, admin area and country
        // joined by ", " and closed by a period.
        assertEquals("5 Lake Road, Ballygunge, Kolkata, West Bengal, India.", text(booking, R.id.locationET));

        DoctorListActivity list = start(DoctorListActivity.class, new Intent());
        // A list screen opened with no extras still shows the last picked place, as its two lines
        // only, so the pick outlives the booking screen.
        assertEquals("Looking For Doctor Nearby 5 Lake Road, Ballygunge", text(list, R.id.locationTV));
        geocodes("9 Camac Street", "Elgin");
        pickPlace(list, R.id.changeLocationTV, Activity.RESULT_OK);
        assertEquals("9 Camac Street, Elgin, Kolkata, West Bengal, India.", text(list, R.id.locationTV));
        // An error result from the picker leaves the shown place unchanged.
        pickPlace(list, R.id.changeLocationTV, PlaceAutocomplete.RESULT_ERROR);
        assertEquals("9 Camac Street, Elgin, Kolkata, West Bengal, India.", text(list, R.id.locationTV));

        // With the geocoder throwing, even a successful pick replaces the earlier text with the
        // placeholder "Address".
        TestSupport.SharedGeocoder.addresses = null;
        pickPlace(booking, R.id.locationET, Activity.RESULT_OK);
        assertEquals("a place the geocoder fails on shows no earlier address", "Address", text(booking, R.id.locationET));
    }

    @Test
    public void doctorListShowsExactlyTheDoctorsWhoseServicesHoldTheCategory() {
        // Five doctors: three list the STD checkup among their services, one offers only another
        // service, and one offers nothing.
        int std = Category.STD_CHECKUP.ordinal();
        doctor("doc-a", "asha", 4.6667, null, Category.REGULAR_CHECKUP.ordinal(), std);
        doctor("doc-b", "bina", 7.0, null, std);
        doctor("doc-c", "chitra", null, null, std, Category.PCOD_PCOS.ordinal());
        doctor("doc-d", "devi", 4.5, null, Category.PAP_SMEAR.ordinal());
        doctor("doc-e", "esha", 4.5, null);

        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("category", std));

        // Only the three holding the category appear, in the order of their keys doc-a, doc-b,
        // doc-c.
        assertEquals(Arrays.asList("Dr. Asha Sen", "Dr. Bina Sen", "Dr. Chitra Sen"),
                texts(list, R.id.doctorListRV, R.id.docNameTV));
        assertEquals(Arrays.asList("asha Hospital", "bina Hospital", "chitra Hospital"),
                texts(list, R.id.doctorListRV, R.id.docHospitalTV));
        // The fee reads as "INR" followed by the whole number, with no space.
        assertEquals(Arrays.asList("INR500", "INR500", "INR500"), texts(list, R.id.doctorListRV, R.id.docFeesTV));
        // Ratings show one decimal, cut off rather than rounded and capped at 5: 4.6667 gives 4.6,
        // 7.0 gives 5.0, and no ratings gives 0.0.
        assertEquals(Arrays.asList("4.6", "5.0", "0.0"), texts(list, R.id.doctorListRV, R.id.reviewTV));
    }

    @Test
    public void profileShowsDetailsRatingDayTagsAndDirections() {
        // Grants location and places the device near the doctor, so the directions link has a
        // start point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(22.5, 88.3);
        // Registers a Maps activity that accepts http VIEW intents, so an intent aimed at the Maps
        // package has an activity to resolve to.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(maps);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(packages).addIntentFilterForActivity(maps, view);
        // Thursday and Sunday are absent from the JSON, so they appear in neither tag row; no day
        // has timings.
        Schedule schedule = new Gson().fromJson("{mon:{is_open:true},tue:{is_open:false},wed:{is_open:true},"
                + "fri:{is_open:true},sat:{is_open:false}}", Schedule.class);

        DoctorProfileActivity profile = open(DoctorProfileActivity.class, doctor("doc-a", "mira", 4.6667, schedule));

        int[] fields = {R.id.nameTV, R.id.qualifTV, R.id.emailTV, R.id.genderTV, R.id.hospitaTV,
                R.id.experienceTV, R.id.feeTV, R.id.waitTimeTV, R.id.addressTV, R.id.ratingTV};
        // Experience, fee and wait time gain their units, and the hospital keeps its lower-case
        // name as stored.
        String[] shown = {"Dr. Mira Sen", "MBBS, MD", "mira@example.com", "Female", "mira Hospital", "12 years",
                "Rs500", "15 min", "Park Street, Kolkata", "4.6"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], text(profile, fields[i]));
        }
        // The bar shows the same cut-off 4.6 as the text.
        assertEquals(4.6f, ((RatingBar) profile.findViewById(R.id.doc_ratingRB)).getRating(), 0.01f);
        ViewGroup open = profile.findViewById(R.id.scheduleTagTV);
        // Open days and closed days go to separate tag rows, each in week order and with full day
        // names.
        assertEquals(Arrays.asList("Monday", "Wednesday", "Friday"), tags(open));
        assertEquals(Arrays.asList("Tuesday", "Saturday"), tags((ViewGroup) profile.findViewById(R.id.scheduleCloseTagTV)));
        // Measures the open row one pixel narrower than its first two tags side by side. The
        // second tag must then wrap to a new line, start at the first tag's left edge, and leave
        // the row tall enough to hold the third.
        int twoTags = open.getChildAt(0).getMeasuredWidth() + open.getChildAt(1).getMeasuredWidth();
        open.measure(View.MeasureSpec.makeMeasureSpec(twoTags - 1, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        open.layout(0, 0, open.getMeasuredWidth(), open.getMeasuredHeight());
        assertTrue("the second tag wraps", open.getChildAt(1).getTop() > open.getChildAt(0).getTop());
        assertEquals(open.getChildAt(0).getLeft(), open.getChildAt(1).getLeft());
        assertTrue(open.getMeasuredHeight() >= open.getChildAt(2).getBottom());

        tap(profile, R.id.mapIV);
        Intent directions = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // saddr is the device's last known fix and daddr the doctor's stored lat and long, both
        // written as plain decimals.
        assertEquals("http://maps.google.com/maps?saddr=22.5,88.3&daddr=22.55,88.35", directions.getDataString());
        // Clearing the last known fix makes the link carry only the destination.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        profile = open(DoctorProfileActivity.class, doctor("doc-a", "mira", 4.6667, schedule));
        tap(profile, R.id.mapIV);
        assertEquals("without the device's place, Maps chooses the start",
                "http://maps.google.com/maps?daddr=22.55,88.35", shadowOf(profile).getNextStartedActivity().getDataString());

        // Pairs of a stored average and the text, and the bar value, expected for it.
        Object[][] ratings = {{7.0, "5.0"}, {4.5, "4.5"}, {null, "0.0"}};
        for (Object[] rating : ratings) {
            profile = open(DoctorProfileActivity.class, doctor("doc-b", "bina", (Double) rating[0], null));
            assertEquals(rating[1], text(profile, R.id.ratingTV));
            assertEquals(Float.parseFloat((String) rating[1]),
                    ((RatingBar) profile.findViewById(R.id.doc_ratingRB)).getRating(), 0.01f);
        }
        // A Ratings object with no average still reads 0.0, and a missing latitude makes the map
        // tap start nothing.
        DoctorModel unrated = doctor("doc-b", "bina", null, null);
        unrated.setRatings(new Ratings());
        unrated.getLocation().setLat(null);
        profile = open(DoctorProfileActivity.class, unrated);
        assertEquals("0.0", text(profile, R.id.ratingTV));
        tap(profile, R.id.mapIV);
        assertNull("no directions without the doctor's coordinates", shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void datesListTheOpenDaysWithTheirFreeHalfHourSeats() throws Exception {
        // Closes tomorrow's weekday and opens every other day from 12:00 AM to 11:30 PM;
        // DAY_OF_WEEK minus one picks its DAYS key.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DoctorModel doctor = doctor("doc-a", "mira", null, week(DAYS[tomorrow.get(Calendar.DAY_OF_WEEK) - 1],
                "12:00 AM", "11:30 PM"));
        // Bookings for doc-a: 9:30 live and 10:00 canceled on the chosen day, and one tomorrow,
        // which is closed and never listed. The 10:30 booking belongs to another doctor and must
        // not count.
        String day = date(nextWeek());
        book("doc-a", day + ", 9:30 am", false);
        book("doc-a", day + ", 10:00 am", true);
        book("doc-b", day + ", 10:30 am", false);
        book("doc-a", date(tomorrow) + ", 11:00 am", false);

        // Clock reads on both sides of the screen's start, because today's count depends on the
        // moment it was computed.
        long before = System.currentTimeMillis();
        DoctorDatesActivity dates = open(DoctorDatesActivity.class, doctor);
        long after = System.currentTimeMillis();

        List<String> open = new ArrayList<>();
        // Expected days: i starts at today's DAY_OF_WEEK and runs to 14, so the list covers the
        // rest of this week and all of next; from a Wednesday (4) that is 11 days.
        Calendar each = Calendar.getInstance();
        for (int i = each.get(Calendar.DAY_OF_WEEK); i <= 14; i++, each.add(Calendar.DAY_OF_MONTH, 1)) {
            // Tomorrow's weekday is closed in both weeks, so it is skipped each time it comes
            // round.
            if (each.get(Calendar.DAY_OF_WEEK) != tomorrow.get(Calendar.DAY_OF_WEEK)) {
                open.add(date(each));
            }
        }
        assertEquals(open, texts(dates, R.id.datesListRV, R.id.dateTV));
        int today = seats(row(dates, R.id.datesListRV, R.id.dateTV, date(Calendar.getInstance())));
        // Today's seats must lie between the counts for the clock before and after the start; a
        // later clock leaves fewer starts more than an hour ahead.
        assertTrue(today <= slotsAfter(before) && today >= slotsAfter(after));

        View row = row(dates, R.id.datesListRV, R.id.dateTV, day);
        // 47 half-hour starts from 12:00 am to 11:00 pm, less the one live booking; the canceled
        // 10:00 and the other doctor's 10:30 stay free.
        assertEquals(46, seats(row));
        tap(row);
        List<String> slots = texts(next(dates, TimeSlotActivity.class), R.id.datesListRV, R.id.time1TV);
        assertEquals(46, slots.size());
        assertEquals("12:00 am", slots.get(0));
        assertEquals("11:00 pm", slots.get(45));
        assertFalse(slots.contains("9:30 am"));
        assertTrue(slots.containsAll(Arrays.asList("10:00 am", "10:30 am", "11:00 am", "12:00 pm")));

        // Two bookings fill both starts of a 9:00 to 10:00 timing, so that day shows zero seats.
        DoctorModel busy = doctor("doc-z", "zoya", null, week(null, "9:00 AM", "10:00 AM"));
        book("doc-z", day + ", 9:00 am", false);
        book("doc-z", day + ", 9:30 am", false);
        DoctorDatesActivity full = open(DoctorDatesActivity.class, busy);
        row = row(full, R.id.datesListRV, R.id.dateTV, day);
        assertEquals(0, seats(row));
        // A full day answers a tap with a toast and opens no slot screen.
        tap(row);
        assertEquals("No Seats Available At This Moment", TestSupport.toast());
        assertNull(shadowOf(full).getNextStartedActivity());

        // A doctor with no schedule gets the empty-state panel in place of the list.
        DoctorDatesActivity none = open(DoctorDatesActivity.class, doctor("doc-y", "yami", null, null));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noDataRL).getVisibility());
        assertEquals("No Appointments For Today", text(none, R.id.noDataTV));
    }

    @Test
    public void aTimingOffersItsBeginTimeOnwardAndAHalfHourTimingOneSeat() {
        // A timing exactly half an hour long offers its begin time alone.
        DoctorDatesActivity dates = open(DoctorDatesActivity.class, doctor("doc-h", "hana", null, week(null, "9:00 AM", "9:30 AM")));
        View row = row(dates, R.id.datesListRV, R.id.dateTV, date(nextWeek()));
        assertEquals(1, seats(row));
        tap(row);
        assertEquals(Collections.singletonList("9:00 am"),
                texts(next(dates, TimeSlotActivity.class), R.id.datesListRV, R.id.time1TV));
    }

    @Test
    public void aDoctorWithNoGenderOrPlaceYetIsListedAndHerProfileOpens() {
        int std = Category.STD_CHECKUP.ordinal();
        // Clears gender and location after doctor() has written them, then writes the record again
        // so the list reads it without them.
        DoctorModel doctor = doctor("doc-n", "nila", null, null, std);
        doctor.setGender(null);
        doctor.setLocation(null);
        FirebaseDatabase.getInstance().getReference().child("doctors").child("doc-n").setValue(doctor);
        DoctorListActivity list = start(DoctorListActivity.class, new Intent().putExtra("category", std));
        tap(row(list, R.id.doctorListRV, R.id.docNameTV, "Dr. Nila Sen"));
        // A doctor without a location shows an empty address rather than stopping the profile.
        assertEquals("", text(next(list, DoctorProfileActivity.class), R.id.addressTV));
    }

    @Test
    public void todaysTimingThatEndsWithinTheHourOffersNoSlotPastItsEnd() {
        // Keeps the default zone; the finally block restores it so later tests run in local time.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 10:05 am, so the morning timing below ends within the hour.
        long utcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
        // Minutes east of UTC that make the local time 10:05, kept in -720..719. Java's % can be
        // negative, so 36*60 is added before the last % and 12*60 taken off after. At 14:00 UTC
        // (840): 605 - 840 = -235, plus 2160 is 1925, % 1440 is 485, less 720 gives -235, and
        // 14:00 less 3:55 is 10:05.
        long offset = ((10 * 60 + 5 - utcMinutes) % (24 * 60) + 36 * 60) % (24 * 60) - 12 * 60;
        // Calendar and SimpleDateFormat read the default zone, so the app sees 10:05 local.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "ten-oh-five"));
        try {
            List<String> days = new ArrayList<>();
            for (String day : DAYS) {
                // Every day holds a morning timing ending 10:30 AM and an afternoon one from 2:00
                // to 4:00 PM.
                days.add(day + ":{is_open:true,timings:[{begin_time:'8:00 AM',end_time:'10:30 AM'},"
                        + "{begin_time:'2:00 PM',end_time:'4:00 PM'}]}");
            }
            Schedule schedule = new Gson().fromJson("{" + TextUtils.join(",", days) + "}", Schedule.class);
            DoctorDatesActivity dates = open(DoctorDatesActivity.class, doctor("doc-t", "tara", null, schedule));
            tap(row(dates, R.id.datesListRV, R.id.dateTV, date(Calendar.getInstance())));
            // At 10:05 every morning start up to 10:00 is less than an hour ahead or already past,
            // so only the four afternoon starts remain.
            assertEquals(Arrays.asList("2:00 pm", "2:30 pm", "3:00 pm", "3:30 pm"),
                    texts(next(dates, TimeSlotActivity.class), R.id.datesListRV, R.id.time1TV));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aClosedDatesScreenNoLongerFollowsBookings() {
        DoctorDatesActivity dates = open(DoctorDatesActivity.class, doctor("doc-a", "mira", null, week(null, "9:00 AM", "1:00 PM")));
        String day = date(nextWeek());
        // Destroys the screen before the booking is written; its rows still show eight seats, so a
        // destroyed screen no longer follows appointments.
        TestSupport.destroy(dates);
        book("doc-a", day + ", 9:30 am", false);
        idle();
        assertEquals(8, seats(row(dates, R.id.datesListRV, R.id.dateTV, day)));
    }

    /** From the home screen's pregnancy tile to the dates of the only doctor listed. */
    private static DoctorDatesActivity toDates(MainActivity home) {
        // Relies on a single listed doctor named Mira Sen who offers the pregnancy category; the
        // tile presets that reason.
        tap(home, R.id.pregnancyLL);
        BookingAppointementActivity booking = next(home, BookingAppointementActivity.class);
        assertEquals("Pregnancy Checkup", text(booking, R.id.reasonTV));
        tap(booking, R.id.proceedLL);
        DoctorListActivity list = next(booking, DoctorListActivity.class);
        tap(row(list, R.id.doctorListRV, R.id.docNameTV, "Dr. Mira Sen"));
        DoctorProfileActivity profile = next(list, DoctorProfileActivity.class);
        tap(profile, R.id.bookAppointementBT);
        return next(profile, DoctorDatesActivity.class);
    }

    /** The doctor's profile or dates screen, as the screen before it starts it. */
    private static <T extends Activity> T open(Class<T> type, DoctorModel doctor) {
        return start(type, new Intent().putExtra("doctor_profile", doctor));
    }

    /** Writes a booking under appointments/<push key> through the database stand-in. */
    private static void book(String doctorId, String time, boolean canceled) {
        // Sets only the doctor, the time text and the canceled flag, which are what seat counts
        // are compared on here.
        AppointementModel appointment = new AppointementModel();
        appointment.setDoctor_id(doctorId);
        appointment.setTime(time);
        appointment.setCanceled(canceled);
        FirebaseDatabase.getInstance().getReference().child("appointments").push().setValue(appointment);
    }

    private static int seats(View dateRow) {
        // Row text reads like "8 seats"; stripping the suffix leaves the number, and parseInt
        // throws if the format differs.
        String seats = ((TextView) dateRow.findViewById(R.id.seatsTV)).getText().toString();
        return Integer.parseInt(seats.replace(" seats", ""));
    }

    /** How many of today's half hours from 12:00 am to 11:00 pm start more than an hour after the time. */
    private static int slotsAfter(long time) throws ParseException {
        // Local midnight today, found by formatting the time as a date and parsing it back.
        long midnight = new SimpleDateFormat("dd MMMM yyyy").parse(date(time)).getTime();
        int count = 0;
        // i runs 0 to 46, the 47 half-hour starts from 12:00 am to 11:00 pm. A start counts only
        // when it is more than an hour after the time: at 9:10 am the first start counted is 10:30
        // am.
        for (int i = 0; i <= 46; i++) {
            count += midnight + i * 30 * 60 * 1000L > time + 60 * 60 * 1000 ? 1 : 0;
        }
        return count;
    }

    private static List<String> tags(ViewGroup tags) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag child keeps its label in a nested taggedVendorNameTV.
            texts.add(((TextView) tags.getChildAt(i).findViewById(R.id.taggedVendorNameTV)).getText().toString());
        }
        return texts;
    }

    /** Gives the device a last known position. */
    private static void deviceAt(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider and gives it this fix as its last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Makes the Geocoder answer every point with this address in Kolkata. */
    private static void geocodes(String line0, String line1) {
        // Locality, admin area and country appear only in the picker's longer format; the device's
        // format uses just the two lines.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line0);
        address.setAddressLine(1, line1);
        address.setLocality("Kolkata");
        address.setAdminArea("West Bengal");
        address.setCountryName("India");
        TestSupport.SharedGeocoder.addresses = Collections.singletonList(address);
    }

    /** Taps the view that opens the place picker, and hands the screen the picker's answer. */
    private static void pickPlace(Activity activity, int id, int resultCode) {
        tap(activity, id);
        // The picker must be started for a result, with the PICK_PLACE action and request code
        // 101.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        assertEquals(101, picker.requestCode);
        // Feeds back fixed coordinates and a status message whatever the result code, so only
        // resultCode decides success or error.
        shadowOf(activity).receiveResult(picker.intent, resultCode,
                new Intent().putExtra("latitude", 22.52).putExtra("longitude", 88.36).putExtra("status_message", "failed"));
        idle();
    }

    /** Writes doctors/<id> through the database stand-in; returns the model as the list reads it. */
    private static DoctorModel doctor(String id, String first, Double rating, Schedule schedule, Integer... services) {
        DoctorModel doctor = new DoctorModel();
        doctor.setFirstname(first);
        doctor.setLastname("sen");
        doctor.setEmail(first + "@example.com");
        doctor.setGender("Female");
        doctor.setQualifications("MBBS, MD");
        doctor.setHospital(first + " Hospital");
        doctor.setFee(500);
        doctor.setExperience(12);
        doctor.setWait_time(15);
        // Every doctor sits at the same coordinates, which the directions link expects as daddr.
        Location location = new Location();
        location.setLat(22.55);
        location.set_long(88.35);
        location.setLocation_name("Park Street, Kolkata");
        doctor.setLocation(location);
        // A null rating leaves ratings unset, which the screens show as 0.0.
        if (rating != null) {
            Ratings ratings = new Ratings();
            ratings.setAverage(rating);
            doctor.setRatings(ratings);
        }
        doctor.setSchedule(schedule);
        // No services gives an empty list, so that doctor matches no category.
        doctor.setServices_available(Arrays.asList(services));
        // The record is written before user_id is set, so the stored doctor lacks it while the
        // returned model carries the key.
        FirebaseDatabase.getInstance().getReference().child("doctors").child(id).setValue(doctor);
        doctor.setUser_id(id);
        return doctor;
    }

    /** Every day open from begin to end, except the closed one (a key of DAYS). */
    private static Schedule week(String closed, String begin, String end) {
        // closed may be null, and then no day equals it and every day is open.
        List<String> days = new ArrayList<>();
        for (String day : DAYS) {
            days.add(day + ":{is_open:" + !day.equals(closed) + ",timings:[{begin_time:'" + begin
                    + "',end_time:'" + end + "'}]}");
        }
        // Gson's fromJson(String) parses leniently, which allows the unquoted keys and
        // single-quoted strings.
        return new Gson().fromJson("{" + TextUtils.join(",", days) + "}", Schedule.class);
    }

    private static Calendar nextWeek() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        return day;
    }

    /** A Calendar, Date or epoch millis as "dd MMMM yyyy". */
    private static String date(Object day) {
        // SimpleDateFormat.format takes a Date or a Number of epoch millis, so both pass through
        // as they are; a Calendar becomes its Date first.
        return new SimpleDateFormat("dd MMMM yyyy").format(day instanceof Calendar ? ((Calendar) day).getTime() : day);
    }

    /** The row at that position of the list, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only the rows it lays out, so the list is scrolled, measured at its
        // current size and laid out before the holder is looked up; otherwise off-screen positions
        // give no holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that the view `textId` shows in each row of the list, in order. */
    private static List<String> texts(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Iterates the adapter's count, not the child count, so rows below the visible area are
        // included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The row of the list whose view `textId` shows the text. */
    private static View row(Activity activity, int listId, int textId, String text) {
        // indexOf gives the first match, so when two rows show the same text the first one is
        // returned.
        int position = texts(activity, listId, textId).indexOf(text);
        assertTrue("no row shows " + text, position >= 0);
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    /** Taps the day's cell in the calendar's month grid. */
    private static boolean tapDay(View view, Calendar day) {
        // Searches the view tree depth first for a grid cell whose item is a Date on the same day;
        // other items, such as blank cells, are skipped.
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemAtPosition(i) instanceof Date && date(day).equals(date(grid.getItemAtPosition(i)))) {
                    // performItemClick needs the child on screen, found by subtracting the first
                    // visible position from the adapter position.
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                    idle();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapDay(((ViewGroup) view).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        // No grid in this branch held the day.
        return false;
    }
}
