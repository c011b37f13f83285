/*
 * Robolectric tests of how GameServiceHandler reports Google sign-in. They cover sign-in without
 * Play services, the legacy sign-in activity result, Credential Manager responses, sign-out, and
 * unsupported platforms. Each outcome is read back from the last UnityPlayer message, compared as
 * JSON where the whole body is known. setUp clears the static singletons before creating the
 * activity and calling getInstance, so each test builds its provider and handler against a fresh
 * GameActivity.
 */
package com.brivitor.framework.sns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;

import com.brivitor.framework.SdkBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonParser;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.brivitor.titan.GameActivity;
import com.unity3d.player.UnityPlayer;

import signin.GoogleSignInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class GameServiceHandlerTest
{
    private Activity activity;
    private GameServiceHandler handler;

    @Before
    public void setUp()
    {
        // These singletons are static, so without clearing them a test would reuse state and
        // clients bound to an earlier test's activity.
        GameServiceHandler.INSTANCE = null;
        GoogleSignInProvider.instance = null;
        GoogleSignInProvider.credentialManager = null;
        GoogleSignInProvider.legacyClient = null;
        activity = Robolectric.setupActivity(GameActivity.class);
        UnityPlayer.receivedMessages.clear();
        handler = GameServiceHandler.getInstance();
    }

    private String lastMessage(String method)
    {
        // This throws if no message has been sent, since get(-1) is out of range.
        String[] last = UnityPlayer.receivedMessages.get(UnityPlayer.receivedMessages.size() - 1);
        assertEquals(method, last[1]);
        return last[2];
    }

    private void assertLastMessage(String method, String json)
    {
        // Both sides are parsed by Gson, so key order and whitespace are ignored. For example,
        // {"a":1,"b":2} equals {"b":2,"a":1}.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(lastMessage(method)));
    }

    /** Signs in; Credential Manager has no provider here, so the legacy sign-in activity starts. */
    private ShadowActivity.IntentForResult startLegacySignIn()
    {
        handler.signIn("Google", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    @Test
    public void signInWithoutPlayServicesReportsError()
    {
        // No Play services package is installed here, so sign-in fails at once and the handler
        // stays signed out.
        handler.signIn("Google", "");
        assertLastMessage("DidFinishSignIn", "{\"platform\":\"Google\",\"error\":\"Google service not avaliable\"}");
        assertFalse(handler.isSignedIn("Google"));
    }

    @Test
    public void legacySignInTakesAccountFromResultOrReportsCancel()
    {
        // A device without the framework's credential service (Robolectric's would never answer).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with this name makes Play services appear present, so the legacy
        // sign-in path is taken.
        shadowOf(activity.getPackageManager()).installPackage(gms);

        ShadowActivity.IntentForResult started = startLegacySignIn();
        assertEquals(2001, started.requestCode);
        // The legacy sign-in activity is started with request code 2001 and the server client id
        // as an extra.
        assertEquals("100000000000-titan.apps.googleusercontent.com", started.intent.getStringExtra("serverClientId"));
        Bundle account = new Bundle();
        account.putString("id", "u1");
        account.putString("idToken", "t1");
        account.putString("email", "a@b.c");
        // The returned account's id, idToken and email fields appear in the message as uid, token
        // and email.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        assertLastMessage("DidFinishSignIn", "{\"uid\":\"u1\",\"platform\":\"Google\",\"email\":\"a@b.c\",\"token\":\"t1\"}");
        assertTrue(handler.isSignedIn("Google"));

        started = startLegacySignIn();
        // Starting a new sign-in already clears the earlier signed-in state, before any result
        // arrives.
        assertFalse(handler.isSignedIn("Google"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result is reported with code 12501 in the error text.
        assertTrue(lastMessage("DidFinishSignIn").contains("\"error\":\"Legacy Code Error:12501 "));
        assertFalse(handler.isSignedIn("Google"));

        // The Play services resolution is the bridge's own: consumed before it reaches sign-in.
        int before = UnityPlayer.receivedMessages.size();
        // The bridge returns true for its own request code and false for sign-in's 2001. Neither
        // call sends a message.
        assertTrue(SdkBridge.onPreProcessActivityResult(SdkBridge.PLAY_SERVICES_RESOLUTION_REQUEST, Activity.RESULT_OK, null));
        assertFalse(SdkBridge.onPreProcessActivityResult(2001, Activity.RESULT_OK, null));
        assertEquals(before, UnityPlayer.receivedMessages.size());
    }

    @Test
    public void credentialResponseSignsInOnlyWithGoogleIdToken()
    {
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, "u2");
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "t2");
        GoogleSignInProvider.getInstance().handleCredentialResponse(new GetCredentialResponse(
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
        // The credential bundle has no email, so the message carries an empty string for it.
        assertLastMessage("DidFinishSignIn", "{\"uid\":\"u2\",\"platform\":\"Google\",\"email\":\"\",\"token\":\"t2\"}");
        assertTrue(handler.isSignedIn("Google"));

        GoogleSignInProvider.getInstance().handleCredentialResponse(new GetCredentialResponse(new PasswordCredential("me", "pw")));
        assertTrue(lastMessage("DidFinishSignIn").contains("\"error\":\"Password credential not supported\""));
        // An unknown custom type is rejected, and its type name appears in the error.
        GoogleSignInProvider.getInstance().handleCredentialResponse(new GetCredentialResponse(new CustomCredential("other", new Bundle())));
        assertTrue(lastMessage("DidFinishSignIn").contains("\"error\":\"Unexpected type of credential other\""));
    }

    @Test
    public void signOutSupportAndSkippedPlatforms()
    {
        // The signed-in state is seeded directly so sign-out has something to clear.
        GoogleSignInProvider.getInstance().signedInStates.put("Google", true);
        handler.signOut("Google");
        assertLastMessage("DidFinishSignOut", "{\"platform\":\"Google\"}");
        assertFalse(handler.isSignedIn("Google"));

        assertTrue(handler.isSupported("Google"));
        assertFalse(handler.isSupported("Facebook"));
        int before = UnityPlayer.receivedMessages.size();
        // An unsupported platform's sign-in sends nothing, so the message count does not change.
        handler.signIn("Facebook", "");
        assertEquals(before, UnityPlayer.receivedMessages.size());
        assertFalse(handler.isSignedIn("Facebook"));
    }
}
