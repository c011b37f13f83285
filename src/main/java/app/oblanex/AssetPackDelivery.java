/*
 * Fetches Play asset packs on request and relays each download state change to a per-pack
 * FileOperationCallback as a fixed status token plus a status-specific message. registerCallback
 * stores a PackCallback in the shared static callbacks map and then either reports an installed
 * pack as completed at once or starts a fetch. fetchPack registers the single stateListener, whose
 * updates reach onPackStateChanged. Failed, unknown and Wi-Fi-waiting states loop back into
 * requestPack, and the per-pack retry counter ends that loop. Packs of 150 MB or more that are
 * waiting for Wi-Fi go through a cellular-data dialog instead, guarded by static flags.
 */
package app.oblanex;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.brivitor.framework.Utils;
import com.brivitor.framework.fs.FileOperationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.Logger;

public abstract class AssetPackDelivery {

    private final static String TAG = "SPGF.PAD";

    /**
     * Per-pack record kept in callbacks. retryCount counts requests made through requestPack and
     * is reset only when the pack is registered anew.
     */
    public static class PackCallback {
        public final String packName;
        public int retryCount;
        public FileOperationCallback listener;

        public PackCallback(String packName_, FileOperationCallback listener_) {
            packName = packName_;
            listener = listener_;
            retryCount = 0;
        }
    }

