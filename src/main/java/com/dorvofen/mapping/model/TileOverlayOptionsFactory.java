/*
 * Builds Google Maps tile overlay options for floors, making one tile provider per floor id and
 * keeping it for reuse. A provider draws the floor's first resolved SVG resource at device
 * density, placed by world coordinates from the floor's reference points. It is wrapped in a
 * CachedTileProvider when a disk cache could be opened. The cache is tried in the app cache
 * directory, then the external one, and stays null if both fail, so tiles are then drawn without
 * caching.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dorvofen.core.PwLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class TileOverlayOptionsFactory implements Recyclable {

    private static final String TAG = "TileOverlayOptionsFactory";
    private static final int MAX_DISK_CACHE_BYTES = 1024 * 1024 * 32; // 32 MiB
    /**
     * Number of values DiskLruCache stores under each key.
     */
    private static final int VALUE_COUNT = 3;

    TileOverlayOptions options;

    // tile providers keyed by floor id
    private final LongSparseArray<TileProvider> tileProviders = new LongSparseArray<>();

    private Context context;
    private DiskLruCache tileCache;

    private boolean isRecycled = false;

    private TileOverlayOptionsFactory(Context context) {
        this.context = context;
        int versionCode = 1;
        try {
            // The version code goes to DiskLruCache.open, which empties the cache when that
            // version changes, so tiles from an older build are not reused.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PwLog.warn(TAG, "Package name not found for application, defaulting to 1", e);
        }
        try {
            tileCache = DiskLruCache.open(new File(context.getCacheDir(), "tile"), versionCode, VALUE_COUNT, MAX_DISK_CACHE_BYTES);
        } catch (IOException e) {
            PwLog.warn(TAG, "Could not successfully load local cache", e);
            try {
                tileCache = DiskLruCache.open(new File(context.getExternalCacheDir(), "tile"), versionCode, VALUE_COUNT, MAX_DISK_CACHE_BYTES);
            } catch (IOException e1) {
                PwLog.warn(TAG, "Could not successfully load external cache", e1);
                // just don't cache
                tileCache = null;
            }
        }
    }

    public static TileOverlayOptionsFactory create(Context context) {
        return new TileOverlayOptionsFactory(context);
    }

    /**
     * Fills six floats as three x,y points (top-left, top-right, bottom-right); SVGTileProvider
     * maps the view-box corners onto them in that order.
     */
    private float[] getWorldCoordinates(FloorOptions options) {
        float[] worldCoordinates = new float[6];
        ReferencePointOptions rpo = options.getReferencePoints();
        LocationUtils.getWorldCoordinates(rpo.getTopLeft(), rpo.getTopRight(), rpo.getBottomRight(), worldCoordinates);
        return worldCoordinates;
    }

    private TileProvider getTileProvider(FloorOptions floorOptions) {
        TileProvider tileProvider = tileProviders.get(floorOptions.getId());
        if (tileProvider == null) {
            // Android's scale factor, where 160 dpi is 1.0; for example 480 dpi gives 3.0.
            float density = context.getResources().getDisplayMetrics().densityDpi / 160f;

            List<FloorResourceOptions> resourceOptionsList = floorOptions.getResources();
            if (resourceOptionsList == null || resourceOptionsList.isEmpty()) {
                PwLog.warnLog(TAG, "No resource for floor: " + floorOptions.getId());
                return null;
            }
            try {
                // Only the first resource in the list is drawn.
                String resolved = resourceOptionsList.get(0).getSvgResolved();
                if (resolved == null || resolved.isEmpty()) {
                    PwLog.warnLog(TAG, "No resource for floor: " + floorOptions.getId());
                    return null;
                }

                tileProvider = new SVGTileProvider(
                    resolved,
                    getWorldCoordinates(floorOptions),
                    density,
                    floorOptions.getMaxZoomLevel()
                );
            } catch (IllegalArgumentException e) {
                // The SVGTileProvider constructor throws this for an empty SVG string, null
                // coordinates or a negative zoom level; the floor then gets no provider.
                PwLog.warn(TAG, "Invalid SVG file.", e);
                return null;
            }

            // if we're able to query the cache
            if (tileCache != null) {
                tileProvider = new CachedTileProvider(
                    floorOptions.getBuildingId(),
                    floorOptions.getId(),
                    (SVGTileProvider) tileProvider,
                    tileCache
                );
            }
            // The null returns above store nothing, so a floor without a usable resource is tried
            // again on its next request.
            tileProviders.put(floorOptions.getId(), tileProvider);
        }
        return tileProvider;
    }

    void clearCachedTiles() {
        tileProviders.clear();
        if (tileCache == null) {
            return;
        }
        try {
            // flush writes pending cache operations to disk; the stored tiles themselves stay in
            // the cache.
            tileCache.flush();
        } catch (IOException e) {
            PwLog.warnDebug(TAG, "Error when flushing tileCache");
        }
    }

    TileOverlayOptions getTileOverlayOptions(FloorOptions floorOptions) {
        TileProvider tp = getTileProvider(floorOptions);
        if (tp == null) return null;
        // zIndex -1 puts this overlay beneath overlays at the default z-index of 0, and with
        // fadeIn off new tiles appear at once.
        return new TileOverlayOptions()
            .visible(true)
            .fadeIn(false)
            .zIndex(-1f)
            .tileProvider(tp);
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onRecycle() {
        // Recycles every provider that implements Recyclable before clearCachedTiles drops the map
        // entries.
        for (int count = 0; count < tileProviders.size(); count++) {
            Long id = tileProviders.keyAt(count);
            TileProvider tileProvider = tileProviders.valueAt(count);
            if (tileProvider instanceof Recyclable) {
                ((Recyclable) tileProvider).onRecycle();
            }
        }
        this.clearCachedTiles();
        isRecycled = true;
    }
}
