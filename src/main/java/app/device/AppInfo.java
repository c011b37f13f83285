/*
 * Static helpers that read the app's identity through a Context and PackageManager and resolve
 * app-private directories, resource ids and the FileProvider authority. Package name, application
 * info, resource lookup and the authority all derive from getAppPackageName, while the directory
 * helpers share getOrCreateDir.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

public abstract class AppInfo
{
    /**
     * An empty childDir yields a folder named after the app label, placed under the internal files
     * directory.
     */
    public static File getFilesSubdir(Context ctx, String childDir)
    {
        return getOrCreateDir(ctx, childDir,
                ctx.getApplicationContext().getFilesDir());
    }

    public static boolean isExternalStorageMounted(Context ctx)
    {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    public static String getAppLabel(Context context)
    {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(getAppInfo(context)).toString();
    }

    public static ApplicationInfo getAppInfo(Context context)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try
        {
            // On a failed lookup the error is logged and null is returned.
            ai = pm.getApplicationInfo(getAppPackageName(context), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Logger.error("SPGF", "Package name not found!");
        }
        return ai;
    }

    public static File getOrCreateDir(Context ctx, String dirName,
            File parentDir)
    {
        // The literal text "null" also counts as empty here, so it falls back to the app label
        // too.
        if (StringUtils.isNullOrEmpty(dirName))
            dirName = getAppLabel(ctx);
        File dir = new File(parentDir, dirName);
        dir.mkdirs();
        return dir;
    }

    public static int getResourceId(Context ctx, String name, String resType)
    {
        // Names are looked up bare, so "icon.png" with type drawable finds icon; getIdentifier
        // returns 0 when nothing matches.
        name = StringUtils.stripExtension(name);
        String packageName = getAppPackageName(ctx);
        Resources resources = ctx.getResources();
        return resources.getIdentifier(name, resType, packageName);
    }

    public static Object getSystemServiceByName(Context ctx,
            String serviceConstant)
    {
        return ctx.getSystemService(serviceConstant);
    }

    public static String getAppPackageName(Context ctx)
    {
        return ctx.getPackageName();
    }

    public static String getFileProviderAuthority(Context ctx)
    {
        // FileProvider.getUriForFile needs this to equal the provider's declared authority;
        // package a.b gives a.b.fileprovider.
        return getAppPackageName(ctx) + ".fileprovider";
    }
    
    public static Class getLauncherActivityClass(Context context)
    {
        final String packageName = context.getPackageName();
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent's component names the launcher Activity; null is returned if
        // Class.forName cannot load it.
        final String className = launchIntent.getComponent().getClassName();
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
