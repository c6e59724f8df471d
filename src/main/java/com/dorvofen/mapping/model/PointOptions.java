/*
 * Holds one map point's fields and carries them between Android components as a Parcelable.
 * Callers fill an instance through the chained setters and read it back through the getters.
 * writeToParcel and the Parcel constructor move every field except the marker in one fixed order,
 * and CREATOR calls that constructor. equals compares each parceled field. hashCode mixes only the
 * ids, level, POI type, name, portal id and location, which is a subset of what equals checks, so
 * equal points still hash alike.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

/**
 * Parcelable builder for a Point: a POI or a route point. Setters return this for chaining and
 * store the given values, including the metadata map, without copying.
 */
public class PointOptions implements Parcelable {

    private long id;
    private long floorId;
    private long buildingId;
    private long level;
    private long zoomLevel;
    private long maxZoomLevel;
    private long poiType;
    private String name;
    private String description;
    private String category;
    private String imageUrl;
    private String iconUrl;
    private String customIconImageUrl;
    private String portalId;
    private String annotation;
    private boolean isExit;
    private boolean isAccessible;
    private boolean isActive;
    /**
     * No setter assigns iconScale; only the Parcel constructor does. A point built with the
     * setters keeps 0f, and that 0f is still parceled and compared.
     */
    private float iconScale;
    /**
     * Location and metaData may stay null; writeToParcel, the Parcel constructor, equals and
     * hashCode all handle that case.
     */
    private LatLng location;
    private Map<String, String> metaData;
    /**
     * The marker showing this point, set once it is on a map. It is neither parceled nor compared.
     */
    private Marker marker;

    public PointOptions() {
    }

    /**
     * Each setter overwrites one field and returns the same instance, so one chain of calls builds
     * the whole point.
     */
    public PointOptions id(long id) {
        this.id = id;
        return this;
    }

    public PointOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public PointOptions buildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    /**
     * The level of the point's floor
     */
    public PointOptions level(long level) {
        this.level = level;
        return this;
    }

    /**
     * How far in the point's marker shows: 0 or less always, otherwise from camera zoom
     * 17 + 0.75 * zoomLevel.
     */
    public PointOptions zoomLevel(long zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    public PointOptions maxZoomLevel(long maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        return this;
    }

    /**
     * The POI type id; 0 or less for none.
     */
    public PointOptions poiType(long poiType) {
        this.poiType = poiType;
        return this;
    }

    public PointOptions name(String name) {
        this.name = name;
        return this;
    }

    public PointOptions description(String description) {
        this.description = description;
        return this;
    }

    public PointOptions category(String category) {
        this.category = category;
        return this;
    }

    public PointOptions imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PointOptions iconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    /**
     * The URL of the marker's icon. A Building fills it from the POI type when it is empty.
     */
    public PointOptions customIconImageUrl(String customIconImageUrl) {
        this.customIconImageUrl = customIconImageUrl;
        return this;
    }

    /**
     * Points sharing a portal id are one portal (an elevator or stairs) on different levels.
     */
    public PointOptions portalId(String portalId) {
        this.portalId = portalId;
        return this;
    }

    public PointOptions annotation(String annotation) {
        this.annotation = annotation;
        return this;
    }

    public PointOptions isExit(boolean isExit) {
        this.isExit = isExit;
        return this;
    }

    public PointOptions isAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
        return this;
    }

    public PointOptions isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public PointOptions location(LatLng location) {
        this.location = location;
        return this;
    }

    public PointOptions metaData(Map<String, String> metaData) {
        this.metaData = metaData;
        return this;
    }

    /**
     * Replacing the marker changes neither equality nor hash, so a point can take a new marker
     * while it sits in a hash set or map.
     */
    public PointOptions marker(Marker marker) {
        this.marker = marker;
        return this;
    }

    // Getters

