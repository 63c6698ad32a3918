/*
 * Shows a doctor's profile as an editable form and writes it back to the realtime database. On
 * creation the views are bound, the device location is read if permission is already held, and a
 * value listener on doctors/<doctor_id> refills every field, day toggle, service toggle and rating
 * bar each time that node changes. The loaded DoctorModel is the shared state: the save button
 * copies the form into it and writes it whole to the same node, the photo upload stores its
 * download URL in it, and the place picker and location reads set the coordinates it is saved
 * with. Camera, gallery and place results all come back through onActivityResult, and permission
 * grants resume those flows through onRequestPermissionsResult.
 */
package com.prisania.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prisania.R;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.model.doctor.Fri;
import com.prisania.model.doctor.Location;
import com.prisania.model.doctor.Mon;
import com.prisania.model.doctor.Ratings;
import com.prisania.model.doctor.Sat;
import com.prisania.model.doctor.Schedule;
import com.prisania.model.doctor.Sun;
import com.prisania.model.doctor.Thu;
import com.prisania.model.doctor.Tue;
import com.prisania.model.doctor.Wed;
import com.prisania.ui.activity.fragment.DoctorNavigationFragment;
import com.prisania.utils.AppController;
import com.prisania.utils.Category;
import com.prisania.utils.LocationUtilities;
import com.prisania.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The database value listener and the storage task listeners used here are delivered on the main
 * thread, so they read and write these fields alongside the click handlers without any locking.
 */
public class DoctorMainActivity extends AppCompatActivity {

    private RadioButton yes18, no18;
    /**
     * Null until the first database callback delivers the profile, and save does nothing while it
     * is null. Each later callback replaces it with a fresh object, which drops any change made to
     * the old one that was not yet saved.
     */
    private DoctorModel doctorModel;
    /**
     * Each group holds an open/closed pair for a day or a yes/no pair for a service. The loader
     * checks a button by its id and the saver reads each button's isChecked, so a group's buttons
     * and the ids used in both places must stay matched.
     */
    private RadioGroup monday, tuesday, wednesday, thursday, friday, saturday, sunday, regular, pregnancy, std, birth, pap, pcod, adolescent, urinary, abortion, contraction, nutrition, preDelivery, maternal, pcos;
    private FrameLayout progressPB;
    private FrameLayout profileFL;
    private ImageView profileIV;
    /**
     * Tapping one opens the slot editor for its day, but only while that day's open button is
     * checked. Their handlers are attached only after the profile has loaded.
     */
    private TextView seeTime1, seeTime2, seeTime3, seeTime4, seeTime5, seeTime6, seeTime7;
    private Toolbar includeToolbar;
    private DrawerLayout drawer_layout;
    private DoctorNavigationFragment mNavigationFragment;
    private TextView emailET;
    private RadioButton maleRB, femaleRB, otherRB;
    private EditText fnameET, lnameET, qualifET, experienceET, consultET, avgWaitET, hospitaNameET, hospitalLocET;
    private RadioGroup toggle, toggle1;
    private RadioButton yes, no;
    /**
     * Each yesN/noN pair sits inside one service group. The numbering runs from 5 to 18, with the
     * 18 pair, declared above, in the pcos group.
     */
    private RadioButton yes5, no5, yes6, no6, yes7, no7, yes8, no8, yes9, no9, yes10, no10, yes11, no11, yes12, no12, yes13, no13, yes14, no14, yes15, no15, yes16, no16, yes17, no17;
    private RadioButton open, close;
    private RadioButton open1, close1;
    private RadioButton open2, close2;
    private RadioButton open3, close3;
    private RadioButton open4, close4;
    private RadioButton open5, close5;
    private RadioButton open6, close6;
    private TextView saveTV;
    private SharedPreferences sharedPreferences;
    private FirebaseDatabase databaseRef;
    /**
     * Kept so that onDestroy can remove it from the same node it was added to.
     */
    private ValueEventListener mListener;
    private boolean permissionGranted;
    /**
     * Activity-result code for the camera capture. The number 101 is used separately, both as the
     * place picker's result code and as the camera permission request code; results and permission
     * grants arrive through different callbacks, so the two uses do not collide.
     */
    private static final int CAMERA_PROFILE_IMAGE_REQ = 1011;
    /**
     * Path of the file the camera writes to. It is set just before each capture is launched and
     * read when the capture result arrives.
     */
    private File mediaProfilePicCameraOutput, mediafileCameraOutput;
    private static final int PICK_IMAGE_REQUEST = 1012;
    private ImageView locationIV;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Coordinates saved with the profile's location. Whichever source ran last wins: the device
     * fix in onCreate, the stored coordinates when the profile loads, the place picker, or a
     * location grant that arrives later. With no source at all both stay 0.
     */
    private double latitude, longitude;
    private static final String TAG = "Location";
    /**
     * Holds the reverse-geocoding results from onActivityResult. addresss is the comma-joined text
     * shown in the hospital location field.
     */
    private List<Address> address;
    private String city, state, countryname, addresss, pincode;
    private LocationUtilities utils;
    private LatLng latLng;

