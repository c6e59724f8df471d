/*
 * Renders map tiles by drawing one SVG document, parsed once into a Picture, through a matrix that
 * places its view box on the given reference coordinates and then scales and shifts it for each
 * requested x, y and zoom. getTile turns away tiles below the minimum zoom or outside a
 * zoom-scaled box. Otherwise it borrows a TileGenerator from a bounded pool, draws into that
 * generator's reusable bitmap, encodes it as PNG and hands the generator back. The Picture and
 * base matrix are shared by all generators and built lazily under a lock on the SVG string, which
 * also guards drawing.
 */
package com.dorvofen.mapping.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.dorvofen.core.PwLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

class SVGTileProvider implements TileProvider, Recyclable {

    private static final int BASE_TILE_SIZE = 256;
    private static final int POOL_MAX_SIZE = 6;

    private static final String TAG = "SVGTileProvider";

    /**
     * Null until the first tile request, when ensureSvgPicture builds it; reused for every tile
     * after that.
     */
    private Picture mSvgPicture;

    /**
     * Maps SVG view-box units onto the reference coordinates; filled once together with
     * mSvgPicture, then copied per tile before zoom scaling.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final int mDimension;
    /**
     * Six floats read as three x,y points; indexes 0,1 and 4,5 also bound the accepted tile range
     * in isCoordinatesOutOfSVG.
     */
    private final float[] referenceCoords;
    private final float mMinZoomLevel;
    private final int mScale;
    private final String mSvgString;
    private TileGeneratorPool mPool;
    private boolean isRecycled = false;

    private boolean isCoordinatesOutOfSVG(int x, int y, int z) {
        // The int cast makes any zoom below 8 give a multiplier of 0; for example z=10 gives 4, so
        // x must lie between 3 × referenceCoords[0] and 5 × referenceCoords[4].
        int multiplier = (int) Math.pow(2, z - 8);

        float minX = referenceCoords[0] * (multiplier - 1);
        float minY = referenceCoords[1] * (multiplier - 1);
        float maxX = referenceCoords[4] * (multiplier + 1);
        float maxY = referenceCoords[5] * (multiplier + 1);

        return x < minX || x > maxX ||
                y < minY || y > maxY;
    }

