/*
 * Signs a doctor in with email and password through Firebase Auth, then checks the database before
 * letting them in. The login button runs valid and then signInUser. On success, updateUI reads the
 * database once and admits the user only if the display name is "doctor" (any case) and a record
 * exists under doctors/<uid>. With a verified email, profile values go into the
 * "shared_preference" file and DoctorMainActivity opens as a fresh task; failed checks sign the
 * user out or show a toast. The screen also links to doctor sign-up and to the other login screen,
 * and offers a dialog that sends a password reset email.
 */
package com.prisania.ui.activity;

import android.app.Dialog;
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
import com.prisania.model.doctor.DoctorModel;
import com.prisania.utils.AppController;
import com.prisania.utils.Utilities;

public class DoctorLoginActivity extends AppCompatActivity {

    LinearLayout loginLL;
    EditText usernameET,passwordET;
    TextView signupTV,forgotPasswordTV;
    TextView loginDocTV;
    FirebaseAuth mAuth;
    private FirebaseDatabase mdatabase;
    SharedPreferences sharedPreferences;
    FrameLayout progressPB;
    /**
     * Kept as a field so the reset callback and the cancel button can dismiss the dialog that
     * sendResetLink built.
     */
    private Dialog dialog1;
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the layout is set; updateUI later writes the signed-in doctor's values
        // into this private file.
        sharedPreferences = getSharedPreferences("shared_preference", MODE_PRIVATE);
        mAuth = AppController.getInstance().getFirebaseAuth();
        mdatabase = AppController.getInstance().getFirebaseDatabase();
        // initViews must follow setContentView, because it looks up views from this layout.
        setContentView(R.layout.activity_doctor_login);
        initViews();
    }

    private void initViews(){
        loginLL = (LinearLayout)findViewById(R.id.loginLL);
        usernameET = (EditText)findViewById(R.id.usernameET);
        passwordET = (EditText)findViewById(R.id.passwordET);
        signupTV = (TextView) findViewById(R.id.signupTV);
        forgotPasswordTV = (TextView)findViewById(R.id.forgotPasswordTV);
        loginDocTV = (TextView)findViewById(R.id.loginDocTV);
        progressPB = (FrameLayout)findViewById(R.id.progressPB);
        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        // Underlining makes the three text actions look like links.
        signupTV.setPaintFlags(signupTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginDocTV.setPaintFlags(loginDocTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTV.setPaintFlags(forgotPasswordTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResetLink();
            }
        });
        loginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // valid hides the keyboard when it passes. The overlay shown here is hidden by the
                // sign-in failure path or by the database callback in updateUI.
                if(valid()) {
                    progressPB.setVisibility(View.VISIBLE);
                    signInUser(usernameET.getText().toString(),passwordET.getText().toString());
                }
            }
        });
        signupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up opens on top of this screen, so pressing back returns here.
                Intent intent = new Intent(DoctorLoginActivity.this, SignupDoctorActivity.class);
                startActivity(intent);
            }
        });
        loginDocTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the other login screen and finishes this one, so pressing back does not
                // return here.
                Intent intent = new Intent(DoctorLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * A successful auth alone does not admit the user, because updateUI still checks the database.
     * On failure the overlay is hidden here, since updateUI(null) does nothing.
     */
    private void signInUser(String username, String password) {
        mAuth.signInWithEmailAndPassword(username , password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.

                            Toast.makeText(DoctorLoginActivity.this, "Authentication Failed.",
                                    Toast.LENGTH_LONG).show();
                            updateUI(null);
                            progressPB.setVisibility(View.GONE);
                            Utilities.hideKeyboard(DoctorLoginActivity.this);
                        }
                    }
                });
    }

    /**
     * Reads the entire database root once, then looks at doctors/<uid>. Example: a user whose
     * display name is "Doctor", with a record under doctors/<uid> and a verified email, is
     * admitted. A display name of "patient", or no record, leads to sign-out and "User Doesn't
     * Exist". A null user returns without starting any read.
     */
    private void updateUI(final FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            mdatabase.getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot datasnapshot) {
                    progressPB.setVisibility(View.GONE);
                    firebaseUser.reload();
                    DataSnapshot doctorSnapshot = datasnapshot.child("doctors").child(firebaseUser.getUid());
                    // Calling equalsIgnoreCase on the constant tolerates a null display name,
                    // which then falls to the sign-out branch.
                    if("doctor".equalsIgnoreCase(firebaseUser.getDisplayName()) && doctorSnapshot.exists()) {

                        if (firebaseUser.isEmailVerified()) {

                            DoctorModel doctorModel = doctorSnapshot.getValue(DoctorModel.class);

                            // All four keys are written only for a verified doctor. name and
                            // user_name hold the same "First Last" value. A patient "uid" left by
                            // an earlier sign-up is removed, so the next launch opens the doctor home.
                            sharedPreferences.edit().remove("uid").apply();
                            sharedPreferences.edit().putString("email", doctorModel.getEmail()).apply();
                            sharedPreferences.edit().putString("doctor_id", firebaseUser.getUid()).apply();
                            sharedPreferences.edit().putString("name", doctorModel.getFirstname() + " " + doctorModel.getLastname()).apply();
                            sharedPreferences.edit().putString("user_name", doctorModel.getFirstname() + " " + doctorModel.getLastname()).apply();

                            Intent intent = new Intent(DoctorLoginActivity.this, DoctorMainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity below, so pressing
                            // back from the doctor home cannot reach the login screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {

                            Toast.makeText(DoctorLoginActivity.this, "This Email Id is not verified! Please check the verification link sent on your Email Id.", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // Signs out so the Firebase session does not stay active for an account
                        // this screen rejected.
                        mAuth.signOut();
                        Toast.makeText(DoctorLoginActivity.this, "User Doesn't Exist", Toast.LENGTH_LONG).show();
                        Utilities.hideKeyboard(DoctorLoginActivity.this);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressPB.setVisibility(View.GONE);
                    Toast.makeText(DoctorLoginActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    Utilities.hideKeyboard(DoctorLoginActivity.this);
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure, each reported as a snackbar on
     * mainLayout: empty email, malformed email (same message), then empty password. The keyboard
     * is hidden only when all checks pass.
     */
    private boolean valid() {

        if (usernameET.getText().length() == 0) {

            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Email Id", Snackbar.LENGTH_SHORT);
            return false;

        }
        if (!Utilities.isValidEmail(usernameET.getText().toString())) {

            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Email Id", Snackbar.LENGTH_SHORT);
            return false;

        }
        if (passwordET.getText().length() == 0) {

            Utilities.callSnackbarRelative(mainLayout, "Please Enter Your Password", Snackbar.LENGTH_SHORT);
            return false;

        }
        Utilities.hideKeyboard(this);
        return true;
    }

    /**
     * Builds a new dialog on each call. Because it is not cancelable, it closes only through the
     * cancel button or a successful send, and a failed send keeps it open for another try.
     */
    private void sendResetLink() {

        dialog1 = new Dialog(this);

        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog1.setContentView(R.layout.dialog_forgot_password);

        WindowManager.LayoutParams layoutParams = dialog1.getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog1.setCancelable(false);


        final TextView okTV = (TextView) dialog1.findViewById(R.id.okTV);
        final EditText emailET = (EditText) dialog1.findViewById(R.id.emailET);
        TextView cancelTV = (TextView) dialog1.findViewById(R.id.cancelTV);

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validEmail(emailET)) {

                    // The address is sent exactly as typed, and the result toast repeats the same
                    // text.
                    mAuth.sendPasswordResetEmail(emailET.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(DoctorLoginActivity.this, "Reset Link Sent To " + emailET.getText().toString(), Toast.LENGTH_SHORT).show();

                                        dialog1.dismiss();
                                    } else {

                                        Toast.makeText(DoctorLoginActivity.this, "Failed To Send Reset Link On " + emailET.getText().toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });


        // Attaching the cancel listener after show still works, because taps are delivered on the
        // main thread only after this method returns.
        dialog1.show();

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

    }
    /**
     * Errors are shown as toasts. The format check runs first, so the emptiness message can appear
     * only for input that isValidEmail accepts.
     */
    private boolean validEmail(EditText emailET) {

        if (!Utilities.isValidEmail(emailET.getText().toString())) {
            Toast.makeText(this, "Please Enter Valid Email Id", Toast.LENGTH_SHORT).show();

            return false;
        }
        if (emailET.getText().length() == 0) {
            Toast.makeText(this, "Please Enter Your Registered Email Id", Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }
}
