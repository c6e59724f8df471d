/*
 * Checks an extracted bundle directory against its manifest.json, a JSON object that maps relative
 * file paths to SHA1 hex strings. An unreadable manifest or any mismatched file fails validation.
 * On success the manifest itself is deleted, and BundleStore.add then moves the directory into
 * place.
 */
package com.dorvofen.core.bundles;

import com.squareup.moshi.Moshi;

import com.dorvofen.core.Logger;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

final class BundleValidator {

	private static final String TAG = "c";

	public static boolean validateBundle(final File path, Logger logger) {
		File manifest = new File(path, "manifest.json");

		Moshi moshi = new Moshi.Builder().build();
		BufferedSource source = null;
		Map<String, String> map;
		try {
			source = Okio.buffer(Okio.source(new FileInputStream(manifest)));
			map = (Map<String, String>) moshi.adapter(Map.class).fromJson(source);
		} catch (FileNotFoundException e) {
			logger.logDebug(TAG, "couldn't read manifest", e);
			return false;
		} catch (IOException e) {
			logger.logDebug(TAG, "general failure validating bundle", e);
			return false;
		} finally {
			// Runs on success and failure alike; a close error is only logged.
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					logger.logDebug(TAG, "failure closing source", e);
				}
			}
		}

		// Stops at the first file whose digest differs or cannot be computed. An empty manifest
		// object passes with nothing checked.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			File file = new File(path, entry.getKey());
			if (!FileUtils.verifySha1(entry.getValue(), file, logger)) {
				logger.logDebug(TAG, "testSHA1 failed for file " + entry.getKey(), null);
				return false;
			}
		}
		// This is the format of a "valid" bundle. Once validated,
		// removing this marker.
		manifest.delete();
		logger.logWarning(TAG, "Successfully validated bundle " + path.getName(), null);
		return true;
	}
}
