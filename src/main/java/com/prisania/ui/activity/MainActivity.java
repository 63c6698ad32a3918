/*
 * Patient home screen with a navigation drawer, a greeting and service tiles that each open
 * BookingAppointementActivity. onCreate inflates the layout, looks up the views, sets this
 * activity as the click listener for every tile, and tries to read a location when the device is
 * online. It then greets the user with the first word of "user_name" from the preferences that
 * LoginActivity fills. onClick turns each tile id into a Category ordinal sent as the "category"
 * extra. onRequestPermissionsResult repeats the location read after request code 111 is granted.
 */
package com.prisania.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.prisania.R;
import com.prisania.ui.activity.fragment.NavigationFragment;
import com.prisania.utils.Category;
import com.prisania.utils.LocationUtilities;
import com.prisania.utils.Utilities;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar includeToolbar;
    private DrawerLayout drawer_layout;
    private NavigationFragment mNavigationFragment;
    /**
     * Location helper, created again each time a location read is attempted.
     */
    private LocationUtilities utils;
    private LatLng latLng;
    /**
     * Default to 0.0 and are set only when getLocation returns a non-null LatLng.
     */
    private double latitude, longitude;
    /**
     * Opened by name in the same "shared_preference" file that LoginActivity writes; "user_name"
     * holds the first name, a space and the last name.
     */
    private SharedPreferences sharedPreferences;
    private LinearLayout regularLL;
    private LinearLayout pregnancyLL;
    private LinearLayout stdLL;
    private LinearLayout birthControlLL;
    private TextView userNameTV;

    private TextView bookAppointementTV;

    private LinearLayout papLL;
    private LinearLayout pcodLL;
    private LinearLayout urinaryll;
    private LinearLayout adolescentLL;
    private LinearLayout abortionLL;
    private LinearLayout contractionLL;
    private LinearLayout nutritionLL;
    private LinearLayout maternalLL;
    private LinearLayout preDeliveryLL;
    private LinearLayout pcosLL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sharedPreferences = getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        // initViews must run before addListener, which calls setOnClickListener on the fields that
        // initViews assigns.
        initViews();
        addListener();

        // A location is read only when Utilities.isOnline reports a connection; both SDK branches
        // below run the same steps.
        if (Utilities.isOnline(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {


                utils = new LocationUtilities(this);
                // getLocation is called only when checkGPSPermission returns true; otherwise no
                // location is read here, and onRequestPermissionsResult repeats these steps after
                // a grant for code 111.
                if (LocationUtilities.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    // A null result leaves latitude and longitude at their earlier values, which
                    // are 0.0 on first creation.
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                    }
                }

            } else {
                utils = new LocationUtilities(this);
                if (LocationUtilities.checkGPSPermission(this)) {
                    latLng = utils.getLocation(this);
                    if (latLng != null) {
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;

                    }
                }
            }


        }

        // Greet the user by first name
        userNameTV.setText(Utilities.capitalize(sharedPreferences.getString("user_name","").substring(0,sharedPreferences.getString("user_name","").indexOf(" "))));


    }

    /**
     * All fifteen views share one listener, this activity, and onClick tells them apart by view
     * id.
     */
    private void addListener() {

        regularLL.setOnClickListener(this);
        pregnancyLL.setOnClickListener(this);
        stdLL.setOnClickListener(this);
        bookAppointementTV.setOnClickListener(this);
        birthControlLL.setOnClickListener(this);
        papLL.setOnClickListener(this);
        pcodLL.setOnClickListener(this);
        adolescentLL.setOnClickListener(this);
        urinaryll.setOnClickListener(this);
        abortionLL.setOnClickListener(this);
        contractionLL.setOnClickListener(this);
        nutritionLL.setOnClickListener(this);
        preDeliveryLL.setOnClickListener(this);
        maternalLL.setOnClickListener(this);
        pcosLL.setOnClickListener(this);


    }

    private void initViews() {

        includeToolbar = (Toolbar) findViewById(R.id.includeToolbar);
        setSupportActionBar(includeToolbar);
        // Shows the home/up icon on the toolbar and hides the default title text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The navigation fragment is declared in the layout; setUp is given its id, the drawer
        // layout and the toolbar.
        mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navFragment);

        mNavigationFragment.setUp(R.id.navFragment, drawer_layout, includeToolbar);

        regularLL = (LinearLayout) findViewById(R.id.regularLL);
        pregnancyLL = (LinearLayout) findViewById(R.id.pregnancyLL);
        stdLL = (LinearLayout) findViewById(R.id.stdLL);
        birthControlLL = (LinearLayout) findViewById(R.id.birthControlLL);
        userNameTV = (TextView) findViewById(R.id.userNameTV);
        bookAppointementTV = (TextView) findViewById(R.id.bookAppointementTV);


        papLL = (LinearLayout) findViewById(R.id.papLL);
        pcodLL = (LinearLayout) findViewById(R.id.pcodLL);
        adolescentLL = (LinearLayout) findViewById(R.id.adolescentLL);
        urinaryll = (LinearLayout) findViewById(R.id.urinaryll);
        abortionLL = (LinearLayout) findViewById(R.id.abortionLL);
        contractionLL = (LinearLayout) findViewById(R.id.contractionLL);
        nutritionLL = (LinearLayout) findViewById(R.id.nutritionLL);
        preDeliveryLL = (LinearLayout) findViewById(R.id.preDeliveryLL);
        maternalLL = (LinearLayout) findViewById(R.id.maternalLL);
        pcosLL = (LinearLayout) findViewById(R.id.pcosLL);

    }


    /**
     * Each tile case sends the ordinal of a Category constant as an int extra, so the value
     * depends on the order in which Category declares its constants; reordering them changes what
     * every tile sends.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.regularLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.REGULAR_CHECKUP.ordinal());
                startActivity(intent);

            }
            break;
            // No "category" extra is added here, so the booking screen receives only its own
            // default.
            case R.id.bookAppointementTV: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.pregnancyLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.PREGNANCY_CHECKUP.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.stdLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.STD_CHECKUP.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.birthControlLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.BIRTH_CONTROL.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.papLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.PAP_SMEAR.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.pcodLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.PCOD_PCOS.ordinal());
                startActivity(intent);
            }
            break;

            // The tile ids and categories are paired as written: adolescentLL sends
            // Menstrual_Disorders, pcodLL sends PCOD_PCOS and pcosLL sends
            // Polycystic_Ovary_Syndrome.
            case R.id.adolescentLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Menstrual_Disorders.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.urinaryll: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Urinary_Tract.ordinal());
                startActivity(intent);

            }
            break;
            case R.id.abortionLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Abortion_Medical.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.contractionLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Contraction_Advice.ordinal());
                startActivity(intent);
            }
            break;

            case R.id.nutritionLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Nutrition_for_Pregnancy.ordinal());
                startActivity(intent);
            }
            break;

            case R.id.preDeliveryLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Pre_and_Post_Delivery_Care.ordinal());
                startActivity(intent);
            }
            break;
            case R.id.maternalLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Maternal_Care.ordinal());
                startActivity(intent);
            }
            break;

            case R.id.pcosLL: {
                Intent intent = new Intent(this, BookingAppointementActivity.class);
                intent.putExtra("category", Category.Polycystic_Ovary_Syndrome.ordinal());
                startActivity(intent);
            }
            break;

        }


    }

    /**
     * Only request code 111 is handled. An empty grantResults array, which Android delivers when
     * the request is interrupted, is treated as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A new LocationUtilities replaces the one from onCreate before the location
                    // is read again.
                    utils = new LocationUtilities(this);
                    if (LocationUtilities.checkGPSPermission(this)) {
                        latLng = utils.getLocation(this);
                        if (latLng != null) {
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;

                        }
                    }


                }
        }
    }
}
