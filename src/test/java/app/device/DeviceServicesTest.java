/*
 * Checks this package's device helpers under Robolectric. These cover permission requests answered
 * at once or through a rationale dialog and fragment, temp files served by content URI, the obb
 * path, a Play services check that follows the installed packages, and intents that carry URI
 * grants. Before each test, setUp builds a fresh activity and stores it in
 * UnityPlayer.currentActivity.
 */
package app.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import permission.PermissionCallback;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest
{
    /**
     * Both URI grant flags OR-ed together; each grant recorded in intentsCarryUriGrantsAndType
     * must carry exactly this value.
     */
    private static final int READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void permissionsAnswerAtOnceOrThroughTheFragment()
    {
        // Outcomes are appended in call order, so the final assertion checks both how many answers
        // came and their order.
        final List<String> told = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                told.add("granted");
            }

            @Override
            public void onDenied()
            {
                told.add("denied");
            }
        };
        // CAMERA is already granted, so the callback answers synchronously: "granted" is present
        // before any looper idle.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtils.requestPermission(Manifest.permission.CAMERA, "why", callback);
        assertEquals(Arrays.asList("granted"), told);

        // Setting the rationale flag routes RECORD_AUDIO through a dialog that shows the "why"
        // text before the system request starts.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // The same flow runs twice, fed a granted and then a denied result, which adds a second
        // "granted" and then "denied" to told.
        for (int result : new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED })
        {
            PermissionUtils.requestPermission(Manifest.permission.RECORD_AUDIO, "why", callback);
            // The fragment and the dialog are looked up only after the main looper has run its
            // pending work.
            shadowOf(Looper.getMainLooper()).idle();
            PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().getFragments().get(0);
            AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("why", shadowOf(rationale).getMessage());
            // The system request starts only once the positive button is clicked, and the started
            // intent names only RECORD_AUDIO.
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent asked = shadowOf(activity).getNextStartedActivity();
            assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
                    asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            // The result is delivered by hand with request code 1. Afterwards the fragment must
            // have removed itself, so index 0 finds the new fragment on the next pass.
            fragment.onRequestPermissionsResult(1, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { result });
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        }
        assertEquals(Arrays.asList("granted", "granted", "denied"), told);
    }

    @Test
    public void fileSaverServesTempFileAndNamesObb() throws Exception
    {
        // Three bytes are saved as tmp/a.bin under the files dir with offset 0, and the returned
        // URI puts that path under "files" of the provider authority.
        Uri uri = FileSaver.saveTempFileUri(activity, new byte[] { 1, 2, 3 }, 0, "tmp", "a.bin");
        assertEquals("content://com.brivitor.titan.fileprovider/files/tmp/a.bin", uri.toString());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(activity.getFilesDir(), "tmp/a.bin").toPath()));
        // A second save to the same name must leave a file that others cannot write.
        FileSaver.saveTempFileUri(activity, new byte[] { 4 }, 0, "tmp", "a.bin");
        assertFalse(Files.getPosixFilePermissions(new File(activity.getFilesDir(), "tmp/a.bin").toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));

        // An external dir is registered first. The expected obb name is
        // main.<versionCode>.<package>.obb inside getObbDir.
        ShadowEnvironment.addExternalDir("sdcard");
        PackageInfo own = activity.getPackageManager().getPackageInfo("com.brivitor.titan", 0);
        assertEquals(new File(activity.getObbDir(), "main." + own.versionCode + ".com.brivitor.titan.obb").getPath(),
                FileSaver.getObbMainFilePath());
    }

    @Test
    public void playServicesFollowInstalledPackage()
    {
        // With no Play services package installed, the check returns false, and with the flag true
        // it shows a dialog once the looper runs.
        assertFalse(PlayServices.checkPlayServices(activity, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under the Play services name is enough for the same check to return
        // true.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        assertTrue(PlayServices.checkPlayServices(activity, true));
    }

    @Test
    public void intentsCarryUriGrantsAndType()
    {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Exactly one activity resolves image capture, so the grants go to that one outside
        // package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        final List<String> granted = new ArrayList<>();
        // grantUriPermission is overridden to record each call instead of granting, so the test
        // sees the packages and flags.
        Context context = new ContextWrapper(activity)
        {
            @Override
            public void grantUriPermission(String toPackage, Uri uri, int modeFlags)
            {
                granted.add(toPackage + " " + modeFlags);
            }
        };
        Uri uri = Uri.parse("content://com.brivitor.titan.fileprovider/files/p.jpg");
        Intent capture = IntentFactory.createImageCaptureIntent(context, uri);
        assertEquals(uri, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera package is granted first and the app's own package second, each with
        // READ_WRITE.
        assertEquals(Arrays.asList("com.example.camera " + READ_WRITE, "com.brivitor.titan " + READ_WRITE), granted);

        // The open-document intent carries only the action and the given MIME type.
        Intent open = IntentFactory.createOpenDocumentIntent("image/*");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());
    }
}
