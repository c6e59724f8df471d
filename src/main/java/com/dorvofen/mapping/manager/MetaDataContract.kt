/*
 * Describes the metadata table, which stores a POI's key/value metadata as one row per entry. Each
 * row is linked to the poi table's id column, so deleting or renumbering a POI cascades to its
 * metadata. toContentValues flattens the metadata map of a PointOptions into those rows, ready for
 * insertion.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.provider.BaseColumns

import com.dorvofen.mapping.model.PointOptions

import java.util.ArrayList

internal object MetaDataContract {
    val TABLE_NAME = "metadata"

    object MetaDataEntry: BaseColumns {
        val COLUMN_POI_ID = "poiId"
        val COLUMN_METADATA_KEY = "key"
        val COLUMN_METADATA_VALUE = "value"
    }

    /**
     * The primary key spans all three columns, so one POI may hold the same key with different
     * values, but an identical poi, key and value triple is rejected.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " +
        "$TABLE_NAME ( ${MetaDataEntry.COLUMN_POI_ID} INTEGER REFERENCES " +
        "${PoiContract.TABLE_NAME} ( ${PoiContract.PoiEntry.COLUMN_ID} ) " +
        " ON DELETE CASCADE ON UPDATE CASCADE, " +
        "${MetaDataEntry.COLUMN_METADATA_KEY} TEXT, " +
        "${MetaDataEntry.COLUMN_METADATA_VALUE} TEXT, " +
        " PRIMARY KEY ( ${MetaDataEntry.COLUMN_POI_ID} , " +
        "${MetaDataEntry.COLUMN_METADATA_KEY} , " +
        "${MetaDataEntry.COLUMN_METADATA_VALUE} ) " +
        " ) ;"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    fun toContentValues(poi: PointOptions): ArrayList<ContentValues> {
        val list = ArrayList<ContentValues>()
        // Null or empty metadata yields an empty list, so the caller inserts no rows for that POI.
        if (poi.metaData != null && poi.metaData!!.isNotEmpty()) {
            for (key in poi.metaData!!.keys) {
                val values = ContentValues()
                values.put(MetaDataEntry.COLUMN_POI_ID, poi.id)
                values.put(MetaDataEntry.COLUMN_METADATA_KEY, key)
                values.put(MetaDataEntry.COLUMN_METADATA_VALUE, poi.metaData!![key])
                list.add(values)
            }
        }
        return list
    }
}
