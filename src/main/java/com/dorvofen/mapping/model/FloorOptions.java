package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable builder for a Floor. Setters return this for chaining and store the given values,
 * including list references, without copying.
 */
public class FloorOptions implements Parcelable {

    private long id;
    private long buildingId;
    private long level;
    private String name;
    private double width;
    private double height;
    private String locationMapHierarchy;
    String originalMapUrl;
    boolean isOutdoor;
    long offsetX;
    long offsetY;
    /**
     * Starts empty so getResources is non-null unless resources(null) is called, and so the Parcel
     * constructor has a list to read into.
     */
    List<FloorResourceOptions> resources = new ArrayList<FloorResourceOptions>();
    long maxZoomLevel;
    ReferencePointOptions referencePoints;
    long externalId;
    /**
     * Starts empty for the same reasons as resources. Floor treats a null list here as a floor
     * with no POIs.
     */
    List<PointOptions> poiOptions = new ArrayList<PointOptions>();

    /**
     * Building ID
     * 
     * @param buildingId buildingId
     * 
     * @see {@link Building}
     */
    public FloorOptions buildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    /**
     * Floor's external ID
     * 
     * @param externalId externalId
     * 
     * @see {@link Floor}
     */
    public FloorOptions externalId(long externalId) {
        this.externalId = externalId;
        return this;
    }

    /**
     * Floor's height in pixels
     * 
     * @param height Height of the floor.
     */
    public FloorOptions height(double height) {
        this.height = height;
        return this;
    }

    /**
     * Floor ID
     * 
     * @param id id
     * 
     * @see {@link Floor}
     */
    public FloorOptions id(long id) {
        this.id = id;
        return this;
    }

    /**
     * Is floor outdoor image
     * 
     * @param isOutdoor True or False
     * 
     * @see {@link Floor}
     */
    public FloorOptions isOutdoor(boolean isOutdoor) {
        this.isOutdoor = isOutdoor;
        return this;
    }

    /**
     * Floor's order in reference to other floors
     * 
     * @param level level
     * 
     * @see {@link Floor}
     */
    public FloorOptions level(long level) {
        this.level = level;
        return this;
    }

    /**
     * Floor's delimited list of location IDs that this floor is associated with
     * 
     * @param locationMapHierarchy locationMapHierarchy
     * 
     * @see {@link Floor}
     */
    public FloorOptions locationMapHierarchy(String locationMapHierarchy) {
        this.locationMapHierarchy = locationMapHierarchy;
        return this;
    }

    /**
     * Floor's max zoom level
     * 
     * @param maxZoomLevel maxZoomLevel
     * 
     * @see {@link Floor}
     */
    public FloorOptions maxZoomLevel(long maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        return this;
    }

