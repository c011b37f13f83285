package com.brivitor.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.alipay.sdk.app.PayTask;
import com.brivitor.framework.fs.FileOperationCallback;
import com.brivitor.framework.notification.RemoteNotificationRegistrar;
import com.brivitor.framework.notification.serviceprovider.fcm.FcmNotificationService;
import com.bytedance.applog.AppLog;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.Logger;
import app.device.PermissionUtils;
import app.oblanex.AssetPackDelivery;
import billing.BillingManager;
import billingapi.BillingService;
import permission.PermissionCallback;
import push.PushNotificationPayload;
import push.RemoteNotificationService;
import signin.GoogleSignInProvider;
import sns.GameService;

/**
 * The store flavor's services and SDKs, reached by the game's handlers and GameActivity.
 */
public abstract class Flavor
{
    /**
     * Sends the event to the flavor's analytics (Firebase), with the two values as parameters.
     */
    public static void LogAppEvent(String eventName, String name, String value)
    {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("value", value);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent(eventName, params);
    }

    /**
     * The flavor's remote notification services, in order of preference: Firebase Messaging.
     */
    public static RemoteNotificationService[] createRemoteNotificationServices()
    {
        return new RemoteNotificationService[] { new FcmNotificationService(Utils.getCurrentContext()) };
    }

    /**
     * Reports a refreshed push token, or the error that came instead, as a registration result.
     */
    public static void sendNotificationToken(String token, String error)
    {
        PushNotificationPayload data = new PushNotificationPayload();
        data.registrationId = token;
        data.errorMessage = error;
        RemoteNotificationRegistrar.sendRegistrationResult(data);
    }

    /**
     * Google sign-in: always the one provider instance, whose asynchronous results report through
     * the callback it was initialized with.
     */
    public static GameService createGameService()
    {
        return GoogleSignInProvider.getInstance();
    }

    /**
     * Hands a result the SDK bridge did not consume to the sign-in provider, which takes only its
     * legacy sign-in request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        GoogleSignInProvider.getInstance().handleLegacyActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The flavor's store billing: Play Billing through BillingManager.
     */
    public static BillingService createBillingService()
    {
        return BillingManager.getInstance();
    }

    /**
     * Lets billing look for purchases made while the game was away.
     */
    public static void onResume()
    {
        resumedAt = SystemClock.elapsedRealtime();
        BillingManager.getInstance().onResume();
    }

    /**
     * Ends the billing connection.
     */
    public static void Release()
    {
        BillingManager.getInstance().release();
    }

    /**
     * Hands the pack to Play Asset Delivery; the callback hears "completed" with the pack's path
     * at once when it is installed, else each state of its fetch.
     */
    public static void requestPlayAssetPack(String packName, FileOperationCallback callback)
    {
        AssetPackDelivery.registerCallback(packName, callback);
    }

    /**
     * Stops hearing pack states.
     */
    public static void releasePlayAssetListener()
    {
        AssetPackDelivery.stopListening();
    }

    /**
     * Cancels the pack's download and fetches it again.
     */
    public static void restartDownloadPlayAssetPack(String packName)
    {
        AssetPackDelivery.restartDownload(packName);
    }

