/*
 * Serves the app's file-system requests from a lazily created singleton: reading single assets,
 * copying or extracting sets of files, and asking about obb files and play asset packs. The set of
 * packaged files comes from loadInternalFileList, which reads an encrypted list asset once and
 * caches it; extractAssetFiles, moveFiles, haveInternalFile and getInternalFileListBytes all work
 * from that cache. Long copies run on background tasks, and this class is the listener they report
 * to. Every callback turns its arguments into a JSON string and sends it through Utils.sendMessage
 * under its own message name. onPause, onResume and onDestroy pass lifecycle changes on to the
 * asset extractor.
 */
package com.brivitor.framework.fs;

import android.content.res.AssetManager;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.brivitor.framework.Flavor;
import com.brivitor.framework.Utils;

import app.device.IdHasher;
import app.device.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FsHandler implements AssetCopyTask.AssetCopyListener, ObbExtractTask.ObbExtractListener, PlayAssetCopyTask.CopyListener {
	/**
	 * Sends each play asset pack result as a FileSystemRequestPlayAssetPack message tagged with
	 * the ID of the request it answers.
	 */
	public class PlayAssetPackCallback implements FileOperationCallback {
		public String instanceId;

		public PlayAssetPackCallback(String id) {
			instanceId = id;
		}

		@Override
		public void onOperationResult(String strKey, String strInfo) {
			JsonObject data = new JsonObject();

			data.addProperty("instance-id", instanceId);
			data.addProperty("key", strKey);
			data.addProperty("data", strInfo);
			Utils.sendMessage("FileSystemRequestPlayAssetPack", data.toString());
		}
	}

	/**
	 * Sends the obb file count with an error that may be null; Gson's addProperty stores a null
	 * string as a JSON null.
	 */
	public class ObbFileCountCallback implements ObbCheckCallback {
		public String instanceId;

		public ObbFileCountCallback(String id) {
			instanceId = id;
		}

		@Override
		public void onObbResult(int fileCount, String error) {
			JsonObject data = new JsonObject();

			data.addProperty("instance-id", instanceId);
			data.addProperty("total", fileCount);
			data.addProperty("error", error);
			Utils.sendMessage("FileSystemDidRequestObbFileCount", data.toString());
		}
	}

	private static final String ENCRYPTION_ALGORITHM = "AES";
	private static FsHandler INSTANCE = null;
	/**
	 * Cached packaged file paths, null until loadInternalFileList first runs.
	 */
	private List<String> internalFileList = null;
	/**
	 * Lookup set built from internalFileList on the first haveInternalFile call after the list
	 * exists.
	 */
	private HashSet<String> internalFileSet = null;
	/**
	 * Counts every copyAssetFile call, whether or not the copy succeeds.
	 */
	int copyNum = 0;
	/**
	 * Reused by every extractAssetFiles call and dropped by onDestroy; because it runs one
	 * extraction at a time, a call made while one is running is skipped.
	 */
	AssetExtractor assetCopier = null;

	public static FsHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FsHandler();
		}
		return INSTANCE;
	}

	public byte[] readFile(final String fileName) {
		// Reads the whole asset into memory in 1 KB chunks; on IOException it logs and returns
		// null.
		try {
			InputStream is = Utils.getCurrentActivity().getAssets().open(fileName);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[1024];
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.close();
			is.close();

			return buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("SPGF.FILESYSTM", "Failed to read file from " + fileName + ". " + e.getMessage());
		}
		return null;
	}

	public void extractAssetFiles(final String instanceId, final String outputPath, final boolean overwrite) {
		String error = null;
		List<Pair<String, String>> filePairList = new ArrayList<Pair<String, String>>();

		// Loads the list on first use; a failed load can leave it empty, in which case no pairs
		// are built and the extractor reports a run of zero files.
		loadInternalFileList();

		try {
			// Locks the same object as the directory check in moveFiles, so the two never test and
			// create directories at the same time.
			synchronized(this) {
				File path = new File(outputPath);
				// Fails only when the path does not exist and mkdirs also fails.
				if (!(path.exists() || path.mkdirs())) {
					throw new IOException("Could NOT make directory " + outputPath);
				}
			}

			for (String fileName : internalFileList) {
				// Each asset keeps its relative path, e.g. a/b.png goes to outputPath/a/b.png.
				filePairList.add(new Pair<String, String>(fileName, outputPath + "/" + fileName));
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("SPGF.FILESYSTM", e.getMessage());
			error = e.getMessage();
		}

		if (assetCopier == null) {
			assetCopier = new AssetExtractor();
		}
		// Called even when an error was recorded, so the extractor reports the failure under
		// instanceId.
		assetCopier.startExtraction(instanceId, filePairList, error, overwrite);
	}

	public void extractObbFiles(final String instanceId, final String destPath) {
		ObbExtractTask extractor = new ObbExtractTask(instanceId, destPath, this);
		extractor.executeOnExecutor(Utils.THREAD_POOL_EXECUTOR);
	}

	public boolean copyAssetFile(final String srcFile, final String destFile) {
		// Overwrite is forced on and no suffix is used; any result other than -1 counts as
		// success.
		copyNum++;
		long fileSize = Utils.copyAssetFile(srcFile, destFile, true, null, 0);
		return (fileSize != -1);
	}

	public void moveFiles(final String instanceId, final String srcPath, final String destPath, final boolean overwrite) {
		String error = null;
		List<Pair<String, String>> filePairList = new ArrayList<Pair<String, String>>();

		loadInternalFileList();

		try {
			synchronized(this) {
				File path = new File(destPath);
				if (!(path.exists() || path.mkdirs())) {
					throw new IOException("Could NOT make directory " + destPath);
				}
			}

			// Only the listed files under srcPath ("" for all), keeping their path below it.
			String prefix = srcPath.isEmpty() ? "" : srcPath + "/";
			for (String fileName : internalFileList) {
				// E.g. srcPath data gives prefix data/, so data/x/y.bin goes to destPath/x/y.bin
				// and files outside data/ are skipped.
				if (fileName.startsWith(prefix)) {
					filePairList.add(new Pair<String, String>(fileName, destPath + "/" + fileName.substring(prefix.length())));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("SPGF.FILESYSTM", e.getMessage());
			error = e.getMessage();
		}

		// Unlike extractAssetFiles, every call starts a new AssetCopyTask on the shared pool.
		AssetCopyTask copier = new AssetCopyTask(instanceId, filePairList, error, this);
		copier.executeOnExecutor(Utils.THREAD_POOL_EXECUTOR);
	}

	public byte[] getInternalFileListBytes() {
		StringBuilder builder = new StringBuilder();
		// One path per line, each ending in a newline; empty bytes if the list was never loaded.
		if (internalFileList != null) {
			for (String fileName : internalFileList) {
				builder.append(fileName);
				builder.append("\n");
			}
		}
		return builder.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static boolean isAssetFileExists(final String fileName) {
		try {
			// Existence is tested by opening the asset, and any exception counts as absent.
			InputStream stream = Utils.getCurrentActivity().getAssets().open(fileName);
			if (stream != null) {
				stream.close();
				return true;
			}
		}
		catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public void onMoveFile(String instanceId, int totalFiles, int movedFiles) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		data.addProperty("total", totalFiles);
		data.addProperty("completed", movedFiles);

		Utils.sendMessage("FilesystemDidMoveFiles", data.toString());
	}

	@Override
	public void onFinish(String instanceId, String error) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		// A null error is stored as JSON null.
		data.addProperty("error", error);

		Utils.sendMessage("FilesystemDidFinishMoveFiles", data.toString());
	}

	@Override
	public void onExtractFile(String instanceId, int extractedFiles) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		data.addProperty("completed", extractedFiles);

		Utils.sendMessage("FilesystemDidExtractObbFiles", data.toString());
	}

	@Override
	public void onExtractFinish(String instanceId, String error) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		data.addProperty("error", error);

		Utils.sendMessage("FilesystemDidFinishExtractObbFiles", data.toString());
	}

	public void onResume() {
		if (assetCopier != null) {
			assetCopier.resume();
		}
	}

	public void onPause() {
		if (assetCopier != null) {
			assetCopier.pause();
		}
	}

	public void onDestroy() {
		if (assetCopier != null) {
			assetCopier.shutdown();
			assetCopier = null;
		}
	}

	public boolean haveInternalFile(final String fileName) {
		if (internalFileList == null) {
			return false;
		}
		if (internalFileSet == null) {
			// Built once so later lookups are hash lookups rather than list scans.
			internalFileSet = new HashSet<String> (internalFileList);
		}
		return internalFileSet.contains(fileName);
	}

	private static String decrypt(final byte[] encryptedData, final String secret)
				throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The key bytes come straight from the secret string, and the cipher uses the provider's
		// default mode and padding for AES.
		SecretKeySpec skeySpec = new SecretKeySpec(secret.getBytes(), ENCRYPTION_ALGORITHM);
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encryptedData);
		// The decrypted bytes become text in the platform default charset.
		return new String(decrypted);
	}

	private static byte[] readInputStreamToByteArray(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[1024];

		while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return buffer.toByteArray();
	}

	public void loadInternalFileList() {
		// The list object is created before reading, so a failed load still leaves it non-null and
		// later calls do not retry.
		if (internalFileList == null) {
			internalFileList = new ArrayList<String>();
			AssetManager assets = Utils.getCurrentActivity().getAssets();
			// The list asset is looked up under the upper-cased hash of this fixed name, not under
			// the name itself.
			String encryptFileName = IdHasher.hash("file_list.bin").toUpperCase();
			try (InputStream in = assets.open(encryptFileName)) {
				byte[] encryptedData = readInputStreamToByteArray(in);
				String data = decrypt(encryptedData, "YOUR_FILE_LIST_KEY_HERE_");
				// split drops trailing empty strings, so "a\nb\n" gives two entries.
				String[] fileList = data.split("\\n");
				for (String fileName : Arrays.asList(fileList)) {
					internalFileList.add(fileName);
				}
				// When the decrypted list has no entries, every top-level asset that can be opened
				// is listed instead; names that fail to open are skipped.
				if (internalFileList.isEmpty()) {
					String[] topLevelAssets = assets.list("");
					if (topLevelAssets != null) {
						for (String fileName : topLevelAssets) {
							InputStream stream = null;
							try {
								stream = assets.open(fileName);
								if (stream != null) {
									stream.close();
									stream = null;
									internalFileList.add(fileName);
								}
							} catch (IOException e) {
							}
							if (stream != null) {
								try {
									stream.close();
									stream = null;
								} catch (IOException e) {
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including decryption, is only logged, and the list keeps whatever
				// was added before it.
				Logger.error("SPGF.FILESYSTM", "loadInternalFileList got exception " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onCopyFile(String instanceId, int totalFiles, int copiedFiles) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		data.addProperty("total", totalFiles);
		data.addProperty("completed", copiedFiles);

		Utils.sendMessage("FilesystemPlayAssetDidCopyFiles", data.toString());
	}

	@Override
	public void onCopyFinish(String instanceId, String error) {
		JsonObject data = new JsonObject();

		data.addProperty("instance-id", instanceId);
		data.addProperty("error", error);

		Utils.sendMessage("FilesystemPlayAssetDidFinishCopyFiles", data.toString());
	}

	public void copyPlayAssetFiles(final String instanceId, final String sourcePaths, final String destPath, final boolean overwrite) {
		// Each request gets its own task on the shared pool; progress and completion come back
		// through onCopyFile and onCopyFinish.
		PlayAssetCopyTask copier = new PlayAssetCopyTask(instanceId, sourcePaths, destPath, overwrite, this);
		copier.executeOnExecutor(Utils.THREAD_POOL_EXECUTOR);
	}

	public void requestPlayAssetPack(final String instanceId, final String packName) {
		// The callback carries instanceId so each pack result can be matched to its request.
		Flavor.requestPlayAssetPack(packName, new PlayAssetPackCallback(instanceId));
	}

	public void releasePlayAssetListener() {
		Flavor.releasePlayAssetListener();
	}

	public void restartDownloadPlayAssetPack(final String packName) {
		Flavor.restartDownloadPlayAssetPack(packName);
	}

	public void requestObbExtractFileCount(final String instanceId, final boolean requestPermission) {
		ObbExtractTask.checkObbAvailable(requestPermission, new ObbFileCountCallback(instanceId));
	}

}
