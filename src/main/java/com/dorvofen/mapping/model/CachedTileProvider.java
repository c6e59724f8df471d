/*
 * Wraps a TileProvider with a DiskLruCache keyed by tile x, y, zoom and a building/floor or object
 * tag. getTile tries the cache first. On a miss it asks the wrapped provider and stores any real
 * tile it returns. Each cache entry holds three values: the tile bytes, its height and its width,
 * each written and read through its own stream. Recycling is passed on to the wrapped provider
 * when that provider supports it.
 */
package com.dorvofen.mapping.model;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.jakewharton.disklrucache.DiskLruCache;
import com.dorvofen.core.PwLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * A TileProvider implementation which caches the result of an existing TileProvider.
 */
class CachedTileProvider implements TileProvider, Recyclable {
    private static final String TAG = "CachedTileProvider";
    /**
     * For example, x=3, y=5, zoom=17 with tag "12_4" gives the key "3_5_17_12_4".
     */
    private static final String KEY_FORMAT = "%d_%d_%d_%s";
    private static final int BUF_SIZE = 2048;
    /**
     * Value indexes inside one cache entry; reader and writer must use the same index for each
     * field.
     */
    private static final int INDEX_DATA = 0;
    private static final int INDEX_HEIGHT = 1;
    private static final int INDEX_WIDTH = 2;

    private final String mKeyTag;
    private final TileProvider mTileProvider;
    private final DiskLruCache mCache;
    private boolean isRecycled = false;

    /**
     * Creates an instance of this class.
     *
     * @param buildingId    The building to use when tagging the cache key.
     * @param floorId       The floor to use when tagging the cache key.
     * @param tileProvider  The provider of tiles. This object will be delegated to in the event that tiles aren't cached.
     * @param cache         The tile cache.
     */
    public CachedTileProvider(long buildingId, long floorId, TileProvider tileProvider, DiskLruCache cache) {
        // Only the building id is checked here; validateParams rejects a floor id of 0 or below
        // and null arguments.
        if (buildingId <= 0) {
            throw new IllegalArgumentException("buildingId can't be less than or equal to 0");
        }

        validateParams(floorId, tileProvider, cache);
        // Building 12 with floor 4 gives the tag "12_4", so tiles of different floors never share
        // keys.
        mKeyTag = String.valueOf(buildingId) + '_' + String.valueOf(floorId);
        mTileProvider = tileProvider;
        mCache = cache;
    }

    /**
     * Creates an instance of this class.
     *
     * @param objectId      The object to use when tagging the cache key.
     * @param tileProvider  The provider of tiles. This object will be delegated to in the event
     *                      that tiles aren't cached.
     * @param cache         The tile cache.
     */
    public CachedTileProvider(long objectId, TileProvider tileProvider, DiskLruCache cache) {
        validateParams(objectId, tileProvider, cache);
        mKeyTag = String.valueOf(objectId);
        mTileProvider = tileProvider;
        mCache = cache;
    }

