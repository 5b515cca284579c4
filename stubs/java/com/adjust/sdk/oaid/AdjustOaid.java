// Stand-in for the Adjust OAID plugin: nothing to read here (the OAID comes from AdvertisingIdClient).
package com.adjust.sdk.oaid;

import android.content.Context;

public final class AdjustOaid {
    private AdjustOaid() {
    }

    /**
     * Reads nothing here, whereas the Adjust OAID plugin reads the device's OAID for the SDK.
     */
    public static void readOaid(Context context) {
    }
}
