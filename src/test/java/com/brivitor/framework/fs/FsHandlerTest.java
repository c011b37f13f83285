/*
 * Exercises FsHandler's asset reads, background extraction and moves, obb unpacking and counting,
 * Play asset copies and asset pack requests. Each is checked through the JSON bodies sent to
 * Unity. setUp builds a zip of assets with an AES-encrypted file list, stored under the
 * upper-cased IdHasher hash of "file_list.bin", and serves it through ZipAssetsActivity. It resets
 * the static INSTANCE so each test gets a fresh handler. Background work is awaited by polling
 * messages while idling the main looper.
 */
package com.brivitor.framework.fs;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.device.FileSaver;
import app.device.IdHasher;
import app.device.PermissionFragment;

@RunWith(RobolectricTestRunner.class)
public class FsHandlerTest
{
    /** Serves the assets of a zip the test makes (the game ships none for tests). */
    public static class ZipAssetsActivity extends Activity
    {
        /**
         * Static so setUp can fill it before Robolectric creates the activity, which has no other
         * way to receive it.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets()
        {
            return assets;
        }
    }

    /**
     * Its 24 bytes serve as the AES key that encrypts the file list, which makes a 192-bit key.
     */
    private static final String FILE_LIST_KEY = "YOUR_FILE_LIST_KEY_HERE_";

    private Activity activity;
    private FsHandler fs;

