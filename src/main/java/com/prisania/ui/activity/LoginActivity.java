/*
 * Signs patients in with email and password through Firebase Authentication and sends them to the
 * patient home screen. onCreate takes the shared auth and database objects from AppController,
 * redirects an already verified user, then inflates the layout and wires the views. A tap on the
 * login row runs valid(), shows the progress overlay and calls signInUser, whose completion passes
 * the user to updateUI. updateUI reads the database once, accepts only verified users whose
 * display name is "patient", copies their profile into the "shared_preference" file and opens
 * MainActivity on a cleared task. The other links open sign-up, doctor login or a password-reset
 * dialog.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prisania.R;
import com.prisania.model.doctor.patient.PatientModel;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

public class LoginActivity extends AppCompatActivity {

    EditText usernameET,passwordET;
    /**
     * A FrameLayout used as a progress overlay: made visible before sign-in starts and hidden
     * again on each completion path in signInUser and updateUI.
     */
    FrameLayout progressPB;
    TextView signupTV,forgotPasswordTV,loginDocTV;
    LinearLayout loginLL;
    /**
     * The "shared_preference" file, read at startup to choose a home screen and filled with
     * patient profile values after a successful sign-in.
     */
    SharedPreferences sharedPreferences;
    FirebaseAuth mAuth;
    private FirebaseDatabase mdatabase;
    /**
     * Kept as a field so the asynchronous reset-email callback and the cancel button can dismiss
     * the same dialog instance.
     */
    private Dialog dialog1;
    /**
     * Root layout that valid() uses as the anchor for its snackbars.
     */
    private  RelativeLayout mainLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity opens this same file by name and reads the "user_name" value written in
        // updateUI, so the file name and keys must match in both places.
        sharedPreferences = getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        // The auth object comes from the AppController singleton, so getCurrentUser below can
        // return a session kept from an earlier launch.
        mAuth = AppController.getInstance().getFirebaseAuth();


        mdatabase = AppController.getInstance()
                .getFirebaseDatabase();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // A verified user who is already signed in goes straight to the matching home screen
        if (firebaseUser != null && firebaseUser.isEmailVerified()) {

            // The saved key picks the home screen. "uid" is written by the patient sign-in and
            // sign-up and removed by a doctor's sign-in; it is checked first, so a patient entry
            // wins if both keys exist. If neither key exists, the login layout below is shown as usual.
            if (sharedPreferences.contains("uid")) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack before the home screen
                // starts, so Back does not return to this login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else if(sharedPreferences.contains("doctor_id")){
                Intent intent=new Intent(LoginActivity.this,DoctorMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        setContentView(R.layout.activity_login);
        initViews();

    }

    private void initViews() {
        loginLL = (LinearLayout) findViewById(R.id.loginLL);
        usernameET = (EditText) findViewById(R.id.usernameET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        signupTV= (TextView) findViewById(R.id.signupTV);
        forgotPasswordTV= (TextView) findViewById(R.id.forgotPasswordTV);
        loginDocTV= (TextView) findViewById(R.id.loginDocTV);
        progressPB = (FrameLayout) findViewById(R.id.progressPB);
        mainLayout=(RelativeLayout) findViewById(R.id.mainLayout);
        // The underline flag is ORed into the existing paint flags so the other flags are kept;
        // the three text views are styled as links.
        signupTV.setPaintFlags(signupTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginDocTV.setPaintFlags(loginDocTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTV.setPaintFlags(forgotPasswordTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTV = (TextView) findViewById(R.id.forgotPasswordTV);


        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetLink();
            }
        });
        loginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // valid() shows its own snackbar when it fails, so nothing more is needed here on
                // that path.
                if (valid()) {

                    // The overlay is shown before the asynchronous call; signInUser's failure
                    // branch, onDataChange or onCancelled hides it again.
                    progressPB.setVisibility(View.VISIBLE);
                    signInUser(usernameET.getText().toString(),passwordET.getText().toString());
                }
            }
        });
        signupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,SignupActivity.class);
                startActivity(intent);
            }
        });
        loginDocTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,DoctorLoginActivity.class);
                startActivity(intent);
            }
        });
        }

    private void sendResetLink() {
        // A new dialog is built on each tap and replaces the field, so the listeners below always
        // dismiss the most recently shown dialog.
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_forgot_password);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not cancelable, so Back and outside taps leave it open; it closes only through cancelTV
        // or a successful send.
        dialog1.setCancelable(false);
        TextView okTV = (TextView) dialog1.findViewById(R.id.okTV);
        final EditText emailET = (EditText) dialog1.findViewById(R.id.emailET);
        TextView cancelTV = (TextView) dialog1.findViewById(R.id.cancelTV);

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // validEmail shows its own toast on failure; the entered text is then passed to
            // Firebase as typed.
            if(validEmail(emailET)){
                mAuth.sendPasswordResetEmail(emailET.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // On success the dialog is dismissed; on failure it stays open so
                                // the user can correct the address and tap OK again.
                                if (task.isSuccessful()) {
                                    Toast.makeText(LoginActivity.this,"Reset Link Sent To "+ emailET.getText().toString(), Toast.LENGTH_LONG).show();

                                    dialog1.dismiss();
                                }
                                else{
                                    Toast.makeText(LoginActivity.this,"Failed To Send Reset Link On "+ emailET.getText().toString(),Toast.LENGTH_LONG).show();


                                }
                            }
                        });
            }

            }
        });
        dialog1.show();

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    /**
     * Checks the format first, then emptiness, showing a toast for the first check that fails; the
     * keyboard is hidden only when both checks pass.
     */
    private boolean validEmail(EditText emailET) {
        if (!Utilities.isValidEmail(emailET.getText().toString())) {
            Toast.makeText(LoginActivity.this,"Please Enter Valid Email Id",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(emailET.length()==0){
            Toast.makeText(LoginActivity.this,"Please Enter Your Registered Email Id",Toast.LENGTH_SHORT).show();
            return false;
        }
        Utilities.hideKeyboard(LoginActivity.this);
        return true;
    }

    private void signInUser(String email,String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = mAuth.getCurrentUser();
                            updateUI(firebaseUser);
                        } else {
                            Toast.makeText(LoginActivity.this, "Authentication Failed.",
                                    Toast.LENGTH_LONG).show();
                            // updateUI does nothing for null, so the overlay and keyboard are
                            // handled here on the failure path.
                            updateUI(null);
                            progressPB.setVisibility(View.GONE);
                            Utilities.hideKeyboard(LoginActivity.this);
                        }
                    }
                });
    }

    /**
     * With a non-null user, reads the database root once and takes the record under "patients"
     * keyed by the user's uid; with null it does nothing.
     */
    private void updateUI(final FirebaseUser firebaseUser) {

        if (firebaseUser != null) {

            mdatabase.getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    progressPB.setVisibility(View.GONE);
                    firebaseUser.reload();

                    // Only patient accounts may sign in here
                    if (firebaseUser.getDisplayName().equalsIgnoreCase("patient")) {

                        if (firebaseUser.isEmailVerified()) {
                            // Maps the record at patients/<uid> onto PatientModel; the preference
                            // writes below all take their values from it.
                            PatientModel patientModel = dataSnapshot.child("patients").child(firebaseUser.getUid()).getValue(PatientModel.class);
                            // Each value is written through its own editor and apply(). "name" and
                            // "user_name" both hold the first name, a space and the last name; the
                            // age is stored as text, so 25 becomes "25".
                            sharedPreferences.edit().putString("email", patientModel.getEmail()).apply();
                            sharedPreferences.edit().putString("uid", patientModel.getUser_id()).apply();
                            sharedPreferences.edit().putString("name", patientModel.getFirstname() + " " + patientModel.getLastname()).apply();
                            sharedPreferences.edit().putString("age", patientModel.getAge() + "").apply();
                            sharedPreferences.edit().putString("user_name", patientModel.getFirstname() + " " + patientModel.getLastname()).apply();

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Finishing removes this screen as well, matching the cleared task set
                            // on the intent.
                            finish();
                        } else {

                            // The user stays signed in here but is not redirected; the overlay was
                            // already hidden at the start of onDataChange.
                            Toast.makeText(LoginActivity.this, "This Email Id is not verified! Please check the verification link sent on your Email Id.", Toast.LENGTH_LONG).show();

                            Utilities.hideKeyboard(LoginActivity.this);

                        }
                    } else {
                        // Any account whose display name is not "patient" is signed out, so its
                        // session does not stay active on this device.
                        mAuth.signOut();
                        Toast.makeText(LoginActivity.this, "User Doesn't Exist", Toast.LENGTH_LONG).show();
                        Utilities.hideKeyboard(LoginActivity.this);
                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Called when the single read fails or is refused; the overlay is hidden so
                    // the user can try again.
                    Toast.makeText(LoginActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    progressPB.setVisibility(View.GONE);
                    Utilities.hideKeyboard(LoginActivity.this);
                }
            });

        }
    }



    /**
     * Checks, in order, for an empty email, an invalid email format and an empty password; the
     * first failure shows a snackbar and returns false. Both email checks show the same message.
     */
    private boolean valid() {
        if (usernameET.getText().length() == 0) {

            Utilities.callSnackbarRelative(mainLayout,"Please Enter Your Email Id", Snackbar.LENGTH_SHORT);
            return false;
        }
        if (!Utilities.isValidEmail(usernameET.getText().toString())) {
            Utilities.callSnackbarRelative(mainLayout,"Please Enter Your Email Id", Snackbar.LENGTH_SHORT);

            return false;
        }
        if (passwordET.getText().length() == 0) {
            Utilities.callSnackbarRelative(mainLayout,"Please Enter Your Password", Snackbar.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