    private boolean cacheTile(String key, Tile tile) {
        try {
            // DiskLruCache returns null when the entry is already being edited, and then this tile
            // is simply not cached.
            DiskLruCache.Editor editor = mCache.edit(key);
            if(editor == null) {
                return false;
            }

            boolean committed = false;
            try {
                writeByteArrayToStream(tile.data, editor.newOutputStream(INDEX_DATA));
                writeIntToStream(tile.height, editor.newOutputStream(INDEX_HEIGHT));
                writeIntToStream(tile.width, editor.newOutputStream(INDEX_WIDTH));
                // The flag flips before commit(), so abort runs only when one of the three writes
                // failed.
                committed = true;
                editor.commit();
            } finally {
                if (!committed) {
                    editor.abort();
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private static String generateKey(int x, int y, int zoom, String keyTag) {
        return String.format(Locale.US, KEY_FORMAT, x, y, zoom, keyTag);
    }

    private Tile getCachedTile(String key) {
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            if(snapshot == null){
                return null;
            }

            // Reads the data stream first; height and width are read only if the data came back.
            final byte data[] = readStreamAsByteArray(snapshot.getInputStream(INDEX_DATA));
            if (data != null) {
                final int height = readStreamAsInt(snapshot.getInputStream(INDEX_HEIGHT));
                final int width = readStreamAsInt(snapshot.getInputStream(INDEX_WIDTH));

                PwLog.info(TAG, "Cache hit for tile " + key);
                // Tile takes width before height, the reverse of the index order used for storage.
                return new Tile(width, height, data);
            }
        } catch (IOException e) {
            PwLog.warn(TAG, "Error in getCachedTile: " + key, e);
            return null;
        }
        return null;
    }

    private static byte[] readStreamAsByteArray(InputStream stream) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] buf = new byte[BUF_SIZE];
        try {
            int len;
            // Copies in 2048-byte chunks until end of stream, then closes the stream even if a
            // read fails.
            while ((len = stream.read(buf, 0, buf.length)) != -1) {
                byteOut.write(buf, 0, len);
            }
        } finally {
            stream.close();
        }

        return byteOut.toByteArray();
    }

    private static int readStreamAsInt(InputStream stream) throws IOException {
        final DataInputStream objectStream = new DataInputStream(stream);
        try {
            // Reads four bytes as a big-endian int, matching writeIntToStream.
            return objectStream.readInt();
        } finally {
            stream.close();
        }
    }

    /**
     * Checks run in order, so only the first failing argument is reported.
     */
    private void validateParams(long objectId, TileProvider tileProvider, DiskLruCache cache) {
        if (objectId == 0) {
            throw new IllegalArgumentException("floorId can't be 0");
        } else if (objectId < 0) {
            throw new IllegalArgumentException("floorId can't be negative");
        } else if (tileProvider == null) {
            throw new IllegalArgumentException("tileProvider can't be null");
        } else if (cache == null) {
            throw new IllegalArgumentException("cache can't be null");
        }
    }

    private static void writeByteArrayToStream(byte[] data, OutputStream stream) throws IOException {
        BufferedOutputStream buffStream = null;
        try {
            buffStream = new BufferedOutputStream(stream);
            buffStream.write(data);
        } finally {
            // close the buffered stream first so its pending bytes reach the underlying stream
            try {
                if (buffStream != null) buffStream.close();
            } finally {
                // The underlying stream is closed even if closing the buffered stream throws.
                stream.close();
            }
        }
    }

    private static void writeIntToStream(int dataInt, OutputStream stream) throws IOException {
        final DataOutputStream objectStream = new DataOutputStream(stream);

        try {
            // Writes the int as four big-endian bytes.
            objectStream.writeInt(dataInt);
        } finally {
            try {
                objectStream.close();
            } finally {
                stream.close();
            }
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        try {
            final String key = generateKey(x, y, zoom, mKeyTag);

            // A cache read failure returns null here, so it falls through to the wrapped provider
            // as if it were a miss.
            Tile tile = getCachedTile(key);
            if(tile == null) {
                PwLog.info(TAG, "No tile found in cache: x=" + x + ", y=" + y + ", zoom=" + zoom);

                tile = mTileProvider.getTile(x, y, zoom);

                //Cache the tile if it was retrieved
                if (tile != null && tile != TileProvider.NO_TILE
                        && cacheTile(key, tile)) {
                    PwLog.info(TAG, "Added tile to cache " + key);
                }
            }
            return tile;
        } catch (Exception e) {
            PwLog.warn(TAG, "Error in getTile", e);
            return TileProvider.NO_TILE;
        }
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onRecycle() {
        // The provider counts as recycled even when the wrapped provider has nothing to recycle.
        if (mTileProvider != null && mTileProvider instanceof Recyclable) {
            ((Recyclable) mTileProvider).onRecycle();
        }
        isRecycled = true;
    }
}
