/*
 * Shows the doctors who offer the service category passed in the launching intent, plus a line of
 * text describing the user's location. onCreate reads the category and tries to fill the location
 * text from the device position. It then reads the whole "doctors" node once, keeps only the
 * doctors whose services list contains the category, and hands them to the adapter while a
 * progress overlay is visible. Tapping the change-location text opens the Places autocomplete
 * screen, and onActivityResult reverse-geocodes the chosen place into a comma-joined address in
 * the same text view. The latitude and longitude fields are written by every location path, but
 * the doctor query never reads them.
 */
package com.prisania.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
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
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.ui.activity.adapter.DoctorListAdapter;
import com.prisania.utils.AppController;
import com.prisania.utils.LocationUtilities;
import com.prisania.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoctorListActivity extends AppCompatActivity {

    private static final String TAG = "doctor list";
    private RecyclerView doctorListRV;
    private Toolbar includeToolbar;
    private DoctorListAdapter doctorListAdapter;
    /**
     * Filled by the single-value listener in onCreate and passed whole to the adapter; nothing
     * here clears it.
     */
    private ArrayList<DoctorModel> doctorModelArrayList = new ArrayList<>();
    private FirebaseDatabase databaseRef;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Reused for each child in the loop, so it ends up holding only the last doctor read; the list
     * keeps its own references.
     */
    private DoctorModel doctorModel;
    private Intent intent;
    /**
     * Stays 0 when the launching intent has no "category" extra, because 0 is the getIntExtra
     * default.
     */
    private int category;
    private FrameLayout progressPB;
    private TextView locationTV,changeLocationTV;
    /**
     * Position set from the device in getLocation or onRequestPermissionsResult, or from the
     * picked place in onActivityResult.
     */
    private LatLng latLng;
    private LocationUtilities utils;
    private double longitude,latitude;
    /**
     * Reverse-geocoding results from onActivityResult; addresss is rebuilt from an empty string on
     * each successful pick.
     */
    private List<Address> address;
    private String addresss,city,state,countryname,pincode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        initViews();
        intent = getIntent();
        if(intent != null){

            category = intent.getIntExtra("category", 0);
        }
        // Must run after initViews because it writes into locationTV; it changes nothing when
        // offline, when the permission check fails or when no position is found.
        getLocation();

        databaseRef = AppController.getInstance().getFirebaseDatabase();
        linearLayoutManager = new LinearLayoutManager(this);
        doctorListRV.setLayoutManager(linearLayoutManager);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, divider, 0);
        doctorListRV.addItemDecoration(dividerItemDecoration);
        // The adapter starts empty, and rows appear only when update is called from the database
        // callback below.
        doctorListAdapter = new DoctorListAdapter(this);
        doctorListRV.setAdapter(doctorListAdapter);


        // The whole doctors node is read and filtered on the client, so every doctor record is
        // downloaded each time the screen opens.
        Query databaseReference = databaseRef.getReference().child("doctors");
        progressPB.setVisibility(View.VISIBLE);
        // A single-value listener fires once and then detaches, so later database changes do not
        // refresh the list.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){

                    // The child key is copied into the model as its user id, because getValue maps
                    // only the child's fields and not its key.
                    String key = dataSnapshot1.getKey();
                    doctorModel = dataSnapshot1.getValue(DoctorModel.class);
                    doctorModel.setUser_id(key);
                    // Doctors with no services list are skipped. Example: with category 3, a
                    // doctor whose list is [1, 3] is kept, while one with [2] or with no list is
                    // dropped.
                    if(doctorModel.getServices_available() != null ){

                        if(doctorModel.getServices_available().contains(category)){
                            doctorModelArrayList.add(doctorModel);
                        }

                    }
                }
                // Runs once after the loop, so an empty result still reaches the adapter and the
                // overlay is hidden.
                doctorListAdapter.update(doctorModelArrayList);
                progressPB.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                // On a read error the overlay is hidden and the list stays empty, with no message
                // shown.
                progressPB.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Writes "Looking For Doctor Nearby" plus the address of the current position into locationTV.
     * It requires Utilities.isOnline and a passing checkGPSPermission, and both SDK branches run
     * the same steps. A null position leaves the text unchanged.
     */
    private void getLocation() {
        if(Utilities.isOnline(this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                utils = new LocationUtilities(this);
                if (utils.checkGPSPermission(this)) {

                    latLng = utils.getLocation(DoctorListActivity.this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                        locationTV.setText("Looking For Doctor Nearby " + utils.getCompleteAddressString(latitude, longitude, DoctorListActivity.this));
                    }
                }

            } else {
                utils = new LocationUtilities(this);

                if (utils.checkGPSPermission(this)) {

                    latLng = utils.getLocation(DoctorListActivity.this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                        locationTV.setText("Looking For Doctor Nearby " + utils.getCompleteAddressString(latitude, longitude, DoctorListActivity.this));
                    }
                }

            }
        }
    }

    private void initViews(){
        doctorListRV = (RecyclerView) findViewById(R.id.doctorListRV);
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        progressPB = (FrameLayout) findViewById(R.id.progressPB);
        locationTV = (TextView)findViewById(R.id.locationTV);
        changeLocationTV = (TextView)findViewById(R.id.changeLocationTV);
        changeLocationTV.setPaintFlags(changeLocationTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setSupportActionBar(includeToolbar);
        // getSupportActionBar is non-null here only because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP keeps the back icon's shape but paints it in the one_a colour.
        upArrow.setColorFilter(getResources().getColor(R.color.one_a), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        changeLocationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new PlaceAutocomplete
                            .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(DoctorListActivity.this);
                    // Request code 101 is matched in onActivityResult to read the picked place.
                    // The Play services exceptions are caught and ignored, so the tap then does
                    // nothing.
                    startActivityForResult(intent, 101);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; returning true reports every item, not only
        // home, as handled.
        if(item.getItemId() == android.R.id.home){
            finish();

        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 111 with the first permission granted, this repeats the lookup from
        // getLocation, without its online check.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                utils = new LocationUtilities(this);

                if (utils.checkGPSPermission(this)) {

                    latLng = utils.getLocation(DoctorListActivity.this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                        locationTV.setText("Looking For Doctor Nearby "+utils.getCompleteAddressString(latitude, longitude, DoctorListActivity.this));

                    }
                }

            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the autocomplete screen started in initViews are handled.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                try {
                    longitude = place.getLatLng().longitude;
                    latitude = place.getLatLng().latitude;
                    // Asks for at most one address for the picked coordinates; an IOException goes
                    // to the catch below.
                    address = new Geocoder(this, Locale.getDefault()).
                            getFromLocation(place.getLatLng().latitude,
                                    place.getLatLng().longitude, 1);

                    // The address string is reset before it is built below, and the view shows a
                    // placeholder until then.
                    addresss = "";
                    locationTV.setText("Address");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup leaves no address, so the placeholder shows, not the last place's.
                    address = null;
                    locationTV.setText("Address");

                }

                Log.e("longitude address", longitude + "");
                Log.e("latitude address", latitude + "");
                Log.e("Address ", address + "");

                // Geocoding failed or found nothing
                if (address == null || address.isEmpty()) {
                    return;
                }

                city = address.get(0).getLocality();
                state = address.get(0).getAdminArea();
                countryname = address.get(0).getCountryName();
                pincode = address.get(0).getPostalCode();

                if ((address.get(0).getAddressLine(0) != null) && (!address.get(0).getAddressLine(0).isEmpty())) {

                    addresss = addresss + address.get(0).getAddressLine(0);
                }
                if ((address.get(0).getAddressLine(1) != null) && (!address.get(0).getAddressLine(1).isEmpty())) {

                    addresss = addresss + ", " + (address.get(0).getAddressLine(1));
                }
                if ((city != null) && (!city.isEmpty())) {

                    addresss = addresss + ", " + city;
                }
                if ((state != null) && (!state.isEmpty())) {

                    addresss = addresss + ", " + state;
                }
                if ((countryname != null) && (!countryname.isEmpty())) {

                    addresss = addresss + ", " + countryname + ".";
                }


                locationTV.setText(addresss);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, "" + status.getStatusMessage());

            }
        }
    }



}
