package com.dorvofen.core.bundles;

import com.dorvofen.core.DefaultLogger;
import com.dorvofen.core.Logger;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

/**
 * Abstract class that provides base functions to create, manage and access
 * Bundle objects.
 */
public abstract class BundleStore<T extends Bundle> {

	protected final static String TAG = "a";

	protected final static String BUNDLES = "bundles";
	protected final static String TEMP = "temp";

	/**
	 * Both directories sit under filesDir. Neither is created by the constructor; add creates each
	 * temp folder on demand.
	 */
	private final File mBaseDir;
	private final File mTempDir;
	protected final Logger logger;

	/**
	 * Provide a parent directory in which the bundles will be stored. NOTE: If
	 * this directory doesn't exist, it will be created.
	 * 
	 * @param filesDir
	 *            The parent directory for all bundles.
	 * @param logger
	 *            The Logger instance can be overriding
	 */
	public BundleStore(String filesDir, Logger logger) {
		// This can be overidden, so defaulted
		this.logger = logger != null ? logger : new DefaultLogger();
		mBaseDir = new File(filesDir, BUNDLES);
		mTempDir = new File(filesDir, TEMP);
	}

	/**
	 * Provide a parent directory in which the bundles will be stored.
	 * 
	 * @param filesDir
	 *            The parent directory for all bundles.
	 */
	public BundleStore(String filesDir) {
		this.logger = new DefaultLogger();
		mBaseDir = new File(filesDir, BUNDLES);
		mTempDir = new File(filesDir, TEMP);
	}

	/**
	 * Get a list of bundles currently present
	 * 
	 * @return Current set of bundles
	 */
	public abstract Collection<T> getBundles();

	/**
	 * Get a bundle (T) by its id
	 * 
	 * @return Bundle with given id
	 */
	public abstract T getBundle(String id);

	protected abstract T getBundle(String id, String sha1);

	/**
	 * Remove a Bundle (T) identified by its ID
	 * 
	 * @param id
	 *            The id to delete.
	 */
	public abstract void deleteBundle(String id);

	protected abstract void saveBundle(String id);

	/**
	 * Add a bundle to the known bundles. This will extract the zip file,
	 * validate it against its manifest, move it into place and save the bundle.
	 * 
	 * @param bundleName
	 *            The name to give this bundle, should be the id
	 * @param bundleFile
	 *            The zip file to extract its contents
	 * @param password
	 *            The password used to extract zip file
	 * @param overwrite
	 *            Whether an existing bundle with the same name is deleted first
	 * @return The bundle name, or an empty string on failure
	 */
	protected String add(String bundleName, File bundleFile, String password, boolean overwrite)
			throws ZipException, IOException {
		return add(bundleName, bundleFile, password, overwrite, true);
	}

	/**
	 * Add a bundle to the known bundles. This will extract the zip file,
	 * optionally validate it against its manifest, move it into place and save
	 * the bundle.
	 * 
	 * @param bundleName
	 *            The name to give this bundle, should be the id
	 * @param bundleFile
	 *            The zip file to extract its contents
	 * @param password
	 *            The password used to extract zip file
	 * @param overwrite
	 *            Whether an existing bundle with the same name is deleted first
	 * @param validate
	 *            Whether or not to check the SHA1 values listed in the bundle manifest
	 * @return The bundle name, or an empty string on failure
	 */
	protected String add(String bundleName, File bundleFile, String password, boolean overwrite, boolean validate)
			throws ZipException, IOException {

		// A random UUID names each extraction folder, so repeated or concurrent adds do not share
		// temp files.
		File outDir = new File(mTempDir, UUID.randomUUID().toString());
		logger.logWarning(TAG, "temp zip dir: " + outDir.getAbsolutePath(), null);
		logger.logWarning(TAG, "Extracting file: " + bundleFile.getAbsolutePath(), null);
		// delete temp dir (to be nice)
		FileUtils.deleteDirectory(outDir);
		// make temp dir
		outDir.mkdirs();
		// extract to temp dir
		logger.logWarning(TAG, "extracting to temp dir : " + outDir.getAbsolutePath(), null);
		// On extraction failure, the partial temp folder is removed before the same exception is
		// rethrown to the caller.
		try {
			ZipExtractor.extractZip(bundleFile.getPath(), password, outDir.getPath());
		} catch (IOException | ZipException e) {
			cleanup(outDir);
			logger.logDebug(TAG, e.getLocalizedMessage(), e);
			throw e;
		}

		// A failed validation returns "" instead of throwing, so callers must check for an empty
		// name. A passing validation has already deleted manifest.json from outDir.
		if (validate && !BundleValidator.validateBundle(outDir, logger)) {
			logger.logDebug(TAG, "validate failed!", null);
			cleanup(outDir);
			// Return empty string
			return "";
		}

		// does dest exist?
		File dest = new File(mBaseDir, bundleName);
		// With overwrite, the existing bundle is removed first. Without it, mkdirs does nothing
		// for an existing dest, and its contents are left in place before the move.
		if (dest.exists() && overwrite) {
			logger.logInfo(TAG, "dest exists; deleting", null);
			deleteRecursive(dest);
		} else {
			// mkdirs() returns false if the directory already exists!!!!
			logger.logInfo(TAG, "dest does not exist; creating", null);
			dest.mkdirs();
		}
		
		logDirectory(outDir);
		
		try {
			// The move is a rename of outDir onto dest.
			FileUtils.moveDirectory(outDir, dest); // move from outDir to dest

		} catch (IOException e) {
			logger.logDebug(TAG, "moveDirectoryRecursive failed!", null);
			cleanup(outDir);
			return "";
		}
		
		// Logs both sides after the move. Once renamed, outDir is reported as missing.
		logDirectory(outDir);
		logDirectory(dest);
		
		// The bundle is saved only after its files are in place. Every earlier failure returns or
		// throws before this, with nothing saved.
		saveBundle(bundleName);

		return bundleName;
	}

	protected void cleanup(File directory) {
		FileUtils.deleteDirectory(directory);
	}

	/**
	 * Depth-first: children go before their directory, because File.delete only removes empty
	 * directories.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			for (File childFile : files) {
				deleteRecursive(childFile);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * Debug listing only. A missing directory is logged and skipped.
	 */
	private void logDirectory(File outDir) {
		logger.logWarning(TAG, "------------" , null);
		logger.logWarning(TAG, "directory: " + outDir.getAbsolutePath(), null);
		if (!outDir.exists()) {
			logger.logWarning(TAG, "no files in directory: " + outDir.getAbsolutePath(), null);
			return;
		}
		File[] files = outDir.listFiles();
		logger.logInfo(TAG, "Size: " + files.length, null);
		for (int i = 0; i < files.length; i++) {
			logger.logWarning(TAG, "\tFileName:" + files[i].getName(), null);
		}
		logger.logWarning(TAG, "------------" , null);
	}

	protected File getBaseDir() {
		return this.mBaseDir;
	}
}
