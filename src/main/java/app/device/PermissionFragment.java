package app.device;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import permission.PermissionCallback;

/**
 * A view-less fragment that asks for the permissions under "PermissionList", first showing the
 * "MessageInfo" rationale if the system says one is due, tells its callback whether all were
 * granted, and then removes itself.
 */
public class PermissionFragment extends Fragment
{
    private static final int REQUEST_CODE = 1;

    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String[] permissions = getArguments().getStringArray("PermissionList");
        String rationale = getArguments().getString("MessageInfo");
        boolean rationaleDue = false;
        for (String permission : permissions)
            rationaleDue |= shouldShowRequestPermissionRationale(permission);
        if (!rationaleDue || StringUtils.isNullOrEmpty(rationale))
        {
            requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestPermissions(permissions, REQUEST_CODE);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE)
            return;
        boolean granted = PermissionUtils.allGranted(grantResults);
        Logger.debug("SPGF.UTILS", "permissions granted: " + granted);
        if (callback != null)
        {
            if (granted)
                callback.onGranted();
            else
                callback.onDenied();
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
