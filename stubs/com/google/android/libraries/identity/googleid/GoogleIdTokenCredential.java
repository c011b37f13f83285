// Stand-in for Google ID's credential (com.google.android.libraries.identity.googleid.GoogleIdTokenCredential,
// googleid): the Google ID token credential that Credential Manager returns as a custom credential.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential
{
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private GoogleIdTokenCredential(Bundle data)
    {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    /** Reads the id and the ID token from a custom credential's data. */
    public static GoogleIdTokenCredential createFrom(Bundle data)
    {
        return new GoogleIdTokenCredential(data);
    }

    public String getId()
    {
        return getData().getString(BUNDLE_KEY_ID);
    }

    public String getIdToken()
    {
        return getData().getString(BUNDLE_KEY_ID_TOKEN);
    }
}
