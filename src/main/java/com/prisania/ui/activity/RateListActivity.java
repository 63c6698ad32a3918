/*
 * Lists the signed-in patient's completed appointments that are not yet rated, in a RecyclerView
 * with dividers. onCreate builds the list and queries appointments whose completed flag is true.
 * Each snapshot is filtered on the client by the uid stored in shared preferences and by the rated
 * flag, and the result replaces the adapter's data. An empty result shows a message panel instead.
 */
package com.prisania.ui.activity;

import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.appointement.AppointementModel;
import com.prisania.ui.activity.adapter.RateListAdapter;
import com.prisania.utils.AppController;

import java.util.ArrayList;

public class RateListActivity extends AppCompatActivity {

    private Toolbar includeToolbar;
    private DatabaseReference mDatabaseRefer;
    private FirebaseDatabase mDataBase;
    private Query query;
    private ValueEventListener appointmentsListener;
    private FrameLayout progressPB;
    /**
     * Rebuilt from scratch on every snapshot and then handed to the adapter.
     */
    private ArrayList<AppointementModel> appointementList = new ArrayList<>();
    private RateListAdapter appointmentAdapter;
    RecyclerView appointementListRV;
    private LinearLayoutManager linearLayoutManager;
    private SharedPreferences sharedPreference;
    private RelativeLayout noDataLL;
    private TextView noDataTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        initViews();
        // SignupActivity writes the "uid" key to this same preferences file, and that value
        // decides which appointments belong to this patient.
        sharedPreference = this.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        mDataBase = AppController.getInstance().getFirebaseDatabase();
        mDatabaseRefer = mDataBase.getReference();
        linearLayoutManager = new LinearLayoutManager(this);
        appointementListRV.setLayoutManager(linearLayoutManager);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, dividerDrawable, 0);
        appointementListRV.addItemDecoration(dividerItemDecoration);
        appointmentAdapter = new RateListAdapter(this);
        appointementListRV.setAdapter(appointmentAdapter);
        // The server filters only on completed == true; the patient and rated checks are done in
        // onDataChange.
        query = mDatabaseRefer.child("appointments").orderByChild("completed").equalTo(true);
        progressPB.setVisibility(View.VISIBLE);
        appointmentsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list per snapshot keeps repeated change events from adding the same
                // appointments twice.
                appointementList = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    AppointementModel model = ds.getValue(AppointementModel.class);
                    // Appointments of other patients and ones already rated are skipped; since the
                    // listener stays attached, an appointment marked rated by RateDoctorActivity
                    // drops out on the next snapshot.
                    if (model.getPatient_id().equalsIgnoreCase(sharedPreference.getString("uid", ""))) {
                        if (!model.isRated()) {
                            appointementList.add(model);
                        }
                    }
                }
                // An empty list shows the message panel; the adapter still gets the empty list, so
                // old rows are cleared.
                if (appointementList.size() != 0) {
                    noDataLL.setVisibility(View.GONE);
                } else {
                    noDataLL.setVisibility(View.VISIBLE);
                    noDataTV.setText("No List Available. You Can Rate A Doctor After Completion of An Appointment!");
                }
                appointmentAdapter.update(appointementList);
                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read only the spinner is hidden; the list keeps its last
                // contents.
                progressPB.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        appointementListRV = findViewById(R.id.appointementListRV);
        progressPB = findViewById(R.id.progressPB);
        noDataLL = findViewById(R.id.noDataLL);
        noDataTV = findViewById(R.id.noDataTV);
        includeToolbar = findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Rate Doctor");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is reported handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (appointmentsListener != null) {
            query.removeEventListener(appointmentsListener);
        }
    }
}
