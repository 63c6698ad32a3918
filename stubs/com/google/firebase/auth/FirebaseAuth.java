package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth: a sign-in service in this process. Accounts (email, password, uid,
 * display name, verified flag) live in memory for the life of the process; answers are
 * already-completed Tasks, whose listeners play-services-tasks calls on the main looper.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Creates the account and signs it in; fails when the email is already taken. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        Account account = new Account();
        account.uid = UUID.randomUUID().toString().replace("-", "");
        account.email = email;
        account.password = password;
        accounts.put(email, account);
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = accounts.get(email);
        if (account == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult());
    }

    /** Succeeds for a known email (no mail leaves this machine); fails for an unknown one. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        return Tasks.forResult(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** One stored account; FirebaseUser objects read and change it. */
    static class Account {
        String uid;
        String email;
        String password;
        String displayName;
        boolean emailVerified;
    }
}
