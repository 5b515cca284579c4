// Stand-in for the Adjust SDK entry point: makes an Adjust id at onCreate and a
// Google ad id once per process.
package com.adjust.sdk;

import android.content.Context;

import java.util.UUID;

public final class Adjust {
    private static String adid;
    private static String googleAdId;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig config) {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        String id;
        synchronized (Adjust.class) {
            if (googleAdId == null) {
                googleAdId = UUID.randomUUID().toString();
            }
            id = googleAdId;
        }
        // Calls back at once with a random UUID, not the device's Google advertising id as Adjust
        // does.
        listener.onGoogleAdIdRead(id);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
