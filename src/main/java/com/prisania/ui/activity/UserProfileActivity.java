/*
 * Shows and edits one patient's stored record in the Firebase Realtime Database: email, first and
 * last name, age, and eight star ratings that make up a survey. onCreate reads the patient id from
 * the launching intent and binds the views. It then attaches a value listener on patients/<id>
 * that fills the form each time that node changes. The save button validates the four text fields,
 * copies them and the ratings into the loaded PatientModel, marks the survey complete and writes
 * the whole model back to the same node. The listener is detached in onDestroy.
 */
package com.prisania.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.model.doctor.patient.PatientModel;
import com.prisania.model.doctor.patient.Q1;
import com.prisania.model.doctor.patient.Q2;
import com.prisania.model.doctor.patient.Q3;
import com.prisania.model.doctor.patient.Q4;
import com.prisania.model.doctor.patient.Q5;
import com.prisania.model.doctor.patient.Q6;
import com.prisania.model.doctor.patient.Q7;
import com.prisania.model.doctor.patient.Q8;
import com.prisania.model.doctor.patient.Survey;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

public class UserProfileActivity extends AppCompatActivity {

    private Toolbar includeToolbar;
    /**
     * Text fields for the profile; saveTV acts as the save button.
     */
    TextView emailET, fnameET, lnameET, ageET, saveTV;
    /**
     * One rating bar per survey question; each is copied into one of the Q1 to Q8 answers on save.
     */
    RatingBar costRB, locationRB, referralRB, privacyRB, associationRB, qualityRB, experienceRB, hearmeoutRB;
    private SharedPreferences sharedPreferences;
    /**
     * Last record read from the database; the save handler edits and writes back this same object,
     * so PatientModel fields not shown on screen keep their loaded values.
     */
    private PatientModel patientModel;
    private Survey survey;
    private FirebaseDatabase databaseRef;
    /**
     * Reference to patients/<patient_id>, kept so onDestroy can remove the listener from the same
     * query it was added to.
     */
    private Query patient;
    private ValueEventListener patientListener;
    private FrameLayout progressPB;
    private Intent intent;
    /**
     * Key of the patient node to read and write, taken from the "patient_id" intent extra.
     */
    private String patient_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById looks the views up in it.
        setContentView(R.layout.activity_user_profile);
        initViews();
        intent = getIntent();
        if (intent != null) {
            patient_id = intent.getStringExtra("patient_id");
        }

        sharedPreferences = getSharedPreferences("shared_preference", MODE_PRIVATE);

