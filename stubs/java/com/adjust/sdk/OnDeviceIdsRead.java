// Stand-in for Adjust OnDeviceIdsRead: receives the Google ad id.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
