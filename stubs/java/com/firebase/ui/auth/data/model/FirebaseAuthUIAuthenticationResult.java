// Stand-in for FirebaseUI FirebaseAuthUIAuthenticationResult: the result code and the
// result Intent (in place of the IdpResponse; may be null).
package com.firebase.ui.auth.data.model;

import android.content.Intent;

public class FirebaseAuthUIAuthenticationResult {
    private final int resultCode;
    private final Intent idpResponse;

    public FirebaseAuthUIAuthenticationResult(int resultCode, Intent idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIdpResponse() {
        return idpResponse;
    }
}
