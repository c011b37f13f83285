/*
 * Copies bundled assets to file paths on a background thread, reporting progress after each file
 * and one finish callback on the main thread. doInBackground walks the (source, destination) pairs
 * and calls copyAsset for each. copyAsset bumps done and publishes progress, which
 * onProgressUpdate forwards along with total. The first IOException ends the loop, so later pairs
 * are not copied, and its message replaces errorMessage before onFinish delivers it.
 */
package com.brivitor.framework.fs;

import android.os.AsyncTask;
import android.util.Pair;

import app.device.Logger;
import com.brivitor.framework.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AssetCopyTask extends AsyncTask<Void, Void, Void> {

    public interface AssetCopyListener
    {
        public void onFinish(String tag, String error);

        public void onMoveFile(String tag, int total, int done);
    }

    public String tag;
    /**
     * Each element must be an android.util.Pair of asset path and destination path strings, or the
     * cast in doInBackground throws.
     */
    public List files;
    public int done;
    public int total;
    public AssetCopyListener listener;
    public String errorMessage;

    public AssetCopyTask(String t, List f, String e, AssetCopyListener l) {
        tag = t;
        files = f;
        listener = l;
        // Clamped to at least 1, so an empty list reports a total of 1 rather than 0.
        total = Math.max(files.size(), 1);
        done = 0;
        // onFinish reports this value unless a copy sets a new message.
        errorMessage = e;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            for(Object o : files) {
                Pair pair = (Pair) o;
                String src = (String)pair.first;
                String dest = (String)pair.second;
                copyAsset(src, dest);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("SPGF.FILESYSTM", e.getMessage());
            errorMessage = "Error: " + e.getMessage();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        listener.onMoveFile(tag, total, done);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        listener.onFinish(tag, errorMessage);
    }

    public final void copyAsset(String src, String dest) throws IOException
    {
        InputStream fi = Utils.getCurrentActivity().getAssets().open(src);

        OutputStream fo = null;
        try {
            fo = new FileOutputStream(dest );
        }catch(Exception e){
            // Opening the output file failed once; retry a single time.
            Logger.info("SPGF.FILESYSTM", "move file Exception happend, try create again " + e.getLocalizedMessage());
            try {
                fo = new FileOutputStream(dest );
            }catch (Exception retryException){
                // This file is skipped but still counted as done, so progress keeps advancing and
                // the loop moves on; only the last such message survives.
                errorMessage = retryException.getMessage();
                fi.close();
                done += 1;
                publishProgress((Void) null);
                return;
            }
        }

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int count = 0;
        try {
            while((count = fi.read(buffer)) > 0) {
                fo.write(buffer, 0, count);
            }
            fo.flush();
        } finally {
            fi.close();
            fo.close();
        }

        done += 1;
        publishProgress((Void) null);
    }

}
