// Stand-in for Google's User Messaging Platform ConsentInformation (not served here): consent is
// required where the device's country is in the EEA, the UK or Switzerland; an update needs a
// network. Nobody answers a form here, so a required consent stays required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation
{
    private static final List<String> CONSENT_COUNTRIES = Arrays.asList(("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IS IT LV LI LT LU MT NL NO PL PT RO SK SI ES SE GB CH").split(" "));

    public @interface ConsentStatus
    {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
        {
            onFailure.onConsentInfoUpdateFailure(new FormError("no network"));
            return;
        }
        consentStatus = CONSENT_COUNTRIES.contains(Locale.getDefault().getCountry()) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus()
    {
        return consentStatus;
    }

    public boolean canRequestAds()
    {
        return consentStatus == ConsentStatus.NOT_REQUIRED;
    }
}
