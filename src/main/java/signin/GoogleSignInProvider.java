/*
 * Implements the GameService sign-in contract for the "Google" platform alone. It tries Credential
 * Manager first and falls back to the legacy GoogleSignIn activity flow. signIn leads to
 * signInWithGoogle, which checks Play Services, builds an ID-token request, clears the stored
 * credential state and then calls requestCredential. A returned credential goes to
 * handleCredentialResponse; any error other than a cancel starts startLegacySignIn, whose activity
 * result the host must pass to handleLegacyActivityResult. Outcomes are reported through
 * didFinishSignIn on the singleton's callback. initialize must run on that singleton first,
 * because callback and signedInStates are set only there, and the static client fields are shared
 * across calls.
 */
package signin;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import app.device.Logger;
import app.device.PlayServices;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.brivitor.framework.Flavor;
import com.brivitor.framework.SdkBridge;
import com.brivitor.framework.Utils;

import sns.GameService;
import sns.SignInCallback;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class GoogleSignInProvider implements GameService {
    /**
     * Created lazily by getInstance; results are reported through this instance's callback, so
     * initialize should be called on it.
     */
    public static GoogleSignInProvider instance;
    /**
     * Used only for the Play Services check; every other call takes its context or activity from
     * Utils at call time.
     */
    public Context context;
    public SignInCallback callback;
    /**
     * Raw map from platform name to a Boolean, replaced by initialize; signIn sets false before
     * each attempt, and only a Google ID-token credential or a legacy account sets true.
     */
    public HashMap signedInStates;
    /**
     * Created by startLegacySignIn; signed out before each new Google attempt and by
     * clearGoogleSession.
     */
    public static GoogleSignInClient legacyClient;
    /**
     * Set true only after a legacy sign-in succeeds; cleared at the start of signInWithGoogle and
     * on a Credential Manager success.
     */
    public static boolean legacyLogin = false;
    /**
     * Created on first use by clearGoogleSession or signInWithGoogle and reused for every later
     * request.
     */
    public static CredentialManager credentialManager = null;

    public static void logEvent(String name, String paramJson) {
        logSignInEvent(name, paramJson);
    }

    /**
     * Every caller here passes an empty parameter string; the same name and payload go to both
     * analytics channels, through SdkBridge and through Flavor.
     */
    public static void logSignInEvent(String name, String paramJson) {
        SdkBridge.LogAppEventAppsflyer("appsflyer", name, paramJson);
        Flavor.LogAppEvent("firebase", name, paramJson);
    }

    /**
     * Static hop that lets the anonymous clear-state callbacks start the credential request on an
     * explicit instance.
     */
    public static void runCredentialRequest(GoogleSignInProvider instance, GetCredentialRequest request, String webClientId) {
        instance.requestCredential(request, webClientId);
    }

    public static SignInCallback getCallback(GoogleSignInProvider instance) {
        return instance.callback;
    }

    public static GoogleSignInProvider getInstance() {
        if (instance == null) {
            instance = new GoogleSignInProvider();
        }
        return instance;
    }

    /**
     * Reports the sign-out to the callback before anything is cleared, then signs out any legacy
     * client and clears the Credential Manager state. The clear's outcome is only logged and never
     * reported.
     */
    public static void clearGoogleSession() {
        GoogleSignInProvider.getInstance().callback.didFinishSignOut("Google");
        if (legacyClient != null) {
            legacyClient.signOut();
        }

        if(credentialManager == null)
            credentialManager = CredentialManager.create(Utils.getCurrentContext());
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        Executor executor = ContextCompat.getMainExecutor(Utils.getCurrentContext());
        // The callbacks run on the main thread executor taken from the current context.
        credentialManager.clearCredentialStateAsync(request, cancellationSignal,
            executor,
            new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void result) {
                    Logger.info("SPGF.SNS", "clear success");
                }
                @Override
                public void onError(ClearCredentialException e) {
                    Logger.info("SPGF.SNS", "clear fail");
                }
            });
    }

    /**
     * platform must be non-null; any platform name is marked signed out, but only "Google" also
     * clears the session.
     */
    @Override
    public void signOut(String platform) {
        Logger.info("SPGF.SNS", "signOut");
        if(platform.equals("Google")) {
            clearGoogleSession();
        }
        signedInStates.put(platform, false);
    }

    @Override
    public void initialize(Context context, SignInCallback signInCallback) {
        this.context = context;
        this.callback = signInCallback;
        // A fresh map drops any signed-in flags left from an earlier initialize.
        this.signedInStates = new HashMap();
    }

    @Override
    public boolean isSupported(String platform) {
        // The match is exact and case-sensitive, so "google" counts as unsupported.
        if(platform.equals("Google")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSignedIn(String platform) {
        // Gives false for an unknown platform, and also before initialize has created the map.
        if(this.signedInStates != null && this.signedInStates.containsKey(platform)) {
            return (boolean) this.signedInStates.get(platform);
        }
        return false;
    }

    @Override
    public void signIn(String platform, String extra) {
        // An unsupported platform only logs and returns; its caller gets no didFinishSignIn.
        if(!isSupported(platform)) {
            Logger.info("SPGF.SNS", "signIn not avaliable, skip " + platform);
            return;
        }

        // Marked false first, so isSignedIn reads false for the whole attempt and stays false on
        // any failure.
        this.signedInStates.put(platform, false);

        if(platform.equals("Google")) {
            signInWithGoogle();
        }
    }

    /**
     * Shows the account picker on the current activity; the result arrives on the main executor.
     */
    public final void requestCredential(GetCredentialRequest request, String webClientId) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        Executor executor = ContextCompat.getMainExecutor(Utils.getCurrentContext());
        // Relies on credentialManager having been created by signInWithGoogle, the only caller.
        credentialManager.getCredentialAsync(Utils.getCurrentActivity(), request, cancellationSignal, executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(@androidx.annotation.NonNull GetCredentialResponse result) {
                        logEvent("c_sign_google_cdc_check", "");
                        handleCredentialResponse(result);
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull GetCredentialException e) {
                        // A cancel is recognised by its simple class name and ends with the
                        // "LC_USER_CANCEL" message and no fallback; every other error retries
                        // through the legacy flow with the same web client id.
                        if (e.getClass().getSimpleName().equals("GetCredentialCancellationException")) {
                            logEvent("c_sign_google_cancel", "");
                            getCallback(getInstance()).didFinishSignIn("Google", null, null, null,
                                "LC_USER_CANCEL");
                        } else {
                            logEvent("c_sign_google_legacy_check", "");
                            startLegacySignIn(webClientId);
                        }
                    }
                }
        );
    }

    /**
     * Only a CustomCredential of the Google ID-token type yields a uid and token and sets the
     * signed-in flag. Any other credential leaves uid and token empty and sets errMsg, and email
     * stays empty on every branch.
     */
    public void handleCredentialResponse(GetCredentialResponse response) {
        // Handle the successfully returned credential.
        androidx.credentials.Credential credential = response.getCredential();
        String uid = "";
        String idToken = "";
        String errMsg = "";
        String email = "";

        if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                uid = googleIdTokenCredential.getId();
                idToken = googleIdTokenCredential.getIdToken();
                legacyLogin = false;
                signedInStates.put("Google", true);
                Logger.info("SPGF.SNS", "credential success");
            } else {
                Logger.error("SPGF.SNS", "Unexpected type of credential");
                errMsg = "Unexpected type of credential " + credential.getType();
            }
        } else if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            errMsg = "PublicKey credential not supported";
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
            errMsg = "Password credential not supported";
        } else {
            Logger.error("SPGF.SNS", "Unexpected type of credential");
            errMsg = "Unexpected type of credential " + credential.getType();
        }

        // Runs after every branch, including those that set errMsg, so the receiver tells success
        // apart by an empty errMsg.
        logSignInEvent("c_sign_google_cdc_succ", "");
        getInstance().callback.didFinishSignIn("Google", uid, idToken, email, errMsg);
    }

    // 获取谷歌传统登录客户端
    public void startLegacySignIn(String webClientId) {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
            // Build a GoogleSignInClient with the options specified by gso.
            legacyClient = GoogleSignIn.getClient(Utils.getCurrentActivity(), gso);
            Intent signInIntent = legacyClient.getSignInIntent();
            Utils.getCurrentActivity().startActivityForResult(signInIntent, 2001);
        } catch (Exception e) {
            // For example, an IllegalStateException with message m becomes "Legacy
            // Error:IllegalStateException:m", which is reported through the callback in place of
            // the result.
            String error = "Legacy Error:" + e.getClass().getSimpleName() + ":" +  e.getLocalizedMessage();
            Logger.error("SPGF.SNS", "legacy google signin error: " + error);
            logSignInEvent("c_sign_google_legacy_excp", "");
            getInstance().callback.didFinishSignIn("Google", null, null, null, error);
        }
    }
    
    // 谷歌传统登录回调
    public void handleLegacyActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes fall through untouched, so the host can forward every activity
        // result here.
        switch (requestCode) {
            case 2001: {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult throws ApiException when the intent carries a failed sign-in; a
                    // null account is reported as its own error.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        String uid = account.getId();
                        String idToken = account.getIdToken();
                        String email = account.getEmail();
                        signedInStates.put("Google", true);
                        legacyLogin = true;
                        Logger.info("SPGF.SNS", "legacy google login success " + uid);
                        logSignInEvent("c_sign_google_legacy_succ", "");
                        getInstance().callback.didFinishSignIn("Google", uid, idToken, email, "");
                    } else {
                        logSignInEvent("c_sign_google_legacy_fail", "");
                        getInstance().callback.didFinishSignIn("Google", null, null, null, "Legacy Login account null");
                    }
				}
                catch (ApiException apiException) {
                    // The error message carries the ApiException status code and its localized
                    // message.
                    String error = "Legacy Code Error:" + apiException.getStatusCode() + " " + apiException.getLocalizedMessage();
                    Logger.error("SPGF.SNS", "legacy google login error: " + error);
                    logSignInEvent("c_sign_google_legacy_error", "");
                    getInstance().callback.didFinishSignIn("Google", null, null, null, error);
                }
            }
        }
    }

    public void signInWithGoogle() {
        // Runs in this order: event, Play Services check, request build, legacy sign-out, state
        // clear, credential request.
        logSignInEvent("c_sign_google_start", "");

        // Uses the context saved by initialize, so this fails before initialize has run.
        if(!PlayServices.checkPlayServices(context, false)) {
            logSignInEvent("c_sign_google_fail_no_service", "");
            getInstance().callback.didFinishSignIn("Google", null, null, null, "Google service not avaliable");
            return;
        }

        legacyLogin = false;
        StringResourceValueReader stringResourceValueReader = new StringResourceValueReader(Utils.getCurrentContext());
        // The web client id comes from the string resource default_web_client_id and is reused for
        // the legacy fallback.
        String webClientId = stringResourceValueReader.getString("default_web_client_id");
        String nonce = Utils.generateNonce(32);

        // Every Google account on the device is offered, not only those authorised before, and
        // auto-select is off, so the user always picks one.
        final GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(false)
                .setNonce(nonce)
                .setServerClientId(webClientId)
                .build();

        final GetCredentialRequest credentialRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        if(credentialManager == null)
            credentialManager = CredentialManager.create(Utils.getCurrentContext());

        // Ends any earlier legacy session before the new attempt starts.
        if(legacyClient != null) {
            legacyClient.signOut();
        }

        // The clear runs asynchronously, and the credential request starts only from its
        // callbacks, so the two never overlap.
        ClearCredentialStateRequest request = new ClearCredentialStateRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        Executor executor = ContextCompat.getMainExecutor(Utils.getCurrentContext());

        // the credential request runs whether clearing the old state succeeded or not
        credentialManager.clearCredentialStateAsync(request, cancellationSignal,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        runCredentialRequest(GoogleSignInProvider.this, credentialRequest, webClientId);
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        runCredentialRequest(GoogleSignInProvider.this, credentialRequest, webClientId);
                    }
                });
    }
}
