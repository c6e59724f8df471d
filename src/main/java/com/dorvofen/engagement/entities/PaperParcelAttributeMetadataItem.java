package com.dorvofen.engagement.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import paperparcel.b.f_2;

/**
 * Parcelable for {@link AttributeMetadataItem}
 */
@SuppressWarnings("ALL")
final class PaperParcelAttributeMetadataItem {

    /**
     * Static fields initialize in textual order, so this adapter exists before either parcel
     * method runs.
     */
    static final paperparcel.a_2<List<String>> stringListAdapter = new paperparcel.b.b_2<String>(f_2.e);

    private PaperParcelAttributeMetadataItem() {
    }

    /**
     * Write order must match the read order in CREATOR exactly. Otherwise fields come back
     * shifted.
     */
    static void writeToParcel(AttributeMetadataItem value,
                              Parcel dest, int flags) {
        f_2.e.a(value.getName(), dest, flags);
        stringListAdapter.a(value.getAllowedValues(), dest, flags);
        // Booleans travel as ints: 1 for true, and any other value reads as false.
        dest.writeInt(value.isEnabled() ? 1 : 0);
        f_2.e.a(value.getAttributeType(), dest, flags);
    }

    static final Parcelable.Creator<AttributeMetadataItem> CREATOR = new Parcelable.Creator<AttributeMetadataItem>() {
        @Override
        public AttributeMetadataItem createFromParcel(Parcel parcel) {
            String name = f_2.e.a(parcel);
            List<String> allowedVals = stringListAdapter.a(parcel);
            boolean enabled = parcel.readInt() == 1;
            String attributeType = f_2.e.a(parcel);
            return new AttributeMetadataItem(name, allowedVals, enabled, attributeType);
        }

        @Override
        public AttributeMetadataItem[] newArray(int size) {
            return new AttributeMetadataItem[size];
        }
    };
}
