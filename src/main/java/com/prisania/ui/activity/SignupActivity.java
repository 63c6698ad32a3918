/*
 * Registers a new patient with Firebase email and password sign-in, saves the profile, and asks
 * for email verification before login. The register click runs valid, which checks the form fields
 * in order, then createUser creates the account and sets the display name "patient". updateUI
 * stores the profile fields in shared preferences, writes a PatientModel under patients/<uid> and
 * sends a verification email. Once that email is sent, the login screen replaces the whole task.
 */
package com.prisania.ui.activity;

import android.content.Context;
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
import com.prisania.model.doctor.patient.PatientModel;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

public class SignupActivity extends AppCompatActivity {
    private EditText emailET, usernameET, passwordET, cPasswordET, nameET, ageET;
    private TextView signInTV;
    private FirebaseAuth mAuth;
    private FirebaseDatabase mdatabase;
    private RelativeLayout mainLayout;
    LinearLayout registerLL;
    private SharedPreferences sharedPreferences;
    private FrameLayout progressPB;
    /**
     * Log tag for failures to send the verification email.
     */
    private static final String TAG = "Verification";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
        sharedPreferences = this.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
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
        signInTV.setPaintFlags(signInTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the login screen without finishing this one.
        signInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        registerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown only once the form passes; each branch of createUser hides
                // it again.
                if (valid()) {
                    progressPB.setVisibility(View.VISIBLE);
                    createUser(emailET.getText().toString(), passwordET.getText().toString());
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing one snackbar for
     * it and returning false. Empty fields fail, the email must pass Utilities.isValidEmail, and
     * the two password fields must match exactly; true is returned only when all checks pass.
     */
    private boolean valid() {
        if (nameET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your First Name", Snackbar.LENGTH_SHORT);
            return false;
        } else if (ageET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Age", Snackbar.LENGTH_SHORT);
            return false;
        } else if (usernameET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Last Name", Snackbar.LENGTH_SHORT);
            return false;
        } else if (emailET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your EmailId", Snackbar.LENGTH_SHORT);
            return false;
        } else if (!Utilities.isValidEmail(emailET.getText().toString())) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter A Valid Email-Id", Snackbar.LENGTH_SHORT);
            return false;
        } else if (passwordET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Password", Snackbar.LENGTH_SHORT);
            return false;
        }
        else if (cPasswordET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout, "Please Confirm Your Password", Snackbar.LENGTH_SHORT);
            return false;
        } else if (!passwordET.getText().toString().equals(cPasswordET.getText().toString())) {
            Utilities.callSnackbarRelative(mainLayout, "Password Didn't Match", Snackbar.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void createUser(String email, String password) {
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task finishes.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            final FirebaseUser user = mAuth.getCurrentUser();
                            // The display name is set to the fixed "patient" for every account
                            // made here. updateUI runs once this update completes, whatever its
                            // outcome, since the inner task result is not checked.
                            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("patient").build())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    progressPB.setVisibility(View.GONE);
                                    updateUI(user);
                                }
                            });
                        } else {
                            // Every unsuccessful create shows this same message and passes null,
                            // which makes updateUI do nothing.
                            Toast.makeText(SignupActivity.this, "User Already Exist.", Toast.LENGTH_LONG).show();
                            progressPB.setVisibility(View.GONE);
                            updateUI(null);
                        }
                    }
                });
    }


    /**
     * Does nothing for a null user. Otherwise it builds the profile from the form, parsing the age
     * text with Integer.valueOf, and copies email, uid, full name, age and user_name into shared
     * preferences; RateListActivity later reads uid from there.
     */
    private void updateUI(final FirebaseUser currentUser) {
        if (currentUser != null) {
            PatientModel model = new PatientModel();
            model.setEmail(currentUser.getEmail());
            model.setAge(Integer.valueOf(ageET.getText().toString()));
            model.setFirstname(nameET.getText().toString());
            model.setLastname(usernameET.getText().toString());
            model.setUser_id(currentUser.getUid());
            sharedPreferences.edit().putString("email", currentUser.getEmail()).apply();
            sharedPreferences.edit().putString("uid", currentUser.getUid()).apply();
            sharedPreferences.edit().putString("name", nameET.getText().toString()+" "+ usernameET.getText().toString()).apply();
            sharedPreferences.edit().putString("age", ageET.getText().toString()).apply();
            sharedPreferences.edit().putString("user_name", nameET.getText().toString()+" "+ usernameET.getText().toString()).apply();

            // The profile is stored under patients/<uid>, keyed by the new account's uid; the
            // write is started but not awaited.
            mdatabase.getReference().child("patients").child(currentUser.getUid()).setValue(model);
            currentUser.sendEmailVerification()
                    .addOnCompleteListener(this, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(SignupActivity.this, "Verification email sent to " + currentUser.getEmail() + " Please login after verifying the email id. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing
                                // back from login cannot return to sign-up.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // On failure the user stays on this screen; the account and
                                // profile already exist at this point.
                                Log.e(TAG, "sendEmailVerification", task.getException());
                                Toast.makeText(SignupActivity.this,
                                        "Failed to send verification email.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
}