    /**
     * One shared listener instance, so clearing the manager's listeners and registering this one
     * again in fetchPack leaves it as the only pack listener.
     */
    public static AssetPackStateUpdateListener stateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(final AssetPackState state) {
            AssetPackDelivery.onPackStateChanged(state);
        }
    };

    /**
     * Set by stopListening and checked only after the cellular dialog returns, where it stops the
     * follow-up fetch.
     */
    static public boolean listenersCleared = false;
    /**
     * Maps pack name to PackCallback. Packs without an entry get no notifications, and fetchPack
     * ignores them.
     */
    public static Map callbacks = new HashMap();

    /**
     * Delivers only when a callback is registered for the pack; otherwise the state is logged and
     * dropped.
     */
    static public void notifyState(String packName, String status, String message) {
        Logger.debug(TAG, "will send NotifyPackState "+packName+" "+status+" "+message);
        if (callbacks.containsKey(packName)) {
            Logger.debug(TAG, "callback map contains callback "+packName);
            PackCallback pcb = (PackCallback) callbacks.get(packName);
            pcb.listener.onOperationResult(status, message);
        }
    }

    public static void stopListening() {
        listenersCleared = true;
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Utils.getCurrentContext());
        Logger.debug(TAG, "PAD unregisterListener");
        assetPackManager.clearListeners();
    }

    public static void requestPack(String packName) {
        fetchPack(packName, false);
    }

    /**
     * nocount true re-fetches without consuming a retry, as the dialog result does, but the cap is
     * still checked either way. Example: registerCallback's request makes the count 1 and fetches,
     * a FAILED update makes it 2 and fetches again, and a second FAILED makes it 3 and reports
     * pack_retry_too_many_times instead.
     */
    public static void fetchPack(String packName, boolean nocount) {
        if (!callbacks.containsKey(packName)) return;
        PackCallback pcb = (PackCallback) callbacks.get(packName);
        if (!nocount) pcb.retryCount++;
        if (pcb.retryCount >= 3) {
            notifyState(packName, "pack_retry_too_many_times", "fetch_fail");
            return;
        }
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Utils.getCurrentContext());
        // Clearing first keeps stateListener registered only once across repeated fetches of this
        // or other packs.
        assetPackManager.clearListeners();
        assetPackManager.registerListener(stateListener);
        List toDownload = new ArrayList<String>();
        toDownload.add(packName);
        Logger.debug(TAG, "will fetch pack "+packName);
        // Fetch the asset pack.
        assetPackManager.fetch(toDownload);
    }

    /**
     * Returns null when the manager reports no location for the pack, which callers treat as not
     * yet installed.
     */
    public static String getPackPath(String packName) {
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Utils.getCurrentContext());
        AssetPackLocation location = assetPackManager.getPackLocation(packName);
        if (location == null) return null;
        return location.assetsPath();
    }

    public static void onPackStateChanged(final AssetPackState state) {

        String packName = state.name();

        switch (state.status()) {
            case AssetPackStatus.PENDING:
                Logger.debug(TAG,"Pending");
                notifyState(packName, "pending", "");
                break;

            case AssetPackStatus.DOWNLOADING:
                long downloaded = state.bytesDownloaded();
                long totalSize = state.totalBytesToDownload();
                // This value is only logged; with a total of zero the double division gives NaN or
                // infinity instead of throwing.
                double percent = 100.0 * downloaded / totalSize;
                // The message is the downloaded and total byte counts joined by an underscore,
                // e.g. "5242880_20971520".
                notifyState(packName, "downloading", String.valueOf(downloaded)+"_"+String.valueOf(totalSize));
                Logger.debug(TAG, "PercentDone=" + String.format("%.2f", percent));

                break;

            case AssetPackStatus.TRANSFERRING:
                // 100% downloaded and assets are being transferred.
                // Notify user to wait until transfer is complete.
                notifyState(packName, "transferring", ""+state.transferProgressPercentage());
                break;

            case AssetPackStatus.COMPLETED:
                // Asset pack is ready to use.
                String packPath = getPackPath(packName);
                if (packPath != null) {
                    notifyState(packName, "completed", packPath);
                } else {
                    notifyState(packName, "completed_no_pack", "");
                }
                break;

            case AssetPackStatus.FAILED:
                // Request failed. Notify user.
                Logger.debug(TAG,String.valueOf(state.errorCode()));
                notifyState(packName, "pack_failed", String.valueOf(state.errorCode()));
                Logger.debug(TAG,"pack failed, will retry download "+packName);
                // Each automatic retry counts toward the limit in fetchPack, so repeated failures
                // stop after the third counted request.
                requestPack(packName);
                break;

            case AssetPackStatus.CANCELED:
                notifyState(packName, "pack_canceled", "");
                break;

            case AssetPackStatus.WAITING_FOR_WIFI:
                long packSize = state.totalBytesToDownload();
                // The division is on longs, so the size is truncated to whole MiB before it
                // becomes a double. For example, 157286399 bytes gives 149 and is re-requested,
                // while 157286400 gives 150 and shows the dialog.
                double MB = packSize / 1048576L; // 1048576 bytes = 1024 KB = 1MB

                notifyState(packName, "waiting_for_wifi", "");
                if (MB >= 150) { // 150MB or more: ask for confirmation to download over cellular data
                    askCellularConfirmation(packName);
                } else { // for packages < 150MB, request the pack again
                    // This retry is counted, so a small pack that keeps waiting for Wi-Fi also
                    // reaches the retry limit.
                    requestPack(packName);
                }
                break;

            case AssetPackStatus.NOT_INSTALLED:
                notifyState(packName, "pack_not_install", "");
                // Asset pack is not downloaded yet.
                break;

            case AssetPackStatus.UNKNOWN:
                notifyState(packName, "pack_unknown", String.valueOf(state.errorCode()));
                Logger.debug(TAG,"pack unknown error" + String.valueOf(state.errorCode()) +"will retry download "+packName);
                requestPack(packName);
                break;
        }
    }

    /**
     * Replacing an existing entry resets its retry count to zero. An already installed pack is
     * reported completed before this method returns, without any fetch.
     */
    public static void registerCallback(String packName, FileOperationCallback listener) {
        if (callbacks.containsKey(packName)) {
            callbacks.remove(packName);
        }
        PackCallback pcb = new PackCallback(packName, listener);
        callbacks.put(packName, pcb);
        String packPath = getPackPath(packName);
        if (packPath != null) {
            notifyState(packName, "completed", packPath);
        } else {
            requestPack(packName);
        }
    }

    /**
     * The request made after cancelling counts as a retry like any other.
     */
    public static void restartDownload(String packName) {
        Logger.debug(TAG,"pack restart download "+packName);
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Utils.getCurrentContext());
        List cancels = new ArrayList<String>();
        cancels.add(packName);
        assetPackManager.cancel(cancels);
        requestPack(packName);
    }

    public static boolean confirmationShown = false;
    public static void askCellularConfirmation(String packName) {
        // Guards against stacking dialogs. The flag is cleared once the dialog result arrives or
        // the dialog could not be shown.
        if (!confirmationShown) {
            AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Utils.getCurrentContext());
            assetPackManager
                    .showCellularDataConfirmation(Utils.getCurrentActivity())
                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer resultCode) {
                            if (resultCode == Activity.RESULT_OK) {
                                // Confirmation dialog has been accepted.
                                Logger.debug(TAG, "Confirmation dialog has been accepted. try fetch pack " + packName);
                                notifyState(packName, "pack_skip_wifi", "");
                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                // Confirmation dialog has been denied by the user.
                                Logger.debug(TAG, "Confirmation dialog has been denied by the user. pop dialog again to wait wifi");
                                notifyState(packName, "pack_wait_wifi", "");
                            }

                            Logger.info(TAG, "Wifi dialog click button "+resultCode+" released "+listenersCleared);

                            // Both accepted and denied answers re-fetch without counting a retry,
                            // unless stopListening ran in the meantime; the next state update then
                            // decides what happens.
                            if (!listenersCleared) fetchPack(packName, true);
                            confirmationShown = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            confirmationShown = false;
                        }
                    });

            // Set after the listeners are attached and cleared by either of them, so while a
            // dialog is pending, further calls for any pack are ignored.
            confirmationShown = true;
        }
    }
}
