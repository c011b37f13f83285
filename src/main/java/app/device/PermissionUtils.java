/*
 * Checks and requests runtime permissions against the current Activity from Utils.
 * requestPermissions filters the requested names through hasPermission and, when some are missing,
 * hands them to a PermissionFragment added through the framework FragmentManager, which is given
 * the callback; requestPermission wraps a single name in a list for it. allGranted judges a
 * grant-results array.
 */
package app.device;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

import com.brivitor.framework.Utils;

import java.util.ArrayList;

import permission.PermissionCallback;

public abstract class PermissionUtils
{
    public static boolean allGranted(final int[] grantResults)
    {
        // An empty result array, which the system may deliver when a request is interrupted,
        // counts as not granted.
        if (grantResults.length < 1)
            return false;
        for (int resultCode : grantResults)
        {
            if (resultCode != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean hasPermission(String requestPermission)
    {
        // Checks against whatever Activity Utils reports as current; the result is true only for
        // PERMISSION_GRANTED.
        int result = PermissionChecker.checkSelfPermission(Utils.getCurrentActivity(),
                requestPermission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only permissions not already held are requested. If none are missing, onGranted fires at
     * once and no fragment is added. Otherwise the missing list goes to the fragment under
     * "PermissionList" and the rationale under "MessageInfo".
     */
    public static void requestPermissions(
            final ArrayList requestPermissionsList, String rationale,
            final PermissionCallback callback)
    {
        ArrayList missingPermissions = new ArrayList();
        for (int i = 0, count = requestPermissionsList.size(); i < count; i++)
        {
            // Elements are cast to String, so the list must hold only permission name strings.
            String permission = (String) requestPermissionsList.get(i);
            if (!hasPermission(permission))
                missingPermissions.add(permission);
        }
        if (missingPermissions.size() == 0)
        {
            if (callback != null)
                callback.onGranted();
            return;
        }
        else
        {
            final PermissionFragment permissionFragment = new PermissionFragment();
            permissionFragment.setCallback(callback);
            Activity curActivity = Utils.getCurrentActivity();
            Bundle extras = new Bundle();
            extras.putStringArray("PermissionList", (String[]) missingPermissions
                    .toArray(new String[missingPermissions.size()]));
            extras.putString("MessageInfo", rationale);
            permissionFragment.setArguments(extras);
            FragmentManager fm = curActivity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Container id 0 adds the fragment without attaching it to any view.
            ft.add(0, permissionFragment);
            // commit is asynchronous, so the fragment starts after this method has returned and
            // the callback comes later.
            ft.commit();
        }
    }

    public static void requestPermission(String permission, String rationale,
            PermissionCallback callback)
    {
        ArrayList permissionList = new ArrayList();
        permissionList.add(permission);
        requestPermissions(permissionList, rationale, callback);
    }
}
