package com.dorvofen.core.bundles;

import e.a.a.a.b_2;
import e.a.a.c.a_2;
import e.a.a.d.d_2;
import e.a.a.e.f_2;
import e.a.a.g.c_2;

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
	public static void extractZip(String zipPath, String password, String outputPath) throws a_2,
			IOException {
		// All three arguments are required. A null one throws IOException before the archive is
		// opened.
		if (zipPath == null || password == null || outputPath == null) {
			throw new IOException("One or more parameters was null");
		}
		b_2 zipFile = new b_2(zipPath);

		if (zipFile.b()) {
			zipFile.a(password);
		}

		String outputDir = new File(outputPath).getCanonicalPath();
		List<?> fileHeaderList = zipFile.a();
		for (int i = 0; i < fileHeaderList.size(); i++) {
			f_2 fileHeader = (f_2) fileHeaderList.get(i);
			if (fileHeader == null)
				continue;

			String fullPath = outputPath + File.separator + fileHeader.k();
			File file = new File(fullPath);
			// refuse entries that would end up outside of the output path
			String target = file.getCanonicalPath();
			// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" aborts
			// the whole extraction; files written before it stay on disk. The separator suffix
			// keeps a sibling like "out2" from matching the prefix "out".
			if (!target.equals(outputDir) && !target.startsWith(outputDir + File.separator)) {
				throw new IOException("Zip entry is outside of the output path");
			}
			if (fileHeader.q()) {
				file.mkdirs();
				continue;
			}

			File parent = file.getParentFile();
			// Parents are created here because a file entry may appear without its own directory
			// entry.
			if (!parent.exists())
				parent.mkdirs();
			d_2 inputStream = zipFile.a(fileHeader);
			OutputStream stream = new FileOutputStream(file);

			int readLen = -1;
			byte[] buff = new byte[1024];
			while ((readLen = inputStream.read(buff)) != -1) {
				stream.write(buff, 0, readLen);
			}

			stream.close();
			inputStream.close();
			c_2.a(fileHeader, file);
		}
	}
}
