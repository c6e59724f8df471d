/*
 * Defines the poi table and converts between its rows and PointOptions. SQL_CREATE_TABLE ties each
 * POI to its floor and building with cascading foreign keys. fromCursor and toContentValues map
 * the same columns in both directions, so a column added to PoiEntry has to be handled in the
 * schema string and in both converters.
 */
package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

import com.google.android.gms.maps.model.LatLng
import com.dorvofen.mapping.model.PointOptions

internal object PoiContract {
    val TABLE_NAME = "poi"

    object PoiEntry: BaseColumns {
        /**
         * Re-exposes BaseColumns._ID as a member of PoiEntry so the schema string can name the row
         * key through the same object as the other columns.
         */
        val _ID = BaseColumns._ID
        val COLUMN_PORTAL_ID = "portalId"
        val COLUMN_LATITUDE = "latitude"
        val COLUMN_LONGITUDE = "longitude"
        val COLUMN_CUSTOM_ICON_URL = "customIconImageUrl"
        val COLUMN_ID = "id"
        val COLUMN_POI_TYPE = "poiType"
        val COLUMN_IS_ACCESSIBLE = "isAccessible"
        val COLUMN_FLOOR_ID = "floorId"
        val COLUMN_LEVEL = "level"
        val COLUMN_DESCRIPTION = "description"
        val COLUMN_NAME = "name"
        val COLUMN_ZOOM_LEVEL = "zoomLevel"
        val COLUMN_BUILDING_ID = "buildingId"
        val COLUMN_MAX_ZOOM_LEVEL = "maxZoomLevel"
    }

    /**
     * Sorts in descending order by name, so a POI named Zeta comes before one named Alpha.
     */
    val DEFAULT_SORT = "${PoiEntry.COLUMN_NAME} desc"

    /**
     * Rows carry two identifiers: _ID is SQLite's autoincrementing row key, while id is the POI's
     * own identifier and is declared UNIQUE. Metadata rows point at id, not at _ID, and an insert
     * that repeats an existing id fails the constraint.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE " +
        "$TABLE_NAME(${PoiEntry._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
        "${PoiEntry.COLUMN_PORTAL_ID} INTEGER," +
        "${PoiEntry.COLUMN_LATITUDE} REAL," +
        "${PoiEntry.COLUMN_LONGITUDE} REAL," +
        "${PoiEntry.COLUMN_CUSTOM_ICON_URL} TEXT," +
        "${PoiEntry.COLUMN_ID} INTEGER UNIQUE," +
        "${PoiEntry.COLUMN_POI_TYPE} INTEGER REFERENCES " +
        "${PoiTypeContract.TABLE_NAME}(${FloorContract.FloorEntry.COLUMN_ID})," +
        "${PoiEntry.COLUMN_IS_ACCESSIBLE} INTEGER DEFAULT 0," +
        "${PoiEntry.COLUMN_FLOOR_ID} INTEGER REFERENCES " +
        "${FloorContract.TABLE_NAME}(${FloorContract.FloorEntry.COLUMN_ID}) " +
        "ON UPDATE CASCADE ON DELETE CASCADE," +
        "${PoiEntry.COLUMN_LEVEL} INTEGER," +
        "${PoiEntry.COLUMN_DESCRIPTION} TEXT," +
        "${PoiEntry.COLUMN_NAME} TEXT," +
        "${PoiEntry.COLUMN_ZOOM_LEVEL} INTEGER," +
        "${PoiEntry.COLUMN_BUILDING_ID} INTEGER REFERENCES " +
        "${BuildingContract.TABLE_NAME}(${BuildingContract.BuildingEntry.COLUMN_ID}) " +
        "ON DELETE CASCADE ON UPDATE CASCADE," +
        "${PoiEntry.COLUMN_MAX_ZOOM_LEVEL} INTEGER);"

    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    /**
     * Reads the cursor's current row, so the caller must position the cursor and select every
     * PoiEntry column except _ID. A missing column gives getColumnIndex a result of -1, and the
     * getter then fails.
     */
    fun fromCursor(cursor: Cursor): PointOptions {
        val point = PointOptions()
        point.id(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_ID)))
        point.location(
            LatLng(
                cursor.getDouble(cursor.getColumnIndex(PoiEntry.COLUMN_LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(PoiEntry.COLUMN_LONGITUDE))
            )
        )
        point.customIconImageUrl(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_CUSTOM_ICON_URL)))
        point.portalId(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_PORTAL_ID)))
        point.poiType(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_POI_TYPE)))
        // Only a stored 1 becomes true; 0, which is the column default, and any other number are
        // read as false.
        point.isAccessible(cursor.getInt(cursor.getColumnIndex(PoiEntry.COLUMN_IS_ACCESSIBLE)) == 1)
        point.floorId(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_FLOOR_ID)))
        point.level(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_LEVEL)))
        point.description(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_DESCRIPTION)))
        point.name(cursor.getString(cursor.getColumnIndex(PoiEntry.COLUMN_NAME)))
        point.zoomLevel(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_ZOOM_LEVEL)))
        point.buildingId(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_BUILDING_ID)))
        point.maxZoomLevel(cursor.getLong(cursor.getColumnIndex(PoiEntry.COLUMN_MAX_ZOOM_LEVEL)))
        return point
    }

    /**
     * _ID is left out so that SQLite assigns the row key. Every other PoiEntry column is written,
     * with isAccessible stored as 1 or 0 to match how fromCursor reads it back.
     */
    fun toContentValues(point: PointOptions): ContentValues {
        val values = ContentValues()
        values.put(PoiEntry.COLUMN_PORTAL_ID, point.portalId)
        values.put(PoiEntry.COLUMN_LATITUDE, point.location.latitude)
        values.put(PoiEntry.COLUMN_LONGITUDE, point.location.longitude)
        values.put(PoiEntry.COLUMN_CUSTOM_ICON_URL, point.iconUrl)
        values.put(PoiEntry.COLUMN_ID, point.id)
        values.put(PoiEntry.COLUMN_POI_TYPE, point.poiType)
        values.put(PoiEntry.COLUMN_IS_ACCESSIBLE, if (point.isAccessible) 1 else 0)
        values.put(PoiEntry.COLUMN_FLOOR_ID, point.floorId)
        values.put(PoiEntry.COLUMN_LEVEL, point.level)
        values.put(PoiEntry.COLUMN_DESCRIPTION, point.description)
        values.put(PoiEntry.COLUMN_NAME, point.name)
        values.put(PoiEntry.COLUMN_ZOOM_LEVEL, point.zoomLevel)
        values.put(PoiEntry.COLUMN_BUILDING_ID, point.buildingId)
        values.put(PoiEntry.COLUMN_MAX_ZOOM_LEVEL, point.maxZoomLevel)

        return values
    }
}