    /**
     * Display only. These bars are filled from the stored ratings and never read on save, so the
     * ratings go back to the database unchanged as part of the loaded model.
     */
    private RatingBar rateRB1, rateRB2, rateRB3, rateRB4, rateRB5, rateRB6, rateRB7, rateRB8, rateRB9;
    /**
     * Binds the views first, because the database listener and the click handlers read those
     * fields. When the device is offline nothing is loaded, no listener is added and the location
     * button gets no handler. The form then stays empty, and save does nothing because the profile
     * was never set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_edit_profile);
        initViews();
        // The camera's output file outlives a recreation of this screen while the camera is open.
        if (savedInstanceState != null && savedInstanceState.getString("camera_output") != null) {
            mediaProfilePicCameraOutput = new File(savedInstanceState.getString("camera_output"));
        }
        // The doctor_id stored here keys every database read and write in this class. A missing id
        // falls back to the empty string.
        sharedPreferences = getSharedPreferences("shared_preference", MODE_PRIVATE);
        // The database comes from the app-wide controller, while storage uses the default
        // FirebaseStorage instance. storageReference is the bucket root, under which uploadImage
        // adds images/.
        databaseRef = AppController.getInstance().getFirebaseDatabase();
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        if (Utilities.isOnline(this)) {
            // On either API level the device position is used only when
            // LocationUtilities.checkGPSPermission returns true. A null fix leaves both
            // coordinates at 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                utils = new LocationUtilities(this);
                if (LocationUtilities.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                    }
                }
            }
            else {
                utils = new LocationUtilities(this);
                if (LocationUtilities.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                    }
                }
            }

            // The listener is added to this exact path, and onDestroy rebuilds the same path to
            // remove it.
            Query query = databaseRef.getReference().child("doctors").child(sharedPreferences.getString("doctor_id", ""));

            // The progress overlay stays up until the first callback hides it, whether the read
            // succeeds or is cancelled.
            progressPB.setVisibility(View.VISIBLE);
            // A value listener fires once with the current data and again on every later change to
            // the node, including the write made by save. Each time, the whole form is refilled
            // from the database, replacing any edits the user has not saved.
            mListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The snapshot is mapped straight onto DoctorModel. Most sections below check
                    // their own part for null before using it.
                    doctorModel = dataSnapshot.getValue(DoctorModel.class);

                    emailET.setText(doctorModel.getEmail());
                    fnameET.setText(doctorModel.getFirstname());
                    lnameET.setText(doctorModel.getLastname());
                    // The image is loaded only for a non-empty URL. Otherwise the view keeps
                    // whatever it already shows.
                    if (doctorModel.getImage_url() != null && !doctorModel.getImage_url().isEmpty())
                        Glide.with(getApplicationContext())
                                .load(doctorModel.getImage_url())
                                .into(profileIV);
                    // Any gender value other than Male or Female, ignoring case, checks the other
                    // button. A null gender leaves the group untouched.
                    if (doctorModel.getGender() != null) {
                        if (doctorModel.getGender().equalsIgnoreCase("Male"))
                            toggle.check(R.id.maleRB);
                        else if (doctorModel.getGender().equalsIgnoreCase("Female"))
                            toggle.check(R.id.femaleRB);
                        else
                            toggle.check(R.id.otherRB);

                    }
                    qualifET.setText(doctorModel.getQualifications());
                    // Numbers are shown by string concatenation, so a stored 0 appears as "0". A
                    // null value leaves the field's previous text.
                    if (doctorModel.getExperience() != null)
                        experienceET.setText(doctorModel.getExperience() + "");
                    if (doctorModel.getFee() != null)
                        consultET.setText(doctorModel.getFee() + "");
                    if (doctorModel.getWait_time() != null)
                        avgWaitET.setText(doctorModel.getWait_time() + "");
                    // toggle1 holds the private-practice yes/no pair. A null flag leaves it as it
                    // was.
                    if (doctorModel.getPrivate_practice() != null) {
                        if (doctorModel.getPrivate_practice())
                            toggle1.check(R.id.yes);
                        else
                            toggle1.check(R.id.no);

                    }
                    hospitaNameET.setText(doctorModel.getHospital());
                    // The stored coordinates replace the device fix read earlier only when both
                    // are present. If only one is present, the device fix is kept.
                    if (doctorModel.getLocation() != null) {
                        hospitalLocET.setText(doctorModel.getLocation().getLocation_name());
                        if (doctorModel.getLocation().getLat() != null && doctorModel.getLocation().get_long() != null) {
                            latitude = doctorModel.getLocation().getLat();
                            longitude = doctorModel.getLocation().get_long();
                        }
                    }

                    // Each day present in the schedule sets its open or closed button. A missing
                    // day, or a missing schedule, leaves those buttons as they were.
                    if (doctorModel.getSchedule() != null) {
                        if (doctorModel.getSchedule().getMon() != null) {
                            if (doctorModel.getSchedule().getMon().isIs_open())
                                monday.check(R.id.open);
                            else
                                monday.check(R.id.close);

                        }
                        if (doctorModel.getSchedule().getTue() != null) {
                            if (doctorModel.getSchedule().getTue().isIs_open())
                                tuesday.check(R.id.open1);
                            else
                                tuesday.check(R.id.close1);
                        }

                        if (doctorModel.getSchedule().getWed() != null) {
                            if (doctorModel.getSchedule().getWed().isIs_open())
                                wednesday.check(R.id.open2);
                            else
                                wednesday.check(R.id.close2);
                        }

                        if (doctorModel.getSchedule().getThu() != null) {
                            if (doctorModel.getSchedule().getThu().isIs_open())
                                thursday.check(R.id.open3);
                            else
                                thursday.check(R.id.close3);
                        }

                        if (doctorModel.getSchedule().getFri() != null) {
                            if (doctorModel.getSchedule().getFri().isIs_open())
                                friday.check(R.id.open4);
                            else
                                friday.check(R.id.close4);
                        }
                        if (doctorModel.getSchedule().getSat() != null) {
                            if (doctorModel.getSchedule().getSat().isIs_open())
                                saturday.check(R.id.open5);
                            else
                                saturday.check(R.id.close5);
                        }
                        if (doctorModel.getSchedule().getSun() != null) {
                            if (doctorModel.getSchedule().getSun().isIs_open())
                                sunday.check(R.id.open6);
                            else
                                sunday.check(R.id.close6);
                        }
                    }
                    // A null or empty list leaves every service group untouched. A non-empty list
                    // sets every group, checking no for each category not in it. The list holds
                    // Category ordinals, so reordering that enum changes which services the stored
                    // numbers refer to.
                    if (doctorModel.getServices_available() != null && doctorModel.getServices_available().size() != 0) {
                        if (doctorModel.getServices_available().contains(Category.REGULAR_CHECKUP.ordinal()))
                            regular.check(R.id.yes5);
                        else
                            regular.check(R.id.no5);
                        if (doctorModel.getServices_available().contains(Category.PREGNANCY_CHECKUP.ordinal()))
                            pregnancy.check(R.id.yes6);
                        else
                            pregnancy.check(R.id.no6);
                        if (doctorModel.getServices_available().contains(Category.STD_CHECKUP.ordinal()))
                            std.check(R.id.yes7);
                        else
                            std.check(R.id.no7);
                        if (doctorModel.getServices_available().contains(Category.BIRTH_CONTROL.ordinal()))
                            birth.check(R.id.yes8);
                        else
                            birth.check(R.id.no8);
                        if (doctorModel.getServices_available().contains(Category.PAP_SMEAR.ordinal()))
                            pap.check(R.id.yes9);
                        else
                            pap.check(R.id.no9);
                        if (doctorModel.getServices_available().contains(Category.PCOD_PCOS.ordinal()))
                            pcod.check(R.id.yes10);
                        else
                            pcod.check(R.id.no10);
                        if (doctorModel.getServices_available().contains(Category.Menstrual_Disorders.ordinal()))
                            adolescent.check(R.id.yes11);
                        else
                            adolescent.check(R.id.no11);
                        if (doctorModel.getServices_available().contains(Category.Urinary_Tract.ordinal()))
                            urinary.check(R.id.yes12);
                        else
                            urinary.check(R.id.no12);
                        if (doctorModel.getServices_available().contains(Category.Abortion_Medical.ordinal()))
                            abortion.check(R.id.yes13);
                        else
                            abortion.check(R.id.no13);
                        if (doctorModel.getServices_available().contains(Category.Contraction_Advice.ordinal()))
                            contraction.check(R.id.yes14);
                        else
                            contraction.check(R.id.no14);
                        if (doctorModel.getServices_available().contains(Category.Nutrition_for_Pregnancy.ordinal()))
                            nutrition.check(R.id.yes15);
                        else
                            nutrition.check(R.id.no15);
                        if (doctorModel.getServices_available().contains(Category.Pre_and_Post_Delivery_Care.ordinal()))
                            preDelivery.check(R.id.yes16);
                        else
                            preDelivery.check(R.id.no16);
                        if (doctorModel.getServices_available().contains(Category.Maternal_Care.ordinal()))
                            maternal.check(R.id.yes17);
                        else
                            maternal.check(R.id.no17);

                        if (doctorModel.getServices_available().contains(Category.Polycystic_Ovary_Syndrome.ordinal()))
                            pcos.check(R.id.yes18);
                        else
                            pcos.check(R.id.no18);
                    }
                    // setOnClickListener replaces the handler set by an earlier callback. Each
                    // handler reads the doctorModel field when tapped, so the model passed to the
                    // slot editor is the one loaded most recently.
                    seeTime1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "mon");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open1.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "tue");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open2.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "wed");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open3.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "thu");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open4.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "fri");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open5.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "sat");
                                startActivity(intent);
                            }
                        }
                    });
                    seeTime7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (open6.isChecked()) {
                                Intent intent = new Intent(DoctorMainActivity.this, AddTimeSlotActivity.class);
                                intent.putExtra("doctor_model", doctorModel);
                                intent.putExtra("day", "sun");
                                startActivity(intent);
                            }
                        }
                    });
                    // Each rating present is cut to its first three characters before display,
                    // which truncates rather than rounds. For example, an average of 4.5678 gives
                    // the text "4.5678", which is longer than 3, so "4.5" is parsed and the bar
                    // shows 4.5. A value of 3.0 is exactly three characters and is used as is. A
                    // null rating leaves its bar unchanged.
                    if (doctorModel.getRatings() != null) {
                        Ratings ratings = doctorModel.getRatings();
                        if (ratings.getAverage() != null) {
                            if ((ratings.getAverage() + "").trim().length() > 3)
                                rateRB1.setRating(Float.parseFloat(((ratings.getAverage() + "").trim().substring(0, 3))));
                            else
                                rateRB1.setRating(Float.parseFloat((ratings.getAverage() + "")));
                        }
                        // From here on, the short case passes the value straight to setRating
                        // instead of parsing its text; both give the same number.
                        if (ratings.getComfort() != null) {
                            if ((ratings.getComfort() + "").trim().length() > 3)
                                rateRB2.setRating(Float.parseFloat(((ratings.getComfort() + "").trim().substring(0, 3))));
                            else
                                rateRB2.setRating(ratings.getComfort());
                        }

                        if (ratings.getFriendly() != null)
                            if ((ratings.getFriendly() + "").trim().length() > 3)
                                rateRB3.setRating(Float.parseFloat(((ratings.getFriendly() + "").trim().substring(0, 3))));
                            else
                                rateRB3.setRating(ratings.getFriendly());
                        if (ratings.getSensitive() != null)
                            if ((ratings.getSensitive() + "").trim().length() > 3)
                                rateRB4.setRating(Float.parseFloat(((ratings.getSensitive() + "").trim().substring(0, 3))));
                            else
                                rateRB4.setRating(ratings.getSensitive());


                        if (ratings.getEnvironment() != null)
                            if ((ratings.getEnvironment() + "").trim().length() > 3)
                                rateRB5.setRating(Float.parseFloat(((ratings.getEnvironment() + "").trim().substring(0, 3))));
                            else
                                rateRB5.setRating(ratings.getEnvironment());

                        if (ratings.getStaff() != null)
                            if ((ratings.getStaff() + "").trim().length() > 3)
                                rateRB6.setRating(Float.parseFloat(((ratings.getStaff() + "").trim().substring(0, 3))));
                            else
                                rateRB6.setRating(ratings.getStaff());

                        if (ratings.getUnsolicited() != null)
                            if ((ratings.getUnsolicited() + "").trim().length() > 3)
                                rateRB7.setRating(Float.parseFloat(((ratings.getUnsolicited() + "").trim().substring(0, 3))));
                            else
                                rateRB7.setRating(ratings.getUnsolicited());

                        if (ratings.getCondescending() != null)
                            if ((ratings.getCondescending() + "").trim().length() > 3)
                                rateRB8.setRating(Float.parseFloat(((ratings.getCondescending() + "").trim().substring(0, 3))));
                            else
                                rateRB8.setRating(ratings.getCondescending());

                        if (ratings.getVisit_again() != null)
                            if ((ratings.getVisit_again() + "").trim().length() > 3)
                                rateRB9.setRating(Float.parseFloat(((ratings.getVisit_again() + "").trim().substring(0, 3))));
                            else
                                rateRB9.setRating(ratings.getVisit_again());
                    }
                    progressPB.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read, such as one refused by the database rules, only hides the
                    // overlay. No message is shown and the form stays empty.
                    progressPB.setVisibility(View.GONE);
                }
            };
            query.addValueEventListener(mListener);
            // The place picker's result comes back to onActivityResult under code 101. There its
            // coordinates and a geocoded address replace the hospital location.
            locationIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new PlaceAutocomplete
                                .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .build(DoctorMainActivity.this);
                        startActivityForResult(intent, 101);
                    } catch (GooglePlayServicesRepairableException e) {
                        // Place picker unavailable; ignored
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Place picker unavailable; ignored
                    }
                }
            });
        }
    }

    /**
     * Binds every view and wires up the toolbar, the drawer, the save button and the photo picker.
     * It must run before the database listener is added, because that listener and the handlers
     * set here read these fields.
     */
    private void initViews() {
        progressPB = (FrameLayout) findViewById(R.id.progressPB);
        profileFL = (FrameLayout) findViewById(R.id.profileFL);
        profileIV = (ImageView) findViewById(R.id.profileIV);
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back icon is tinted white in place. SRC_ATOP keeps the drawable's own alpha, so only
        // its opaque pixels take the colour.
        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        includeToolbar.setTitle("Profile");
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The navigation fragment must already be in the layout under navFragment. It is handed
        // the drawer and the toolbar through setUp.
        mNavigationFragment = (DoctorNavigationFragment)
                getSupportFragmentManager().findFragmentById(R.id.navFragment);
        mNavigationFragment.setUp(R.id.navFragment, drawer_layout, includeToolbar);

        emailET = (TextView) findViewById(R.id.emailET);
        fnameET = (EditText) findViewById(R.id.fnameET);
        lnameET = (EditText) findViewById(R.id.lnameET);
        qualifET = (EditText) findViewById(R.id.qualifET);
        experienceET = (EditText) findViewById(R.id.experienceET);
        consultET = (EditText) findViewById(R.id.consultET);
        avgWaitET = (EditText) findViewById(R.id.avgWaitET);
        hospitaNameET = (EditText) findViewById(R.id.hospitaNameET);
        hospitalLocET = (EditText) findViewById(R.id.hospitalLocET);
        toggle = (RadioGroup) findViewById(R.id.toggle);
        toggle1 = (RadioGroup) findViewById(R.id.toggle1);

        monday = (RadioGroup) findViewById(R.id.monday);
        tuesday = (RadioGroup) findViewById(R.id.tuesday);
        wednesday = (RadioGroup) findViewById(R.id.wednesday);
        thursday = (RadioGroup) findViewById(R.id.thursday);
        friday = (RadioGroup) findViewById(R.id.friday);
        saturday = (RadioGroup) findViewById(R.id.saturday);
        sunday = (RadioGroup) findViewById(R.id.sunday);

        regular = (RadioGroup) findViewById(R.id.regular);
        pregnancy = (RadioGroup) findViewById(R.id.pregnancy);
        std = (RadioGroup) findViewById(R.id.std);
        birth = (RadioGroup) findViewById(R.id.birth);
        pap = (RadioGroup) findViewById(R.id.pap);
        pcod = (RadioGroup) findViewById(R.id.pcod);
        adolescent = (RadioGroup) findViewById(R.id.adolescent);
        urinary = (RadioGroup) findViewById(R.id.urinary);
        abortion = (RadioGroup) findViewById(R.id.abortion);
        contraction = (RadioGroup) findViewById(R.id.contraction);
        nutrition = (RadioGroup) findViewById(R.id.nutrition);
        preDelivery = (RadioGroup) findViewById(R.id.preDelivery);
        maternal = (RadioGroup) findViewById(R.id.maternal);
        pcos = (RadioGroup) findViewById(R.id.pcos);

        maleRB = (RadioButton) findViewById(R.id.maleRB);
        femaleRB = (RadioButton) findViewById(R.id.femaleRB);
        otherRB = (RadioButton) findViewById(R.id.otherRB);
        yes = (RadioButton) findViewById(R.id.yes);
        no = (RadioButton) findViewById(R.id.no);
        yes5 = (RadioButton) findViewById(R.id.yes5);
        no5 = (RadioButton) findViewById(R.id.no5);
        yes6 = (RadioButton) findViewById(R.id.yes6);
        no6 = (RadioButton) findViewById(R.id.no6);
        yes7 = (RadioButton) findViewById(R.id.yes7);
        no7 = (RadioButton) findViewById(R.id.no7);
        yes8 = (RadioButton) findViewById(R.id.yes8);
        no8 = (RadioButton) findViewById(R.id.no8);
        yes9 = (RadioButton) findViewById(R.id.yes9);
        no9 = (RadioButton) findViewById(R.id.no9);
        yes10 = (RadioButton) findViewById(R.id.yes10);
        no10 = (RadioButton) findViewById(R.id.no10);
        yes11 = (RadioButton) findViewById(R.id.yes11);
        no11 = (RadioButton) findViewById(R.id.no11);
        yes12 = (RadioButton) findViewById(R.id.yes12);
        no12 = (RadioButton) findViewById(R.id.no12);
        yes13 = (RadioButton) findViewById(R.id.yes13);
        no13 = (RadioButton) findViewById(R.id.no13);
        yes14 = (RadioButton) findViewById(R.id.yes14);
        no14 = (RadioButton) findViewById(R.id.no14);
        yes15 = (RadioButton) findViewById(R.id.yes15);
        no15 = (RadioButton) findViewById(R.id.no15);
        yes16 = (RadioButton) findViewById(R.id.yes16);
        no16 = (RadioButton) findViewById(R.id.no16);
        yes17 = (RadioButton) findViewById(R.id.yes17);
        no17 = (RadioButton) findViewById(R.id.no17);

        yes18 = (RadioButton) findViewById(R.id.yes18);
        no18 = (RadioButton) findViewById(R.id.no18);

        open = (RadioButton) findViewById(R.id.open);
        close = (RadioButton) findViewById(R.id.close);
        open1 = (RadioButton) findViewById(R.id.open1);
        close1 = (RadioButton) findViewById(R.id.close1);
        open2 = (RadioButton) findViewById(R.id.open2);
        close2 = (RadioButton) findViewById(R.id.close2);
        open3 = (RadioButton) findViewById(R.id.open3);
        close3 = (RadioButton) findViewById(R.id.close3);
        open4 = (RadioButton) findViewById(R.id.open4);
        close4 = (RadioButton) findViewById(R.id.close4);
        open5 = (RadioButton) findViewById(R.id.open5);
        close5 = (RadioButton) findViewById(R.id.close5);
        open6 = (RadioButton) findViewById(R.id.open6);
        close6 = (RadioButton) findViewById(R.id.close6);

        seeTime1 = (TextView) findViewById(R.id.seeTime1);
        seeTime2 = (TextView) findViewById(R.id.seeTime2);
        seeTime3 = (TextView) findViewById(R.id.seeTime3);
        seeTime4 = (TextView) findViewById(R.id.seeTime4);
        seeTime5 = (TextView) findViewById(R.id.seeTime5);
        seeTime6 = (TextView) findViewById(R.id.seeTime6);
        seeTime7 = (TextView) findViewById(R.id.seeTime7);

        saveTV = (TextView) findViewById(R.id.saveTV);
        locationIV = (ImageView) findViewById(R.id.locationIV);

        rateRB1= (RatingBar) findViewById(R.id.rateRB1);
        rateRB2= (RatingBar) findViewById(R.id.rateRB2);
        rateRB3= (RatingBar) findViewById(R.id.rateRB3);
        rateRB4= (RatingBar) findViewById(R.id.rateRB4);
        rateRB5= (RatingBar) findViewById(R.id.rateRB5);
        rateRB6= (RatingBar) findViewById(R.id.rateRB6);
        rateRB7= (RatingBar) findViewById(R.id.rateRB7);
        rateRB8= (RatingBar) findViewById(R.id.rateRB8);
        rateRB9= (RatingBar) findViewById(R.id.rateRB9);


        // Save copies every form value into the loaded model and writes the whole object back to
        // doctors/<doctor_id>, replacing what is stored there. Parts of the model that the form
        // does not show, such as the ratings, go back exactly as they were loaded.
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written unless the profile has loaded and every required field has
                // text.
                if (doctorModel != null && valid()) {
                    doctorModel.setEmail(emailET.getText().toString());
                    // The user id is set from the same preference that keys the node, so the
                    // stored record names its own key.
                    doctorModel.setUser_id(sharedPreferences.getString("doctor_id", ""));
                    doctorModel.setFirstname(fnameET.getText().toString());
                    doctorModel.setLastname(lnameET.getText().toString());
                    // If no gender button is checked, the loaded gender is kept.
                    if (maleRB.isChecked())
                        doctorModel.setGender("Male");
                    else if (femaleRB.isChecked())
                        doctorModel.setGender("Female");
                    else if (otherRB.isChecked())
                        doctorModel.setGender("Other");

                    doctorModel.setQualifications(qualifET.getText().toString());
                    // valid() guarantees only that these three fields are non-empty; their text is
                    // turned into integers here.
                    doctorModel.setExperience(Integer.valueOf(experienceET.getText().toString()));
                    doctorModel.setFee(Integer.valueOf(consultET.getText().toString()));
                    doctorModel.setWait_time(Integer.valueOf(avgWaitET.getText().toString()));
                    // Only the yes button is read, so a profile with neither button checked is
                    // saved as not in private practice.
                    if (yes.isChecked())
                        doctorModel.setPrivate_practice(true);
                    else
                        doctorModel.setPrivate_practice(false);

                    doctorModel.setHospital(hospitaNameET.getText().toString());
                    // A new Location replaces the stored one. It is built from the current
                    // coordinates and whatever text the location field holds, which may have been
                    // typed by hand rather than set by the picker.
                    Location location = new Location();
                    location.set_long(longitude);
                    location.setLat(latitude);
                    location.setLocation_name(hospitalLocET.getText().toString());
                    doctorModel.setLocation(location);

                    // Only days marked closed are written here, each as a fresh day object with
                    // is_open false, which drops anything else that day's entry held. An open day
                    // keeps its loaded entry unchanged. The first closed day creates the schedule
                    // when none exists and later days reuse it. For example, with no schedule and
                    // Monday and Tuesday both closed, the Monday branch makes a Schedule, and the
                    // Tuesday branch finds it non-null and adds to it.
                    if (close.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Mon mon = new Mon();
                            mon.setIs_open(false);
                            doctorModel.getSchedule().setMon(mon);
                        } else {
                            Schedule schedule = new Schedule();
                            Mon mon = new Mon();
                            mon.setIs_open(false);
                            schedule.setMon(mon);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close1.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Tue tue = new Tue();
                            tue.setIs_open(false);
                            doctorModel.getSchedule().setTue(tue);
                        } else {
                            Schedule schedule = new Schedule();
                            Tue tue = new Tue();
                            tue.setIs_open(false);
                            schedule.setTue(tue);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close2.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Wed wed = new Wed();
                            wed.setIs_open(false);
                            doctorModel.getSchedule().setWed(wed);
                        } else {
                            Schedule schedule = new Schedule();
                            Wed wed = new Wed();
                            wed.setIs_open(false);
                            schedule.setWed(wed);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close3.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Thu thu = new Thu();
                            thu.setIs_open(false);
                            doctorModel.getSchedule().setThu(thu);
                        } else {
                            Schedule schedule = new Schedule();
                            Thu thu = new Thu();
                            thu.setIs_open(false);
                            schedule.setThu(thu);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close4.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Fri fri = new Fri();
                            fri.setIs_open(false);
                            doctorModel.getSchedule().setFri(fri);
                        } else {
                            Schedule schedule = new Schedule();
                            Fri fri = new Fri();
                            fri.setIs_open(false);
                            schedule.setFri(fri);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close5.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Sat sat = new Sat();
                            sat.setIs_open(false);
                            doctorModel.getSchedule().setSat(sat);
                        } else {
                            Schedule schedule = new Schedule();
                            Sat sat = new Sat();
                            sat.setIs_open(false);
                            schedule.setSat(sat);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    if (close6.isChecked()) {
                        if (doctorModel.getSchedule() != null) {
                            Sun sun = new Sun();
                            sun.setIs_open(false);
                            doctorModel.getSchedule().setSun(sun);
                        } else {
                            Schedule schedule = new Schedule();
                            Sun sun = new Sun();
                            sun.setIs_open(false);
                            schedule.setSun(sun);
                            doctorModel.setSchedule(schedule);
                        }
                    }
                    // The service list is rebuilt from scratch on each save, adding one Category
                    // ordinal per checked yes button in the order listed here. Groups left on no,
                    // or never set, are simply left out.
                    List<Integer> services = new ArrayList<>();
                    if (yes5.isChecked())
                        services.add(Category.REGULAR_CHECKUP.ordinal());
                    if (yes6.isChecked())
                        services.add(Category.PREGNANCY_CHECKUP.ordinal());
                    if (yes7.isChecked())
                        services.add(Category.STD_CHECKUP.ordinal());

                    if (yes8.isChecked())
                        services.add(Category.BIRTH_CONTROL.ordinal());

                    if (yes9.isChecked())
                        services.add(Category.PAP_SMEAR.ordinal());
                    if (yes10.isChecked())
                        services.add(Category.PCOD_PCOS.ordinal());
                    if (yes11.isChecked())
                        services.add(Category.Menstrual_Disorders.ordinal());

                    if (yes12.isChecked())
                        services.add(Category.Urinary_Tract.ordinal());
                    if (yes13.isChecked())
                        services.add(Category.Abortion_Medical.ordinal());
                    if (yes14.isChecked())
                        services.add(Category.Contraction_Advice.ordinal());
                    if (yes15.isChecked())
                        services.add(Category.Nutrition_for_Pregnancy.ordinal());

                    if (yes16.isChecked())
                        services.add(Category.Pre_and_Post_Delivery_Care.ordinal());
                    if (yes17.isChecked())
                        services.add(Category.Maternal_Care.ordinal());
                    if (yes18.isChecked())
                        services.add(Category.Polycystic_Ovary_Syndrome.ordinal());

                    doctorModel.setServices_available(services);
                    // setValue replaces the whole node. The write also triggers the value
                    // listener, which then refills the form from the saved data.
                    databaseRef.getReference().child("doctors")
                            .child(sharedPreferences.getString("doctor_id", ""))
                            .setValue(doctorModel);

                    // The toast appears as soon as the write is queued. It does not wait for the
                    // server to confirm the write.
                    Toast.makeText(DoctorMainActivity.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the profile picture opens the gallery-or-camera choice.
        profileFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooserDialog();
            }
        });
    }

