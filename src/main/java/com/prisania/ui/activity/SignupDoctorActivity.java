/*
 * Registers a doctor account. The form is checked field by field, then a Firebase Auth user is
 * created with the email and password, and its display name is set to "doctor". The doctor's
 * details are then written to the "doctors" database node and to the "shared_preference" file, and
 * a verification email is sent. Control passes from the register button through valid(),
 * createUser() and updateUI(), and each later step starts from an asynchronous completion
 * callback. The progress overlay shown before createUser() is hidden inside those callbacks. Once
 * the email is sent, the user is moved to DoctorLoginActivity with the back stack cleared.
 */
package com.prisania.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.prisania.R;
import com.prisania.model.doctor.DoctorModel;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

public class SignupDoctorActivity extends AppCompatActivity {

    private EditText nameET;
    private EditText usernameET;
    private EditText emailET;
    private EditText passwordET;
    private TextView signInTV;
    private EditText ageET;
    private EditText cPasswordET;
    LinearLayout registerLL;
    private SharedPreferences sharedPreferences;
    private RelativeLayout mainLayout;
    private FrameLayout progressPB;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdatabase;
    private static final String TAG = "Doctor Verification";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_doctor);
        initViews();
        // Same preferences file that TimeSlotActivity opens, so the "email" and "user_name" values
        // written in updateUI are what it later reads.
        sharedPreferences = getSharedPreferences("shared_preference", MODE_PRIVATE);
        // Both instances are only used by createUser and updateUI, which run after a click, so
        // they are set by the time they are needed.
        mAuth = AppController.getInstance().getFirebaseAuth();
        mdatabase = AppController.getInstance().getFirebaseDatabase();
    }

    private void initViews() {
        registerLL = findViewById(R.id.registerLL);
        nameET = findViewById(R.id.nameET);
        ageET = findViewById(R.id.ageET);
        emailET = findViewById(R.id.emailET);
        usernameET = findViewById(R.id.usernameET);
        passwordET = findViewById(R.id.passwordET);
        cPasswordET = findViewById(R.id.cPasswordET);
        signInTV = findViewById(R.id.signInTV);
        mainLayout = findViewById(R.id.mainLayout);
        progressPB = findViewById(R.id.progressPB);
        // The underline flag is ORed into the current flags so any paint flags already on the view
        // are kept.
        signInTV.setPaintFlags(signInTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signInTV.setOnClickListener(v -> {
            Intent intent = new Intent(SignupDoctorActivity.this, DoctorLoginActivity.class);
            startActivity(intent);
        });

        registerLL.setOnClickListener(view -> {

            // valid() shows its own snackbar on failure, so the progress overlay appears and a
            // request is sent only when every check passes.
            if (valid()) {
                progressPB.setVisibility(View.VISIBLE);
                createUser(emailET.getText().toString(), passwordET.getText().toString());
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failing field, so at most one snackbar is
     * shown. For example, an empty email plus mismatched passwords reports only the email message.
     * The age field is not checked. Returns true only when no branch fires.
     */
    private boolean valid() {
        boolean result = true;
        if (nameET.getText().length() == 0) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your First Name", Snackbar.LENGTH_SHORT);
        } else if (usernameET.getText().length() == 0) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Last Name", Snackbar.LENGTH_SHORT);
        } else if (emailET.getText().length() == 0) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your EmailId", Snackbar.LENGTH_SHORT);
        } else if (!Utilities.isValidEmail(emailET.getText().toString())) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Enter A Valid Email-Id", Snackbar.LENGTH_SHORT);
        } else if (passwordET.getText().length() == 0) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Password", Snackbar.LENGTH_SHORT);
        } else if (cPasswordET.getText().length() == 0) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Please Confirm Your Password", Snackbar.LENGTH_SHORT);
        } else if (!passwordET.getText().toString().equals(cPasswordET.getText().toString())) {
            result = false;
            Utilities.callSnackbarRelative(mainLayout, "Password Didn't Match", Snackbar.LENGTH_SHORT);
        }
        return result;
    }

    private void createUser(String email, String password) {

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // After a successful creation Firebase signs the new account in, so
                        // getCurrentUser() returns the user just created.
                        if (task.isSuccessful()) {
                            // Mark the new account as a doctor account
                            FirebaseUser user = mAuth.getCurrentUser();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName("doctor")
                                    .build();
                            user.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Runs whether or not the display-name update
                                            // succeeded, so updateUI follows every successful
                                            // account creation.
                                            progressPB.setVisibility(View.GONE);

                                            updateUI(user);
                                        }
                                    });


                        } else {
                            // Any failure of the creation task ends here with the same toast,
                            // whatever the cause; updateUI(null) does nothing.
                            progressPB.setVisibility(View.GONE);
                            Toast.makeText(SignupDoctorActivity.this, "User Already Exist.", Toast.LENGTH_LONG).show();
                            updateUI(null);
                        }

                    }
                });

    }

    /**
     * Does nothing for a null user. The name fields are read from the views at callback time, so
     * they hold whatever text is in them when the Firebase calls finish.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            DoctorModel doctor = new DoctorModel();
            doctor.setEmail(user.getEmail());
            doctor.setFirstname(nameET.getText().toString());
            doctor.setLastname(usernameET.getText().toString());
            doctor.setUser_id(user.getUid());

            // Each key is saved through its own editor and apply(). "name" and "user_name" get the
            // same value: first and last fields "A" and "B" give "A B".
            sharedPreferences.edit().putString("email", user.getEmail()).apply();
            sharedPreferences.edit().putString("doctor_id", user.getUid()).apply();
            sharedPreferences.edit().putString("name", nameET.getText().toString() + " " + usernameET.getText().toString()).apply();
            sharedPreferences.edit().putString("age", ageET.getText().toString()).apply();
            sharedPreferences.edit().putString("user_name", nameET.getText().toString() + " " + usernameET.getText().toString()).apply();


            // Stored under the Auth uid, so the node key equals the model's user_id. The write is
            // not awaited before the verification email is requested.
            mdatabase.getReference().child("doctors").child(user.getUid())
                    .setValue(doctor);

            // Navigation happens only when the email is sent. NEW_TASK together with CLEAR_TASK
            // drops this screen, so Back cannot return to sign-up.
            user.sendEmailVerification()
                    .addOnCompleteListener(this, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(SignupDoctorActivity.this,
                                        "Verification email sent to " + user.getEmail()
                                        + " Please login after verifying the email id. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SignupDoctorActivity.this, DoctorLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // On failure the user stays on this screen, even though the
                                // account, preferences and database record already exist.
                                Log.e(TAG, "sendEmailVerification", task.getException());
                                Toast.makeText(SignupDoctorActivity.this,
                                        "Failed to send verification email.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

}
