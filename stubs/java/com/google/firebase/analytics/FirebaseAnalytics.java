// Stand-in for Firebase Analytics: logs events and user properties with android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Firebase Analytics uploads events and user properties; this stub only writes each call to the
 * Android log and ignores the Context.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        if (params == null) {
            Log.i(TAG, "logEvent " + name + " (no parameters)");
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, "logEvent " + name + " {" + text + "}");
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
