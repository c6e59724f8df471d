package com.dorvofen.core.bundles;

import com.dorvofen.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Mostly static utility methods for working with files
 */
final class FileUtils {

	public static final String TAG = "b";

	/**
	 * Children are deleted before the directory, because File.delete fails on a non-empty
	 * directory.
	 */
	public static void deleteDirectory(File directory) {
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				deleteDirectory(file);
			}
		}

		directory.delete();
	}

	public static void moveDirectory(File source, File dest) throws IOException {
		if (!source.renameTo(dest)) {
			throw new IOException("Unable to move " + source + " to " + dest);
		}
	}

	/**
	 * Get the SHA1 value of the given f and compare it to the one compute
	 * 
	 * @param testSum
	 *            SHA1 to verify
	 * @param f
	 *            To generate SHA1
	 * @param logger
	 *            Logger implementation
	 * @return False if couldn't generate or not match
	 */
	public static boolean verifySha1(String testSum, File f, Logger logger) {
		// Returns false when SHA1 is unavailable or the file cannot be opened. A read error, by
		// contrast, throws RuntimeException.
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e1) {
			logger.logDebug(TAG, "Exception while getting Digest", e1);
			return false;
		}

		InputStream is;
		try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			logger.logDebug(TAG, "Exception while getting FileInputStream", e);
			return false;
		}

		byte[] buffer = new byte[8192];
		int read = 0;
		try {
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);
			// BigInteger drops leading zero nibbles, so the hex is left-padded to 40 chars, the
			// hex length of a 20-byte SHA-1. Example: a digest starting 00 0f gives 37 digits and
			// gets three zeros prepended. The comparison below is exact and toString(16) is
			// lowercase, so testSum must be lowercase hex.
			output = String.format("%40s", output).replace(' ', '0');
			logger.logError(TAG, "Test: " + testSum, null);
			logger.logError(TAG, "Generated: " + output, null);
			return testSum.equals(output);
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				logger.logDebug(TAG, "Exception on closing MD5 input stream", e);
			}
		}
	}
}
