/*
 * Copies files and directory trees, given as a list of paths separated by '|', onto one
 * destination on an AsyncTask background thread. doInBackground first estimates totalFiles and
 * then walks each source with copyEntry, which recurses into directories and streams plain files
 * through moveFile. Every file that is copied, or that fails to open for writing, raises
 * copiedFiles and publishes progress. Progress and the final error, null on success, reach the
 * CopyListener on the main thread through onProgressUpdate and onPostExecute.
 */
package com.brivitor.framework.fs;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.device.Logger;

public class PlayAssetCopyTask extends AsyncTask<Void, Void, Void> {
	public interface CopyListener {
		public void onCopyFile(String instanceId, int totalFiles, int movedFiles);
		public void onCopyFinish(String instanceId, String error);
	}

	public String instanceId;
	public String[] sourcePaths;
	public String destPath;
	public int totalFiles;
	public int copiedFiles;
	public boolean overwrite;
	public String error;
	public CopyListener listener;

	public PlayAssetCopyTask(final String instanceId, final String srcPaths, final String destPath, boolean overwrite, CopyListener listener) {
		this.instanceId = instanceId;
		// Splits on a literal '|'; e.g. "a|b/c" gives two sources.
		this.sourcePaths = srcPaths.split("\\|");
		this.destPath = destPath;
		this.overwrite = overwrite;
		this.listener = listener;
		this.totalFiles = 0;
		this.copiedFiles = 0;
		this.error = null;
	}

	@Override
	public Void doInBackground(Void... voids) {
		Logger.debug("SPGF.FILESYSTM", "Copy Play Asset files from " + sourcePaths.toString() + " to " + destPath + ".");
		try {
			totalFiles = 0;
			for (String srcPath : sourcePaths) {
				// A plain file counts as one. A directory counts only its direct children, so
				// nested files are not in the total; one that cannot be listed counts none and
				// fails in copyEntry.
				int numFiles = 1;
				File file = new File(srcPath);
				if (file.isDirectory()) {
					File[] children = file.listFiles();
					numFiles = children == null ? 0 : children.length;
				}
				Logger.debug("SPGF.FILESYSTM", "Copy files " + srcPath + " num " + numFiles);
				totalFiles += numFiles;
			}
			// Never below 1; e.g. if every source is an empty directory the reported total is
			// still 1.
			totalFiles = Math.max(totalFiles, 1);
			for (String srcPath : sourcePaths) {
				// Each source is copied onto destPath itself, so a directory's children land
				// directly in destPath and a plain-file source is written as destPath.
				copyEntry(srcPath, destPath, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("SPGF.FILESYSTM", e.getMessage());
			error = "Error: " + e.getMessage();
		}
		return null;
	}

    @Override
    public void onPostExecute(Void result) {
    	notifyFinished(result);
    }

    @Override
    public void onProgressUpdate(Void... values) {
        notifyProgress(values);
    }

	public void notifyProgress(Void... values) {
		listener.onCopyFile(instanceId, totalFiles, copiedFiles);
	}

	public void notifyFinished(Void result) {
		listener.onCopyFinish(instanceId, error);
	}

	/**
	 * Copies one file in 1 KB chunks. A missing source throws, but if the output cannot be opened
	 * after one retry, the message goes into error, the file still counts as done, and copying
	 * continues.
	 */
	public final void moveFile(final String srcPath, final String destPath) throws IOException {
		InputStream is = new FileInputStream(srcPath);
		OutputStream os = null;
		try {
			os = new FileOutputStream(destPath);
		} catch (Exception ex) {
			Logger.debug("SPGF.FILESYSTM", "move file Exception happend, try create again " + ex.getLocalizedMessage());
			try {
				os = new FileOutputStream(destPath);
			} catch (Exception retryException) {
				error = retryException.getMessage();
				is.close();
				// Counted so progress still moves past a file that could not be written.
				copiedFiles++;
				this.publishProgress((Void) null);
				return;
			}
		}
		
		byte[] buf = new byte[1024];
		int length;
		try {
			while((length = is.read(buf)) > 0) {
				os.write(buf, 0, length);
			}
			os.flush();
		} finally {
			is.close();
			os.close();
		}

		copiedFiles++;
		this.publishProgress((Void) null);
	}
	
	/**
	 * The overwrite argument decides whether a directory is entered: the top call passes true,
	 * while nested calls pass the task's own field, so with that field false any subdirectory
	 * below the first level is skipped while sibling files are still copied.
	 */
	public final void copyEntry(String srcFile, String destFile, boolean overwrite) throws IOException {
		File file = new File(srcFile);
		if (file.isDirectory()) {
			if (overwrite) {
				String files[] = file.list();
				if (files != null) {
					File dir = new File(destFile);
					// mkdir needs the parent to exist; nested levels work because each parent is
					// made before its children.
					if (dir.exists() || dir.mkdir()) {
						for (String fileName : files) {
							// With an empty srcFile the child path is just the bare name.
							copyEntry((srcFile.isEmpty() ? fileName : srcFile + "/" + fileName),  destFile + "/" + fileName, this.overwrite);
						}
					} else {
						throw new IOException("Could NOT make directory " + destFile);
					}
				} else {
					throw new IOException("Could NOT list directory " + destFile);
				}
			}
		} else {
			moveFile(srcFile, destFile);
		}
	}
}
