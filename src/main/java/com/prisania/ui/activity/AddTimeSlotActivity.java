/*
 * Shows and adds the time slots for one weekday in a doctor's schedule. onCreate takes the
 * DoctorModel and a day code from the launching Intent, picks that day's Timing_ list out of the
 * Schedule, and hands it to an AddSlotAdapter in the RecyclerView. Tapping the add label opens a
 * dialog whose start and end time pickers share one Calendar. OK appends a Timing_ built from the
 * two displayed strings to timeList, writes the whole list to Firebase under
 * doctors/<doctor_id>/schedule/<day>, and refreshes the adapter from the same list.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.DocDate;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.model.doctor.Mon;
import com.prisania.model.doctor.Schedule;
import com.prisania.model.doctor.Timing_;
import com.prisania.ui.activity.adapter.AddSlotAdapter;
import com.prisania.utils.AppController;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTimeSlotActivity extends AppCompatActivity {

    private RecyclerView datesListRV;
    private Toolbar includeToolbar;
    private LinearLayoutManager linearLayoutManager;
    private FirebaseDatabase mDatabase;
    private DocDate docDate;
    String dateString;
    private Intent intent;
    Calendar calendar;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM YYYY");
    private DoctorModel docModel;
    private String day;
    private Schedule schedule;
    private Dialog dialog1;
    private TextView addSlotTV;
    /**
     * Reset to the current time each time addTimeSlot runs, so a fresh dialog's pickers open at
     * the current time rather than at the last slot entered.
     */
    private Calendar now;
    private TimePickerDialog tpd;
    /**
     * Holds the slots shown and saved for the chosen day. It starts empty and is replaced in
     * onCreate when the schedule has that day. It becomes null there if that day's getTimings
     * returns null, which the OK handler guards against.
     */
    List<Timing_> timeList = new ArrayList<>();
    private SharedPreferences sharedPreference;
    private boolean isDoctor;
    private FirebaseDatabase database;
    private AddSlotAdapter timeslotAdapter;
    private int no_of_seats;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time
        );
        // The "doctor_id" entry of this private preferences file names the Firebase node that
        // every write in the OK handler targets.
        sharedPreference = getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        database = AppController.getInstance().getFirebaseDatabase();
        initViews();
        intent = getIntent();
        if (intent != null) {
            // Preconditions: the launching Intent must carry a DoctorModel under "doctor_model",
            // or getSchedule throws NullPointerException. When that model has a schedule, the
            // "day" extra must also be present, since equalsIgnoreCase is called on it.
            docModel = (DoctorModel) intent.getSerializableExtra("doctor_model");
            schedule = docModel.getSchedule();
            day = intent.getStringExtra("day");
            // Day codes are matched case-insensitively against mon to sun, so "TUE" selects
            // getTue(). An unknown code, a missing day entry or a null schedule leaves timeList as
            // the empty list, and the screen starts with no slots.
            if (schedule != null) {
                if (day.equalsIgnoreCase("mon") && schedule.getMon() != null) {
                    timeList = schedule.getMon().getTimings();
                }
                if (day.equalsIgnoreCase("tue") && schedule.getTue() != null) {
                    timeList = schedule.getTue().getTimings();
                }
                if (day.equalsIgnoreCase("wed") && schedule.getWed() != null) {
                    timeList = schedule.getWed().getTimings();
                }
                if (day.equalsIgnoreCase("thu") && schedule.getThu() != null) {
                    timeList = schedule.getThu().getTimings();
                }
                if (day.equalsIgnoreCase("fri") && schedule.getFri() != null) {
                    timeList = schedule.getFri().getTimings();
                }
                if (day.equalsIgnoreCase("sat") && schedule.getSat() != null) {
                    timeList = schedule.getSat().getTimings();
                }
                if (day.equalsIgnoreCase("sun") && schedule.getSun() != null) {
                    timeList = schedule.getSun().getTimings();
                }
            }
        }
        linearLayoutManager = new LinearLayoutManager(this);
        datesListRV.setLayoutManager(linearLayoutManager);

