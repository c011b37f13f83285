// Stand-in for Google's User Messaging Platform entry (com.google.android.ump), not served here:
// one consent record per app; a required form is shown and, with nobody here to answer it,
// dismissed with the status unchanged.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform
{
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context)
    {
        if (consentInformation == null)
            consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
            Log.i("UMP", "consent form shown and dismissed unanswered");
        listener.onConsentFormDismissed(null);
    }
}