    SVGTileProvider(String svgString, float[] coordinates, float density, float minimumFloorZoomLevel) {
        if (TextUtils.isEmpty(svgString)) {
            throw new IllegalArgumentException("svgString can't be empty");
        } else if (coordinates == null) {
            throw new IllegalArgumentException("coordinates can't be null");
        } else if (minimumFloorZoomLevel < 0) {
            throw new IllegalArgumentException("minimumFloorZoomLevel can't < 0");
        }
        mSvgString = svgString;
        // Any fractional density of 0.2 or more rounds up: 2.75 gives round(3.05) = 3 and
        // 768-pixel tiles, while 1.0 gives 1 and 256-pixel tiles.
        mScale = Math.round(density + 0.3f);
        mDimension = mScale * BASE_TILE_SIZE;
        mMinZoomLevel = minimumFloorZoomLevel;
        referenceCoords = coordinates;
        mPool = new TileGeneratorPool(POOL_MAX_SIZE);
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        if (z < mMinZoomLevel) {
            return NO_TILE;
        } else if (isCoordinatesOutOfSVG(x, y, z)) {
            return NO_TILE;
        }
        // Each call polls its own generator from a concurrent queue, so concurrent requests don't
        // share a bitmap or stream; restore either keeps it or frees it.
        TileGenerator tileGenerator = mPool.get();
        byte[] tileImageData = tileGenerator.getTileImageData(x, y, z);
        mPool.restore(tileGenerator);
        if (tileImageData != null) {
            return new Tile(mDimension, mDimension, tileImageData);
        }
        // Reached only when parsing failed, and distinct from the NO_TILE returned above for tiles
        // outside the range.
        return null;
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onRecycle() {
        if (mPool != null) {
            mPool.onRecycle();
            isRecycled = true;
        }
    }

    private class TileGenerator implements Recyclable {

        /**
         * One bitmap per generator, sized to the scaled tile; the stream's starting capacity is 4
         * bytes per ARGB pixel.
         */
        private Bitmap mBitmap = Bitmap.createBitmap(mDimension, mDimension, Bitmap.Config.ARGB_8888);
        private ByteArrayOutputStream mStream = new ByteArrayOutputStream(mDimension * mDimension * 4);

        private boolean isRecycled = false;

        void cleanUp() {
            mBitmap.recycle();
            mBitmap = null;
            try {
                mStream.close();
            } catch (IOException e) {
                // no op
            }
            mStream = null;
        }

        private void ensureSvgPicture() throws SVGParseException {
            // Locking on the shared SVG string makes the first parse run once even when several
            // generators ask at the same time; later calls only find the Picture non-null.
            synchronized (mSvgString) {
                if (mSvgPicture == null) {
                    SVG svg = SVG.getFromString(mSvgString);
                    RectF perimeter = svg.getDocumentViewBox();
                    if (perimeter == null) {
                        throw new IllegalArgumentException("SVG is missing viewbox");
                    }
                    // Top-left, top-right and bottom-right corners of the view box, paired in
                    // order with the three reference points so setPolyToPoly yields an affine map.
                    float[] xyPerimeter = new float[]{
                            0, 0,
                            perimeter.width(), 0,
                            perimeter.width(), perimeter.height()
                    };
                    mBaseMatrix.setPolyToPoly(xyPerimeter, 0, referenceCoords, 0, 3);
                    mSvgPicture = svg.renderToPicture();
                }
            }
        }

        /**
         * Returns PNG bytes for one tile, or null if the SVG fails to parse; the stream is reset
         * first because the same generator serves many tiles.
         */
        byte[] getTileImageData(int x, int y, int z) {
            // Reuse a Byte stream
            mStream.reset();
            try {
                ensureSvgPicture();
            } catch (SVGParseException e) {
                PwLog.warn(TAG, "Failed to parse svg", e);
                return null;
            }

            // Prepare the matrix for translating this SVG to
            // the correct x/y on the requested z level
            Matrix mMatrix = new Matrix(mBaseMatrix);
            // Example: z=3 with mScale 2 scales by 16; with 512-pixel tiles, x=5 then shifts left
            // by 2560 so that tile's area lands at the bitmap origin.
            float mZoomScale = (float) (Math.pow(2, z) * mScale);
            mMatrix.postScale(mZoomScale, mZoomScale);
            mMatrix.postTranslate(-x * mDimension, -y * mDimension);

            // Create a bitmap from the SVG using our transformation matrix
            mBitmap.eraseColor(Color.TRANSPARENT);
            Canvas mCanvas = new Canvas(mBitmap);
            mCanvas.setMatrix(mMatrix);
            // Drawing holds the same lock as the lazy parse, so the one shared Picture is drawn by
            // one thread at a time.
            synchronized (mSvgString) {
                mSvgPicture.draw(mCanvas);
            }

            // Create our PNG tile
            BufferedOutputStream bos = new BufferedOutputStream(mStream);
            // PNG is lossless, so the quality argument 0 has no effect; closing the buffered
            // wrapper flushes its bytes into mStream before they are copied out.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            try {
                bos.close();
            } catch (IOException e) {
                PwLog.warn(TAG, "Error while closing tile byte stream.", e);
            }

            return mStream.toByteArray();
        }

        @Override
        public boolean isRecycled() {
            return isRecycled;
        }

        @Override
        public void onRecycle() {
            cleanUp();
            isRecycled = true;
        }
    }

    /**
     * Keeps up to mMaxSize idle generators in a thread-safe queue; new ones are made when it is
     * empty, so live bitmaps grow with the number of concurrent requests.
     */
    private class TileGeneratorPool implements Recyclable {

        private final int mMaxSize;
        private final ConcurrentLinkedQueue<TileGenerator> mPool = new ConcurrentLinkedQueue<>();

        private boolean isRecycled = false;

        TileGeneratorPool(int maxSize) {
            mMaxSize = maxSize;
        }

        TileGenerator get() {
            TileGenerator result = mPool.poll();
            if (result == null) {
                return new TileGenerator();
            }
            return result;
        }

        @Override
        public boolean isRecycled() {
            return isRecycled;
        }

        @Override
        public void onRecycle() {
            // Reaches only generators waiting in the queue; one that is borrowed at this moment is
            // not recycled here.
            for (TileGenerator tileGenerator : mPool) {
                if (tileGenerator != null) {
                    tileGenerator.onRecycle();
                }
            }
            isRecycled = true;
        }

        void restore(TileGenerator tileGenerator) {
            // A generator that isn't kept goes through onRecycle at once, releasing its bitmap and
            // stream.
            if (mPool.size() >= mMaxSize || !mPool.offer(tileGenerator)) {
                tileGenerator.onRecycle();
            }
        }
    }
}
