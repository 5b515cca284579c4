// Stand-in for FirebaseUI AuthUI: builds the sign-in Intent (ACTION_SIGN_IN with the
// provider ids in the string-array extra EXTRA_PROVIDERS).
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";

    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();

        private SignInIntentBuilder() {
        }

        /**
         * Duplicate providers are kept here, whereas FirebaseUI throws when a provider is set
         * twice.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /**
         * An empty provider list stays empty here, whereas FirebaseUI falls back to email sign-in.
         */
        public Intent build() {
            String[] ids = new String[providers.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = providers.get(i).getProviderId();
            }
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_PROVIDERS, ids);
        }
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }
}
