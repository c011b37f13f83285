/*
 * Writes byte arrays into app directories and exposes them as paths or content URIs, and builds
 * paths in the OBB directory. saveTempFileUri chains AppInfo.getFilesSubdir, writeFile and
 * FileProvider.getUriForFile, then grants the app's own package read and write access to the URI.
 * Both writeFile overloads end in the six-argument version, which ensures the directory exists,
 * replaces any existing file and returns the absolute path, or null when writing fails.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brivitor.framework.SdkBridge;
import com.brivitor.framework.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FileSaver
{
    public static Uri saveTempFileUri(Context appContext,
            byte[] fileData, int fileMode,
            String dataDir, String fileName)
    {
        Uri resultUri = null;
        boolean mounted = AppInfo.isExternalStorageMounted(appContext);
        // asFileUrl is false here because the plain path is needed to build the File handed to
        // FileProvider.
        String filePath = writeFile(fileData, fileMode,
                AppInfo.getFilesSubdir(appContext, dataDir),
                fileName, false);
        Logger.debug("SPGF.UTILS", "Saving temp at " + filePath);
        // A null path means the write failed, and the method then returns null instead of a URI.
        if (!StringUtils.isNullOrEmpty(filePath))
        {
            File fileToProvide = new File(filePath);
            resultUri = FileProvider.getUriForFile(appContext,
                    AppInfo.getFileProviderAuthority(appContext), fileToProvide);
            grantPackageUriPermission(appContext, resultUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return resultUri;
    }

    public static void grantPackageUriPermission(Context context,
            Uri imageUri, int extraFlags)
    {
        String packageName = context.getPackageName();
        context.grantUriPermission(packageName, imageUri, extraFlags);
    }

    public static String getObbMainFilePath()
    {
        String versionNum = String.valueOf(SdkBridge.versionCode);
        String packageName = Utils.getPackageName();
        // With versionCode 12 and package a.b this yields main.12.a.b.obb inside the current
        // Activity's OBB directory.
        String obbFileName = "main." + versionNum + "." + packageName + ".obb";
        return getObbDirPath() + File.separator + obbFileName;
    }

    public static String getObbDirPath()
    {
        return Utils.getCurrentActivity().getObbDir()
                .getAbsolutePath();
    }

    static public void ensureDirExists(String path)
    {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * Keeps the file private to this app.
     */
    public static String writeFile(byte[] fileData, int fileMode,
            File dir, String destFileName, boolean asFileUrl)
    {
        return writeFile(fileData, fileMode, dir, destFileName, asFileUrl, false);
    }

    public static String writeFile(byte[] fileData, int fileMode,
            File dir, String destFileName, boolean asFileUrl,
            boolean worldAccessible)
    {
        String filePath = null;
        ensureDirExists(dir.getAbsolutePath());

        File destFile = new File(dir, destFileName);
        // An existing file is deleted and recreated empty; a failure to recreate is only printed,
        // and the stream below still opens the file.
        if (destFile.exists())
        {
            destFile.delete();
            try
            {
                destFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // make the file readable and writable by all apps
        if (worldAccessible)
        {
            destFile.setReadable(true, false);
            destFile.setWritable(true, false);
        }
        try (FileOutputStream out = new FileOutputStream(destFile))
        {
            // Null data still creates or truncates the file and returns its path, leaving the file
            // empty.
            if (fileData != null)
                out.write(fileData);

            filePath = destFile.getAbsolutePath();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (filePath != null && asFileUrl)
            filePath = "file://" + filePath;

        return filePath;
    }
}
