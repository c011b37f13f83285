// Stand-in for Firebase's app object (com.google.firebase.FirebaseApp, firebase-common), which is not
// served here: holds the application context the Firebase SDKs work in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app for the context's application; one made for another application is
     * replaced.
     */
    public static synchronized FirebaseApp initializeApp(Context context)
    {
        Context application = context.getApplicationContext();
        if (instance == null || instance.applicationContext != application)
            instance = new FirebaseApp(application);
        return instance;
    }

    public static synchronized FirebaseApp getInstance()
    {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        return instance;
    }

    public Context getApplicationContext()
    {
        return applicationContext;
    }
}
