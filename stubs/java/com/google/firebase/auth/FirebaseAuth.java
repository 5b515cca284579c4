// Stand-in for Firebase Auth: holds the signed-in user; setCurrentUser signs a user in (or out with null).
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Real FirebaseAuth has no such setter.
     */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
