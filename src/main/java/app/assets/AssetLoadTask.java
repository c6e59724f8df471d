package app.assets;

import android.content.Context;

import g.c.a.x.c_2;
import g.c.a.x.h_2;
import g.c.a.x.i_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a bundled file from the assets/ directory.
 */
final class AssetLoadTask extends h_2 {

  private final Context context;
  private final String path;

  AssetLoadTask(Context context, String path) {
    this.context = context;
    this.path = path;
  }

  /**
   * A missing or unreadable asset surfaces as an unchecked IllegalStateException, not an
   * IOException.
   */
  @Override
  protected void a() {
    c_2 source;
    InputStream stream = null;
    try {
      stream = context.getAssets().open(path);
      source = new c_2(stream);
    } catch (IOException caught) {
      throw new IllegalStateException(path + " missing from assets", caught);
    } finally {
      // stream stays null if open() threw; close failures are ignored.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }

    i_2.a(source);
  }
}
