/*
 * Exercises the doctor home screen as a profile form. It loads a stored DoctorModel into text
 * fields, radio buttons and rating bars, checks required fields on save, and fills the location
 * from a place pick whose address comes from SharedGeocoder's static addresses list. It also
 * uploads a profile picture from the gallery or the camera. Permission requests are answered
 * through allow, and uploads are confirmed by assertUploaded. Every save is checked by reading
 * doctors/<uid> back, either as a whole JSON tree or just its image_url.
 */
package com.prisania.doctor;

import static com.prisania.TestSupport.*;
import static com.prisania.doctor.DoctorAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import com.google.gson.Gson;
import com.prisania.R;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.ui.activity.DoctorMainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.*;
import java.util.*;

/** The doctor's profile screen: load, save, place pick, picture upload. */
@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {

    @Before
    public void setUp() {
        freshStart();
    }

    private static boolean checked(Activity activity, int... ids) {
        boolean all = true;
        for (int id : ids) {
            // All listed buttons must be checked. One unchecked id makes the result false.
            all &= ((RadioButton) activity.findViewById(id)).isChecked();
        }
        return all;
    }

    private static float rating(Activity activity, int id) {
        return ((RatingBar) activity.findViewById(id)).getRating();
    }

    @Test
    @Config(shadows = SharedGeocoder.class)
    public void theRecordFillsTheFormAndSaveChecksItThenWritesTheWholeModel() throws Exception {
        doctorAtHome("Eve", "Stone", newEmail("eve"));
        String uid = uid();
        // The record is built through Gson into DoctorModel before writing, so it has the same
        // shape the screen reads back.
        db("doctors/" + uid).setValue(new Gson().fromJson("{email:'eve@example.com',firstname:'Eve',"
                + "lastname:'Stone',gender:'female',qualifications:'MBBS, MD',experience:12,fee:500,"
                + "wait_time:20,private_practice:false,hospital:'City Hospital',"
                + "location:{lat:22.5,long:88.3,location_name:'Park Street'},"
                + "schedule:{mon:{is_open:true},tue:{is_open:false}},services_available:[0,13],"
                + "ratings:{average:4.6666,comfort:3.5,visit_again:2}}", DoctorModel.class));
        // A fresh screen is started so that it loads the record just written.
        DoctorMainActivity form = start(DoctorMainActivity.class);

        int[] fields = {R.id.fnameET, R.id.lnameET, R.id.qualifET, R.id.experienceET, R.id.consultET, R.id.avgWaitET};
        String[] values = {"Eve", "Stone", "MBBS, MD", "12", "500", "20"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(form, fields[i]));
        }
        assertEquals("City Hospital", text(form, R.id.hospitaNameET));
        assertEquals("Park Street", text(form, R.id.hospitalLocET));
        assertTrue(checked(form, R.id.femaleRB, R.id.no, R.id.open, R.id.close1, R.id.yes5, R.id.no6, R.id.no17, R.id.yes18));
        // The loaded record checks neither open2 nor close2.
        assertFalse(checked(form, R.id.open2) || checked(form, R.id.close2));
        // The average of 4.6666 shows as 4.6, while 3.5 and 2 pass through unchanged.
        assertEquals(Arrays.asList(4.6f, 3.5f, 2f),
                Arrays.asList(rating(form, R.id.rateRB1), rating(form, R.id.rateRB2), rating(form, R.id.rateRB9)));

        String[] missing = {"First Name", "Last Name", "Qualification", "Experience", "Fee", "Average Waiting Time"};
        // All six fields are blanked first. Each save tap then reports the first field still
        // blank, which the loop refills. So the first tap asks for the First Name and the sixth
        // for the Average Waiting Time.
        for (int field : fields) {
            type(form, field, "");
        }
        for (int i = 0; i < fields.length; i++) {
            tap(form, R.id.saveTV);
            assertEquals("Please Enter Your " + missing[i], toast());
            type(form, fields[i], values[i]);
        }
        // The picked place's coordinates arrive as latitude and longitude extras, and the address
        // comes from the geocoder with whatever list is set here.
        SharedGeocoder.addresses = Collections.emptyList();
        tap(form, R.id.locationIV);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 22.55).putExtra("longitude", 88.35));
        assertEquals("a place with no address leaves the placeholder", "Address", text(form, R.id.hospitalLocET));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Park Street");
        address.setLocality("Kolkata");
        address.setAdminArea("West Bengal");
        address.setCountryName("India");
        // With one address, its line, locality, admin area and country are joined with ", " and
        // closed with a period.
        SharedGeocoder.addresses = Collections.singletonList(address);
        tap(form, R.id.locationIV);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 22.55).putExtra("longitude", 88.35));
        assertEquals("12 Park Street, Kolkata, West Bengal, India.", text(form, R.id.hospitalLocET));
        // These taps account for every difference between the loaded and the saved JSON: gender
        // becomes Other, private_practice becomes true, a sun entry appears, and
        // services_available becomes [1,13].
        for (int id : new int[]{R.id.otherRB, R.id.yes, R.id.close6, R.id.no5, R.id.yes6}) {
            tap(form, id);
        }
        tap(form, R.id.saveTV);

        assertEquals("Data Saved Successfully", toast());
        // The whole model is written back. The ratings are kept as loaded, and the location takes
        // the picked coordinates 22.55 and 88.35 with the joined address.
        assertStored("{user_id:'" + uid + "',email:'eve@example.com',firstname:'Eve',lastname:'Stone',"
                + "gender:'Other',qualifications:'MBBS, MD',experience:12,fee:500,wait_time:20,"
                + "private_practice:true,hospital:'City Hospital',location:{lat:22.55,long:88.35,"
                + "location_name:'12 Park Street, Kolkata, West Bengal, India.'},"
                + "schedule:{mon:{is_open:true},tue:{is_open:false},sun:{is_open:false}},services_available:[1,13],"
                + "ratings:{average:4.6666,comfort:3.5,visit_again:2}}", "doctors/" + uid);
    }

    @Test
    public void saveWhileOfflineBeforeTheProfileLoadsWritesNothing() throws Exception {
        doctorAtHome("Eve", "Stone", newEmail("eve"));
        // The current record is captured before going offline so it can be compared after the
        // save.
        Object stored = snapshot("doctors/" + uid()).getValue();
        // A null active network makes the device look offline before the screen starts, so its
        // profile never loads.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        DoctorMainActivity form = start(DoctorMainActivity.class);
        for (int id : new int[]{R.id.emailET, R.id.fnameET, R.id.lnameET, R.id.qualifET, R.id.experienceET,
                R.id.consultET, R.id.avgWaitET}) {
            type(form, id, "1");
        }
        tap(form, R.id.saveTV);
        idle();
        assertEquals(stored, snapshot("doctors/" + uid()).getValue());
    }

    /** Checks the screen asked for the permission under the code, and allows it. */
    private static void allow(DoctorMainActivity home, String permission, int code) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The grant is recorded at the application level, and then the screen's callback is
        // invoked by hand with the matching request code.
        home.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsUploadedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera activity is registered with an ACTION_IMAGE_CAPTURE filter in the default
        // category, so a capture intent resolves to it in the package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        DoctorMainActivity home = doctorAtHome("Eve", "Stone", newEmail("eve"));
        String uid = uid();
        // The remaining required fields are filled so that the save taps in assertUploaded pass
        // validation.
        for (int id : new int[]{R.id.qualifET, R.id.experienceET, R.id.consultET, R.id.avgWaitET}) {
            type(home, id, "1");
        }

        tap(home, R.id.profileFL);
        tap(home, R.id.select_gallery_tv);
        // The gallery path asks for READ_EXTERNAL_STORAGE under code 103 and, once allowed, starts
        // the picker with request code 1012.
        allow(home, Manifest.permission.READ_EXTERNAL_STORAGE, 103);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1012, gallery.requestCode);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // A 150 KiB file of zero bytes is handed back as the gallery result's data Uri.
        byte[] galleryBytes = new byte[150 * 1024];
        Files.write(picked.toPath(), galleryBytes);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertUploaded(home, uid, galleryBytes);

        tap(home, R.id.profileFL);
        tap(home, R.id.select_camera_tv);
        allow(home, Manifest.permission.CAMERA, 101);
        // Once CAMERA is allowed, a capture is started with request code 1011. The second round
        // asks for WRITE_EXTERNAL_STORAGE and starts the capture again, and that one is checked
        // for its output Uri.
        assertEquals(1011, shadowOf(home).getNextStartedActivityForResult().requestCode);
        tap(home, R.id.profileFL);
        tap(home, R.id.select_camera_tv);
        allow(home, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1011, capture.requestCode);
        // The output is a content Uri from the app's own provider. The test writes the photo bytes
        // into it, standing in for the camera.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.prisania.provider", output.getAuthority());
        byte[] photoBytes = "a photo".getBytes();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(photoBytes);
        }
        // The system may make the screen again while the camera is open.
        home = recreate(home);
        // The result goes to the recreated screen with null data. It must still know where the
        // photo was written, since the intent carries nothing.
        shadowOf(home).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertUploaded(home, uid, photoBytes);
    }

    private static void assertUploaded(DoctorMainActivity home, String uid, byte[] bytes) throws Exception {
        // idle() lets the upload finish, so the toast and the final progress message exist before
        // they are checked.
        idle();
        assertEquals("Profile Pic Uploaded.", toast());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uploaded 100%", shadowOf(progress).getMessage().toString());
        // At 100% the progress dialog must also be dismissed.
        assertFalse(progress.isShowing());
        // Saving writes the uploaded file's URL into the record as image_url.
        tap(home, R.id.saveTV);
        String url = read("doctors/" + uid + "/image_url", String.class);
        // The URL's path is read as a local file, and its bytes must equal the picked or captured
        // bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(Uri.parse(url).getPath())));
    }
}
