/*
 * Lets a patient rate a doctor after an appointment and folds that rating into the doctor's stored
 * running averages. onCreate reads doctor_id and appointment_id from the launching intent and
 * listens on doctors/<doctor_id>/ratings, keeping the latest stored Ratings in the ratings field.
 * The save click reads five rating bars and four yes/no buttons and updates every mean using the
 * old count. It then raises the count, recomputes the overall average, writes the whole object
 * back and marks the appointment as rated.
 */
package com.prisania.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.model.doctor.Ratings;
import com.prisania.utils.AppController;

public class RateDoctorActivity extends AppCompatActivity {

    /**
     * The launching intent; its doctor_id and appointment_id extras pick the ratings node read
     * here and the appointment marked rated on save.
     */
    private Intent intent;
    private RatingBar comfortRB, friendlyRB, sensitiveRB, enviourmentRB, staffRB;
    private FrameLayout progressPB;
    private RadioGroup toggle, toggle1, toggle2, toggle3, toggle4;
    private RadioButton yes, yes1, yes2, yes3, yes4;
    private TextView saveTV;
    private FirebaseDatabase databaseRef;
    private Query query;
    private ValueEventListener ratingsListener;
    private Toolbar includeToolbar;
    private String doctor_id;
    private String appointment_id;
    /**
     * Latest snapshot of the doctor's ratings, replaced on each data change; while it is null the
     * save click starts from a new Ratings.
     */
    private Ratings ratings;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_doctor);

        databaseRef = AppController.getInstance().getFirebaseDatabase();
        initViews();
        intent = getIntent();

        // Both ids are read only when an intent is present; the query path needs doctor_id, and
        // the save click uses both ids.
        if (intent != null) {
            doctor_id = intent.getStringExtra("doctor_id");
            appointment_id = intent.getStringExtra("appointment_id");
            query = databaseRef.getReference().child("doctors").child(doctor_id).child("ratings");
            progressPB.setVisibility(View.VISIBLE);
            // A value listener fires once with the current data and again on every later change,
            // so ratings tracks the newest stored averages while the screen is open; the returned
            // handle is kept for onDestroy.
            ratingsListener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // getValue maps the node onto Ratings and gives null when the doctor has no
                    // ratings node yet, which the save click treats as a first rating.
                    ratings = dataSnapshot.getValue(Ratings.class);
                    progressPB.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On a cancelled read only the spinner is hidden; ratings keeps whatever it
                    // last held.
                    progressPB.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Binds the views, sets up the toolbar, then attaches the save handler that does all the
     * rating math.
     */
    private void initViews() {
        includeToolbar = findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP tints the back icon white while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Rate Doctor");

        comfortRB = findViewById(R.id.comfortRB);
        friendlyRB = findViewById(R.id.friendlyRB);
        sensitiveRB = findViewById(R.id.sensitiveRB);
        enviourmentRB = findViewById(R.id.enviourmentRB);
        staffRB = findViewById(R.id.staffRB);
        toggle = findViewById(R.id.toggle);
        toggle1 = findViewById(R.id.toggle1);
        toggle2 = findViewById(R.id.toggle2);
        toggle3 = findViewById(R.id.toggle3);
        toggle4 = findViewById(R.id.toggle4);
        yes = findViewById(R.id.yes);
        yes1 = findViewById(R.id.yes1);
        yes2 = findViewById(R.id.yes2);
        yes3 = findViewById(R.id.yes3);
        yes4 = findViewById(R.id.yes4);
        saveTV = findViewById(R.id.saveTV);
        progressPB = findViewById(R.id.progressPB);

        // All reading of the form and writing to the database happens in this handler, and the
        // activity finishes at its end.
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratings == null) {
                    ratings = new Ratings();
                }
                // A field with no stored value takes the bar's value directly. Any other field
                // becomes the mean of its stored mean over the stored count and this rating.
                if (ratings.getComfort() != null) {
                    // Example: stored comfort 4.0 over count 3 with a bar value of 2.0 gives (4.0
                    // × 3 + 2.0) / 4 = 3.5. The old count is right here because it is raised only
                    // after every field is updated.
                    float comfort = ratings.getComfort() * ratings.getCount() + comfortRB.getRating();
                    float countComfort = comfort / (ratings.getCount() + 1);
                    ratings.setComfort(countComfort);
                } else {
                    ratings.setComfort(comfortRB.getRating());
                }

                if (ratings.getFriendly() != null) {
                    float friendly = ratings.getFriendly() * ratings.getCount() + friendlyRB.getRating();
                    float countFriendly = friendly / (ratings.getCount() + 1);
                    ratings.setFriendly(countFriendly);
                } else {
                    ratings.setFriendly(friendlyRB.getRating());
                }
                if (ratings.getSensitive() != null) {
                    float sensitive = ratings.getSensitive() * ratings.getCount() + sensitiveRB.getRating();
                    float countSensitive = sensitive / (ratings.getCount() + 1);
                    ratings.setSensitive(countSensitive);
                } else {
                    ratings.setSensitive(sensitiveRB.getRating());
                }
                if (ratings.getEnvironment() != null) {
                    float environments = ratings.getEnvironment() * ratings.getCount() + enviourmentRB.getRating();
                    float countEnvironments = environments / (ratings.getCount() + 1);
                    ratings.setEnvironment(countEnvironments);
                } else {
                    ratings.setEnvironment(enviourmentRB.getRating());
                }
                if (ratings.getStaff() != null) {
                    float staff = ratings.getStaff() * ratings.getCount() + staffRB.getRating();
                    float countStaff = staff / (ratings.getCount() + 1);
                    ratings.setStaff(countStaff);
                } else {
                    ratings.setStaff(staffRB.getRating());
                }

                // The yes/no answers map as yes→unsolicited, yes1→condescending, yes2→visit_again
                // and yes3→privacy. They enter each field's mean as 5 for "yes" and 0 for "no".
                if (yes.isChecked()) {
                    if (ratings.getUnsolicited() != null) {
                        float unsolicited = ratings.getUnsolicited() * ratings.getCount() + 5;
                        float countUnsolicited = unsolicited / (ratings.getCount() + 1);
                        ratings.setUnsolicited(countUnsolicited);
                    } else {
                        ratings.setUnsolicited((float) 5.0);
                    }
                } else {
                    // A "no" adds a 0 to the mean, which scales the old mean by count / (count +
                    // 1); for example 5.0 over count 3 becomes 5.0 × 3 / 4 = 3.75. With no stored
                    // value the field starts at 0.
                    ratings.setUnsolicited(ratings.getUnsolicited() != null ? ratings.getUnsolicited() * ratings.getCount() / (ratings.getCount() + 1) : 0);

                }
                if (yes1.isChecked()) {
                    if (ratings.getCondescending() != null) {
                        float condescending = ratings.getCondescending() * ratings.getCount() + 5;
                        float countCondescending = condescending / (ratings.getCount() + 1);
                        ratings.setCondescending(countCondescending);
                    } else {
                        ratings.setCondescending((float) 5.0);
                    }

                } else {
                    ratings.setCondescending(ratings.getCondescending() != null ? ratings.getCondescending() * ratings.getCount() / (ratings.getCount() + 1) : 0);
                }
                if (yes2.isChecked()) {
                    if (ratings.getVisit_again() != null) {
                        float visitAgain = ratings.getVisit_again() * ratings.getCount() + 5;
                        float countVisitAgain = visitAgain / (ratings.getCount() + 1);
                        ratings.setVisit_again(countVisitAgain);
                    } else {
                        ratings.setVisit_again((float) 5.0);
                    }
                } else {
                    ratings.setVisit_again(ratings.getVisit_again() != null ? ratings.getVisit_again() * ratings.getCount() / (ratings.getCount() + 1) : 0);
                }
                if (yes3.isChecked()) {
                    if (ratings.getPrivacy() != null) {
                        float privacy = ratings.getPrivacy() * ratings.getCount() + 5;
                        float countPrivacy = privacy / (ratings.getCount() + 1);
                        ratings.setPrivacy(countPrivacy);
                    } else {
                        ratings.setPrivacy((float) 5.0);
                    }

                } else {
                    ratings.setPrivacy(ratings.getPrivacy() != null ? ratings.getPrivacy() * ratings.getCount() / (ratings.getCount() + 1) : 0);
                }
                // The count is raised last, after every field has used the old value; a missing
                // count starts at 1.
                if (ratings.getCount() != null) {
                    ratings.setCount(ratings.getCount() + 1);
                } else {
                    ratings.setCount((float) 1.0);
                }
                // Overall average across the nine rating fields
                float sum = ratings.getComfort() + ratings.getPrivacy() + ratings.getVisit_again() + ratings.getCondescending() + ratings.getUnsolicited() + ratings.getStaff() + ratings.getSensitive() + ratings.getEnvironment() + ratings.getFriendly();
                // Example: nine fields summing to 27 give an average of 3.0.
                ratings.setAverage((double) (sum / 9.0F));
                // The toast and finish run right away; the two writes below are started without
                // waiting for them to complete.
                Toast.makeText(RateDoctorActivity.this, "You have successfully rated this appointment", Toast.LENGTH_SHORT).show();
                // setValue replaces the whole ratings node with this object, so every mean, the
                // count and the average are written together.
                databaseRef.getReference().child("doctors").child(doctor_id).child("ratings").setValue(ratings);
                // Setting rated to true drops this appointment from the list in RateListActivity,
                // which skips rated appointments.
                databaseRef.getReference().child("appointments").child(appointment_id).child("rated").setValue(true);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow closes the screen; true is returned for every item, marking it
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (ratingsListener != null) {
            query.removeEventListener(ratingsListener);
        }
    }
}
