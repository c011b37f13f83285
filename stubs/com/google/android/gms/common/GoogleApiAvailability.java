// Stand-in for Google Play services' availability check (com.google.android.gms.common.GoogleApiAvailability,
// play-services-base), which needs a real Play services install: the check here only asks whether
// the Play services package is installed. Error codes and strings come from basement's real
// GoogleApiAvailabilityLight.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return instance;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * Explains the error; its button starts the resolution (the store page) for requestCode.
     */
    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = getErrorResolutionIntent(activity, errorCode, "d");
                        if (intent != null)
                            activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
