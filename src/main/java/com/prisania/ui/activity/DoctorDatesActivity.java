/*
 * Lists the dates in the current and following week on which the doctor passed in the intent is
 * open, and works out how many bookable half-hour slots each date has. onCreate turns the doctor's
 * weekly schedule into DocDate entries in scheduleOpen, then getBookCount listens to that doctor's
 * appointments, keeping bookedSeatList current and handing scheduleOpen to the adapter after each
 * change. getBookSeats reads bookedSeatList and shared formatting fields to build a date's free
 * time labels, stores them on the DocDate and returns their count, so it gives full results only
 * after the first snapshot has filled bookedSeatList. gotoTimeSlot passes a chosen date and seat
 * count on to TimeSlotActivity.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.DocDate;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.model.doctor.Schedule;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.adapter.DatesAdapter;
import com.prisania.utils.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DoctorDatesActivity extends AppCompatActivity {

    private RecyclerView datesListRV;
    private LinearLayoutManager linearLayoutManager;
    private DatesAdapter datesAdapter;
    private Toolbar includeToolbar;
    /**
     * Open days in calendar order, built once in onCreate and never changed by later booking
     * snapshots.
     */
    private ArrayList<DocDate> scheduleOpen = new ArrayList<>();
    private DoctorModel docModel;
    private Intent intent;
    private FirebaseDatabase mDatabase;
    private Query nameQuery;
    private ValueEventListener bookingsListener;
    private Schedule schedule;
    Calendar calendar;
    private int count = 0;
    private RelativeLayout noDataRL;
    private TextView noDataTV;
    private String doc_name;
    private FrameLayout progressPB;
    private Dialog dialog1;
    /**
     * Every appointment of this doctor from the latest snapshot, canceled ones included;
     * getBookSeats filters them per date.
     */
    private ArrayList<AppointementModel> bookedSeatList = new ArrayList<>();
    /**
     * Reassigned, not cleared, at the start of each getBookSeats call, so a list already stored on
     * one DocDate is not altered by the next call.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    private SharedPreferences sharedPreference;
    private SimpleDateFormat sdateFormat;
    private String dateString;
    private String timeString;
    /**
     * Fixed to the moment the screen opened; the one-hour cutoff in getBookSeats is measured from
     * here, not from the time of each call.
     */
    private Calendar currentCalendar;
    private SimpleDateFormat timeFormat;
    private Calendar myCalendar;
    private Date dateWithTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dates);
        mDatabase = AppController.getInstance().getFirebaseDatabase();
        sdateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        currentCalendar = Calendar.getInstance();
        myCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(System.currentTimeMillis()));
        // Same pattern as booking times after their comma is removed.
        timeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm a");

        initViews();
        intent = getIntent();
        if (intent != null) {
            docModel = (DoctorModel) intent.getSerializableExtra("doctor_profile");
            schedule = docModel.getSchedule();
            doc_name = intent.getStringExtra("doctor_name");
            // Starts listening before the dates exist; the adapter only receives scheduleOpen
            // inside the listener.
            getBookCount();
            // Current week from today on, then the whole following week
            for (int count1 = 0; count1 < 2; count1++) {
                if (schedule != null) {
                    calendar = Calendar.getInstance();
                    int day1 = Calendar.SUNDAY;
                    // On the first pass day1 is today's weekday, so the checks below keep only
                    // today and later days; on the second pass day1 is SUNDAY, the lowest value,
                    // so every open day passes. Example: on a Wednesday the first pass adds
                    // Wednesday to Saturday and the second adds Sunday to Saturday of the next
                    // week.
                    if (count1 == 0) {
                        day1 = calendar.get(Calendar.DAY_OF_WEEK);
                    }
                    calendar.setTime(new Date(System.currentTimeMillis()));
                    // Adding 0 or 1 to DAY_OF_WEEK_IN_MONTH keeps this week or moves one week
                    // ahead; the set calls below then move to each weekday within it.
                    calendar.add(Calendar.DAY_OF_WEEK_IN_MONTH, count1);

                    if (schedule.getSun() != null && schedule.getSun().isIs_open() && day1 <= Calendar.SUNDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Sunday");
                        // Stored as epoch millis text, keeping the current time of day;
                        // getBookSeats formats only its date part.
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getSun().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getMon() != null && schedule.getMon().isIs_open() && day1 <= Calendar.MONDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Monday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getMon().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getTue() != null && schedule.getTue().isIs_open() && day1 <= Calendar.TUESDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Tuesday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getTue().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getWed() != null && schedule.getWed().isIs_open() && day1 <= Calendar.WEDNESDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Wednesday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getWed().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getThu() != null && schedule.getThu().isIs_open() && day1 <= Calendar.THURSDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Thursday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getThu().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getFri() != null && schedule.getFri().isIs_open() && day1 <= Calendar.FRIDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Friday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getFri().getTimings());
                        scheduleOpen.add(docDate);
                    }
                    if (schedule.getSat() != null && schedule.getSat().isIs_open() && day1 <= Calendar.SATURDAY) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        DocDate docDate = new DocDate();
                        docDate.setDay("Saturday");
                        docDate.setDate("" + calendar.getTimeInMillis());
                        docDate.setTimeList(schedule.getSat().getTimings());
                        scheduleOpen.add(docDate);
                    }

                }

            }
        }
        linearLayoutManager = new LinearLayoutManager(this);
        datesListRV.setLayoutManager(linearLayoutManager);

        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                dividerDrawable, 0);
        datesListRV.addItemDecoration(itemDecoration);

        datesAdapter = new DatesAdapter(this, doc_name);
        datesListRV.setAdapter(datesAdapter);


    }


    private void initViews() {
        datesListRV = findViewById(R.id.datesListRV);
        noDataRL = findViewById(R.id.noDataRL);
        noDataTV = findViewById(R.id.noDataTV);
        progressPB = findViewById(R.id.progressPB);

        includeToolbar = findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.one_a),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.one_a));
        includeToolbar.setTitle("Select Date");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void getBookCount() {
        nameQuery = mDatabase.getReference().child("appointments").orderByChild("doctor_id")
                .equalTo(docModel.getUser_id());
        progressPB.setVisibility(View.VISIBLE);

        bookingsListener = nameQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds all of the doctor's bookings, so it replaces the last one's.
                bookedSeatList.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    AppointementModel appointment = ds.getValue(AppointementModel.class);
                    bookedSeatList.add(appointment);
                }
                // The empty message depends only on the schedule, not on bookings, so it shows
                // when no day is open in either week.
                if (scheduleOpen.size() != 0) {
                    noDataRL.setVisibility(View.GONE);
                    // Runs on every bookings change, after bookedSeatList is refreshed, so the
                    // adapter can recount free seats.
                    datesAdapter.update(scheduleOpen);
                } else {
                    noDataRL.setVisibility(View.VISIBLE);
                    noDataTV.setText("No Appointments For Today");

                }
                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure bookedSeatList stays as it was and the dates are not handed to the
                // adapter.
                progressPB.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keys used here must match those TimeSlotActivity reads.
     */
    public void gotoTimeSlot(DocDate docDate, int noOfSeats) {
        Intent timeIntent = new Intent(DoctorDatesActivity.this, TimeSlotActivity.class);
        timeIntent.putExtra("doc_date_model", docDate);
        timeIntent.putExtra("doctor_profile", docModel);
        timeIntent.putExtra("no_of_seats", noOfSeats);
        startActivity(timeIntent);
    }

    /**
     * Used to get the No Of Available appointments
     */

    public int getBookSeats(final String doc_uId, DocDate docDate) {
        // doc_uId is not read; the bookings come from the listener set up in getBookCount.
        timeList = new ArrayList<>();

        int noofSeats = 0;
        // noofSeats sums twice the whole hours of every timing of the day, skipping timings with
        // an empty begin or end. Example: "09:00 am" to "12:30 pm" gives 6 and "02:00 pm" to
        // "04:00 pm" gives 4, so 10 in all.
        for (int i = 0; i < docDate.getTimeList().size(); i++) {
            if (!docDate.getTimeList().get(i).getBegin_time().isEmpty() &&
                    !docDate.getTimeList().get(i).getEnd_time().isEmpty()) {
                noofSeats = noofSeats + getNoofSeats(docDate.getTimeList().get(i).getBegin_time(), docDate.getTimeList().get(i).getEnd_time());

            }
        }
        // dateString is both the prefix for parsing each begin time and the text matched against
        // booking times below.
        Date date1 = new Date(Long.parseLong(docDate.getDate()));
        dateString = sdateFormat.format(date1);

        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy hh:mm a", Locale.getDefault());
        for (int i = 0; i < docDate.getTimeList().size(); i++) {

            try {
                // Example: "05 March 2020" + " " + "09:00 am" parses to 9:00 on that day; a timing
                // that fails to parse is skipped and the rest continue.
                Date startDateTime = format.parse(dateString + " " + docDate.getTimeList().get(i).getBegin_time());
                Calendar calendar = Calendar.getInstance();      // gets a calendar using the default time zone and locale.
                calendar.setTime(startDateTime);

                // The bound is the day's total, not this timing's own count, so the break on the
                // end label is what normally stops each timing.
                for (int j = 0; j <= noofSeats; j++) {
                    // The step comes after each label, so the first label is the begin time. Each
                    // timing yields at most noofSeats + 1 labels.
                    // HOUR runs from 0 to 11, so 0 is shown as 12. Labels have no leading
                    // zero: 14:30 becomes "2:30 pm" and 15:00 becomes "3:00 pm".
                    int hour = calendar.get(Calendar.HOUR);        // gets hour in 12h format
                    if (hour == 0) {
                        hour = 12;
                    }
                    int minute = calendar.get(Calendar.MINUTE);
                    int apm = calendar.get(Calendar.AM_PM);
                    String time = "";
                    if (minute == 0) {
                        if (hour < 10) {
                            time = hour + ":" + minute + "0";
                        } else {
                            time = hour + ":" + minute + "0";
                        }
                    } else {
                        if (hour < 10) {
                            time = hour + ":" + minute;
                        } else {
                            time = hour + ":" + minute;
                        }
                    }
                    if (apm == Calendar.AM) {
                        time = time + " am";
                    } else {
                        time = time + " pm";
                    }
                    // The end label is never offered; a timing from 9:00 to 12:30 stops here
                    // before adding "12:30 pm".
                    if (time.equalsIgnoreCase(docDate.getTimeList().get(i).getEnd_time())) {
                        break;
                    }
                    // Only slots starting more than an hour from now
                    if ((currentCalendar.getTimeInMillis() + (60 * 60 * 1000)) < calendar.getTimeInMillis()) {
                        timeList.add(time);
                    }



                    calendar.add(Calendar.MINUTE, 30);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Only bookings whose time text contains this date and that are not canceled take a slot
        // away.
        for (int i = 0; i < bookedSeatList.size(); i++) {
            if (bookedSeatList.get(i).getTime().contains(dateString)) {
                if (!bookedSeatList.get(i).isCanceled()) {
                    try {
                        // Booking times carry a comma after the year; removing it lets timeFormat
                        // parse them.
                        dateWithTime = timeFormat.parse(bookedSeatList.get(i).getTime().replace(",", ""));
                        myCalendar.setTime(dateWithTime);
                        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
                        int minute = myCalendar.get(Calendar.MINUTE);
                        int apm = myCalendar.get(Calendar.AM_PM);
                        // HOUR_OF_DAY is turned into a 12-hour value. Example: "05 March 2020,
                        // 02:30 pm" gives 14, then 2, then "2:30 PM", which equals the label "2:30
                        // pm" without regard to case.
                        if (hour >= 12) {
                            hour = hour - 12;
                        }
                        if (hour == 0) {
                            hour = 12;
                        }
                        // With minute 0 this builds "9:00 AM" from ":0" plus the 0, the same
                        // digits as the label "9:00 am".
                        if (minute == 0) {
                            if (apm == Calendar.AM) {
                                timeString = hour + ":0" + minute + " AM";
                            } else {
                                timeString = hour + ":0" + minute + " PM";
                            }
                        } else {
                            if (apm == Calendar.AM) {
                                timeString = hour + ":" + minute + " AM";
                            } else {
                                timeString = hour + ":" + minute + " PM";
                            }

                        }
                        Log.e("Time: ", "" + timeString);
                        for (int j = 0; j < timeList.size(); j++) {
                            // Removing by index inside an ascending loop means the element after a
                            // removed one is not compared on this pass.
                            if (timeList.get(j).equalsIgnoreCase(timeString)) {
                                timeList.remove(j);

                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        // The DocDate keeps the free labels for later use; the return value is their count, not
        // the noofSeats total.
        docDate.setList(timeList);
        return timeList.size();
    }

    /**
     * Returns twice the whole hours between two "hh:mm a" times, dropping leftover minutes.
     * Example: "09:00 am" to "12:30 pm" is 3.5 hours, so hours is 3 and the result 6. A parse
     * failure or an end before the start gives 0.
     */
    private int getNoofSeats(String start_time, String end_time) {
        long hours = 0, minutes = 0;
        int noofseats = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date date1 = format.parse(start_time);
            Date date2 = format.parse(end_time);
            long difference = date2.getTime() - date1.getTime();
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            // days is 0 for two times on the same parsed day, so hours is just the difference in
            // whole hours.
            hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            minutes = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (hours < 0) {
            hours = 0;
        }
        if (hours != 0) {
            // Dividing by 0.5 doubles the hours, giving half-hour slots: 3 hours become 6.
            noofseats = (int) (hours / 0.5);
        }
        return noofseats;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (bookingsListener != null) {
            nameQuery.removeEventListener(bookingsListener);
        }
    }
}
