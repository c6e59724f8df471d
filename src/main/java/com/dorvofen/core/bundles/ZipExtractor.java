package com.dorvofen.core.bundles;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

final class ZipExtractor {

	/**
	 * Extract the zipFile, using password, to the outputPath. The password is
	 * used to extract the files.
	 * 
	 * @param zipPath
	 *            The zipFile to extract
	 * @param password
	 *            The password needed to get into zipFile
	 * @param outputPath
	 *            The path to extract all files to
	 */
	public static void extractZip(String zipPath, String password, String outputPath) throws ZipException,
			IOException {
		// All three arguments are required. A null one throws IOException before the archive is
		// opened.
		if (zipPath == null || password == null || outputPath == null) {
			throw new IOException("One or more parameters was null");
		}
		ZipFile zipFile = new ZipFile(zipPath);

		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password);
		}

		String outputDir = new File(outputPath).getCanonicalPath();
		List<?> fileHeaderList = zipFile.getFileHeaders();
		for (int i = 0; i < fileHeaderList.size(); i++) {
			FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
			if (fileHeader == null)
				continue;

			String fullPath = outputPath + File.separator + fileHeader.getFileName();
			File file = new File(fullPath);
			// refuse entries that would end up outside of the output path
			String target = file.getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" aborts
			// the whole extraction; files written before it stay on disk. The separator suffix
			// keeps a sibling like "out2" from matching the prefix "out".
			if (!target.equals(outputDir) && !target.startsWith(outputDir + File.separator)) {
				throw new IOException("Zip entry is outside of the output path");
			}
			if (fileHeader.isDirectory()) {
				file.mkdirs();
				continue;
			}

			File parent = file.getParentFile();
			// Parents are created here because a file entry may appear without its own directory
			// entry.
			if (!parent.exists())
				parent.mkdirs();
			ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
			try {
				OutputStream stream = new FileOutputStream(file);
				try {
					int readLen = -1;
					byte[] buff = new byte[1024];
					while ((readLen = inputStream.read(buff)) != -1) {
						stream.write(buff, 0, readLen);
					}
				} finally {
					stream.close();
				}
			} finally {
				inputStream.close();
			}
			UnzipUtil.applyFileAttributes(fileHeader, file);
		}
	}
}
