/*
 * Lets the signed-in patient edit name, age and eight survey ratings stored in Firebase under
 * patients/<uid>, where uid comes from the "shared_preference" SharedPreferences. onCreate binds
 * views, registers the save handler, then attaches a persistent value listener that refills the
 * form whenever the node changes and keeps the loaded PatientModel in patientModel. Saving copies
 * the form into that same object, attaches a newly built Survey and writes the whole object back
 * to the node, which fires the listener again. onDestroy detaches the listener.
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class EditUserProfileActivity extends AppCompatActivity {
    private Toolbar includeToolbar;
    TextView emailET;
    EditText fnameET, lnameET, ageET;
    TextView saveTV;
    private FrameLayout progressPB;
    /**
     * One bar per survey question; their float ratings are saved back as whole-number answers.
     */
    RatingBar costRB, locationRB, referralRB, privacyRB, associationRB, qualityRB, experienceRB, hearmeoutRB;

    /**
     * Set only by the value listener, and null until the first existing snapshot arrives, so save
     * does nothing before then.
     */
    private PatientModel patientModel;
    private Survey survey;
    private SharedPreferences sharedPreferences;
    private FirebaseDatabase databaseRef;
    private Query dbRef;
    private ValueEventListener patientListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);

        initViews();

        // The "uid" key here must hold the same value that the read and the write below use.
        sharedPreferences = getSharedPreferences("shared_preference", MODE_PRIVATE);
        databaseRef = AppController.getInstance().getFirebaseDatabase();

        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving relies on patientModel having already been filled in by the listener
                // below; this handler fills in only the fields of that loaded model, and does
                // nothing before it has loaded.
                if (patientModel != null && valid()) {
                    patientModel.setFirstname(fnameET.getText().toString());
                    patientModel.setEmail(emailET.getText().toString());
                    patientModel.setLastname(lnameET.getText().toString());
                    // valid checks only that the age is non-empty; parseInt turns the text into
                    // the stored int.
                    patientModel.setAge(Integer.parseInt(ageET.getText().toString()));

                    // A new Survey is built on each save, so every answer comes from the current
                    // bar positions rather than from the loaded survey.
                    Survey survey = new Survey();

                    Q1 cost = new Q1();
                    // Each rating becomes a whole number by cutting its string form at the dot:
                    // 4.5f gives "4.5", then 4, so half stars are dropped. The seven bars below
                    // use the same conversion.
                    String costStr = "" + costRB.getRating();

                    cost.setAnswer(Integer.parseInt(costStr.substring(0, costStr.indexOf("."))));
                    // Every question is saved as a rating question, not yes/no, with a fixed text
                    // label.
                    cost.setIsYesNo(false);
                    cost.setQText("Cost");
                    survey.setCost(cost);

                    Q2 experience = new Q2();
                    String experienceStr = "" + experienceRB.getRating();

                    experience.setAnswer(Integer.parseInt(experienceStr.substring(0, experienceStr.indexOf("."))));
                    experience.setIsYesNo(false);
                    experience.setQText("Doctor's Experience");
                    survey.setExperience(experience);

                    Q4 hospitalAssociation = new Q4();
                    String hospitalAssociationStr = "" + associationRB.getRating();

                    hospitalAssociation.setAnswer(Integer.parseInt(hospitalAssociationStr.substring(0, hospitalAssociationStr.indexOf("."))));
                    hospitalAssociation.setIsYesNo(false);
                    hospitalAssociation.setQText("Hospital Association");
                    survey.setHospital_association(hospitalAssociation);

                    Q5 location = new Q5();
                    String locationStr = "" + locationRB.getRating();

                    location.setAnswer(Integer.parseInt(locationStr.substring(0, locationStr.indexOf("."))));
                    location.setIsYesNo(false);
                    location.setQText("Location of doctor");
                    survey.setLocation(location);

                    Q6 privacy = new Q6();
                    String privacyStr = "" + privacyRB.getRating();

                    privacy.setAnswer(Integer.parseInt(privacyStr.substring(0, privacyStr.indexOf("."))));
                    privacy.setIsYesNo(false);
                    privacy.setQText("Privacy");
                    survey.setPrivacy(privacy);

                    Q7 reference = new Q7();
                    String referenceStr = "" + referralRB.getRating();

                    reference.setAnswer(Integer.parseInt(referenceStr.substring(0, referenceStr.indexOf("."))));
                    reference.setIsYesNo(false);
                    reference.setQText("Referral by a friend");
                    survey.setReference(reference);

                    Q8 treatment = new Q8();
                    String treatmentStr = "" + qualityRB.getRating();

                    treatment.setAnswer(Integer.parseInt(treatmentStr.substring(0, treatmentStr.indexOf("."))));
                    treatment.setIsYesNo(false);
                    treatment.setQText("Quality of treatment");
                    survey.setTreatment(treatment);

                    Q3 hearMeOut = new Q3();
                    String hearMeOutStr = "" + hearmeoutRB.getRating();

                    hearMeOut.setAnswer(Integer.parseInt(hearMeOutStr.substring(0, hearMeOutStr.indexOf("."))));
                    hearMeOut.setIsYesNo(false);
                    hearMeOut.setQText("Doctor's hears me out");
                    survey.setHear_me_out(hearMeOut);
                    // Any save marks the survey complete, whatever the bars show.
                    survey.setComplete(true);

                    patientModel.setSurvey(survey);

                    // The toast appears as the write is issued; setValue completes asynchronously
                    // and its result is not read here.
                    Toast.makeText(EditUserProfileActivity.this, "Profile Edit Successfully", Toast.LENGTH_SHORT).show();
                    // setValue replaces the whole node with what patientModel serializes to, and
                    // the value listener then fires with the new data.
                    databaseRef.getReference().child("patients").child(sharedPreferences.getString("uid", "")).setValue(patientModel);
                }
            }
        });

        // The same node path that the save writes to.
        dbRef = databaseRef.getReference().child("patients").child(sharedPreferences.getString("uid", ""));
        // The progress overlay stays visible until the first callback, data or cancellation, hides
        // it.
        progressPB.setVisibility(View.VISIBLE);
        // addValueEventListener fires once with the current data and again on every later change,
        // until onDestroy removes it.
        patientListener = dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A patient with no stored node yet keeps the empty form.
                if (!dataSnapshot.exists()) {
                    progressPB.setVisibility(View.GONE);
                    return;
                }
                // The snapshot is mapped onto a new PatientModel, replacing any object an earlier
                // save modified.
                patientModel = dataSnapshot.getValue(PatientModel.class);
                emailET.setText(patientModel.getEmail());
                fnameET.setText(patientModel.getFirstname());
                lnameET.setText(patientModel.getLastname());
                // The int age is turned into text by concatenating it with "".
                ageET.setText(patientModel.getAge() + "");

                    // Each stored answer sets its bar; a missing survey or question leaves that
                    // bar at its default or earlier value.
                    if (patientModel.getSurvey() != null) {
                        if(patientModel.getSurvey().getCost()!=null){
                            costRB.setRating(patientModel.getSurvey().getCost().getAnswer());
                        }
                        if(patientModel.getSurvey().getLocation()!=null){
                            locationRB.setRating(patientModel.getSurvey().getLocation().getAnswer());
                        }
                        if(patientModel.getSurvey().getReference()!=null){
                            referralRB.setRating(patientModel.getSurvey().getReference().getAnswer());
                        }
                        if(patientModel.getSurvey().getPrivacy()!=null){
                            privacyRB.setRating(patientModel.getSurvey().getPrivacy().getAnswer());
                        }
                        if(patientModel.getSurvey().getHospital_association()!=null){
                            associationRB.setRating(patientModel.getSurvey().getHospital_association().getAnswer());
                        }
                        if(patientModel.getSurvey().getTreatment()!=null){
                            qualityRB.setRating(patientModel.getSurvey().getTreatment().getAnswer());
                        }
                        if(patientModel.getSurvey().getExperience()!=null){
                            experienceRB.setRating(patientModel.getSurvey().getExperience().getAnswer());
                        }
                        if(patientModel.getSurvey().getHear_me_out()!=null){
                            hearmeoutRB.setRating(patientModel.getSurvey().getHear_me_out().getAnswer());
                        }
                    }
                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read the form keeps its content and patientModel keeps its value,
                // so save still does nothing if no load ever succeeded.
                progressPB.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Installs the toolbar with a white-tinted back arrow, then looks up the form fields, rating
     * bars, save button and progress overlay used elsewhere in the class.
     */
    private void initViews() {
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Edit Profile");


        emailET = (TextView) findViewById(R.id.emailET);
        fnameET = (EditText) findViewById(R.id.fnameET);
        lnameET = (EditText) findViewById(R.id.lnameET);
        ageET = (EditText) findViewById(R.id.ageET);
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
     * Checks email, first name, last name and age in that order, shows a toast for the first empty
     * one and returns false; only emptiness is checked.
     */
    private boolean valid() {
        if (emailET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Email Id", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (fnameET.length() == 0) {
            Toast.makeText(this, "Please Enter Your First Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (lnameET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Last Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (ageET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Age", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it closes the screen; true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added in onCreate is removed with the screen, so it no longer fires.
        if (patientListener != null) {
            // dbRef is assigned before patientListener, so it is set whenever this branch runs.
            dbRef.removeEventListener(patientListener);
        }
    }
}
