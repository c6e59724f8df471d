/*
 * Parcelable value holder for a building's id, external id, name and venue GUID, read back through
 * CREATOR.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds minimal information about a Building.
 */
public class BuildingInfo implements Parcelable {
    private long id;
    private long externalId;
    private String name;
    private String venueGuid;

    public BuildingInfo(long id, long externalId, String name, String venueGuid) {
        this.id = id;
        this.externalId = externalId;
        this.name = name;
        this.venueGuid = venueGuid;
    }

    /**
     * Reads id, externalId, name, venueGuid in exactly the order writeToParcel writes them; the
     * two must change together.
     */
    protected BuildingInfo(Parcel in) {
        id = in.readLong();
        externalId = in.readLong();
        name = in.readString();
        venueGuid = in.readString();
    }

    public static final Creator<BuildingInfo> CREATOR = new Creator<BuildingInfo>() {
        @Override
        public BuildingInfo createFromParcel(Parcel in) {
            return new BuildingInfo(in);
        }

        @Override
        public BuildingInfo[] newArray(int size) {
            return new BuildingInfo[size];
        }
    };

    public long getExternalId() {
        return externalId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Field order here must match the Parcel constructor above.
        parcel.writeLong(id);
        parcel.writeLong(externalId);
        parcel.writeString(name);
        parcel.writeString(venueGuid);
    }
}
