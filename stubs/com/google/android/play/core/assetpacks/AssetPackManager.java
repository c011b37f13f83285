// Stand-in for Play Asset Delivery's manager (com.google.android.play.core.assetpacks.AssetPackManager),
// which is not served here, and no Play Store serves packs: a pack counts as installed when its folder
// <app files dir>/assetpacks/<pack name> exists on the device, and that folder holds its assets.
// fetch reports COMPLETED for an installed pack and FAILED (PACK_UNAVAILABLE) for any other; cancel
// reports CANCELED. States reach the listeners registered at delivery, on the main thread, as Play's do.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetPackManager
{
    /** Play's AssetPackErrorCode.PACK_UNAVAILABLE: the pack is not available to this app. */
    private static final int PACK_UNAVAILABLE = -2;

    final Context context;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

    AssetPackManager(Context context)
    {
        this.context = context;
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void clearListeners()
    {
        listeners.clear();
    }

    /** Null when the pack is not installed. */
    public AssetPackLocation getPackLocation(String packName)
    {
        File dir = packDir(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    public void fetch(List<String> packNames)
    {
        for (String packName : packNames)
        {
            File dir = packDir(packName);
            if (dir.isDirectory())
            {
                long size = sizeOf(dir);
                report(new AssetPackState(packName, AssetPackStatus.COMPLETED, 0, size, size));
            }
            else
            {
                report(new AssetPackState(packName, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0));
            }
        }
    }

    public void cancel(List<String> packNames)
    {
        for (String packName : packNames)
            report(new AssetPackState(packName, AssetPackStatus.CANCELED, 0, 0, 0));
    }

    /**
     * Asks the user whether to download over mobile data: the task gets RESULT_OK when they agree,
     * RESULT_CANCELED when they refuse or dismiss the dialog.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity)
    {
        final TaskCompletionSource<Integer> answer = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the game's data over mobile data?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        answer.trySetResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        answer.trySetResult(Activity.RESULT_CANCELED);
                    }
                })
                .show();
        return answer.getTask();
    }

    private File packDir(String packName)
    {
        return new File(context.getFilesDir(), "assetpacks" + File.separator + packName);
    }

    private static long sizeOf(File file)
    {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += sizeOf(child);
        return size;
    }

    private void report(final AssetPackState state)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                List<AssetPackStateUpdateListener> current;
                synchronized (AssetPackManager.this)
                {
                    current = new ArrayList<>(listeners);
                }
                for (AssetPackStateUpdateListener listener : current)
                    listener.onStateUpdate(state);
            }
        });
    }
}
