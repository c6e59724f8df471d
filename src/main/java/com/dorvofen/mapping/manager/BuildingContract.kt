package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.google.android.gms.maps.model.LatLng
import com.dorvofen.mapping.model.BuildingOptions

/**
 * Contract for data access for the [Building] class.
 */
object BuildingContract {

    /**
     * Column names for the building db.
     */
    object BuildingEntry : BaseColumns {
        /**
         * The id of the building object. This is the primary key of the building table.
         */
        val _ID = "_id"
        /**
         * The name of the building object.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val COLUMN_NAME = "name"
        /**
         * The building identifier. This is not the same as the building database id.
         */
        val COLUMN_ID = "id"
        /**
         * The building street address.
         */
        val COLUMN_ADDRESS = "streeAddress"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The venue GUID associated to the building.
         */
        val COLUMN_VENUE_GUID = "venueGuid"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The initial floor id for the building.
         */
        val COLUMN_INITIAL_FLOOR = "initialFloor"
        /**
         * The latitude coordinate of the building.
         */
        val COLUMN_LATITUDE = "latitude"
        /**
         * The longitude coordinate of the building.
         */
        val COLUMN_LONGITUDE = "longitude"
    }

    val TABLE_NAME = "building"
    /**
     * Orders by the building identifier, not the row key, from highest to lowest.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val DEFAULT_SORT = "${BuildingEntry.COLUMN_ID} desc"

    /**
     * _id is only the local row key. The building's own identifier goes in the separate UNIQUE id
     * column, so a second row with the same building id breaks that constraint unless the insert
     * names a conflict strategy.
     */
    val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME(" +
            "${BuildingEntry._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
            "${BuildingEntry.COLUMN_NAME} TEXT," +
            "${BuildingEntry.COLUMN_ID} INTEGER UNIQUE," +
            "${BuildingEntry.COLUMN_ADDRESS} TEXT," +
            "${BuildingEntry.COLUMN_INITIAL_FLOOR} INTEGER," +
            "${BuildingEntry.COLUMN_VENUE_GUID} TEXT," +
            "${BuildingEntry.COLUMN_LATITUDE} REAL," +
            "${BuildingEntry.COLUMN_LONGITUDE} REAL);"

    /**
     * IF EXISTS lets this run whether or not the table was ever created.
     */
    val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME;"

    /**
     * Takes a [Cursor] from the db table and creates a [BuildingOptions] object.
     *
     *
     * This method assumes the cursor is at the correct position.
     *
     * @param cursor [Cursor] that contains access the necessary columns
     * @return [BuildingOptions] based on cursor data
     */
    fun fromCursor(cursor: Cursor): BuildingOptions {
        // The cursor must carry every column read below, because getColumnIndex returns -1 for a
        // column it lacks.
        val buildingOptions = BuildingOptions()
        buildingOptions.name(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_NAME)))
        buildingOptions.id(cursor.getLong(cursor.getColumnIndex(BuildingEntry.COLUMN_ID)))
        buildingOptions.streetAddress(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_ADDRESS)))
        buildingOptions.venueGuid(cursor.getString(cursor.getColumnIndex(BuildingEntry.COLUMN_VENUE_GUID)))
        buildingOptions.initialFloor(cursor.getLong(cursor.getColumnIndex(BuildingEntry.COLUMN_INITIAL_FLOOR)))
        // Latitude and longitude are stored as two REAL columns and joined back into a single
        // LatLng here.
        buildingOptions.location(LatLng(
                cursor.getDouble(cursor.getColumnIndex(BuildingEntry.COLUMN_LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(BuildingEntry.COLUMN_LONGITUDE))))
        return buildingOptions
    }

    /**
     * Takes a [BuildingOptions] and converts it to a [ContentValues].
     *
     * @param buildingOptions [BuildingOptions] for the [Building] object
     * @return [ContentValues] object
     */
    fun toContentValues(buildingOptions: BuildingOptions): ContentValues {
        // _ID is left out so the database assigns the row key. Each key matches a column that
        // fromCursor reads.
        val cv = ContentValues()
        cv.put(BuildingEntry.COLUMN_ADDRESS, buildingOptions.streetAddress)
        cv.put(BuildingEntry.COLUMN_ID, buildingOptions.id)
        cv.put(BuildingEntry.COLUMN_INITIAL_FLOOR, buildingOptions.initialFloor)
        // Split into two columns because there is no column for a LatLng as a whole.
        cv.put(BuildingEntry.COLUMN_LATITUDE, buildingOptions.location.latitude)
        cv.put(BuildingEntry.COLUMN_LONGITUDE, buildingOptions.location.longitude)
        cv.put(BuildingEntry.COLUMN_VENUE_GUID, buildingOptions.venueGuid)
        cv.put(BuildingEntry.COLUMN_NAME, buildingOptions.name)
        return cv
    }
}
