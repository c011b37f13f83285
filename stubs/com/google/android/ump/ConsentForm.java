// Stand-in for Google's User Messaging Platform ConsentForm (not served here): told when the form
// is gone.
package com.google.android.ump;

public interface ConsentForm
{
    interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError formError);
    }
}
