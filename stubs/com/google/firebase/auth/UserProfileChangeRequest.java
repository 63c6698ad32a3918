package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's UserProfileChangeRequest: the new display name that
 * FirebaseUser.updateProfile stores on the account.
 */
public class UserProfileChangeRequest {

    final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    /** Builds a request; only the display name can be set. */
    public static class Builder {

        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
