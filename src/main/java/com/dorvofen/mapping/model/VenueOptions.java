/*
 * Describes a venue (id, name, address, GUID, organization and its BuildingInfo list), filled
 * through chainable setters that return this and passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor share one field order and use a flag byte so that a
 * null building list comes back as null. equals and hashCode cover all six fields, so instances
 * with equal values match however they were built.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VenueOptions implements Parcelable {

    private long id;
    private String name;
    private String address;
    private String venueGUID;
    private String organization;
    /**
     * Starts empty rather than null; only reading a Parcel written from a null list makes it null.
     */
    private List<BuildingInfo> buildings = new ArrayList<>();

    @SuppressWarnings("unused")
    public VenueOptions() {
    }

    protected VenueOptions(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        venueGUID = in.readString();
        organization = in.readString();
        // Flag 0x01 means a list follows; 0x00, written for a null list, restores null without
        // reading further.
        if (in.readByte() == 0x01) {
            buildings = new ArrayList<>();
            in.readList(buildings, BuildingOptions.class.getClassLoader());
        } else {
            buildings = null;
        }
    }

    public static final Creator<VenueOptions> CREATOR = new Creator<VenueOptions>() {
        @Override
        public VenueOptions createFromParcel(Parcel in) {
            return new VenueOptions(in);
        }

        @Override
        public VenueOptions[] newArray(int size) {
            return new VenueOptions[size];
        }
    };

    public VenueOptions address(String address) {
        this.address = address;
        return this;
    }

    /**
     * Replaces the contents of the existing list instead of keeping the caller's collection, so
     * later changes to that collection don't reach this object.
     */
    public VenueOptions buildings(Collection<BuildingInfo> buildings) {
        this.buildings.clear();
        this.buildings.addAll(buildings);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VenueOptions.class != o.getClass()) return false;

        VenueOptions that = (VenueOptions) o;

        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (venueGUID != null ? !venueGUID.equals(that.venueGUID) : that.venueGUID != null)
            return false;
        if (organization != null ? !organization.equals(that.organization) : that.organization != null)
            return false;
        // List equality compares the buildings pairwise in order using their own equals.
        return buildings != null ? buildings.equals(that.buildings) : that.buildings == null;

    }

    public String getAddress() {
        return address;
    }

    public List<BuildingInfo> getBuildings() {
        return buildings;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public String getVenueGUID() {
        return venueGUID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes in each
        // field with the multiplier 31, using the same fields as equals.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (venueGUID != null ? venueGUID.hashCode() : 0);
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (buildings != null ? buildings.hashCode() : 0);
        return result;
    }

    public VenueOptions id(long id) {
        this.id = id;
        return this;
    }

    public VenueOptions name(String name) {
        this.name = name;
        return this;
    }

    public VenueOptions organization(String organization) {
        this.organization = organization;
        return this;
    }

    @Override
    public String toString() {
        return "VenueOptions{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", address='" + address + '\'' +
            ", venueGUID='" + venueGUID + '\'' +
            ", organization='" + organization + '\'' +
            ", buildings=" + buildings +
            '}';
    }

    public VenueOptions venueGUID(String venueGUID) {
        this.venueGUID = venueGUID;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(venueGUID);
        dest.writeString(organization);
        // The flag byte written here is what the Parcel constructor checks before reading a list.
        if (buildings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(buildings);
        }
    }
}
