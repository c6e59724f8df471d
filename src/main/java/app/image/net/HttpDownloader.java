/*
 * Turns a URI and network-policy flags into a request on an okhttp3 client and returns the result
 * as j_2 expects. The file-based constructors build that client with c_2 over the given directory
 * and a size derived from its filesystem. Each call turns the flags into a cache-control setting,
 * fails on status codes of 300 and above, and otherwise returns the body stream with its length.
 */
package app.image.net;

import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.j_2;
import com.squareup.picasso.q;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.c_2;
import okhttp3.d_2;
import okhttp3.u;
import okhttp3.x;
import okhttp3.z;

/**
 * Specialized implementation of {@link j_2} that uses OkHttp for
 * executing HTTP requests.
 */
public final class HttpDownloader implements j_2 {
  private final Call.a_2 client;

  /**
   * Create new downloader that uses OkHttp. This will install an image cache into the given
   * directory.
   */
  public HttpDownloader(File cacheDir) {
    this(cacheDir, calculateCacheSize(cacheDir));
  }

  public HttpDownloader(final File cacheDir, final long maxSize) {
    this(createClient(cacheDir, maxSize));
  }

  public HttpDownloader(u client) {
    this.client = client;
    client.b();
  }

  /**
   * Takes 2% of the filesystem that holds dir and clamps it to 5–50 MB. A 1 GiB volume gives about
   * 20 MB; a 100 MB volume gives 2 MB, which is raised to 5 MB. If StatFs rejects the path, the 5
   * MB default stands.
   */
  private static long calculateCacheSize(File dir) {
    long size = 5 * 1024 * 1024; // Default of 5MB.
    try {
      StatFs statFs = new StatFs(dir.getAbsolutePath());
      //noinspection deprecation
      long blockCount = statFs.getBlockCount();
      //noinspection deprecation
      long blockSize = statFs.getBlockSize();
      // Reserve 2%, up to a maximum of 50MB.
      size = blockCount * blockSize / 50;
    } catch (IllegalArgumentException ignored) {
    }
    // Bound to [5MB, 50MB].
    return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
  }

  private static u createClient(File cacheDir, long maxSize) {

      u.b_2 builder = new u.b_2();
      builder.a(new c_2(cacheDir, maxSize));
      return builder.a();
  }

  @Override
  public a_2 a(Uri uri, int networkPolicy) throws b_2 {
    d_2 cacheControl = null;
    // A zero policy leaves cacheControl null, so no cache-control is set on the request. When q.a
    // matches, the q.b and q.c checks are skipped.
    if (networkPolicy != 0) {
      if (q.a(networkPolicy)) {
        cacheControl = d_2.n;
      } else {
        d_2.a_2 builder = new d_2.a_2();
        if (!q.b(networkPolicy)) {
          builder.b();
        }
        if (!q.c(networkPolicy)) {
          builder.c();
        }
        cacheControl = builder.a();
      }
    }

    x.a_2 builder = new x.a_2();
    builder.b(uri.toString());
    if (cacheControl != null) {
      builder.a(cacheControl);
    }
    x request = builder.a();

    Response response = client.a(request).u();
    int responseCode = response.d();
    if (responseCode >= 300) {
      // The value of response.a() is closed before throwing, because nothing is returned to the
      // caller to close it; every 3xx, 4xx and 5xx code ends here.
      response.a().close();
      throw new b_2(responseCode + " " + response.A(), networkPolicy, responseCode);
    }

    boolean fromCache = response.c() != null;

    z responseBody = response.a();
    return new a_2(responseBody.byteStream(), fromCache, responseBody.contentLength());
  }

}