        databaseRef = AppController.getInstance().getFirebaseDatabase();

        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // patientModel is only assigned in onDataChange, so it is null until the first
                // snapshot arrives, and saving does nothing until then.
                if (patientModel != null && valid()) {

                    patientModel.setFirstname(fnameET.getText().toString());
                    patientModel.setEmail(emailET.getText().toString());
                    patientModel.setLastname(lnameET.getText().toString());
                    // The age field must hold decimal integer text such as "42" to be parsed here.
                    patientModel.setAge(Integer.parseInt(ageET.getText().toString()));

                    // A fresh Survey replaces any stored one, so every question is rewritten on
                    // each save.
                    Survey survey = new Survey();

                    // Each answer keeps only the whole-number part of the rating
                    Q1 q1 = new Q1();
                    // The float rating is turned into text and cut before the dot. For example,
                    // 3.5f gives "3.5", then "3" and the answer 3. A zero rating gives "0.0" and
                    // the answer 0.
                    q1.setAnswer(Integer.parseInt((costRB.getRating() + "").substring(0, (costRB.getRating() + "").indexOf("."))));
                    // All eight questions are star ratings, so none is marked as yes/no.
                    q1.setIsYesNo(false);
                    q1.setQText("Cost");
                    survey.setCost(q1);


                    Q2 q2 = new Q2();
                    q2.setAnswer(Integer.parseInt((experienceRB.getRating() + "").substring(0, (experienceRB.getRating() + "").indexOf("."))));
                    q2.setIsYesNo(false);
                    q2.setQText("Doctor's Experience");
                    survey.setExperience(q2);


                    Q4 q4 = new Q4();
                    q4.setAnswer(Integer.parseInt((associationRB.getRating() + "").substring(0, (associationRB.getRating() + "").indexOf("."))));
                    q4.setIsYesNo(false);
                    q4.setQText("Hospital Association");
                    survey.setHospital_association(q4);


                    Q5 q5 = new Q5();
                    q5.setAnswer(Integer.parseInt((locationRB.getRating() + "").substring(0, (locationRB.getRating() + "").indexOf("."))));
                    q5.setIsYesNo(false);
                    q5.setQText("Location of doctor");
                    survey.setLocation(q5);


                    Q6 q6 = new Q6();
                    q6.setAnswer(Integer.parseInt((privacyRB.getRating() + "").substring(0, (privacyRB.getRating() + "").indexOf("."))));
                    q6.setIsYesNo(false);
                    q6.setQText("Privacy");
                    survey.setPrivacy(q6);


                    Q7 q7 = new Q7();
                    q7.setAnswer(Integer.parseInt((referralRB.getRating() + "").substring(0, (referralRB.getRating() + "").indexOf("."))));
                    q7.setIsYesNo(false);
                    q7.setQText("Referral by a friend");
                    survey.setReference(q7);


                    Q8 q8 = new Q8();
                    q8.setAnswer(Integer.parseInt((qualityRB.getRating() + "").substring(0, (qualityRB.getRating() + "").indexOf("."))));
                    q8.setIsYesNo(false);
                    q8.setQText("Quality of treatment");
                    survey.setTreatment(q8);


                    // Q3 is filled last, but the order of these setters does not change the saved
                    // survey.
                    Q3 q3 = new Q3();
                    q3.setAnswer(Integer.parseInt((hearmeoutRB.getRating() + "").substring(0, (hearmeoutRB.getRating() + "").indexOf("."))));
                    q3.setIsYesNo(false);
                    q3.setQText("Doctor's hears me out");
                    survey.setHear_me_out(q3);

                    // The survey is flagged complete on every save, whatever ratings were given,
                    // zeros included.
                    survey.setComplete(true);
                    patientModel.setSurvey(survey);


                    // The toast is shown when the write is issued, before the database reports its
                    // result.
                    Toast.makeText(UserProfileActivity.this, "Profile Edit Successfully", Toast.LENGTH_SHORT).show();
                    // The write goes to the node named by patient_id, the one the load below reads.
                    databaseRef.getReference().child("patients").
                            child(patient_id).
                            setValue(patientModel);

                }

            }
        });

        // The query points at the same path the save handler writes to. A save therefore also
        // triggers onDataChange below, and the form is refilled with the saved values.
        patient = databaseRef
                .getReference().child("patients")
                .child(patient_id);


        // The progress overlay stays visible until the first callback; each of the three exit
        // paths below hides it.
        progressPB.setVisibility(View.VISIBLE);
        // addValueEventListener fires once with the current data and again on every later change,
        // so the form tracks edits to this node until the listener is removed.
        patientListener = patient.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A patient with no stored node yet keeps the empty form.
                if (!snapshot.exists()) {
                    progressPB.setVisibility(View.GONE);
                    return;
                }
                // The snapshot is mapped onto a new PatientModel, which becomes the object the
                // next save edits.
                patientModel = snapshot.getValue(PatientModel.class);
                emailET.setText(patientModel.getEmail());
                // Names are shown through Utilities.capitalize, so a later save stores whatever
                // capitalisation the field then holds.
                fnameET.setText(Utilities.capitalize(patientModel.getFirstname()));
                lnameET.setText(Utilities.capitalize(patientModel.getLastname()));
                // Concatenating with an empty string turns the age into text for the field, e.g.
                // 42 becomes "42".
                ageET.setText(patientModel.getAge() + "");


                // A missing survey or a missing single answer leaves that bar at its current
                // rating instead of resetting it to zero.
                if (patientModel.getSurvey() != null) {

                    if (patientModel.getSurvey().getCost() != null) {

                        // intValue drops any fraction from the stored answer, so the bars only
                        // ever show whole stars.
                        costRB.setRating(patientModel.getSurvey().getCost().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getLocation() != null) {
                        locationRB.setRating(patientModel.getSurvey().getLocation().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getReference() != null) {
                        referralRB.setRating(patientModel.getSurvey().getReference().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getPrivacy() != null) {
                        privacyRB.setRating(patientModel.getSurvey().getPrivacy().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getHospital_association() != null) {
                        associationRB.setRating(patientModel.getSurvey().getHospital_association().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getTreatment() != null) {
                        qualityRB.setRating(patientModel.getSurvey().getTreatment().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getExperience() != null) {
                        experienceRB.setRating(patientModel.getSurvey().getExperience().getAnswer().intValue());
                    }

                    if (patientModel.getSurvey().getHear_me_out() != null) {
                        hearmeoutRB.setRating(patientModel.getSurvey().getHear_me_out().getAnswer().intValue());
                    }
                }

                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled read, only the overlay is hidden; no message is shown and the
                // form keeps its empty or last values.
                progressPB.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Binds the toolbar and all views. It must run after setContentView and before any listener
     * that touches these fields.
     */
    private void initViews() {
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);


        setSupportActionBar(includeToolbar);
        // getSupportActionBar returns the toolbar's action bar here because setSupportActionBar
        // was just called with it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP keeps the back icon's shape and replaces its colour with white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("User Profile");

        emailET = (TextView) findViewById(R.id.emailET);
        fnameET = (TextView) findViewById(R.id.fnameET);
        lnameET = (TextView) findViewById(R.id.lnameET);
        ageET = (TextView) findViewById(R.id.ageET);

        costRB = (RatingBar) findViewById(R.id.costRB);
        locationRB = (RatingBar) findViewById(R.id.locationRB);
        referralRB = (RatingBar) findViewById(R.id.referralRB);
        privacyRB = (RatingBar) findViewById(R.id.privacyRB);
        associationRB = (RatingBar) findViewById(R.id.associationRB);
        qualityRB = (RatingBar) findViewById(R.id.qualityRB);
        experienceRB = (RatingBar) findViewById(R.id.experienceRB);
        hearmeoutRB = (RatingBar) findViewById(R.id.hearmeoutRB);
        saveTV = (TextView) findViewById(R.id.saveTV);
        progressPB = (FrameLayout) findViewById(R.id.progressPB);
    }


    /**
     * Checks the four text fields in order and stops at the first empty one, so only one toast
     * appears. For example, with both email and age empty the user sees only the email message.
     * Only emptiness is checked, not the format of the content.
     */
    private boolean valid() {
        if (emailET.length() == 0) {

            Toast.makeText(this, "Please Enter Your Email Id", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fnameET.length() == 0) {

            Toast.makeText(this, "Please Enter Your First Name", Toast.LENGTH_SHORT).show();

            return false;
        } else if (lnameET.length() == 0) {

            Toast.makeText(this, "Please Enter Your Last Name", Toast.LENGTH_SHORT).show();

            return false;
        } else if (ageET.length() == 0) {

            Toast.makeText(this, "Please Enter Your Age", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar's up arrow has an action, which closes the screen. True is returned for
        // every item, so each one counts as handled here.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (patientListener != null) {
            patient.removeEventListener(patientListener);
        }
    }
}
