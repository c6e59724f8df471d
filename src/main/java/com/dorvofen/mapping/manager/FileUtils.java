/*
 * Static file helpers that copy a stream to a file, delete a directory tree, and read or write a
 * whole file as UTF-8 text. Errors are mostly turned into return values or log lines rather than
 * thrown, except in writeToFile.
 */
package com.dorvofen.mapping.manager;

import com.dorvofen.core.PwLog;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /**
     * Returns true only when the full stream was copied and flushed. Any exception returns false,
     * including the one raised when out has no directory part and getParentFile gives null. The
     * input stream is closed along with the source.
     */
    static boolean copyFile(InputStream in, File out) {
        BufferedSource source = null;
        BufferedSink sink = null;

        try {
            File parent = out.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                // failed to make directories
                return false;
            }

            source = Okio.buffer(Okio.source(in));
            sink = Okio.buffer(Okio.sink(out));

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int b;

            while ((b = source.read(buf)) != -1) {
                sink.write(buf, 0, b);
            }

            sink.flush();
        } catch (Exception e) {
            return false;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException ignored) {
                }
            }
        }

        return true;
    }

    /**
     * Deletes depth first, children before their parent, since a non-empty directory cannot be
     * deleted; failures are logged rather than thrown, and null is ignored.
     */
    static void deleteRecursive(File dir) {
        if (dir == null) {
            return;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null)
                for (File child : children) {
                    deleteRecursive(child);
                }
        }
        if (!dir.delete()) {
            PwLog.verbose(TAG, "directory : " + dir.getName() + " not deleted!");
        }
    }

    /**
     * Returns the file's lines joined with no line separators, so a file holding a, a newline and
     * b gives ab; a missing file or a read error gives null.
     */
    static String stringFromFile(String fileName) {

        BufferedReader reader = null;

        try {
            File file = new File(fileName);

            if (!file.exists()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(file);

            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();

        } catch (IOException e) {
            PwLog.warnDebug(TAG, "Failed to read from : " + fileName);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    PwLog.warn(TAG, "Failed to close reader", e);
                }
            }
        }
        return null;
    }

    /**
     * Replaces the file's contents with the string in UTF-8; a null string is rejected with
     * IOException before the file is opened, so an existing file is not truncated.
     */
    static void writeToFile(String contents, File file) throws IOException {
        if (contents == null) {
            throw new IOException("Attempting to write null to a file");
        }
        OutputStreamWriter streamWriter =
                new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            streamWriter.write(contents);
            streamWriter.flush();
        } finally {
            streamWriter.close();
        }
    }
}