    /**
     * Checks the required fields in form order and stops at the first empty one, so only that
     * field's message is shown. Only the length is tested, so a field holding just spaces passes.
     * The hospital name and location are not required.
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
        } else if (qualifET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Qualification", Toast.LENGTH_SHORT).show();
            return false;
        } else if (experienceET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Experience", Toast.LENGTH_SHORT).show();
            return false;
        } else if (consultET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Fee", Toast.LENGTH_SHORT).show();
            return false;
        } else if (avgWaitET.length() == 0) {
            Toast.makeText(this, "Please Enter Your Average Waiting Time", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Every item is reported as handled. Only the home (back arrow) item does anything, and it
     * closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;

    }

    /**
     * Resumes the flow that needed a permission, chosen by request code. In each case a denied or
     * empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Camera permission was just granted under 101, so the capture starts exactly as it
            // would from the chooser dialog: create the output file, pass its provider URI and
            // remember the file for the result.
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (i.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (photoFile != null) {
                            Uri photoUri = FileProvider.getUriForFile(this, "com.prisania.provider", photoFile);
                            mediaProfilePicCameraOutput = photoFile;
                            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(i, CAMERA_PROFILE_IMAGE_REQ);
                        }
                    }
                }
                break;
            // A grant under 102 leads on to the camera. If camera permission is still missing it
            // is requested under 101, whose grant then starts the capture; otherwise the capture
            // starts here. Both rationale branches make the same request.
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(DoctorMainActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(DoctorMainActivity.this,
                                Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(DoctorMainActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 101);

                        } else {
                            ActivityCompat.requestPermissions(DoctorMainActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 101);
                        }
                    } else {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (i.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (photoFile != null) {
                                Uri photoUri = FileProvider.getUriForFile(this, "com.prisania.provider", photoFile);
                                mediaProfilePicCameraOutput = photoFile;
                                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(i, CAMERA_PROFILE_IMAGE_REQ);
                            }
                        }
                    }
                }
                break;
            // A grant under 103 opens the system image picker. Its result arrives under
            // PICK_IMAGE_REQUEST and is handled like the gallery chooser's.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
                }
                break;
            // A grant under 111 reads the device position. Because it runs whenever the grant
            // arrives, it can replace coordinates already loaded from the profile.
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    utils = new LocationUtilities(this);
                    if (LocationUtilities.checkGPSPermission(this)) {
                        latLng = utils.getLocation(this);
                        if (latLng != null) {
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles three kinds of result: the place picker (101), the camera capture and the gallery
     * pick. Each photo result is shown in the profile view at once and then uploaded; the place
     * result updates the coordinates and the hospital location text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The coordinates are taken from the place before geocoding, so they are kept even
                // when the address lookup fails.
                Place place = PlaceAutocomplete.getPlace(this, data);
                try {
                    longitude = place.getLatLng().longitude;
                    latitude = place.getLatLng().latitude;
                    // Only one match is asked for.
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    address = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    // addresss is reset before being rebuilt, so text from an earlier pick is not
                    // appended to. The field shows the word Address until the lookup result is
                    // applied.
                    addresss = "";
                    hospitalLocET.setText("Address");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup leaves no address, so the placeholder shows, not the last place's.
                    address = null;
                    hospitalLocET.setText("Address");
                }
                Log.e("longitude address", "" + longitude);
                Log.e("latitude address", "" + latitude);
                Log.e("Address ", "" + address);
                // Geocoder may fail or find no address for the picked place
                if (address == null || address.isEmpty()) {
                    return;
                }
                // The address text is joined from whichever parts are present. With address line
                // A, city B, state C and country D it reads "A, B, C, D." A missing part is
                // skipped along with its comma, but a missing first line leaves a leading comma,
                // as in ", B, C, D."
                city = address.get(0).getLocality();
                state = address.get(0).getAdminArea();
                countryname = address.get(0).getCountryName();
                pincode = address.get(0).getPostalCode();
                if (address.get(0).getAddressLine(0) != null && !address.get(0).getAddressLine(0).isEmpty())
                    addresss += address.get(0).getAddressLine(0);
                if (address.get(0).getAddressLine(1) != null && !address.get(0).getAddressLine(1).isEmpty())
                    addresss += ", " + address.get(0).getAddressLine(1);
                if (city != null && !city.isEmpty())
                    addresss += ", " + city;
                if (state != null && !state.isEmpty())
                    addresss += ", " + state;
                if (countryname != null && !countryname.isEmpty())
                    addresss += ", " + countryname + ".";
                hospitalLocET.setText(addresss);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // A picker error is only logged. A cancelled pick matches neither branch and
                // changes nothing.
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, "" + status.getStatusMessage());
            }
        }
        // The camera wrote to the file chosen before launch, and Uri.fromFile turns that path back
        // into a URI for display and upload. If the activity was recreated while the camera was
        // open, this relies on the path restored in onCreate.
        if (requestCode == CAMERA_PROFILE_IMAGE_REQ && resultCode == RESULT_OK) {
            Uri imageUri = Uri.fromFile(mediaProfilePicCameraOutput);
            Glide.with(this)
                    .load(imageUri)
                    .into(profileIV);
            uploadImage(imageUri);
        }

        // A pick that returns no data URI is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri filePath = data.getData();
                Glide.with(this)
                        .load(filePath)
                        .into(profileIV);
                uploadImage(filePath);
            }
        }
    }

    /**
     * Only the camera output path is kept across recreation; the form itself is refilled by the
     * database listener.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaProfilePicCameraOutput != null) {
            outState.putString("camera_output", mediaProfilePicCameraOutput.getPath());
        }
    }

    /**
     * Removal uses the doctor_id read at destroy time. This matches the path used when the
     * listener was added, as long as the preference has not changed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detach the profile listener from the node it was added to
        if (mListener != null)
            databaseRef.getReference().child("doctors")
                    .child(sharedPreferences.getString("doctor_id", ""))
                    .removeEventListener(mListener);
    }

    /**
     * Shows a bottom sheet with gallery and camera choices, and each choice dismisses the sheet
     * before acting. The camera choice launches only when both Utilities camera checks pass, a
     * camera app exists and the output file can be created; otherwise nothing is launched from
     * here.
     */
    public void showChooserDialog() {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.select_image_popup))
                .setCancelable(true)
                .setExpanded(true, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.BOTTOM)
                .create();
        View holderView = dialog.getHolderView();
        TextView galleryTV = (TextView) holderView.findViewById(R.id.select_gallery_tv);
        TextView cameraTV = (TextView) holderView.findViewById(R.id.select_camera_tv);
        galleryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProfileImageChooser();
            }
        });
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Utilities.checkCameraPermission(DoctorMainActivity.this)) {
                    permissionGranted = true;
                    if (Utilities.checkCameraStoragePermission(DoctorMainActivity.this)) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (i.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (photoFile != null) {
                                // The camera receives a content URI from the com.prisania.provider
                                // authority. The same file is remembered so the result handler can
                                // find the picture.
                                Uri photoUri = FileProvider.getUriForFile(DoctorMainActivity.this, "com.prisania.provider", photoFile);
                                mediaProfilePicCameraOutput = photoFile;
                                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(i, CAMERA_PROFILE_IMAGE_REQ);
                            }
                        }
                    }
                }
            }
        });


        dialog.show();
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's own external pictures directory for the
     * camera to fill. The prefix carries the current time to the second, and createTempFile adds
     * digits between the prefix and the suffix, so two captures in the same second still get
     * different files. An I/O failure is thrown to the callers, which then skip the capture.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Launches a content chooser limited to images when Utilities.checkGalleryPermission passes,
     * and the chosen image returns under PICK_IMAGE_REQUEST. It first makes a prisaNia folder
     * under the public Pictures directory, logging if that fails, and stores a timestamped path
     * there in mediafileCameraOutput. When the check fails nothing is launched here.
     */
    private void showProfileImageChooser() {
        if (Utilities.checkGalleryPermission(this)) {
            permissionGranted = true;
            File externalMediaStorageDirectory = null;
            File mediaDirectory;
            externalMediaStorageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            mediaDirectory = new File(externalMediaStorageDirectory, "prisaNia");
            if (!mediaDirectory.exists()) {
                if (!mediaDirectory.mkdirs()) {
                    Log.d("Directory Creation Err", "Failed Failed");
                }
            }
            mediafileCameraOutput = new File(
                    mediaDirectory.getAbsolutePath() + "/"
                            + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Uploads the image at the given URI to storage under a new random name, with a progress
     * dialog shown until the upload succeeds or fails. On success the download URL is fetched in a
     * second request and stored in doctorModel's image_url. It reaches the database only with the
     * next save, and a database change that arrives before then replaces doctorModel and drops it.
     * A null URI does nothing.
     */
    private void uploadImage(Uri filePath) {
        if (filePath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // A random UUID for each upload means earlier pictures are never overwritten; each
            // upload adds a new object.
            String imagePath = "images/" + UUID.randomUUID().toString();
            final StorageReference ref = storageReference.child(imagePath);
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(DoctorMainActivity.this, "Profile Pic Uploaded.", Toast.LENGTH_SHORT).show();
                            // The URL is requested only after the upload succeeds, because the
                            // object has no download URL until it exists.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    doctorModel.setImage_url(uri + "");
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the dialog closes and the storage error message is shown.
                            // The preview already loaded into the profile view stays.
                            progressDialog.dismiss();
                            Toast.makeText(DoctorMainActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The percentage of bytes sent. For example, 512 of 2048 bytes gives
                            // 25.0, shown as "Uploaded 25%"; the int cast drops the fraction, so
                            // 99.9 shows as 99.
                            double progressCount = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded " + (int) progressCount + "%");
                        }
                    });
        }
    }
}
