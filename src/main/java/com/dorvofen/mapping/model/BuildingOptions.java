/*
 * Fluent builder of building settings. Building reads these settings after areComplete confirms
 * the required ones are set. Setters return this so calls can be chained. Instances can be written
 * to a Parcel and rebuilt from one, and equality and hashing cover every field except the POI
 * types map.
 */
package com.dorvofen.mapping.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder object for constructing a building
 */
public class BuildingOptions implements Parcelable {
    private String name;
    private long id = -1;
    private String streetAddress;
    private String venueGuid;
    /**
     * Level, not floor id; Building looks it up in its level index.
     */
    private long initialFloor = 1;
    private LatLng location;
    private List<FloorOptions> floors = new ArrayList<>();
    @SuppressLint("UseSparseArrays")
    private Map<Long, PoiType> types = new HashMap<>();

    public BuildingOptions() {
    }

    protected BuildingOptions(Parcel in) {
        name = in.readString();
        id = in.readLong();
        streetAddress = in.readString();
        venueGuid = in.readString();
        initialFloor = in.readLong();
        // The location is written with writeValue, so it must be read with readValue to match the
        // value tag.
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        // A flag byte of 1 means a floor list follows; 0 leaves floors null, which makes
        // areComplete return false.
        byte tmpFloorsIsNull = in.readByte();
        if (tmpFloorsIsNull == 1) {
            floors = new ArrayList<>();
            in.readList(floors, FloorOptions.class.getClassLoader());
        } else {
            floors = null;
        }
    }

    /**
     * streetAddress and types are optional; for example, options with every other field set but no
     * floors are incomplete.
     */
    public boolean areComplete() {
        return (name != null && id != -1 && location != null && floors != null && floors.size() > 0
                && venueGuid != null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain
        // BuildingOptions.
        if (o == null || BuildingOptions.class != o.getClass()) return false;

        BuildingOptions that = (BuildingOptions) o;

        if (id != that.id) return false;
        if (initialFloor != that.initialFloor) return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (streetAddress != null ? !streetAddress.equals(that.streetAddress) : that.streetAddress != null)
            return false;
        if (venueGuid != null ? !venueGuid.equals(that.venueGuid) : that.venueGuid != null)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        return !(floors != null ? !floors.equals(that.floors) : that.floors != null);

    }

    public BuildingOptions floor(FloorOptions floor) {
        // Appends to the current list, so repeated calls add floors in call order.
        this.floors.add(floor);
        return this;
    }

    public BuildingOptions floors(Collection<FloorOptions> floors) {
        // Replaces the whole floor list rather than appending to it.
        this.floors.clear();
        this.floors.addAll(floors);
        return this;
    }

    public List<FloorOptions> getFloors() {
        return floors;
    }

    public long getId() {
        return id;
    }

    public long getInitialFloor() {
        return initialFloor;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public Map<Long, PoiType> getTypes() {
        return types;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (streetAddress != null ? streetAddress.hashCode() : 0);
        result = 31 * result + (venueGuid != null ? venueGuid.hashCode() : 0);
        result = 31 * result + (int) (initialFloor ^ (initialFloor >>> 32));
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (floors != null ? floors.hashCode() : 0);
        return result;
    }

    public BuildingOptions id(long id) {
        this.id = id;
        return this;
    }

    /**
     * Set the level of the initial floor to be displayed for the building. Defaults to floor 1.
     */
    public BuildingOptions initialFloor(long level) {
        this.initialFloor = level;
        return this;
    }

    /**
     * {@link com.google.android.gms.maps.model.LatLng} of the building.
     */
    public BuildingOptions location(LatLng location) {
        this.location = location;
        return this;
    }

    public BuildingOptions name(String name) {
        this.name = name;
        return this;
    }

    public BuildingOptions streetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
        return this;
    }

    @Override
    public String toString() {
        return "BuildingOptions{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", streetAddress='" + streetAddress + '\'' +
                ", venueGuid='" + venueGuid + '\'' +
                ", initialFloor=" + initialFloor +
                ", location=" + location +
                ", floors=" + floors +
                '}';
    }

    /**
     * Stores the caller's map itself, not a copy.
     */
    public BuildingOptions types(Map<Long, PoiType> types) {
        this.types = types;
        return this;
    }

    public BuildingOptions venueGuid(String venueGuid) {
        this.venueGuid = venueGuid;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The types map is not written, so a copy rebuilt from a Parcel starts with the empty map
        // from the field initializer.
        parcel.writeString(name);
        parcel.writeLong(id);
        parcel.writeString(streetAddress);
        parcel.writeString(venueGuid);
        parcel.writeLong(initialFloor);
        parcel.writeValue(location);
        if (floors == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(floors);
        }
    }

    public static final Creator<BuildingOptions> CREATOR = new Creator<BuildingOptions>() {
        @Override
        public BuildingOptions createFromParcel(Parcel in) {
            return new BuildingOptions(in);
        }

        @Override
        public BuildingOptions[] newArray(int size) {
            return new BuildingOptions[size];
        }
    };
}
