// Stand-in for Firebase FirebaseUser: a signed-in user holding the ID token made at sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String idToken;

    public FirebaseUser(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Ignores forceRefresh, unlike Firebase, which then fetches a fresh token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult(idToken));
    }
}
