/*
 * Wraps one point of interest and manages up to two Google Maps markers for it: a plain icon
 * marker and a label marker that combines the icon with the name. setVisible builds the marker
 * options once and may start a custom icon download. maybeShowMarker then picks which marker is on
 * the map from visibility, camera zoom and the showText flag that OcclusionCalculator sets. Marker
 * options and bounds are shared between setVisible, the download callback and the occlusion pass.
 * On a Point built with a map, setVisible must run before anything can place a marker.
 */
package com.dorvofen.mapping.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.OkHttp3Downloader;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.mapping.DrawableResources;
import com.dorvofen.mapping.DorvofenMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Map;

public class Point {
    /**
     * Custom icons are resized to this many dp on each side.
     */
    private static final int ICON_DIMENSIONS_DP = 24;
    @SuppressLint("StaticFieldLeak")
    private static volatile Picasso poiPicasso;

    private Context context;
    /**
     * Null when built with the Context-only constructor; then setVisible, setShowText and
     * setCameraZoomLevel only record their values.
     */
    private DorvofenMap map;

    private long             id;
    private String           description;
    private String           name;
    /**
     * Minimum-zoom setting: zero or less shows the point at every camera zoom; see maybeShowMarker
     * for the threshold.
     */
    private float            zoomLevel;
    private float            maxZoomLevel;
    private long             poiType;
    private PoiType          typeObject;
    private String           category;
    private String           imageUrl;
    private boolean          isExit;
    private boolean          isAccessible;
    private boolean          isActive;
    private String           portalId;
    private long             level;
    private String           annotation;
    private String           iconUrl;
    private String           customIconImageUrl;
    private Map<String, String> metaData;
    private float            iconScale;
    private LatLng           location;
    private PointOptions     options;

    /**
     * Live markers, null when not on the map; mapMarker is hidden rather than removed, while
     * textMarker is removed and recreated.
     */
    private Marker      mapMarker;
    private Marker      textMarker;
    /**
     * Unanchored bitmap sizes read by OcclusionCalculator; a non-null mapMarkerBounds also marks
     * that setVisible has built the options.
     */
    private Rect        mapMarkerBounds;
    private Rect        textMarkerBounds;
    private MarkerOptions mapMarkerOptions;
    private MarkerOptions textMarkerOptions;
    private float       currentZoomLevel;
    /**
     * Picasso holds targets weakly, so this field keeps the pending download's callback alive.
     */
    private MarkerTarget mCustomTarget;
    /**
     * Set by OcclusionCalculator; the label marker is used only while this is true and the name is
     * non-null.
     */
    private boolean     showText  = true;
    private boolean     isVisible = true;

    /**
     * Copies every option value; without a map the point holds data but never shows a marker.
     */
    Point(Context context, PointOptions options) {
        this.context = context;
        this.options = options;
        this.id = options.getId();
        this.description = options.getDescription();
        this.name = options.getName();
        this.zoomLevel = options.getZoomLevel();
        this.maxZoomLevel = options.getMaxZoomLevel();
        this.poiType = options.getPoiType();
        this.category = options.getCategory();
        this.imageUrl = options.getImageUrl();
        this.isExit = options.isExit();
        this.isAccessible = options.isAccessible();
        this.isActive = options.isActive();
        this.portalId = options.getPortalId();
        this.level = options.getLevel();
        this.annotation = options.getAnnotation();
        this.iconUrl = options.getIconUrl();
        this.customIconImageUrl = options.getCustomIconImageUrl();
        this.metaData = options.getMetaData();
        this.iconScale = options.getIconScale();
        this.location = options.getLocation();
    }