    @Before
    public void setUp() throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FILE_LIST_KEY.getBytes(), "AES"));
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "assets.zip");
        // The list names three entries of 5 bytes each, which extraction later reports as num 3
        // and size 15.
        zip(zip, "assets/" + IdHasher.hash("file_list.bin").toUpperCase(), cipher.doFinal("a.txt\nb.txt\nd/c.txt\n".getBytes()),
                "assets/a.txt", "alpha", "assets/b.txt", "beta!", "assets/d/c.txt", "gamma");
        ZipAssetsActivity.assets = new AssetManager();
        ZipAssetsActivity.assets.addAssetPath(zip.getPath());
        // An external dir is registered so FileSaver.getObbMainFilePath can resolve the obb
        // location.
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.setupActivity(ZipAssetsActivity.class);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.receivedMessages.clear();
        Field instance = FsHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing INSTANCE makes getInstance build a handler that sees this test's activity and
        // assets.
        instance.set(null, null);
        fs = FsHandler.getInstance();
    }

    @Test
    public void assetsReadCheckAndCopy() throws Exception
    {
        assertEquals("alpha", new String(fs.readFile("a.txt")));
        // A missing asset reads as null, and a failed copy leaves the earlier copy unchanged.
        assertNull(fs.readFile("none"));
        assertEquals(asList(true, false), asList(FsHandler.isAssetFileExists("b.txt"), FsHandler.isAssetFileExists("none")));
        assertTrue(fs.copyAssetFile("a.txt", file("c/a.txt").getPath()));
        assertEquals("alpha", read("c/a.txt"));
        assertFalse(fs.copyAssetFile("none", file("c/a.txt").getPath()));
        assertEquals("alpha", read("c/a.txt"));
    }

    @Test
    public void extractAssetFilesCopiesTheListOnceAndHoldsWhilePaused() throws Exception
    {
        String notify = "FilesystemExtractAssetsNotify";
        // A plain file named blocker makes blocker/out impossible to create as a directory, so the
        // request fails at once with that error.
        file("blocker").createNewFile();
        fs.extractAssetFiles("bad", file("blocker/out").getPath(), true);
        assertEquals(asList(msg("bad", "\"error\":\"Could NOT make directory " + file("blocker/out") + "\"")), bodies(notify));

        // While paused, a started extraction writes nothing within 300 ms. onResume lets it finish
        // and send the second notify.
        fs.onPause();
        fs.extractAssetFiles("x", file("out").getPath(), true);
        Thread.sleep(300);
        assertEquals(1, bodies(notify).size());
        assertFalse(file("out/a.txt").exists());
        fs.onResume();
        String done = await(notify, 2).get(1);
        // The duration may be any number, but num must be 3 and size must be 15.
        assertTrue(done, done.matches("\\{\"instance-id\":\"x\",\"info\":\\{\"duration\":\\d+,\"num\":3,\"size\":15}}"));
        assertEquals("alpha" + "beta!", read("out/a.txt") + read("out/b.txt"));
        // haveInternalFile matches full list names: b.txt is listed, but c.txt appears only as
        // d/c.txt.
        assertEquals(asList(true, false), asList(fs.haveInternalFile("b.txt"), fs.haveInternalFile("c.txt")));
        assertEquals("a.txt\nb.txt\nd/c.txt\n", new String(fs.getInternalFileListBytes()));

        // The executor is kept before onDestroy so the test can wait for it to stop. After the
        // third extraction the notify count must still be two.
        ExecutorService executor = fs.assetCopier.executor;
        fs.extractAssetFiles("again", file("out").getPath(), true);
        fs.onDestroy();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(2, bodies(notify).size());
    }

    @Test
    public void moveFilesReportsEachFileThenFinishes() throws Exception
    {
        // Moving "d" copies its c.txt into moved. One progress body with total 1 and completed 1
        // comes before the finish body with error null.
        fs.moveFiles("m", "d", file("moved").getPath(), true);
        assertEquals(asList(msg("m", "\"error\":null")), await("FilesystemDidFinishMoveFiles", 1));
        assertEquals(asList(1, msg("m", "\"total\":1,\"completed\":1")), last(bodies("FilesystemDidMoveFiles")));
        assertEquals("gamma", read("moved/c.txt"));
    }

    @Test
    public void extractObbFilesUnpacksAndRefusesEntriesOutsideTheTarget() throws Exception
    {
        String finish = "FilesystemDidFinishExtractObbFiles";
        // The obb holds a directory entry and two files and reports completed 3, so the directory
        // entry is counted.
        zip(obb(), "d/", null, "d/x.txt", "ex", "top.txt", "top");
        file("obb").mkdirs();
        fs.extractObbFiles("o", file("obb").getPath());
        assertEquals(asList(msg("o", "\"error\":null")), await(finish, 1));
        assertEquals(asList(3, msg("o", "\"completed\":3")), last(bodies("FilesystemDidExtractObbFiles")));
        assertEquals("ex", read("obb/d/x.txt"));

        // A "../" entry would land outside the target, so it is refused with an error and no file
        // appears above obb.
        zip(obb(), "../evil.txt", "evil");
        fs.extractObbFiles("e", file("obb").getPath());
        assertEquals(msg("e", "\"error\":\"Error: Entry is outside of the target dir: ../evil.txt\""), await(finish, 2).get(1));
        assertFalse(file("evil.txt").exists());
    }

    @Test
    public void obbFileCountNeedsTheObbAndPermission() throws Exception
    {
        String[] permission = { Manifest.permission.READ_EXTERNAL_STORAGE };
        // SDK 35 drops the declaration (maxSdkVersion 32), so the manifest itself is read.
        assertTrue(new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()))
                .contains("\"" + permission[0] + "\" android:maxSdkVersion=\"32\""));
        // In order, the calls give the four expected bodies. First: no permission with no prompt.
        // Second: a prompt that is then denied. Third: permission granted but no obb. Fourth: an
        // obb with two entries, giving total 2 and an empty error.
        fs.requestObbExtractFileCount("c", false);
        fs.requestObbExtractFileCount("c", true);
        idle();
        assertArrayEquals(permission, shadowOf(activity).getNextStartedActivity()
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        ((PermissionFragment) activity.getFragmentManager().getFragments().get(0))
                .onRequestPermissionsResult(1, permission, new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(activity.getApplication()).grantPermissions(permission);
        fs.requestObbExtractFileCount("c", false);
        zip(obb(), "a", "1", "b", "2");
        fs.requestObbExtractFileCount("c", false);
        List<String> told = new ArrayList<>();
        for (String error : new String[] { "obb_no_permission", "obb_external_storage_deny", "obb_not_exist" })
            told.add(msg("c", "\"total\":0,\"error\":\"" + error + "\""));
        told.add(msg("c", "\"total\":2,\"error\":\"\""));
        assertEquals(told, bodies("FileSystemDidRequestObbFileCount"));
    }

    @Test
    public void copyPlayAssetFilesCopiesFoldersIntoOneAndAFileToAFile() throws Exception
    {
        file("pad/a").mkdirs();
        file("pad/b").mkdirs();
        Files.write(file("pad/a/p.txt").toPath(), "pp".getBytes());
        Files.write(file("pad/b/q.txt").toPath(), "qq".getBytes());
        // Source folders are joined by "|", and their files land side by side in one target
        // folder.
        fs.copyPlayAssetFiles("p", file("pad/a") + "|" + file("pad/b"), file("play").getPath(), true);
        assertEquals(asList(msg("p", "\"error\":null")), await("FilesystemPlayAssetDidFinishCopyFiles", 1));
        assertEquals(asList(2, msg("p", "\"total\":2,\"completed\":2")), last(bodies("FilesystemPlayAssetDidCopyFiles")));
        assertEquals("pp" + "qq", read("play/p.txt") + read("play/q.txt"));

        file("single").mkdirs();
        // A single file source with a file target copies to exactly that name.
        fs.copyPlayAssetFiles("f", file("pad/b/q.txt").getPath(), file("single/map2.txt").getPath(), true);
        assertEquals(msg("f", "\"error\":null"), await("FilesystemPlayAssetDidFinishCopyFiles", 2).get(1));
        assertEquals("qq", read("single/map2.txt"));
    }

    @Test
    public void playAssetPacksCompleteFailRestartAndRelease() throws Exception
    {
        File maps = file("assetpacks/maps");
        maps.mkdirs();
        fs.requestPlayAssetPack("r1", "maps");
        fs.requestPlayAssetPack("r2", "gone");
        idle();
        fs.restartDownloadPlayAssetPack("maps");
        idle();
        fs.requestPlayAssetPack("r3", "gone");
        fs.releasePlayAssetListener();
        idle();
        List<String> told = new ArrayList<>();
        // The expected bodies are built from triples of instance id, key and data. r3 never
        // appears, and "gone" is reported failed with -2 twice before pack_retry_too_many_times.
        String[] states = { "r1", "completed", "" + maps, "r2", "pack_failed", "-2", "r2", "pack_failed", "-2",
                "r2", "pack_retry_too_many_times", "fetch_fail", "r1", "pack_canceled", "", "r1", "completed", "" + maps };
        for (int i = 0; i < states.length; i += 3)
            told.add(msg(states[i], "\"key\":\"" + states[i + 1] + "\",\"data\":\"" + states[i + 2] + "\""));
        assertEquals(told, bodies("FileSystemRequestPlayAssetPack"));
    }

    private static String msg(String id, String rest)
    {
        // instance-id comes first, matching the exact key order of the bodies compared as strings.
        return "{\"instance-id\":\"" + id + "\"," + rest + "}";
    }

    private static List<Object> last(List<String> bodies)
    {
        // Returns both the count and the final body, so one assertion checks both.
        return asList(bodies.size(), bodies.get(bodies.size() - 1));
    }

    private File file(String name)
    {
        return new File(activity.getFilesDir(), name);
    }

    private String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(file(name).toPath()));
    }

    private static File obb()
    {
        File obb = new File(FileSaver.getObbMainFilePath());
        // The parent directories are created so the test can write the zip at the obb path.
        obb.getParentFile().mkdirs();
        return obb;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void zip(File zip, Object... entries) throws Exception
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entries alternate name and content. Null content writes an empty entry, which is used
        // for directory names, and a byte array is written as is.
        for (int i = 0; i < entries.length; i += 2)
        {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            if (entries[i + 1] != null)
                out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
            out.closeEntry();
        }
        out.close();
    }

    private static List<String> bodies(String method)
    {
        List<String> bodies = new ArrayList<>();
        // The scan runs over a copy, so messages added by other threads during it do not disturb
        // the loop.
        for (String[] message : new ArrayList<>(UnityPlayer.receivedMessages))
            if (message[1].equals(method))
                bodies.add(message[2]);
        return bodies;
    }

    private static List<String> await(String method, int count) throws Exception
    {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper so
        // posted work runs. It returns whatever has arrived, so the caller's assertion shows any
        // shortfall.
        for (int i = 0; i < 500 && bodies(method).size() < count; i++)
        {
            idle();
            Thread.sleep(10);
        }
        return bodies(method);
    }
}
