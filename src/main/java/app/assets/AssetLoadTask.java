/*
 * Reads a tzdb time-zone rules file bundled in the app assets at the given path and registers it
 * as a ThreeTenBP zone-rules provider when the library calls initializeProviders.
 */
package app.assets;

import android.content.Context;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a bundled file from the assets/ directory.
 */
final class AssetLoadTask extends ZoneRulesInitializer {

  private final Context context;
  private final String path;

  AssetLoadTask(Context context, String path) {
    this.context = context;
    this.path = path;
  }

  @Override
  protected void initializeProviders() {
    TzdbZoneRulesProvider source;
    InputStream stream = null;
    try {
      stream = context.getAssets().open(path);
      source = new TzdbZoneRulesProvider(stream);
    } catch (IOException caught) {
      // An asset that cannot be opened or read stops initialization with an unchecked exception,
      // so no provider gets registered.
      throw new IllegalStateException(path + " missing from assets", caught);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }

    ZoneRulesProvider.registerProvider(source);
  }
}