    /**
     * Same copying as the Context constructor, plus the map, which enables marker display.
     */
    Point(DorvofenMap map, PointOptions options) {
        this.map = map;
        this.context = map.getContext();
        this.options = options;
        this.id = options.getId();
        this.description = options.getDescription();
        this.name = options.getName();
        this.zoomLevel = options.getZoomLevel();
        this.maxZoomLevel = options.getMaxZoomLevel();
        this.poiType = options.getPoiType();
        this.category = options.getCategory();
        this.imageUrl = options.getImageUrl();
        this.isExit = options.isExit();
        this.isAccessible = options.isAccessible();
        this.isActive = options.isActive();
        this.portalId = options.getPortalId();
        this.level = options.getLevel();
        this.annotation = options.getAnnotation();
        this.iconUrl = options.getIconUrl();
        this.customIconImageUrl = options.getCustomIconImageUrl();
        this.metaData = options.getMetaData();
        this.iconScale = options.getIconScale();
        this.location = options.getLocation();
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is built even when
     * threads race; the cache lives in a pw-pois folder under the app cache directory.
     */
    private static Picasso getPoiPicasso(Context context) {
        if (poiPicasso == null) {
            synchronized (Point.class) {
                if (poiPicasso == null) {
                    File saved = new File(context.getCacheDir(), "pw-pois");
                    Picasso.Builder builder = new Picasso.Builder(context);
                    builder.downloader(new OkHttp3Downloader(saved));
                    builder.indicatorsEnabled(false);
                    poiPicasso = builder.build();
                }
            }
        }
        return poiPicasso;
    }

    /**
     * The icon marker is only made invisible so it can be shown again, while the label marker is
     * removed and later rebuilt from textMarkerOptions.
     */
    private void hide() {
        if (mapMarker != null) {
            mapMarker.setVisible(false);
        }
        if (textMarker != null) {
            textMarker.remove();
            textMarker = null;
        }
    }

    /**
     * Brings the markers in line with the current state; createMarker reads mapMarkerOptions,
     * which only setVisible builds.
     */
    private void maybeShowMarker() {
        if (map == null) {
            return;
        }
        if (mapMarker == null) {
            createMarker();
        }
        // Zoom gate: with zoomLevel 4 the point appears at camera zoom 17 + 4 × 0.75 = 20 and
        // above; zoomLevel 0 or less shows it at any zoom.
        if (isVisible && (zoomLevel <= 0 || currentZoomLevel >= (17 + zoomLevel * .75))) {
            if (showText && name != null) {
                boolean mapMarkerVisible = false;
                if (mapMarker != null) {
                    // If the icon marker's info window was open, it is reopened on the label
                    // marker, so switching markers keeps it showing.
                    mapMarkerVisible = mapMarker.isInfoWindowShown();
                    mapMarker.setVisible(false);
                }
                if (textMarker != null) {
                    // The label marker is already on the map; nothing more to do.
                    return;
                }
                textMarker = map.getMap().addMarker(textMarkerOptions);
                // Both markers are tagged with the same PointOptions.
                textMarker.setTag(options);
                if (!mapMarkerVisible) {
                    return;
                }
                textMarker.showInfoWindow();
            } else {
                boolean textMarkerVisible = false;
                if (textMarker != null) {
                    // Mirror case: the label's open info window moves to the icon marker.
                    textMarkerVisible = textMarker.isInfoWindowShown();
                    textMarker.remove();
                    textMarker = null;
                }
                if (mapMarker == null) {
                    return;
                }
                mapMarker.setVisible(true);
                if (!textMarkerVisible) {
                    return;
                }
                mapMarker.showInfoWindow();
            }
        } else {
            hide();
        }
    }

    private int pxFromDp(final int dp) {
        // Uses the system display density, e.g. 24 dp at density 2.0 gives 48 px; any fraction is
        // truncated.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Adds the icon marker from mapMarkerOptions and also hands it to the PointOptions; map and
     * mapMarkerOptions must already be set.
     */
    void createMarker() {
        mapMarker = map.getMap().addMarker(mapMarkerOptions);
        mapMarker.setTag(options);
        options.marker(mapMarker);

    }

    public String getAnnotation() {
        return annotation;
    }

    public String getCategory() {
        return category;
    }

    public String getCustomIconImageUrl() {
        return customIconImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public float getIconScale() {
        return iconScale;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLevel() {
        return level;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Anchors are read back from the options, so they reflect a custom icon once it has loaded.
     */
    PointF getMapMarkerAnchor() {
        return new PointF(mapMarkerOptions.getAnchorU(), mapMarkerOptions.getAnchorV());
    }

    Rect getMapMarkerBounds() {
        return mapMarkerBounds;
    }

    public Rect getMarkerBounds() {
        // Bounds of whichever marker maybeShowMarker would choose to display.
        return showText && name != null ? textMarkerBounds : mapMarkerBounds;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public long getPoiTypeId() {
        return poiType;
    }

    public PoiType getPoiTypeObject() {
        return typeObject;
    }

    public PointOptions getPointOptions() {
        return options;
    }

    public String getPortalId() {
        return portalId;
    }

    PointF getTextMarkerAnchor() {
        return new PointF(textMarkerOptions.getAnchorU(), textMarkerOptions.getAnchorV());
    }

    Rect getTextMarkerBounds() {
        return textMarkerBounds;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isExit() {
        return isExit;
    }

    boolean isShowText() {
        return showText;
    }

    /**
     * Removes both markers from the map; options and bounds are kept, so a later show adds a fresh
     * icon marker from the same options.
     */
    public void removeMarker() {
        if (mapMarker != null) {
            mapMarker.remove();
            mapMarker = null;
        }
        if (textMarker != null) {
            textMarker.remove();
            textMarker = null;
        }
    }

    /**
     * Each camera zoom change re-runs the zoom gate.
     */
    void setCameraZoomLevel(float zoomLevel) {
        this.currentZoomLevel = zoomLevel;
        maybeShowMarker();
    }

    public void setPoiType(PoiType type) {
        this.typeObject = type;
    }

    void setShowText(boolean showText) {
        // Applying the flag at once means each OcclusionCalculator decision updates the map
        // straight away.
        this.showText = showText;
        maybeShowMarker();
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
        // Without a map only the flag is recorded.
        if (map == null) {
            return;
        }
        // Options are built only on the first call; later calls just re-check visibility.
        if (mapMarkerBounds == null) {
            // Starts from the default POI drawable, which must be a BitmapDrawable for this cast.
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, DrawableResources.pw__mapping__default_poi_ic)).getBitmap();
            mapMarkerBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mapMarkerOptions = new MarkerOptions()
                    .position(location)
                    .anchor(0.5F, .5F)
                    .title(name)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            // No name means no label marker, and textMarkerOptions stays null.
            if (name != null) {
                IconGenerator.Icon textBitmap = IconGenerator.makeIcon(context, name, bitmap);
                textMarkerBounds = new Rect(0, 0, textBitmap.bitmap.getWidth(), textBitmap.bitmap.getHeight());
                // IconGenerator anchor here; it is set again from the rebuilt label after a
                // custom icon loads.
                textMarkerOptions = new MarkerOptions()
                        .position(location)
                        .anchor(textBitmap.anchor.x, textBitmap.anchor.y)
                        .title(name)
                        .icon(BitmapDescriptorFactory.fromBitmap(textBitmap.bitmap));
            }

            // A non-empty custom icon URL starts an asynchronous load; until it completes, the
            // default icon stays in place.
            if (customIconImageUrl != null && customIconImageUrl.length() > 0) {
                mCustomTarget = new MarkerTarget();
                int width = pxFromDp(ICON_DIMENSIONS_DP);
                int height = pxFromDp(ICON_DIMENSIONS_DP);
                Picasso picasso = getPoiPicasso(context);
                RequestCreator creator = picasso.load(customIconImageUrl);
                creator.resize(width, height);
                creator.placeholder(DrawableResources.pw__mapping__default_poi_ic);

                creator.into(mCustomTarget);
            }

        }

        maybeShowMarker();
    }


    /**
     * Receives the downloaded custom icon and swaps it into the options and any live markers, so
     * current and future markers both use it. The label bitmap is rebuilt around the new icon, and
     * the bounds are replaced so the next occlusion pass measures the new sizes.
     */
    private class MarkerTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            mapMarkerOptions.icon(bitmapDescriptor);
            mapMarkerOptions.anchor(0.5F, .5F);

            mapMarkerBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


            if (mapMarker != null) {
                mapMarker.setIcon(bitmapDescriptor);
            }

            // textMarkerOptions is non-null here because setVisible built it for a non-null name
            // before starting the load.
            if (name != null) {
                IconGenerator.Icon textBitmap = IconGenerator.makeIcon(context, name, bitmap);
                BitmapDescriptor textBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(textBitmap.bitmap);
                textMarkerOptions.icon(textBitmapDescriptor);
                textMarkerOptions.anchor(textBitmap.anchor.x, textBitmap.anchor.y);

                textMarkerBounds = new Rect(0, 0, textBitmap.bitmap.getWidth(), textBitmap.bitmap.getHeight());

                if (textMarker != null) {
                    textMarker.setAnchor(textBitmap.anchor.x, textBitmap.anchor.y);
                    textMarker.setIcon(textBitmapDescriptor);
                }
            }

    }


        /**
         * On failure nothing changes and the default icon remains.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        /**
         * The placeholder drawable is ignored; markers keep the default icon set in setVisible.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
