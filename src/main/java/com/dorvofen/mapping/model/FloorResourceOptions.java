/*
 * Holds the data for one image resource of a floor: its ids, PDF and SVG URLs, resolved SVG, zoom
 * level, timestamps and external id. Values are set through chained setters, compared field by
 * field in equals and hashCode, and passed between components as a Parcelable. FloorOptions writes
 * and reads its resources list with this class's CREATOR. Floor reads the zoom level of the first
 * resource in its list as the camera zoom at or above which its tile overlay is shown.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FloorResourceOptions implements Parcelable {

    long id;
    long floorId;
    String pdfUrl;
    String svgUrl;
    String svgResolved;
    long zoomLevel;
    /**
     * createdAt and updateAt have no setter in this class; only the Parcel constructor fills them,
     * so otherwise they stay null.
     */
    String createdAt;
    String updateAt;
    long externalId;

    /**
     * Each setter stores its value and returns this, so calls can be chained, for example new
     * FloorResourceOptions().id(1).zoomLevel(18).
     */
    public FloorResourceOptions id(long id) {
        this.id = id;
        return this;
    }

    /**
     * Floor ID
     * 
     * @param floorId floorId
     * 
     * @see {@link FloorOptions}
     */
    public FloorResourceOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public FloorResourceOptions pdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
        return this;
    }

    public FloorResourceOptions svgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
        return this;
    }

    public FloorResourceOptions svgResolved(String svgResolved) {
        this.svgResolved = svgResolved;
        return this;
    }

    /**
     * With zoomLevel 18 on a floor's first resource, that floor's overlay is shown at camera zoom
     * 18.0 or higher while the floor is visible, and hidden at 17.9.
     */
    public FloorResourceOptions zoomLevel(long zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    /**
     * FloorResource's external ID
     * 
     * @param externalId externalId
     */
    public FloorResourceOptions externalId(long externalId) {
        this.externalId = externalId;
        return this;
    }

    public long getId() {
        return id;
    }

    /**
     * Floor ID this resource belongs to.
     * 
     * @return long id of the floor
     * 
     * @see {@link FloorOptions}
     */
    public long getFloorId() {
        return floorId;
    }

    /**
     * The PDF URL of the floor
     * 
     * @return String URL
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    /**
     * The SVG URL used to render the floor
     * 
     * @return String URL
     */
    public String getSvgUrl() {
        return svgUrl;
    }

    /**
     * The resolved SVG of the floor
     * 
     * @return String SVG Resolved
     */
    public String getSvgResolved() {
        return svgResolved;
    }

    /**
     * Resource's external ID
     * 
     * @return external id
     */
    public long getExternalId() {
        return externalId;
    }

    public long getZoomLevel() {
        return zoomLevel;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(floorId);
        dest.writeString(pdfUrl);
        dest.writeString(svgUrl);
        dest.writeString(svgResolved);
        dest.writeLong(zoomLevel);
        dest.writeString(createdAt);
        dest.writeString(updateAt);
        dest.writeLong(externalId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance of a subclass is never equal to a
        // FloorResourceOptions.
        if (o == null || FloorResourceOptions.class != o.getClass()) return false;

        FloorResourceOptions that = (FloorResourceOptions) o;

        if (id != that.id) return false;
        if (floorId != that.floorId) return false;
        if (zoomLevel != that.zoomLevel) return false;
        if (externalId != that.externalId) return false;
        // String fields are equal when both are null or when equals holds. The comparison covers
        // all nine fields.
        if (pdfUrl != null ? !pdfUrl.equals(that.pdfUrl) : that.pdfUrl != null) return false;
        if (svgUrl != null ? !svgUrl.equals(that.svgUrl) : that.svgUrl != null) return false;
        if (svgResolved != null ? !svgResolved.equals(that.svgResolved)
                : that.svgResolved != null) return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        return updateAt != null ? updateAt.equals(that.updateAt) : that.updateAt == null;

    }

    @Override
    public int hashCode() {
        int result;
        // Each long is folded to an int by XOR-ing its high 32 bits into its low 32 bits; for id 1
        // this gives 1. Results are combined with factor 31 over the same fields equals uses.
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (pdfUrl != null ? pdfUrl.hashCode() : 0);
        result = 31 * result + (svgUrl != null ? svgUrl.hashCode() : 0);
        result = 31 * result + (svgResolved != null ? svgResolved.hashCode() : 0);
        result = 31 * result + (int) (zoomLevel ^ (zoomLevel >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updateAt != null ? updateAt.hashCode() : 0);
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        return result;
    }

    public FloorResourceOptions() {
    }

    protected FloorResourceOptions(Parcel in) {
        // Reads fields in the same sequence writeToParcel wrote them.
        this.id = in.readLong();
        this.floorId = in.readLong();
        this.pdfUrl = in.readString();
        this.svgUrl = in.readString();
        this.svgResolved = in.readString();
        this.zoomLevel = in.readLong();
        this.createdAt = in.readString();
        this.updateAt = in.readString();
        this.externalId = in.readLong();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, one at a time or as arrays.
     */
    public static final Parcelable.Creator<FloorResourceOptions> CREATOR = new Parcelable.Creator<FloorResourceOptions>() {
        @Override
        public FloorResourceOptions createFromParcel(Parcel source) {
            return new FloorResourceOptions(source);
        }

        @Override
        public FloorResourceOptions[] newArray(int size) {
            return new FloorResourceOptions[size];
        }
    };
}
