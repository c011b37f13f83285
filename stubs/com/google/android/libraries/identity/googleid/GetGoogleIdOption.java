// Stand-in for Google ID's Credential Manager option (com.google.android.libraries.identity.googleid.GetGoogleIdOption,
// googleid): asks Credential Manager for a Google ID token credential.
package com.google.android.libraries.identity.googleid;

import android.content.ComponentName;
import android.os.Bundle;

import androidx.credentials.GetCustomCredentialOption;

import java.util.Collections;

/**
 * Packs the builder's filter, nonce and server client id into one Bundle, used as both request and
 * candidate query data; auto-select is passed separately, and no system provider is required.
 */
public class GetGoogleIdOption extends GetCustomCredentialOption
{
    public static final String BUNDLE_KEY_SERVER_CLIENT_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID";
    public static final String BUNDLE_KEY_NONCE = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE";
    public static final String BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS";

    private GetGoogleIdOption(Bundle requestData, boolean autoSelectEnabled)
    {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData, requestData, false,
                autoSelectEnabled, Collections.<ComponentName>emptySet());
    }

    public static final class Builder
    {
        private final Bundle requestData = new Bundle();
        private boolean autoSelectEnabled;

        public Builder setFilterByAuthorizedAccounts(boolean filter)
        {
            requestData.putBoolean(BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS, filter);
            return this;
        }

        public Builder setAutoSelectEnabled(boolean enabled)
        {
            autoSelectEnabled = enabled;
            return this;
        }

        public Builder setNonce(String nonce)
        {
            requestData.putString(BUNDLE_KEY_NONCE, nonce);
            return this;
        }

        public Builder setServerClientId(String serverClientId)
        {
            requestData.putString(BUNDLE_KEY_SERVER_CLIENT_ID, serverClientId);
            return this;
        }

        public GetGoogleIdOption build()
        {
            return new GetGoogleIdOption(requestData, autoSelectEnabled);
        }
    }
}
