/*
 * Builds Intents for capturing a photo into a given URI and for picking a document of a given MIME
 * type.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public abstract class IntentFactory
{
    public static Intent createImageCaptureIntent(Context context, Uri imageUri)
    {
        Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // MATCH_ALL lists every activity that can handle image capture, so whichever camera app is
        // chosen later already holds read and write access to imageUri.
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(captureIntent,
                        PackageManager.MATCH_ALL);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            final String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        FileSaver.grantPackageUriPermission(context, imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With EXTRA_OUTPUT set, the camera writes the full image to imageUri rather than
        // returning a thumbnail in the result.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return captureIntent;
    }

    public static Intent createOpenDocumentIntent(String mimeType)
    {
        Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
        openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openDocumentIntent.setType(mimeType);
        return openDocumentIntent;
    }
}
