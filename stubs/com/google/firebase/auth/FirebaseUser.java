package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's signed-in user: a view of one account of the in-process
 * FirebaseAuth. Like a real signed-in user it caches the verified flag from when it signed in;
 * reload() (or a new sign-in) picks up a later verification.
 */
public class FirebaseUser {

    private final FirebaseAuth.Account account;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.emailVerified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    public String getDisplayName() {
        return account.displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        account.displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** No mail leaves this machine: the account is marked verified at once. */
    public Task<Void> sendEmailVerification() {
        account.emailVerified = true;
        return Tasks.forResult(null);
    }

    /** Refreshes the cached verified flag from the account. */
    public Task<Void> reload() {
        emailVerified = account.emailVerified;
        return Tasks.forResult(null);
    }
}
