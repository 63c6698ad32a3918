package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult: the result of a successful sign-in or sign-up. The app
 * only checks that the task succeeded and then reads FirebaseAuth.getCurrentUser(), so it carries
 * nothing.
 */
public class AuthResult {

    AuthResult() {
    }
}
