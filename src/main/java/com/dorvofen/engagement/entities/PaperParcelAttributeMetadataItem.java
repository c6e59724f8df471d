/*
 * Writes and rebuilds an AttributeMetadataItem as four values in a Parcel: name, allowed values,
 * enabled flag and attribute type. A Parcel carries no field names, so the creator must read the
 * values in exactly the order writeToParcel writes them. Adding or reordering a field means
 * changing both methods together.
 */
package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.internal.StaticAdapters;

/**
 * Parcelable for {@link AttributeMetadataItem}
 */
@SuppressWarnings("ALL")
final class PaperParcelAttributeMetadataItem {

    /**
     * Shared list adapter that writes each allowed value with the string adapter.
     */
    static final paperparcel.TypeAdapter<List<String>> stringListAdapter = new paperparcel.internal.ListAdapter<String>(StaticAdapters.STRING_ADAPTER);

    private PaperParcelAttributeMetadataItem() {
    }

    static void writeToParcel(AttributeMetadataItem value,
                              Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getName(), dest, flags);
        stringListAdapter.writeToParcel(value.getAllowedValues(), dest, flags);
        // The flag travels as an int, 1 for true and 0 for false.
        dest.writeInt(value.getEnabled() ? 1 : 0);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getAttributeType(), dest, flags);
    }

    static final Parcelable.Creator<AttributeMetadataItem> CREATOR = new Parcelable.Creator<AttributeMetadataItem>() {
        @Override
        public AttributeMetadataItem createFromParcel(Parcel parcel) {
            String name = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            List<String> allowedVals = stringListAdapter.readFromParcel(parcel);
            // Only 1 reads back as true, so any other int, for example 2, becomes false.
            boolean enabled = parcel.readInt() == 1;
            String attributeType = StaticAdapters.STRING_ADAPTER.readFromParcel(parcel);
            return new AttributeMetadataItem(name, allowedVals, enabled, attributeType);
        }

        @Override
        public AttributeMetadataItem[] newArray(int size) {
            return new AttributeMetadataItem[size];
        }
    };
}
