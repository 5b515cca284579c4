// Stand-in for Firebase Messaging: gives a push token made once (UUID) for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Unlike FCM, getToken gives an already-complete Task holding a random UUID that is new each
 * process.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return Task.forResult(token);
        }
    }
}
