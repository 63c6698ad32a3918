/*
 * Collects the inputs for booking an appointment (a reason, a date and a location) and passes the
 * reason and date on to DoctorListActivity. The reason is held as an int, the ordinal of a
 * Category constant. It arrives in the launching intent, is shown as text in reasonTV, and can be
 * changed through a bottom-sheet list whose pick comes back through selectItem. The location text
 * is filled at start from the device position when online and permitted, again after a permission
 * grant, and from a place picked in the autocomplete screen, whose result is geocoded into a
 * one-line address.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.prisania.R;
import com.prisania.customLayout.DividerItemDecoration;
import com.prisania.ui.activity.adapter.SelectItemAdapter;
import com.prisania.utils.Category;
import com.prisania.utils.LocationUtilities;
import com.prisania.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookingAppointementActivity extends AppCompatActivity {

    private static final String TAG = "Booking";
    private Toolbar includeToolbar;
    private TextView locationET, reasonTV;
    private CalendarView datePicker;
    private LinearLayout proceedLL;
    private SharedPreferences sharedPreference;

    private LocationUtilities utils;
    private Intent intent;
    /**
     * Ordinal of a Category constant. The same int goes out to DoctorListActivity, so the enum's
     * declaration order decides what each value means on both screens.
     */
    private int category;

    /**
     * Last known position and address parts. getLocation, the permission callback and the place
     * result all overwrite them.
     */
    private LatLng latLng;
    private double latitude;
    private double longitude;
    private String type;
    private String city;
    private String state;
    private String countryname;
    private String pincode;
    private String addresss;
    /**
     * Holds at most one entry, because the geocoder is asked for a single match.
     */
    private List<Address> address;
    private String doc_name;
    private ArrayList<String> list;
    /**
     * The reason sheet currently shown; the close button and selectItem both dismiss it through
     * this field.
     */
    private DialogPlus dialog;
    private Dialog dialog1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        sharedPreference = getSharedPreferences("shared_preference", MODE_PRIVATE);
        intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, the ordinal of whichever Category constant is declared
            // first.
            category = intent.getIntExtra("category", 0);
        }
        // initViews reads category to label reasonTV, so it has to run after the extra is read.
        initViews();

    }

    private void initViews() {
        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        locationET = (TextView) findViewById(R.id.locationET);
        reasonTV = (TextView) findViewById(R.id.reasonTV);
        proceedLL = (LinearLayout) findViewById(R.id.proceedLL);
        datePicker = (CalendarView) findViewById(R.id.datePicker);
        setSupportActionBar(includeToolbar);
        // Not null here, because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.one_a), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Fills locationET from the device position before the user picks any place.
        getLocation();

        // Shows the label for the incoming category. An int that matches none of these leaves
        // reasonTV with its layout text.
        if (category == Category.REGULAR_CHECKUP.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.regular_checkup));
        } else if (category == Category.PREGNANCY_CHECKUP.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.pregnancy_checkup));
        } else if (category == Category.STD_CHECKUP.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.std_checkup));
        } else if (category == Category.BIRTH_CONTROL.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.birth_control));
        } else if (category == Category.PAP_SMEAR.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.pap_smear));
        } else if (category == Category.PCOD_PCOS.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.pcod));
        } else if (category == Category.Menstrual_Disorders.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.adolescent));
        } else if (category == Category.Urinary_Tract.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.urinary));
        } else if (category == Category.Abortion_Medical.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.abortion));
        } else if (category == Category.Contraction_Advice.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.contraction));
        } else if (category == Category.Nutrition_for_Pregnancy.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.nutrition));
        } else if (category == Category.Pre_and_Post_Delivery_Care.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.prepost));
        } else if (category == Category.Maternal_Care.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.maternal));
        } else if (category == Category.Polycystic_Ovary_Syndrome.ordinal()) {
            reasonTV.setText(getResources().getString(R.string.pcos));
        }

        // The list holds the same fourteen labels as the chain in selectItem, which maps a picked
        // label back to its category by text rather than by row position.
        reasonTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list = new ArrayList<>();
                list.add(getResources().getString(R.string.regular_checkup));
                list.add(getResources().getString(R.string.pregnancy_checkup));
                list.add(getResources().getString(R.string.std_checkup));
                list.add(getResources().getString(R.string.birth_control));
                list.add(getResources().getString(R.string.pap_smear));
                list.add(getResources().getString(R.string.pcod));
                list.add(getResources().getString(R.string.adolescent));
                list.add(getResources().getString(R.string.urinary));
                list.add(getResources().getString(R.string.abortion));
                list.add(getResources().getString(R.string.contraction));
                list.add(getResources().getString(R.string.nutrition));
                list.add(getResources().getString(R.string.prepost));
                list.add(getResources().getString(R.string.maternal));
                list.add(getResources().getString(R.string.pcos));

                // The second argument only ends up in the type field.
                selectOptionDialog(list, "Reason");
            }
        });

        proceedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the category and the calendar's selected day, as epoch milliseconds, travel
                // in the extras; the location shown on this screen is not sent.
                Intent intent1 = new Intent(BookingAppointementActivity.this, DoctorListActivity.class);
                intent1.putExtra("category", category);
                intent1.putExtra("selected_date", datePicker.getSelectedDate().getTimeInMillis());
                startActivity(intent1);

            }
        });

        locationET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the full-screen place search; its answer returns to onActivityResult
                    // under request code 101. If Play Services cannot serve it, the exception is
                    // caught and nothing opens.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(BookingAppointementActivity.this);
                    startActivityForResult(intent, 101);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the home arrow closes the screen and other items are
        // consumed with no action.
        return true;
    }

    private void getLocation() {
        // Nothing happens when offline or when LocationUtilities reports no GPS permission; a
        // later grant is picked up in onRequestPermissionsResult. Either branch on the API level
        // runs the same lookup.
        if (Utilities.isOnline(BookingAppointementActivity.this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                utils = new LocationUtilities(BookingAppointementActivity.this);
                if (LocationUtilities.checkGPSPermission(BookingAppointementActivity.this)) {
                    latLng = utils.getLocation(BookingAppointementActivity.this);
                    // A null position leaves the earlier coordinates and location text untouched.
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        locationET.setText(utils.getCompleteAddressString(latitude, longitude, BookingAppointementActivity.this));
                    }
                }
            } else {
                utils = new LocationUtilities(BookingAppointementActivity.this);
                if (LocationUtilities.checkGPSPermission(BookingAppointementActivity.this)) {
                    latLng = utils.getLocation(BookingAppointementActivity.this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        locationET.setText(utils.getCompleteAddressString(latitude, longitude, BookingAppointementActivity.this));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers only request code 111 with a non-empty result. A grant repeats the lookup from
        // getLocation, checking permission again before reading the position, but skips the online
        // check.
        if (requestCode == 111 && grantResults.length > 0) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                utils = new LocationUtilities(BookingAppointementActivity.this);
                if (LocationUtilities.checkGPSPermission(BookingAppointementActivity.this)) {
                    latLng = utils.getLocation(BookingAppointementActivity.this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        locationET.setText(utils.getCompleteAddressString(latitude, longitude, BookingAppointementActivity.this));
                    }
                }
            }
        }
    }

    private void selectOptionDialog(ArrayList<String> list1, String from) {
        // Cancelable bottom sheet with wrap-content height. A new sheet is built on each call and
        // replaces the one held in dialog.
        dialog = DialogPlus.newDialog(BookingAppointementActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_select_option))
                .setCancelable(true)
                .setExpanded(true, WindowManager.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.BOTTOM)
                .create();

        // These views come from the sheet's own content holder, so they can only be looked up
        // after create().
        RecyclerView listRV = (RecyclerView) dialog.findViewById(R.id.listRV);
        TextView closeTV = (TextView) dialog.findViewById(R.id.closeTV);

        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        listRV.setLayoutManager(new LinearLayoutManager(BookingAppointementActivity.this));
        Drawable dividerDrawable = ContextCompat.getDrawable(BookingAppointementActivity.this, R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(BookingAppointementActivity.this, dividerDrawable, 16);
        listRV.addItemDecoration(dividerItemDecoration);
        SelectItemAdapter selectItemAdapter = new SelectItemAdapter(BookingAppointementActivity.this);
        listRV.setAdapter(selectItemAdapter);
        // Fills the list before the sheet is shown, so it never appears empty.
        selectItemAdapter.update(list1);
        // Records which list the sheet shows; the reason list is the only caller, passing
        // "Reason".
        type = from;
        dialog.show();
    }

    /**
     * Maps a picked label back to its category by a case-insensitive match against the same string
     * resources the list was built from, then updates reasonTV and category together. A label that
     * matches none keeps the old category but still closes the sheet. dialog must already exist,
     * since it is used without a check.
     */
    public void selectItem(String item) {
        if (item.equalsIgnoreCase(getResources().getString(R.string.regular_checkup))) {
            reasonTV.setText(getResources().getString(R.string.regular_checkup));
            category = Category.REGULAR_CHECKUP.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.pregnancy_checkup))) {
            reasonTV.setText(getResources().getString(R.string.pregnancy_checkup));
            category = Category.PREGNANCY_CHECKUP.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.std_checkup))) {
            reasonTV.setText(getResources().getString(R.string.std_checkup));
            category = Category.STD_CHECKUP.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.birth_control))) {
            reasonTV.setText(getResources().getString(R.string.birth_control));
            category = Category.BIRTH_CONTROL.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.pap_smear))) {
            reasonTV.setText(getResources().getString(R.string.pap_smear));
            category = Category.PAP_SMEAR.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.pcod))) {
            reasonTV.setText(getResources().getString(R.string.pcod));
            category = Category.PCOD_PCOS.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.adolescent))) {
            reasonTV.setText(getResources().getString(R.string.adolescent));
            category = Category.Menstrual_Disorders.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.urinary))) {
            reasonTV.setText(getResources().getString(R.string.urinary));
            category = Category.Urinary_Tract.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.abortion))) {
            reasonTV.setText(getResources().getString(R.string.abortion));
            category = Category.Abortion_Medical.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.contraction))) {
            reasonTV.setText(getResources().getString(R.string.contraction));
            category = Category.Contraction_Advice.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.nutrition))) {
            reasonTV.setText(getResources().getString(R.string.nutrition));
            category = Category.Nutrition_for_Pregnancy.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.prepost))) {
            reasonTV.setText(getResources().getString(R.string.prepost));
            category = Category.Pre_and_Post_Delivery_Care.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.maternal))) {
            reasonTV.setText(getResources().getString(R.string.maternal));
            category = Category.Maternal_Care.ordinal();
        } else if (item.equalsIgnoreCase(getResources().getString(R.string.pcos))) {
            reasonTV.setText(getResources().getString(R.string.pcos));
            category = Category.Polycystic_Ovary_Syndrome.ordinal();
        }
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code the location click launched the autocomplete screen with.
        if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                try {
                    // Coordinates are stored before the geocoder runs, so they follow the picked
                    // place even when the lookup fails.
                    longitude = place.getLatLng().longitude;
                    latitude = place.getLatLng().latitude;
                    // Asks for at most one address at the place's coordinates; this lookup can
                    // throw IOException.
                    address = new Geocoder(this, Locale.getDefault()).getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    // Reset so the address is built fresh rather than appended to the previous
                    // one.
                    addresss = "";
                    // Placeholder text, replaced once the address is built below.
                    locationET.setText("Address");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup leaves no address, so the placeholder shows, not the last place's.
                    address = null;
                    locationET.setText("Address");
                }

                Log.e("longitude address", "" + longitude);
                Log.e("latitude address", "" + latitude);
                Log.e("Address ", "" + address);

                // Geocoder may fail or find no address for the picked place
                if (address == null || address.isEmpty()) {
                    return;
                }

                // Only the first result is used. The postal code is stored in pincode but does not
                // appear in the built text.
                city = address.get(0).getLocality();
                state = address.get(0).getAdminArea();
                countryname = address.get(0).getCountryName();
                pincode = address.get(0).getPostalCode();

                if (address.get(0).getAddressLine(0) != null && !address.get(0).getAddressLine(0).isEmpty()) {
                    addresss = addresss + address.get(0).getAddressLine(0);
                }
                if (address.get(0).getAddressLine(1) != null && !address.get(0).getAddressLine(1).isEmpty()) {
                    addresss = addresss + ", " + address.get(0).getAddressLine(1);
                }
                if (city != null && !city.isEmpty()) {
                    addresss = addresss + ", " + city;
                }
                if (state != null && !state.isEmpty()) {
                    addresss = addresss + ", " + state;
                }
                if (countryname != null && !countryname.isEmpty()) {
                    addresss = addresss + ", " + countryname + ".";
                }
                // Shows the built address, replacing the "Address" placeholder set above.
                locationET.setText(addresss);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Autocomplete returned an error
                Status status = PlaceAutocomplete.getStatus(this, data);
                // RESULT_ERROR only logs the status message. A cancelled picker matches neither
                // branch and changes nothing.
                Log.i(TAG, "" + status.getStatusMessage());
            }
        }
    }
}
