/*
 * Reports whether Google Play services are usable and whether the package com.android.vending is
 * installed. checkPlayServices returns true only on SUCCESS; four known failure codes may, when
 * showError is set, post a resolution dialog to the UI thread, while every other code is just
 * logged, and all failures return false at once.
 */
package app.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brivitor.framework.Utils;

public abstract class PlayServices
{
    public static boolean checkPlayServices(final Context context,
            final boolean showError)
    {
        final GoogleApiAvailability availability = GoogleApiAvailability
                .getInstance();
        final int resultCode = availability
                .isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS)
        {
            return true;
        }
        if (resultCode == ConnectionResult.SERVICE_MISSING
                || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || resultCode == ConnectionResult.SERVICE_DISABLED
                || resultCode == ConnectionResult.SERVICE_INVALID)
        {
            if (showError)
            {
                // The dialog result comes back to the Activity's onActivityResult with request
                // code 100000.
                int requestCode = 100 * 1000;
                // The dialog is built on the UI thread, and the method returns false without
                // waiting for the user.
                Utils.executeOnUIThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Codes the user cannot fix get only a log entry instead of a dialog.
                        if (availability.isUserResolvableError(resultCode))
                        {
                            String errorString = availability
                                    .getErrorString(resultCode);
                            Dialog errorDialog = availability.getErrorDialog(
                                    (Activity) context, resultCode,
                                    requestCode);
                            errorDialog.show();
                        }
                        else
                        {
                            Logger.error("SPGF.UTILS",
                                    "This device does not support Google Play Services.");
                        }
                    }
                });
            }
            return false;
        }
        else
        {
            Logger.error("SPGF.UTILS",
                    "This device does not support Google Play Services. Unknown Error Occured!");
            return false;
        }
    }

    public static boolean isPlayStoreInstalled(Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            // GET_ACTIVITIES only widens the returned info; presence alone is tested, and a
            // NameNotFoundException means not installed.
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }
}