    /**
     * Floor's name
     * 
     * @param name name
     * 
     * @see {@link Floor}
     */
    public FloorOptions name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Floor's x offset in reference to the map's 0,0 point
     * 
     * @param offsetX offsetX
     * 
     * @see {@link Floor}
     */
    public FloorOptions offsetX(long offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    /**
     * Floor's y offset in reference to the map's 0,0 point
     * 
     * @param offsetY offsetY
     * 
     * @see {@link Floor}
     */
    public FloorOptions offsetY(long offsetY) {
        this.offsetY = offsetY;
        return this;
    }
 
    /**
     * URL to the higher resolution floor image
     * 
     * @param originalMapUrl originalMapUrl
     * 
     * @see {@link Floor}
     */
    public FloorOptions originalMapUrl(String originalMapUrl) {
        this.originalMapUrl = originalMapUrl;
        return this;
    }

    /**
     * Floor's POI options
     *
     * @param poiOptions poiOptions
     *
     * @see {@link PointOptions}
     */
    public FloorOptions poiOptions(List<PointOptions> poiOptions) {
        // Passing null gives a Floor built from these options an empty, immutable POI list.
        this.poiOptions = poiOptions;
        return this;
    }

    /**
     * Floor's Reference Points to map latitude and longitude
     * 
     * @param referencePoints referencePoints
     * 
     * @see {@link ReferencePointOptions}
     */
    public FloorOptions referencePoints(ReferencePointOptions referencePoints) {
        this.referencePoints = referencePoints;
        return this;
    }

    /**
     * Floor's resources
     * 
     * @param resources resources
     * 
     * @see {@link FloorResourceOptions}
     */
    public FloorOptions resources(List<FloorResourceOptions> resources) {
        // Floor compares the camera zoom against the first entry's zoom level, so a floor with
        // tile overlay options needs at least one resource here.
        this.resources = resources;
        return this;
    }

    /**
     * Floor's width in pixels
     * 
     * @param width Width of the floor.
     */
    public FloorOptions width(double width) {
        this.width = width;
        return this;
    }

    // Getters

    /**
     * Get the Building ID the current floor or walkable path is within
     * 
     * @return long Building ID of the building the current floor or walkable path
     */
    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Get the floor's externalId from our mapping portal
     * 
     * @return long external id of the Floor
     */
    public long getExternalId() {
        return externalId;
    }

    /**
     * The height of the floor in pixels
     * 
     * @return double height in pixels
     */
    public double getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    /**
     * Get the order that this floor is stacked in relation to other floors.
     * 
     * @return long level
     */
    public long getLevel() {
        return level;
    }

    /**
     * Returns {@link LatLngBounds} for current reference points if present
     * 
     * @return {@link LatLngBounds} containing bottom left, bottom right,
     * top left, and top right corners
     */
    public LatLngBounds getBounds() {
        // Includes the four reference corners. Call this only when referencePoints is set, because
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (referencePoints != null) {
            builder.include(referencePoints.getBottomLeft().toLatLng());
            builder.include(referencePoints.getTopLeft().toLatLng());
            builder.include(referencePoints.getTopRight().toLatLng());
            builder.include(referencePoints.getBottomRight().toLatLng());
        }
        return builder.build();
    }

    /**
     * Get a delimited list of {@link Hierarchy location IDs} this floor is associated with
     * 
     * @return String location map hierarchy
     * 
     * @see {@link Hierarchy}
     */
    public String getLocationMapHierarchy() {
        return locationMapHierarchy;
    }

    /**
     * Get the floor's max zoom level
     * 
     * @return long max zoom level the Floor is visible at
     */
    public long getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Get the floor's name
     * 
     * @return String name of the Floor
     */
    public String getName() {
        return name;
    }

    /**
     * Get the x coordinate the floor is displayed at in relation to the map's 0,0 point.
     * 
     * @return long offset along the x axis
     */
    public long getOffsetX() {
        return offsetX;
    }

    /**
     * Get the offset that the floor is displayed at in relation to the map's 0,0 point.
     * 
     * @return long offset along the y axis
     */
    public long getOffsetY() {
        return offsetY;
    }

    /**
     * Get the URL to the higher resolution floor image.
     * 
     * @return String location of the higher resolution image of the floor
     */
    public String getOriginalMapUrl() {
        return originalMapUrl;
    }
    
    /**
     * Get the List of PointOptions associated with this floor.
     *
     * @return List<PointOptions> POI options
     */
    public List<PointOptions> getPoiOptions() { return poiOptions; }

    /**
     * Returns the Floor's Reference Points block, if present
     * 
     * @return ReferencePoints options
     * 
     * @see {@link ReferencePointOptions}
     */
    public ReferencePointOptions getReferencePoints() {
        return referencePoints;
    }

    /**
     * Get the list of resources associated with this floor
     * 
     * @return List<FloorResourceOptions> list of FloorResource objects
     * 
     * @see {@link FloorResourceOptions}
     */
    public List<FloorResourceOptions> getResources() {
        return resources;
    }

    /**
     * Can be used to get width of the floor
     * 
     * @return width in pixels
     */
    public double getWidth() {
        return width;
    }

    /**
     * Can be used to get if the floor is shown over outdoor image
     * 
     * @return true the floor is shown over an outdoor image
     */
    public boolean isOutdoor() {
        return isOutdoor;
    }

    @Override
    public String toString() {
        return "FloorOptions{" +
                "id=" + id +
                ", buildingId=" + buildingId +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", locationMapHierarchy='" + locationMapHierarchy + '\'' +
                ", originalMapUrl='" + originalMapUrl + '\'' +
                ", isOutdoor=" + isOutdoor +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", resources=" + resources +
                ", maxZoomLevel=" + maxZoomLevel +
                ", referencePoints=" + referencePoints +
                ", externalId=" + externalId +
                ", poiOption=" + poiOptions +
                '}';
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format. The Parcel constructor must read the same types in
        // the same order, or every later field is misread.
        dest.writeLong(id);
        dest.writeLong(buildingId);
        dest.writeLong(level);
        dest.writeString(name);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeString(locationMapHierarchy);
        dest.writeString(originalMapUrl);
        // Stored as one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (isOutdoor ? 1 : 0));
        dest.writeLong(offsetX);
        dest.writeLong(offsetY);
        // Paired with readTypedList using FloorResourceOptions.CREATOR on the reading side.
        dest.writeTypedList(resources);
        dest.writeLong(maxZoomLevel);
        // writeValue records the value's type, so a null referencePoints comes back as null.
        dest.writeValue(referencePoints);
        dest.writeLong(externalId);
        dest.writeTypedList(poiOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a FloorOptions.
        if (o == null || FloorOptions.class != o.getClass()) return false;

        FloorOptions floor = (FloorOptions) o;

        // poiOptions is not compared, so options that differ only in their POIs are equal.
        if (id != floor.id) return false;
        if (buildingId != floor.buildingId) return false;
        if (level != floor.level) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the doubleToLongBits values that hashCode uses.
        if (Double.compare(floor.width, width) != 0) return false;
        if (Double.compare(floor.height, height) != 0) return false;
        if (isOutdoor != floor.isOutdoor) return false;
        if (offsetX != floor.offsetX) return false;
        if (offsetY != floor.offsetY) return false;
        if (maxZoomLevel != floor.maxZoomLevel) return false;
        if (externalId != floor.externalId) return false;
        if (name != null ? !name.equals(floor.name) : floor.name != null) return false;
        if (locationMapHierarchy != null ? !locationMapHierarchy.equals(floor.locationMapHierarchy)
                : floor.locationMapHierarchy != null) return false;
        if (originalMapUrl != null ? !originalMapUrl.equals(floor.originalMapUrl)
                : floor.originalMapUrl != null) return false;
        if (resources != null ? !resources.equals(floor.resources) : floor.resources != null)
            return false;
        return referencePoints != null ? referencePoints
                .equals(floor.referencePoints) : floor.referencePoints == null;

    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields equals compares (no resources, referencePoints or
        // poiOptions), so equal objects still hash alike. Any field added here must also be
        // compared in equals.
        int result;
        long temp;
        // Folds a long into an int by xoring its two halves. For example, id 4294967297 (high half
        // 1, low half 1) folds to 0.
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + (int) (level ^ (level >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        temp = Double.doubleToLongBits(width);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (locationMapHierarchy != null ? locationMapHierarchy.hashCode() : 0);
        result = 31 * result + (originalMapUrl != null ? originalMapUrl.hashCode() : 0);
        result = 31 * result + (isOutdoor ? 1 : 0);
        result = 31 * result + (int) (offsetX ^ (offsetX >>> 32));
        result = 31 * result + (int) (offsetY ^ (offsetY >>> 32));
        result = 31 * result + (int) (maxZoomLevel ^ (maxZoomLevel >>> 32));
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        return result;
    }

    public FloorOptions() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected FloorOptions(Parcel in) {
        id = in.readLong();
        buildingId = in.readLong();
        level = in.readLong();
        name = in.readString();
        width = in.readDouble();
        height = in.readDouble();
        locationMapHierarchy = in.readString();
        originalMapUrl = in.readString();
        isOutdoor = in.readByte() != 0;
        offsetX = in.readLong();
        offsetY = in.readLong();
        // Appends into the list from the field initializer, which has already run, so reading
        // starts from an empty list.
        in.readTypedList(resources, FloorResourceOptions.CREATOR);
        maxZoomLevel = in.readLong();
        // The class loader lets readValue rebuild a ReferencePointOptions. A null written value
        // comes back as null.
        referencePoints = (ReferencePointOptions) in.readValue(ReferencePointOptions.class
                .getClassLoader());
        externalId = in.readLong();
        in.readTypedList(poiOptions, PointOptions.CREATOR);
    }

    /**
     * Parcelable requires this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FloorOptions> CREATOR = new Parcelable.Creator<FloorOptions>() {
        @Override
        public FloorOptions createFromParcel(Parcel source) {
            return new FloorOptions(source);
        }

        @Override
        public FloorOptions[] newArray(int size) {
            return new FloorOptions[size];
        }
    };
}
