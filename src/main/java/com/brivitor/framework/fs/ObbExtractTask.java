/*
 * Locates, counts and unpacks the main OBB zip file. The static checks report through
 * ObbCheckCallback. checkObbAvailable tries to open the file and falls back to a permission
 * request or an error key; on success it reaches readObbSize, which reports the zip's entry count
 * with an empty message. An ObbExtractTask instance then streams every entry into destDir on a
 * background thread. It publishes the running count after each entry and delivers errorMessage
 * once at the end, null if nothing failed.
 */
package com.brivitor.framework.fs;

import android.Manifest;
import android.os.AsyncTask;

import app.device.FileSaver;
import app.device.Logger;
import app.device.PermissionUtils;
import permission.PermissionCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ObbExtractTask extends AsyncTask<Void, Void, Void> {

    public interface ObbExtractListener
    {
        public void onExtractFile(String tag, int done);

        public void onExtractFinish(String tag, String error);
    }

    public String tag;
    public String destDir;
    public int extracted;
    public int total;
    public ObbExtractListener listener;
    public String errorMessage;

    /**
     * The count comes from the zip's central directory and includes directory entries, which
     * extractZipEntries also counts in extracted.
     */
    public static void readObbSize(final ObbCheckCallback callback)
    {
        try {
            String mainFilePath = FileSaver.getObbMainFilePath();
            ZipFile zf=new ZipFile(mainFilePath);
            int numberOfEntries=zf.size();
            zf.close();
            callback.onObbResult(numberOfEntries, "");
        } catch(IOException e) {
            Logger.warn("SPGF.FILESYSTM", e.getLocalizedMessage());
            // Any failure to open or read the zip yields a count of 0 with this key.
            callback.onObbResult(0, "obb_read_fail");
        }
    }

    public static void requestStoragePermission(final ObbCheckCallback callback)
    {
        // onGranted does not retry opening the file; it goes straight to readObbSize, whose own
        // failure path reports obb_read_fail.
        PermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "Need read external storage permission for reading images from gallery.", new PermissionCallback() {
            @Override
            public void onDenied() {
                callback.onObbResult(0, "obb_external_storage_deny");
            }

            @Override
            public void onGranted() {
                readObbSize(callback);
            }
        });
    }

    public static void checkObbAvailable(boolean request, final ObbCheckCallback callback)
    {
        boolean error = false;
        String errorMessage = "";
        try {
            String mainFilePath = FileSaver.getObbMainFilePath();
            FileInputStream is = new FileInputStream(mainFilePath);
            is.close();
        } catch (IOException e) {
            error = true;
            errorMessage = e.getLocalizedMessage();
        }

        // An unreadable file is blamed on the read permission when that permission is absent; with
        // the permission held it is reported as not existing.
        if(error){
            if(!PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                // With request false no prompt is shown and the caller gets obb_no_permission at
                // once.
                if(request){
                    requestStoragePermission(callback);
                }else{
                    Logger.warn("SPGF.FILESYSTM", errorMessage);
                    callback.onObbResult(0, "obb_no_permission");
                }
            }else{
                Logger.warn("SPGF.FILESYSTM", errorMessage);
                callback.onObbResult(0, "obb_not_exist");
            }
        }else{
            readObbSize(callback);
        }
    }

    public ObbExtractTask(String t, String dir, ObbExtractListener l) {
        tag = t;
        destDir = dir;
        listener = l;
        extracted = 0;
        total = 0;
        // Stays null unless a failure sets it, so onExtractFinish receives null on full success.
        errorMessage = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Logger.info("SPGF.FILESYSTM","Extract files to " + destDir + ".");

        try {
            extractZipEntries(destDir);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SPGF.FILESYSTM", e.getMessage());
            errorMessage = "Error: " + e.getMessage();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        listener.onExtractFile(tag, extracted);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        listener.onExtractFinish(tag, errorMessage);
    }

    /**
     * Throws on the first entry that resolves outside destDirectory or on any I/O error; entries
     * already written stay on disk.
     */
    public final void extractZipEntries(final String destDirectory) throws IOException
    {
        String mainFilePath = FileSaver.getObbMainFilePath();
        FileInputStream fi=new FileInputStream(mainFilePath);
        CheckedInputStream cis = new CheckedInputStream(fi, new Adler32());
        BufferedInputStream bi = new BufferedInputStream(cis);
        ZipInputStream zi=new ZipInputStream(bi);
        int BUFFER = 20 * 1024;
        byte[] buf = new byte[BUFFER];
        extracted = 0;
        ZipEntry entry;
        try {
            while((entry = zi.getNextEntry()) != null) {
                int count;

                // Entry names are joined as given, so a name such as ../x would land above
                // destDirectory; the check below rejects it before any file is opened.
                String current = destDirectory + File.separator + entry.getName();
                File destFile = new File(current);
                if (!isInsideDirectory(destDirectory, destFile)) {
                    zi.close();
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (!entry.isDirectory()) {
                    {
                        OutputStream fo = null;
                        try {
                            fo = new FileOutputStream(current);
                        }catch (Exception e){
                            // Opening the output file failed once; retry a single time.
                            Logger.info("SPGF.FILESYSTM", "extract obb file Exception happend, try create again " + e.getLocalizedMessage());
                            try {
                                fo = new FileOutputStream(current);
                            }catch (Exception retryException){
                                // A file that cannot be opened does not stop extraction; its
                                // message is kept and the loop goes on with fo left null.
                                errorMessage = retryException.getMessage();
                            }
                        }

                        if(fo != null){
                            CheckedOutputStream checksum = new CheckedOutputStream(fo, new Adler32());
                            fo = new BufferedOutputStream(checksum);
                        }

                        // The entry is still consumed when no output file could be opened.
                        try {
                            // With fo null the entry's bytes are still read and discarded, and the
                            // entry is counted like a written one.
                            while ((count = zi.read(buf)) > 0) {
                                if(fo != null) {
                                    fo.write(buf, 0, count);
                                }
                            }
                        } finally {
                            if(fo != null){
                                fo.close();
                            }
                        }
                    }
                } else {
                    destFile.mkdir();
                }
                // Directories are counted as well as files, matching the entry count from
                // readObbSize.
                extracted += 1;
                publishProgress((Void) null);
            }
        } finally {
            zi.close();
        }
    }

    private static boolean isInsideDirectory(String directory, File file) throws IOException
    {
        // Canonical paths resolve . and .. segments, so a target of /sd/out/../evil becomes
        // /sd/evil and fails the prefix test against /sd/out/.
        String base = new File(directory + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as /sd/outer from passing as inside
        // /sd/out, while equals accepts the directory itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}
