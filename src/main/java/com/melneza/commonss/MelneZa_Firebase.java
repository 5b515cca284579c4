/*
 * Runs Google sign-in through the FirebaseUI auth screen and fetches the Firebase Cloud Messaging
 * registration token. MelneZa_ShowLogin stores a callback and launches the sign-in intent. The
 * registered result handler then asks the signed-in user for an ID token and passes it to that
 * callback, or passes an empty string on any failure. MelneZa_GetToken serves the static
 * FirebaseToken when it is already known, and otherwise fetches and caches it. The static _act
 * must be set before an instance is created, because the launcher field registers with it during
 * construction.
 */
package com.melneza.commonss;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;

public class MelneZa_Firebase
{
    private AuthCallBack _authCB;

    public interface AuthCallBack
    {
        void OnResult(String token);
    }

    /**
     * Field initializers run during construction, so _act is read at that moment and a null _act
     * throws. AndroidX also requires this registration to happen before the activity reaches
     * STARTED.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = _act.registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>()
            {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult result)
                {
                    MelneZa_onSignInResult(result);
                }
            }
    );

    private void MelneZa_onSignInResult(FirebaseAuthUIAuthenticationResult result)
    {
        result.getIdpResponse();
        Log.e("MELNEZA_APP_DATA", "onSignInResult: " + result.getResultCode());
        // Every branch below ends in exactly one MelneZa_OnAuthCallback call, passing "" for a
        // cancelled sign-in, a missing user or a failed token request.
        if(result.getResultCode() == Activity.RESULT_OK)
        {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null)
            {
                // Passing false returns a still-valid cached ID token instead of forcing a
                // refresh; the listener runs asynchronously, after this method has returned.
                user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task)
                    {
                        if(task.isSuccessful())
                        {
                            String idToken = task.getResult().getToken();
                            MelneZa_OnAuthCallback(idToken);
                        }
                        else
                        {
                            MelneZa_OnAuthCallback("");
                        }
                    }
                });
            }
            else
            {
                MelneZa_OnAuthCallback("");
            }
        }
        else
        {
            MelneZa_OnAuthCallback("");
        }
    }

    private void MelneZa_OnAuthCallback(String token)
    {
        if(_authCB == null) return;
        _authCB.OnResult(token);
    }

    public void MelneZa_ShowLogin(AuthCallBack cb)
    {
        // Replaces any callback from an earlier call, so only the latest caller receives the
        // result.
        _authCB = cb;
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build());

        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .build();

        signInLauncher.launch(signInIntent);
    }

    public interface FCMCallBack {
        void OnGetFCMToken(String token);
    }

    public void MelneZa_GetToken(FCMCallBack cb)
    {
        // A cached token is delivered synchronously on the caller's thread; otherwise cb is called
        // later from the task listener.
        if(MelneZa_HasToken())
        {
            if(cb != null) cb.OnGetFCMToken(FirebaseToken);
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("MELNEZA_APP_DATA", "Fetching FCM registration token failed", task.getException());
                            // On failure FirebaseToken is left unchanged, so a later call attempts
                            // the fetch again.
                            if(cb != null) cb.OnGetFCMToken("");
                            return;
                        }

                        FirebaseToken = task.getResult();

                        Log.d("MELNEZA_APP_DATA", "FirebaseToken = " + FirebaseToken);
                        if(cb != null) cb.OnGetFCMToken(FirebaseToken);
                    }
                });
    }

    public static AppCompatActivity _act;

    /**
     * Shared with the messaging service, whose onNewToken overwrites it; null or empty means no
     * token is known yet.
     */
    public static String FirebaseToken;
    public static boolean MelneZa_HasToken()
    {
        return FirebaseToken != null && !FirebaseToken.isEmpty();
    }
}
