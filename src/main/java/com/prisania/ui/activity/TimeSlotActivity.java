/*
 * Shows the time slots of one doctor's date and lets a patient book one. onCreate reads the chosen
 * DocDate, the doctor's profile, a seat count and a doctor flag from the launching intent. It
 * formats the date's epoch-millisecond value as "dd MMMM yyyy" and gives the date's slot list to
 * TimeSlotAdapter. bookAppointement opens a confirmation dialog whose OK button writes a new
 * record under "appointments" and restarts MainActivity. getBookedTimeSlot listens to the doctor's
 * appointments, turns each booked time on the shown date into the slot-label format, and removes
 * matching labels from timeList before refreshing the adapter.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.DocDate;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.adapter.TimeSlotAdapter;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeSlotActivity extends AppCompatActivity {
    private RecyclerView datesListRV;
    private LinearLayoutManager linearLayoutManager;
    private TimeSlotAdapter timeslotAdapter;
    private int currenthour;
    private int currentMinute;
    private DocDate docDate;
    private boolean isDoctor;
    private Intent intent;
    private Toolbar includeToolbar;
    private DoctorModel docModel;
    private SharedPreferences sharedPreference;
    private Dialog dialog1;
    private String time;
    private Calendar currentCalendar;
    private AsyncTask<Void, Void, Void> calculateTask;
    /**
     * Parses stored appointment times once their comma has been removed; it holds the date pattern
     * followed by "hh:mm a".
     */
    private SimpleDateFormat timeFormat;
    private long timeInMillis;
    private Date dateWithTime;
    private Calendar myCalendar;
    Calendar calendar;
    private FrameLayout progressPB;
    private String timeString;
    private FirebaseDatabase mDatabase;
    /**
     * Slot labels checked against booked times in getBookedTimeSlot. Entries are only ever removed
     * here, and the list starts empty.
     */
    ArrayList<String> timeList = new ArrayList<>();
    /**
     * The selected date as "dd MMMM yyyy". It is the prefix of every appointment time saved here
     * and the key used to match bookings to this date.
     */
    String dateString;
    private int no_of_seats;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dates);
        mDatabase = AppController.getInstance().getFirebaseDatabase();
        // The date part matches dateFormat, so a stored "<dateString>, 02:30 PM" becomes
        // "<dateString> 02:30 PM" after the comma is dropped and parses with this pattern.
        timeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm a");
        myCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(System.currentTimeMillis()));
        sharedPreference = getSharedPreferences("shared_preference", MODE_PRIVATE);
        initViews();
        intent = getIntent();
        if (intent != null) {
            docDate = (DocDate) intent.getSerializableExtra("doc_date_model");
            docModel = (DoctorModel) intent.getSerializableExtra("doctor_profile");
            no_of_seats = intent.getIntExtra("no_of_seats", 0);
            isDoctor = intent.getBooleanExtra("is_doctor", false);
            // getDate() holds epoch milliseconds as a string; a non-numeric value makes parseLong
            // throw NumberFormatException.
            Date date = new Date(Long.parseLong(docDate.getDate()));
            dateString = dateFormat.format(date);

        }
        linearLayoutManager = new LinearLayoutManager(this);
        datesListRV.setLayoutManager(linearLayoutManager);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, drawable, 0);

        datesListRV.addItemDecoration(itemDecoration);

        // isDoctor is handed to the adapter so it can render slots differently for doctors.
        timeslotAdapter = new TimeSlotAdapter(this, isDoctor);
        datesListRV.setAdapter(timeslotAdapter);

        // The first display uses the date's own slot list, plus the raw epoch string rather than
        // the formatted date.
        timeslotAdapter.update(docDate.getList(), docDate.getDate());

    }

    private void initViews() {
        datesListRV = findViewById(R.id.datesListRV);
        includeToolbar = findViewById(R.id.includeToolbar);
        progressPB = findViewById(R.id.progressPB);

        // The toolbar must be set as the action bar first; otherwise getSupportActionBar() returns
        // null in the following calls.
        setSupportActionBar(includeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP tints the back arrow's opaque pixels with the given colour while keeping its
        // shape.
        upArrow.setColorFilter(getResources().getColor(R.color.one_a), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.one_a));
        includeToolbar.setTitle("Select Time");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up arrow closes the screen, but every item returns true, so each selection is
        // treated as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * time is the chosen slot label; it is stored as dateString + ", " + time, which is the shape
     * getBookedTimeSlot later parses.
     */
    public void bookAppointement(String time) {
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_book_success);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not cancelable, so only the OK or Cancel views can close the dialog.
        dialog1.setCancelable(false);
        final TextView okView = dialog1.findViewById(R.id.okTV);
        final TextView docNameView = dialog1.findViewById(R.id.docNameTV);
        final TextView emailView = dialog1.findViewById(R.id.emailTV);
        docNameView.setText("Dr. " + Utilities.capitalize(docModel.getFirstname() + " " + docModel.getLastname()));
        emailView.setText("Registered Email: " + sharedPreference.getString("email", ""));

        final TextView cancelView = dialog1.findViewById(R.id.cancelTV);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // push().getKey() makes a unique, time-ordered key on the device without writing
                // anything. The same key is stored as appointment_id, so each record carries its
                // own node key.
                String key = mDatabase.getReference().child("appointments").push().getKey();
                AppointementModel appointment = new AppointementModel();
                appointment.setAppointment_id(key);
                appointment.setPatient_name(sharedPreference.getString("user_name", ""));
                // New appointments start unconfirmed, uncompleted, uncanceled and unrated.
                appointment.setCompleted(false);
                appointment.setConfirmed(false);
                appointment.setCanceled(false);
                appointment.setDoctor_id(docModel.getUser_id());
                appointment.setDoctor_name(docModel.getFirstname() + " " + docModel.getLastname());
                appointment.setRated(false);
                appointment.setTime(dateString + ", " + time);
                // Read from the "uid" preference, with an empty string if it is absent.
                appointment.setPatient_id(sharedPreference.getString("uid", ""));

                // The write is not awaited; the dialog closes and navigation starts at once.
                mDatabase.getReference().child("appointments").child(key).setValue(appointment);
                dialog1.dismiss();
                Intent intent1 = new Intent(TimeSlotActivity.this, MainActivity.class);
                // Clearing the task leaves MainActivity as the only screen, so Back cannot reach
                // the booking screens.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    private void getBookedTimeSlot() {

        // addValueEventListener fires once with the current data and again on every change to this
        // doctor's appointments. Each call removes more labels from the shared timeList and
        // refreshes the adapter.
        mDatabase.getReference().child("appointments").orderByChild("doctor_id").equalTo(docModel.getUser_id()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Iterable<DataSnapshot> snapshot = dataSnapshot.getChildren();
                for (DataSnapshot noteSnapshot : snapshot) {
                    AppointementModel appointmentModel = noteSnapshot.getValue(AppointementModel.class);
                    String dateStr = appointmentModel.getTime();
                    // A substring match on the formatted date keeps only bookings made for the
                    // date on this screen.
                    if (dateStr.contains(dateString)) {

                        // Drop the slots already booked on this date from the list
                        try {
                            // Removing the comma makes the string fit timeFormat. For "<date>,
                            // 02:30 PM", HOUR_OF_DAY is 14, MINUTE is 30 and AM_PM is PM.
                            dateWithTime = timeFormat.parse(appointmentModel.getTime().replace(",", ""));
                            myCalendar.setTime(dateWithTime);
                            int hour1 = myCalendar.get(Calendar.HOUR_OF_DAY);
                            int minute1 = myCalendar.get(Calendar.MINUTE);
                            int aMPM = myCalendar.get(Calendar.AM_PM);
                            // HOUR_OF_DAY runs 0 to 23, so subtracting 12 gives the 12-hour value:
                            // 14 becomes 2, and the label becomes "2:30 PM".
                            if (hour1 >= 12) hour1 = hour1 - 12;

                            // A zero minute is written as "0" followed by 0, so 9:00 gives "9:00
                            // AM". Other minutes are appended as they are, and hours get no
                            // leading zero.
                            if (minute1 == 0) {
                                if (aMPM == Calendar.AM)
                                    timeString = hour1 + ":" + "0" + minute1 + " AM";
                                else
                                    timeString = hour1 + ":" + "0" + minute1 + " PM";
                            } else {
                                if (aMPM == Calendar.AM)
                                    timeString = hour1 + ":" + minute1 + " AM";
                                else
                                    timeString = hour1 + ":" + minute1 + " PM";

                            }

                            Log.e("Time: ", timeString);
                            // Each label is compared to the booking case-insensitively, and
                            // matching labels are removed.
                            for (int i = 0; i < timeList.size(); i++) {
                                if (timeList.get(i).equalsIgnoreCase(timeString)) {
                                    timeList.remove(i);
                                }
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Runs after every snapshot, even one with no matching bookings, passing the same
                // epoch date string as onCreate.
                timeslotAdapter.update(timeList, docDate.getDate());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

}
