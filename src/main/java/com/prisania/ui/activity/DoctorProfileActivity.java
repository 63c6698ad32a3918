/*
 * Shows one doctor's profile, which arrives through the launching Intent as a serialized
 * DoctorModel under "doctor_profile". onCreate binds views through initViews, may record the
 * device position, fills in the text, rating and photo, and then sorts the weekly schedule into
 * open and closed day tags. The two click handlers set in initViews read the same model object
 * later: one forwards it to DoctorDatesActivity and one opens map directions. The stored position
 * (latLng and its latitude and longitude copies) is written once in onCreate and read only by
 * getNavigation, so a map tap uses the position known when the screen was created.
 */
package com.prisania.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.prisania.R;
import com.prisania.customLayout.TaggedVendorList;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.utils.LocationUtilities;
import com.prisania.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DoctorProfileActivity extends AppCompatActivity {

    /**
     * Headings above the open and closed day tags; initViews underlines them.
     */
    TextView openLabelTV,closedLabelTV;
    private Toolbar includeToolbar;
    TaggedVendorList scheduleTagTV, scheduleCloseTagTV;
    /**
     * Day names collected in onCreate, Monday first, and turned into tags once by scheduleTag and
     * scheduleCloseTag.
     */
    List<String> scheduleOpen = new ArrayList<>();
    List<String> scheduleClose = new ArrayList<>();
    TextView  nameTV, qualifTV, ratingTV, emailTV, genderTV, hospitaTV, experienceTV, feeTV,
    waitTimeTV, addressTV;
    private ImageView mapIV;
    private ImageView docImageIV;
    private RatingBar doc_ratingRB;
    private Button bookAppointementBT;
    private DoctorModel doctorModel;
    private Intent intent;

    private LocationUtilities utils;
    private LatLng latLng;
    /**
     * Copies of latLng's coordinates. They stay 0.0 unless a location was found, and getNavigation
     * reads them only when latLng is non-null.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        initViews();

        // The current location is only looked up when online and the GPS permission check passes;
        // otherwise latLng stays null and getNavigation leaves the start point to Maps.
        if (Utilities.isOnline(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                utils = new LocationUtilities(this);
                // When the permission check fails, getLocation is not called at all.
                if (utils.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    // getLocation may return null when no fix is available; latLng then stays
                    // null.
                    if(latLng!=null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                    }
                }
            } else {
                utils = new LocationUtilities(this);
                if (utils.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    if(latLng!=null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                    }
                }
            }
        }

        intent = getIntent();

        if (intent != null) {
            // The cast assumes the extra was put as a DoctorModel under this key; the booking
            // button passes it on under the same key.
            doctorModel = (DoctorModel) intent.getSerializableExtra("doctor_profile");

            // First and last name are joined with a space and passed to Utilities.capitalize as
            // one string, with "Dr. " put in front.
            nameTV.setText("Dr. " + Utilities.capitalize(doctorModel.getFirstname() + " " +
                    doctorModel.getLastname()));
            qualifTV.setText(doctorModel.getQualifications());

            if (doctorModel.getRatings() != null) {
                if (doctorModel.getRatings().getAverage() != null) {

                    // Each branch sets the label first and parses it back into the bar, so both
                    // show the same value. An average above 5 is capped to "5.0"; otherwise a
                    // string form of four or more characters is cut to its first three, so 4.25
                    // becomes "4.2" while 3.5 stays "3.5".
                    if(doctorModel.getRatings().getAverage()>5){
                        ratingTV.setText("5.0");
                        doc_ratingRB.setRating(Float.parseFloat(ratingTV.getText().toString()));
                    }else {
                        // This cuts rather than rounds: 3.99 shows as "3.9". Values above 5 never
                        // reach here because the branch above caps them.
                        if (doctorModel.getRatings().getAverage().toString().length() >= 4) {
                            ratingTV.setText(doctorModel.getRatings().getAverage().toString().substring(0, 3));
                            doc_ratingRB.setRating(Float.parseFloat(ratingTV.getText().toString()));
                        } else {
                            ratingTV.setText("" + doctorModel.getRatings().getAverage());
                            doc_ratingRB.setRating(Float.parseFloat(ratingTV.getText().toString()));
                        }
                    }
                } else {
                    // A ratings object without an average shows "0.0" and an empty bar, the same
                    // as having no ratings at all.
                    ratingTV.setText("0.0");
                    doc_ratingRB.setRating(Float.parseFloat(ratingTV.getText().toString()));
                }
            } else {
                ratingTV.setText("0.0");
                doc_ratingRB.setRating(Float.parseFloat(ratingTV.getText().toString()));
            }
            emailTV.setText(doctorModel.getEmail());
            genderTV.setText(doctorModel.getGender());
            hospitaTV.setText(doctorModel.getHospital());
            // Numeric fields get a fixed unit appended: experience 7 becomes "7 years", fee 500
            // becomes "Rs500" and wait time 15 becomes "15 min".
            experienceTV.setText(doctorModel.getExperience() + " years");
            feeTV.setText("Rs" + doctorModel.getFee());
            waitTimeTV.setText(doctorModel.getWait_time() + " min");
            // A doctor who has not picked a location yet shows no address.
            addressTV.setText(doctorModel.getLocation() != null ? doctorModel.getLocation().getLocation_name() : "");

            // The comparison ignores case, so "male" and "MALE" also get the male placeholder; any
            // other value, including an unexpected one or none, gets the other placeholder.
            if ("Male".equalsIgnoreCase(doctorModel.getGender())) {
                // Glide loads the image URL asynchronously into docImageIV and shows the
                // placeholder while loading; the same drawable stays if the load fails.
                Glide.with(this)
                        .load(doctorModel.getImage_url())
                        .placeholder(R.drawable.sample)
                        .error(R.drawable.sample)
                        .into(docImageIV);
            } else {
                Glide.with(this)
                        .load(doctorModel.getImage_url())
                        .placeholder(R.drawable.sample_her)
                        .error(R.drawable.sample_her)
                        .into(docImageIV);
            }
        }

        // Days are checked Monday to Sunday. Each day with a schedule entry goes into exactly one
        // list according to its open flag, and a day without an entry appears in neither. With no
        // schedule at all, no tags are built.
        if (doctorModel.getSchedule() != null) {
            if (doctorModel.getSchedule().getMon() != null) {
                if (doctorModel.getSchedule().getMon().isIs_open()) {
                    scheduleOpen.add("Monday");
                } else {
                    scheduleClose.add("Monday");
                }
            }

            if (doctorModel.getSchedule().getTue() != null) {
                if (doctorModel.getSchedule().getTue().isIs_open()) {
                    scheduleOpen.add("Tuesday");
                } else {
                    scheduleClose.add("Tuesday");
                }
            }

            if (doctorModel.getSchedule().getWed() != null) {
                if (doctorModel.getSchedule().getWed().isIs_open()) {
                    scheduleOpen.add("Wednesday");
                } else {
                    scheduleClose.add("Wednesday");
                }
            }

            if (doctorModel.getSchedule().getThu() != null) {
                if (doctorModel.getSchedule().getThu().isIs_open()) {
                    scheduleOpen.add("Thursday");
                } else {
                    scheduleClose.add("Thursday");
                }
            }

            if (doctorModel.getSchedule().getFri() != null) {
                if (doctorModel.getSchedule().getFri().isIs_open()) {
                    scheduleOpen.add("Friday");
                } else {
                    scheduleClose.add("Friday");
                }
            }

            if (doctorModel.getSchedule().getSat() != null) {
                if (doctorModel.getSchedule().getSat().isIs_open()) {
                    scheduleOpen.add("Saturday");
                } else {
                    scheduleClose.add("Saturday");
                }
            }

            if (doctorModel.getSchedule().getSun() != null) {
                if (doctorModel.getSchedule().getSun().isIs_open()) {
                    scheduleOpen.add("Sunday");
                } else {
                    scheduleClose.add("Sunday");
                }
            }

            // Tags are built only here, once per onCreate, in the order the days were collected.
            scheduleTag(scheduleOpen);
            scheduleCloseTag(scheduleClose);

        }


    }

    /**
     * Looks up every view and wires up the toolbar and click listeners. It must run right after
     * setContentView and before onCreate writes to any view.
     */
    private void initViews() {
        openLabelTV = (TextView) findViewById(R.id.openLabelTV);
        // ORing in the underline flag keeps the paint flags already set.
        openLabelTV.setPaintFlags(openLabelTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        closedLabelTV = (TextView) findViewById(R.id.closedLabelTV);
        closedLabelTV.setPaintFlags(closedLabelTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        scheduleTagTV = (TaggedVendorList) findViewById(R.id.scheduleTagTV);
        scheduleCloseTagTV = (TaggedVendorList) findViewById(R.id.scheduleCloseTagTV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        qualifTV = (TextView) findViewById(R.id.qualifTV);
        ratingTV = (TextView) findViewById(R.id.ratingTV);
        emailTV = (TextView) findViewById(R.id.emailTV);
        genderTV = (TextView) findViewById(R.id.genderTV);
        hospitaTV = (TextView) findViewById(R.id.hospitaTV);
        experienceTV = (TextView) findViewById(R.id.experienceTV);
        feeTV = (TextView) findViewById(R.id.feeTV);
        waitTimeTV = (TextView) findViewById(R.id.waitTimeTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        mapIV = (ImageView) findViewById(R.id.mapIV);
        docImageIV = (ImageView) findViewById(R.id.docImageIV);
        bookAppointementBT = (Button) findViewById(R.id.bookAppointementBT);
        doc_ratingRB = (RatingBar) findViewById(R.id.doc_ratingRB);
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        // Relies on setSupportActionBar having just installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP tints only the back icon's opaque pixels with color one_a, so the icon keeps
        // its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.one_a), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        includeToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.one_a));
        includeToolbar.setTitle("Profile");

        bookAppointementBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap forwards the same DoctorModel to DoctorDatesActivity under
                // "doctor_profile".
                Intent intent = new Intent(DoctorProfileActivity.this, DoctorDatesActivity.class);
                intent.putExtra("doctor_profile", doctorModel);
                startActivity(intent);
            }
        });

        mapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                  // Directions open only when the doctor has a location with both coordinates;
                  // otherwise the tap does nothing.
                  if(doctorModel.getLocation()!=null && doctorModel.getLocation().getLat()!=null && doctorModel.getLocation().get_long()!=null) {
                      getNavigation(doctorModel.getLocation().getLat(), doctorModel.getLocation().get_long());
                  }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, and it closes the screen; true is returned for every
        // item, marking it consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Inflates one tag_item per day name. Passing scheduleTagTV as the parent with attachToRoot
     * false gives each tag that parent's layout params, and addView then attaches it.
     */
    private void scheduleTag(List<String> categoryTitleList) {
        for (int l = 0; l < categoryTitleList.size(); l++) {
            View tagItem = LayoutInflater.from(this).inflate(R.layout.tag_item, scheduleTagTV, false);
            TextView categoryTitleTV = (TextView) tagItem.findViewById(R.id.taggedVendorNameTV);
            categoryTitleTV.setText(categoryTitleList.get(l));
            scheduleTagTV.addView(tagItem);
        }
    }

    /**
     * Works like scheduleTag but fills the closed-days container scheduleCloseTagTV.
     */
    private void scheduleCloseTag(List<String> categoryTitleList) {
        for (int l = 0; l < categoryTitleList.size(); l++) {
            View tagItem = LayoutInflater.from(this).inflate(R.layout.tag_item, scheduleCloseTagTV, false);
            TextView categoryTitleTV = (TextView) tagItem.findViewById(R.id.taggedVendorNameTV);
            categoryTitleTV.setText(categoryTitleList.get(l));
            scheduleCloseTagTV.addView(tagItem);
        }
    }

    /**
     * Opens Google Maps directions from the stored current location (saddr) to the given point
     * (daddr). Without a stored location, saddr is left out and Maps starts from where it finds
     * the user.
     */
    private void getNavigation(double latitude1, double longitude1) {
        // With a stored position 10.0,20.0 and a target 11.0,21.0, the URI ends with
        // "saddr=10.0,20.0&daddr=11.0,21.0"; without a stored position it carries only daddr.
        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?" + (latLng != null ? "saddr="+this.latitude+","+this.longitude+"&" : "") + "daddr="+latitude1+","+longitude1);
        Intent intent1 = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // setPackage limits the intent to the Maps app; when nothing can handle it,
        // resolveActivity returns null and no activity is started.
        intent1.setPackage("com.google.android.apps.maps");
        if (intent1.resolveActivity(getPackageManager()) != null) {
            startActivity(intent1);
        }
    }
}
