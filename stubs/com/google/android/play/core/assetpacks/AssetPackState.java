// Stand-in for Play Asset Delivery's pack state
// (com.google.android.play.core.assetpacks.AssetPackState), which is not served here: one update of
// a pack's download, as AssetPackManager reports it to its listeners.
package com.google.android.play.core.assetpacks;

public class AssetPackState
{
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload)
    {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name()
    {
        return name;
    }

    /** One of model.AssetPackStatus. */
    public int status()
    {
        return status;
    }

    /** 0, or Play's AssetPackErrorCode when the status is FAILED. */
    public int errorCode()
    {
        return errorCode;
    }

    public long bytesDownloaded()
    {
        return bytesDownloaded;
    }

    public long totalBytesToDownload()
    {
        return totalBytesToDownload;
    }

    /** The share of the downloaded bytes already moved into place. */
    public int transferProgressPercentage()
    {
        return totalBytesToDownload == 0 ? 0 : (int) (100 * bytesDownloaded / totalBytesToDownload);
    }
}
