/*
 * Shows the signed-in patient's appointments as a live list. onCreate builds the views, then
 * attaches a Firebase value listener to the appointments whose patient_id equals the uid kept in
 * shared preferences. On every data change the listener rebuilds the list from the snapshot's
 * children, sorts it by appointment time with StringDateComparator, switches the empty-state panel
 * and hands the list to the adapter. The listener and its query are kept in fields so onDestroy
 * can detach the listener from that same query.
 */
package com.prisania.ui.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.adapter.AppointmentAdapter;
import com.prisania.utils.AppController;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AppointementsListActivity extends AppCompatActivity {

    RecyclerView appointementListRV;

    private RelativeLayout noDataLL;
    private FrameLayout progressPB;
    private Toolbar includeToolbar;
    private TextView noDataTV;
    /**
     * Replaced by a fresh list on each data change, so it only ever holds the latest snapshot.
     */
    private ArrayList<AppointementModel> appointementList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private SharedPreferences sharedPreference;
    private AppointmentAdapter appointmentAdapter;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.getDefault());
    private DatabaseReference mDatabaseRefer;
    private Query query1;
    /**
     * Kept so onDestroy can remove it; addValueEventListener returns the listener it was given.
     */
    private ValueEventListener appointmentsListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        initViews();
        sharedPreference = getSharedPreferences("shared_preference", MODE_PRIVATE);
        mDatabaseRefer = AppController.getInstance().getFirebaseDatabase().getReference();
        linearLayoutManager = new LinearLayoutManager(this);
        appointementListRV.setLayoutManager(linearLayoutManager);
        Drawable dividerDrawable = ContextCompat.getDrawable(AppointementsListActivity.this, R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppointementsListActivity.this, dividerDrawable, 0);
        appointementListRV.addItemDecoration(dividerItemDecoration);
        appointmentAdapter = new AppointmentAdapter(this);
        appointementListRV.setAdapter(appointmentAdapter);

        // Appointments belonging to the signed-in patient
        query1 = mDatabaseRefer.child("appointments").orderByChild("patient_id").equalTo(sharedPreference.getString("uid", ""));
        // The spinner stays up until the first callback hides it, whether that callback is a
        // success or a cancel.
        progressPB.setVisibility(View.VISIBLE);
        appointmentsListener = query1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A new list each time, so repeated callbacks never pile old rows on top of new
                // ones.
                appointementList = new ArrayList<>();

                for (DataSnapshot child : dataSnapshot.getChildren()) {

                    AppointementModel appointementModel = child.getValue(AppointementModel.class);
                    appointementList.add(appointementModel);
                }

                // Sorts oldest first: earlier parsed times compare lower, so 09:00 AM on a day
                // comes before 10:30 AM on the same day.
                Collections.sort(appointementList, new StringDateComparator());

                if (appointementList.size() != 0) {
                    noDataLL.setVisibility(View.GONE);
                } else {
                    noDataLL.setVisibility(View.VISIBLE);
                    noDataTV.setText("No Appointments Available.\n To See Your Appointments Please Book An Appointment \n With A Doctor!");
                }
                appointmentAdapter.update(appointementList);

                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancel the list and empty-state panel are left as they were; only the spinner
                // goes.
                progressPB.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {

        appointementListRV = (RecyclerView) findViewById(R.id.appointementListRV);
        progressPB = (FrameLayout) findViewById(R.id.progressPB);
        noDataLL = (RelativeLayout) findViewById(R.id.noDataLL);
        noDataTV = (TextView) findViewById(R.id.noDataTV);
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        // Not null here, because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(AppointementsListActivity.this, R.color.white));
        includeToolbar.setTitle("Appointments");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the home arrow closes the screen and any other item is
        // consumed with no action.
        return true;
    }

    /**
     * Orders appointments by their time text in the pattern "dd MMMM yyyy, hh:mm a", for example
     * "05 March 2019, 10:30 AM". Because hh with a is the 12-hour clock, 12:15 AM parses to just
     * after midnight and sorts before 01:00 AM. Month names are read in the device's default
     * locale.
     */
    class StringDateComparator implements Comparator<AppointementModel> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");

        @Override
        public int compare(AppointementModel lhs, AppointementModel rhs) {
            try {
                // Both sides must parse on this path; the first failure throws and drops to the
                // fallback below.
                return dateFormat.parse(lhs.getTime()).compareTo(dateFormat.parse(rhs.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A time that fails to parse sorts after every time that parses, and such times keep
            // their text order, so the answer is the same whichever side is asked first.
            boolean lhsParses = dateFormat.parse(lhs.getTime(), new ParsePosition(0)) != null;
            boolean rhsParses = dateFormat.parse(rhs.getTime(), new ParsePosition(0)) != null;
            return lhsParses != rhsParses ? (lhsParses ? -1 : 1) : lhs.getTime().compareTo(rhs.getTime());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (appointmentsListener != null) {
            // Removal has to target query1, the same query the listener was added to.
            query1.removeEventListener(appointmentsListener);
        }
    }
}
