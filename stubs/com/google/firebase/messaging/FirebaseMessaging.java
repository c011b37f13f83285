// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging),
// which is not served here. It plays the server's part as well: the registration token is made for
// this app install, from the package name and an installation id kept in the app's preferences;
// deleting the token drops that id, so the next token differs. Without Google Play services
// installed no token can be had.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

public class FirebaseMessaging
{
    private static final String INSTALLATION_ID = "installation_id";

    private final Context context;

    private FirebaseMessaging(Context context)
    {
        this.context = context;
    }

    public static FirebaseMessaging getInstance()
    {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    private SharedPreferences preferences()
    {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public Task<String> getToken()
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return Tasks.forException(new IOException("MISSING_INSTANCEID_SERVICE"));
        }
        String id = preferences().getString(INSTALLATION_ID, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences().edit().putString(INSTALLATION_ID, id).apply();
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + "/" + id).getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(id + ":APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteToken()
    {
        preferences().edit().remove(INSTALLATION_ID).apply();
        return Tasks.forResult(null);
    }
}