// add a divider after each item for more clarity
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, dividerDrawable, 0);
        datesListRV.addItemDecoration(dividerItemDecoration);


        timeslotAdapter = new AddSlotAdapter(this);
        datesListRV.setAdapter(timeslotAdapter);
        // Fills the list before any slot is added; the OK handler calls update with this same list
        // after each addition.
        timeslotAdapter.update(timeList);

        mDatabase = AppController.getInstance().getFirebaseDatabase();
    }

    private void initViews() {
        datesListRV = (RecyclerView) findViewById(R.id.datesListRV);
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);

        setSupportActionBar(includeToolbar);
        // getSupportActionBar returns the toolbar that setSupportActionBar has just installed, so
        // these calls configure includeToolbar, with the back arrow tinted white via SRC_ATOP.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable backArrow = getResources().getDrawable(R.drawable.back_icon);
        backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Timings");

        addSlotTV = (TextView) findViewById(R.id.addSlotTV);


        addSlotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTimeSlot();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar back arrow, closes the screen. Every item, unmatched ones included,
        // returns true, so no selection reaches the superclass handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    private void addTimeSlot() {
        now = Calendar.getInstance();
        dialog1 = new Dialog(this);
        // To remove Title From Dialog
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_select_time);
        WindowManager.LayoutParams layoutParams = dialog1.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is not cancelable, so back presses and outside touches do not close it;
        // Cancel and a successful OK are the only ways out.
        dialog1.setCancelable(false);


        // These ids come from dialog_select_time. The two time labels double as state, since OK
        // treats the text "Select Time" as meaning that no time has been picked.
        TextView okTV = (TextView) dialog1.findViewById(R.id.okTV);
        TextView startTimeTV = (TextView) dialog1.findViewById(R.id.startTimeTV);
        TextView endTimeTV = (TextView) dialog1.findViewById(R.id.endTimeTV);
        TextView cancelTV = (TextView) dialog1.findViewById(R.id.cancelTV);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        startTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final false requests 12-hour mode, so the picker shows an AM/PM toggle; it
                // opens at the hour and minute currently held in now.
                tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                // Convert to 12-hour form for display: 15:05 shows as "3:05 PM",
                                // 9:07 as "9:07 AM" and 0:30 as "12:30 AM". The shared calendar
                                // keeps the picked 24-hour time, so either picker reopens there.
                                if (hourOfDay > 12) {
                                    hourOfDay -= 12;
                                } else if (hourOfDay == 0) {
                                    hourOfDay = 12;
                                }
                                String hourString = "" + hourOfDay;
                                String minuteString = minute < 10 ? "0" + minute : "" + minute;
                                now.set(Calendar.HOUR_OF_DAY, view.getSelectedTime().getHour());
                                now.set(Calendar.MINUTE, minute);
                                // The suffix comes from the picker rather than from hourOfDay,
                                // because hourOfDay has already been folded into 1 to 12. For
                                // 12:15, the hour stays 12, isAM is false, and the label reads
                                // "12:15 PM".
                                if (view.getSelectedTime().isAM()) {
                                    startTimeTV.setText(hourString + ":" + minuteString + " AM");
                                } else {
                                    startTimeTV.setText(hourString + ":" + minuteString + " PM");
                                }
                            }
                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        false
                );

                // tpd is a single field: the end label's click replaces it, so only the most
                // recently opened picker instance is kept.
                tpd.show(getFragmentManager(), "Timepickerdialog");
                tpd.setAccentColor(getResources()
                        .getColor(R.color.theme_color));
            }
        });

        endTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same conversion and Calendar updates as the start picker, but writing to
                // endTimeTV. A change to the label format must be made in both listeners so that
                // stored begin and end strings stay alike.
                tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                // For example, 23:45 becomes hour 11 with minute "45" and isAM
                                // false, giving "11:45 PM"; 0:05 gives "12:05 AM".
                                if (hourOfDay > 12) {
                                    hourOfDay -= 12;
                                } else if (hourOfDay == 0) {
                                    hourOfDay = 12;
                                }
                                String hourString = "" + hourOfDay;
                                String minuteString = minute < 10 ? "0" + minute : "" + minute;
                                now.set(Calendar.HOUR_OF_DAY, view.getSelectedTime().getHour());
                                now.set(Calendar.MINUTE, minute);
                                if (view.getSelectedTime().isAM()) {
                                    endTimeTV.setText(hourString + ":" + minuteString + " AM");
                                } else {
                                    endTimeTV.setText(hourString + ":" + minuteString + " PM");
                                }
                            }
                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        false
                );

                tpd.show(getFragmentManager(), "Timepickerdialog1");
                tpd.setAccentColor(getResources()
                        .getColor(R.color.theme_color));
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compared case-insensitively with the layout's placeholder; if either label still
                // holds it, a toast is shown and the dialog stays open.
                if (startTimeTV.getText().toString().equalsIgnoreCase("Select Time")
                        || endTimeTV.getText().toString().equalsIgnoreCase("Select Time")) {
                    Toast.makeText(AddTimeSlotActivity.this, "Please Select Time", Toast.LENGTH_SHORT).show();
                } else {
                    // The slot stores the display strings themselves, such as "3:05 PM", not
                    // numeric times, so begin_time and end_time hold text in this 12-hour format.
                    Timing_ timing_ = new Timing_();
                    timing_.setBegin_time(startTimeTV.getText().toString());
                    timing_.setEnd_time(endTimeTV.getText().toString());
                    // timeList is null when the day's stored getTimings returned null; a new list
                    // then starts that day afresh.
                    if (timeList == null) {
                        timeList = new ArrayList<>();
                    }
                    timeList.add(timing_);
                    // A Mon object serves as the payload for any weekday: is_open is set true and
                    // timings is set to the full list, old slots plus the new one. The setValue
                    // below therefore replaces the day's whole node rather than appending to it.
                    Mon mon = new Mon();
                    mon.setIs_open(true);
                    mon.setTimings(timeList);

                    // Selected TimeSlot Add in firebase
                    if (schedule != null) {
                        // When a schedule is already loaded, only this day's node is rewritten.
                        database.getReference()
                                .child("doctors")
                                .child(sharedPreference.getString("doctor_id", ""))
                                .child("schedule")
                                .child(day)
                                .setValue(mon);
                    } else {
                        // Without a schedule, the doctor record is first written whole with an
                        // empty Schedule, and then the day node is written. Firebase applies one
                        // client's writes in the order they are issued, so the day's slots land on
                        // top of the doctor write instead of being erased by it.
                        Schedule mSchedule = new Schedule();
                        docModel.setSchedule(mSchedule);
                        database.getReference()
                                .child("doctors")
                                .child(sharedPreference.getString("doctor_id", ""))
                                .setValue(docModel);

                        database.getReference()
                                .child("doctors")
                                .child(sharedPreference.getString("doctor_id", ""))
                                .child("schedule")
                                .child(day)
                                .setValue(mon);
                    }
                    // Refreshes the list from timeList right after the writes are issued, without
                    // waiting for Firebase to confirm them.
                    timeslotAdapter.update(timeList);
                    dialog1.dismiss();
                }
            }
        });
        // The listeners are bound before show. Each tap on the add label builds a new dialog with
        // its own listeners.
        dialog1.show();
    }
}