    public static boolean FacebookIsAuthenticated()
    {
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * The result reaches the game as "DidFinishFacebookLogin": "success" with the user id, or
     * "cancel".
     */
    public static void FacebookLogin()
    {
        LoginManager.getInstance().logInWithReadPermissions(Utils.getCurrentActivity(), Arrays.asList("public_profile"),
                new LoginManager.Callback()
                {
                    @Override
                    public void onSuccess(String userId)
                    {
                        HashMap result = new HashMap();
                        result.put("result", "success");
                        result.put("userId", userId);
                        Utils.sendMessage("DidFinishFacebookLogin", result);
                    }

                    @Override
                    public void onCancel()
                    {
                        HashMap result = new HashMap();
                        result.put("result", "cancel");
                        Utils.sendMessage("DidFinishFacebookLogin", result);
                    }
                });
    }

    public static void FacebookLogout()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * In-app review needs the Play Store.
     */
    public static boolean IsInAppReviewAvaliable()
    {
        try
        {
            Utils.getCurrentContext().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * "DidFinishAppReview" tells "success" once the review flow has run, or "fail: " and why.
     */
    public static void ShowAppReview()
    {
        final Activity activity = Utils.getCurrentActivity();
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(Task<ReviewInfo> request)
            {
                if (!request.isSuccessful())
                {
                    Utils.sendMessage("DidFinishAppReview", "fail: " + request.getException().getMessage());
                    return;
                }
                manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> review)
                    {
                        Utils.sendMessage("DidFinishAppReview", review.isSuccessful() ? "success" : "fail: " + review.getException().getMessage());
                    }
                });
            }
        });
    }

    public static boolean IsWxAppInstalled()
    {
        return new IWXAPI(Utils.getCurrentContext()).isWXAppInstalled();
    }

    private static void sendWechatReq(String type, String data, final String message)
    {
        new IWXAPI(Utils.getCurrentContext()).sendReq(type, data, new IWXAPI.Callback()
        {
            @Override
            public void onResp(int errCode, String respData)
            {
                HashMap result = new HashMap();
                result.put("errCode", errCode);
                result.put("data", respData);
                Utils.sendMessage(message, result);
            }
        });
    }

    /**
     * WeChat's answer reaches the game as "DidFinishWechatLogin" (errCode 0 on success).
     */
    public static void WechatLogin()
    {
        sendWechatReq("login", UUID.randomUUID().toString(), "DidFinishWechatLogin");
    }

    /**
     * WeChat's answer reaches the game as "DidFinishWechatPay" (errCode 0 when paid).
     */
    public static void WechatBuy(String orderInfo)
    {
        sendWechatReq("pay", orderInfo, "DidFinishWechatPay");
    }

    /**
     * Pays off the calling thread; Alipay's result map reaches the game as "DidFinishAlipayPay"
     * (resultStatus "9000" when paid).
     */
    public static void AlipayBuy(final String orderInfo)
    {
        final Activity activity = Utils.getCurrentActivity();
        Utils.THREAD_POOL_EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Utils.sendMessage("DidFinishAlipayPay", new HashMap(result));
            }
        });
    }

    public static void LogCustomEvent(String eventName)
    {
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent(eventName, new Bundle());
    }

    /**
     * Sends the event to Toutiao's AppLog with the JSON object's values; JSON that does not parse
     * is logged and not sent.
     */
    public static void LogToutiaoEvent(String tag, String json)
    {
        try
        {
            AppLog.onEventV3(tag, new JSONObject(json.isEmpty() ? "{}" : json));
        }
        catch (JSONException e)
        {
            Logger.error("SPGF.UTILS", "LogToutiaoEvent " + tag + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Firebase's purchase event.
     */
    public static void TrackPurchase(String orderNr, String productId, String productName, String currency, float price)
    {
        Bundle params = new Bundle();
        params.putString("transaction_id", orderNr);
        params.putString("item_id", productId);
        params.putString("item_name", productName);
        params.putString("currency", currency);
        params.putDouble("value", price);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent("purchase", params);
    }

    /**
     * Toutiao's purchase event, in yuan.
     */
    public static void TrackCNYPurchase(String orderNr, String productName, float price)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("order_id", orderNr);
            params.put("content_name", productName);
            params.put("currency", "CNY");
            params.put("currency_amount", price);
            params.put("is_success", true);
            AppLog.onEventV3("purchase", params);
        }
        catch (JSONException e)
        {
            Logger.error("SPGF.UTILS", "TrackCNYPurchase " + orderNr + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * GDT's PURCHASE action; its value is in cents (fen).
     */
    public static void TrackGDTPurchase(String orderNo, String productId, String productName, String currency, float price)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("value", Math.round(price * 100));
            params.put("currency", currency);
            params.put("order_no", orderNo);
            params.put("product_id", productId);
            params.put("product_name", productName);
            GDTAction.logAction("PURCHASE", params);
        }
        catch (JSONException e)
        {
            Logger.error("SPGF.UTILS", "TrackGDTPurchase " + orderNo + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * The game's message goes to the flavor's analytics as the event "game_msg".
     */
    public static void NotifyGameMsg(String msg)
    {
        Bundle params = new Bundle();
        params.putString("msg", msg);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent("game_msg", params);
    }

    /**
     * Asks for the dangerous permissions the manifest requests; "DidFinishRequestPermissions"
     * tells "granted" or "denied".
     */
    public static void RequestPermissions()
    {
        ArrayList permissions = new ArrayList();
        PackageManager pm = Utils.getCurrentContext().getPackageManager();
        String[] requested = null;
        try
        {
            requested = pm.getPackageInfo(Utils.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error("SPGF.UTILS", "RequestPermissions: " + e.getLocalizedMessage());
        }
        for (String name : requested == null ? new String[0] : requested)
        {
            try
            {
                PermissionInfo permission = pm.getPermissionInfo(name, 0);
                if ((permission.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
                    permissions.add(name);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Logger.warn("SPGF.UTILS", "RequestPermissions: unknown permission " + name);
            }
        }
        PermissionUtils.requestPermissions(permissions, null, new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                Utils.sendMessage("DidFinishRequestPermissions", "granted");
            }

            @Override
            public void onDenied()
            {
                Utils.sendMessage("DidFinishRequestPermissions", "denied");
            }
        });
    }

    /**
     * Updates the user's consent, showing the consent form where it is required;
     * "DidFinishCheckUserConsent" tells the status, whether ads may be requested, and any error.
     */
    public static void StartCheckUserConsent()
    {
        final Activity activity = Utils.getCurrentActivity();
        final ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        consent.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                {
                    @Override
                    public void onConsentInfoUpdateSuccess()
                    {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener()
                        {
                            @Override
                            public void onConsentFormDismissed(FormError formError)
                            {
                                sendConsent(consent, formError);
                            }
                        });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener()
                {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError)
                    {
                        sendConsent(consent, formError);
                    }
                });
    }

    private static void sendConsent(ConsentInformation consent, FormError formError)
    {
        HashMap result = new HashMap();
        result.put("status", consent.getConsentStatus());
        result.put("canRequestAds", consent.canRequestAds());
        result.put("error", formError == null ? "" : formError.getMessage());
        Utils.sendMessage("DidFinishCheckUserConsent", result);
    }

    /** When the game last came to the front, for the engagement time onPause reports. */
    private static long resumedAt = -1;

    /**
     * Starts the flavor's Firebase app, which its analytics and messaging work in.
     */
    public static void init()
    {
        FirebaseApp.initializeApp(Utils.getCurrentContext());
    }

    /**
     * Tells the flavor's analytics how long the game was in front since it last resumed.
     */
    public static void onPause()
    {
        if (resumedAt < 0)
            return;
        Bundle params = new Bundle();
        params.putLong("engagement_time_msec", SystemClock.elapsedRealtime() - resumedAt);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent("user_engagement", params);
        resumedAt = -1;
    }
}