    public long getId() {
        return id;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getLevel() {
        return level;
    }

    public long getZoomLevel() {
        return zoomLevel;
    }

    public long getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public long getPoiType() {
        return poiType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCustomIconImageUrl() {
        return customIconImageUrl;
    }

    public String getPortalId() {
        return portalId;
    }

    public String getAnnotation() {
        return annotation;
    }

    public boolean isExit() {
        return isExit;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public boolean isActive() {
        return isActive;
    }

    public float getIconScale() {
        return iconScale;
    }

    /**
     * Null when the point has no location.
     */
    public LatLng getLocation() {
        return location;
    }

    /**
     * Null when the point has no metadata.
     */
    public Map<String, String> getMetaData() {
        // Returns the stored map itself, so a change made through it also changes what equals
        // compares and what the next writeToParcel sends.
        return metaData;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format; the Parcel constructor reads it in the same order.
        dest.writeLong(id);
        dest.writeLong(floorId);
        dest.writeLong(buildingId);
        dest.writeLong(level);
        dest.writeLong(zoomLevel);
        dest.writeLong(maxZoomLevel);
        dest.writeLong(poiType);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(customIconImageUrl);
        dest.writeString(portalId);
        dest.writeString(annotation);
        // Booleans travel as one byte each, 1 or 0; the reader takes any non-zero byte as true.
        dest.writeByte((byte) (isExit ? 1 : 0));
        dest.writeByte((byte) (isAccessible ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeFloat(iconScale);
        // writeValue records the type, so null location and metadata come back as null.
        dest.writeValue(location);
        dest.writeValue(metaData);
    }

    /**
     * Rebuilds a point field by field in writeToParcel's order. The marker is not in the parcel,
     * so it comes back null.
     */
    @SuppressWarnings("unchecked")
    protected PointOptions(Parcel in) {
        id = in.readLong();
        floorId = in.readLong();
        buildingId = in.readLong();
        level = in.readLong();
        zoomLevel = in.readLong();
        maxZoomLevel = in.readLong();
        poiType = in.readLong();
        name = in.readString();
        description = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        customIconImageUrl = in.readString();
        portalId = in.readString();
        annotation = in.readString();
        isExit = in.readByte() != 0;
        isAccessible = in.readByte() != 0;
        isActive = in.readByte() != 0;
        iconScale = in.readFloat();
        // readValue needs a class loader that can resolve the class recorded in the parcel;
        // LatLng's loader is given for the location.
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        // The unchecked cast only satisfies the compiler. Generic types are erased, so the keys
        // and values read back are not checked to be strings here.
        metaData = (Map<String, String>) in.readValue(PointOptions.class.getClassLoader());
    }

    /**
     * CREATOR is the static field the Parcel framework looks up to rebuild PointOptions from a
     * parcel or to make typed arrays of it.
     */
    public static final Parcelable.Creator<PointOptions> CREATOR = new Parcelable.Creator<PointOptions>() {
        @Override
        public PointOptions createFromParcel(Parcel source) {
            return new PointOptions(source);
        }

        @Override
        public PointOptions[] newArray(int size) {
            // The new array holds only nulls; the framework fills its slots.
            return new PointOptions[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance is never equal to a PointOptions,
        // which keeps equals symmetric.
        if (o == null || PointOptions.class != o.getClass()) return false;

        PointOptions that = (PointOptions) o;

        // The marker is left out: it is runtime state, not part of the point.
        if (id != that.id) return false;
        if (floorId != that.floorId) return false;
        if (buildingId != that.buildingId) return false;
        if (level != that.level) return false;
        if (zoomLevel != that.zoomLevel) return false;
        if (maxZoomLevel != that.maxZoomLevel) return false;
        if (poiType != that.poiType) return false;
        if (isExit != that.isExit) return false;
        if (isAccessible != that.isAccessible) return false;
        if (isActive != that.isActive) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(that.iconScale, iconScale) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (category != null ? !category.equals(that.category) : that.category != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
        if (iconUrl != null ? !iconUrl.equals(that.iconUrl) : that.iconUrl != null) return false;
        if (customIconImageUrl != null ? !customIconImageUrl.equals(that.customIconImageUrl)
                : that.customIconImageUrl != null) return false;
        if (portalId != null ? !portalId.equals(that.portalId) : that.portalId != null) return false;
        if (annotation != null ? !annotation.equals(that.annotation) : that.annotation != null)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        // Maps are equal when they hold the same key-value pairs, whatever their implementation
        // class.
        return metaData != null ? metaData.equals(that.metaData) : that.metaData == null;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its high 32 bits into its low 32. For id
        // 0x1_0000_0002 that gives 1 ^ 2 = 3. Each later field then multiplies the running result
        // by 31 and adds its own hash.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + (int) (level ^ (level >>> 32));
        result = 31 * result + (int) (poiType ^ (poiType >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (portalId != null ? portalId.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }
}
