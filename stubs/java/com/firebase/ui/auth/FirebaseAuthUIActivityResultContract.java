// Stand-in for FirebaseUI FirebaseAuthUIActivityResultContract: RESULT_OK from the sign-in
// screen signs in a new FirebaseUser with a fresh token; any other result signs nobody in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.UUID;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        // Here the result itself sets or clears the current user; FirebaseUI's contract only
        // parses the response.
        if (resultCode == Activity.RESULT_OK) {
            FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(UUID.randomUUID().toString()));
        } else {
            FirebaseAuth.getInstance().setCurrentUser(null);
        }
        return new FirebaseAuthUIAuthenticationResult(resultCode, intent);
    }
}
