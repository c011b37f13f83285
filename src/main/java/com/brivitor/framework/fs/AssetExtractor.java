/*
 * Copies a list of asset files to their destination paths on one background thread and reports the
 * outcome as a FilesystemExtractAssetsNotify message tagged with the caller's instance ID. Before
 * each file the worker checks the pause flag and blocks on pauseLock while it is set; pause and
 * resume change that flag from another thread. Duration is built up in elapsedTime by adding the
 * gap since lastTimeStamp, and pause and resume move that mark so paused time is left out. Once
 * executor is set, later start calls are skipped.
 */
package com.brivitor.framework.fs;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.brivitor.framework.Utils;

import app.device.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetExtractor {
	public volatile boolean paused = false;
	public final Object pauseLock = new Object();
	public int lastTimeStamp = 0;
	public int elapsedTime = 0;
	public ExecutorService executor = null;
	public String instanceId;

 	public final synchronized void accumulateTime() {
 		final int currTimeStamp = Utils.getTimeStamp();
 		// Adds the gap since the last mark and moves the mark; e.g. mark 100 and now 130 adds 30
 		// and sets the mark to 130.
 		elapsedTime += (currTimeStamp - lastTimeStamp);
 		lastTimeStamp = currTimeStamp;
	}

 	public final void waitWhilePaused() throws InterruptedException {
 		synchronized (pauseLock) {
 			// The flag is checked again after every wakeup, so a spurious wakeup, or a notify
 			// while still paused, goes back to waiting.
 			while (paused) {
 				pauseLock.wait();
 			}
 		}
 	}

	public void startExtraction(String instanceId, List<Pair<String, String>> fileList, String error, boolean overwrite) {
		this.instanceId = instanceId;
		// An error from the caller is reported at once, and no thread is started.
		if (error != null) {
			notifyFinish(null, error);
			return;
		}
		if (executor != null) {
			Logger.info("SPGF.FILESYSTM", "already in extract thread, skip new task");
			return;
		}
		executor = Executors.newSingleThreadExecutor();
		executor.submit(() -> {
			// set thread priority
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			int counter = 0;
			long totalSize = 0;
			try {
				lastTimeStamp = Utils.getTimeStamp();
				elapsedTime = 0;
				for (Pair<String, String> namePair : fileList) {
					final String src = namePair.first;
					final String dest = namePair.second;
					waitWhilePaused();
					// Logs once every 100 files, at counts 0, 100, 200 and so on.
					if (counter % 100 == 0) {
						Logger.debug("SPGF.FILESYSTM", "copy file " + counter + dest);
					}
					// Each copy goes through Utils with the overwrite flag, a ".copy" suffix and a
					// 10 MiB argument; the returned values are summed into the reported size.
					totalSize += Utils.copyAssetFile(src, dest, overwrite, ".copy", 10 * 1024 * 1024);
					counter++;
				}
				// Closes the last running interval before the duration is read.
				accumulateTime();
				JsonObject data = new JsonObject();
				data.addProperty("duration", elapsedTime);
				data.addProperty("num", fileList.size());
				data.addProperty("size", totalSize);
				Logger.debug("SPGF.FILESYSTM", "done extractAssets " + counter + " duration " + elapsedTime + " size " + totalSize);
				notifyFinish(data, null);
			} catch (Exception e) {
				e.printStackTrace();
				notifyFinish(null, "Error: " + e.getLocalizedMessage());
			}
		});
	}

	public final void notifyFinish(JsonObject data, String error) {
		JsonObject info = new JsonObject();
		info.addProperty("instance-id", this.instanceId);
		if (error != null) {
			info.addProperty("error", error);
		}
		if (data != null) {
			info.add("info", data);
		}
		Utils.sendMessage("FilesystemExtractAssetsNotify", info.toString());
	}

	public void pause() {
		// Banks the time run so far before pausing, so the paused gap is not counted.
		accumulateTime();
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		// Resets the mark so the next accumulateTime measures from this resume and skips the
		// paused span.
		lastTimeStamp = Utils.getTimeStamp();
		synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll(); // Unblocks thread
        }
	}

	public void shutdown() {
		// no executor exists when extraction was rejected with an error; shutdownNow also wakes a
		// worker waiting while paused
		if (executor != null) {
			executor.shutdownNow();
		}
	}

}
