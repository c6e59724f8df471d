package com.dorvofen.mapping.manager

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import com.dorvofen.mapping.model.FloorOptions

/**
 * Contract for data access for the [Floor] class.
 */
internal object FloorContract {

    /**
     * Column names for the floor db.
     */
    object FloorEntry : BaseColumns {
        /**
         * The id of the floor object. This is the primary key of the floor table.
         */
        val _ID = "_id"
        /**
         * The name of the floor object.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val COLUMN_FLOOR_NAME = "name"
        /**
         * The floor identifier. This is not the same as the floor database id.
         */
        val COLUMN_ID = "id"
        /**
         * The id of the building associated to this floor.
         */
        val COLUMN_BUILDING_ID = "buildingId"
        /**
         * The external id of the floor.
         */
        val COLUMN_EXTERNAL_ID = "externalId"
        /**
         * The level of the floor, which is the numerical order of the floor.
         */
        val COLUMN_LEVEL = "level"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The max zoom for the floor map.
         */
        val COLUMN_MAX_ZOOM = "maxZoom"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The map offset x floor value.
         */
        val COLUMN_OFFSET_X = "offsetX"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The map offset y floor value.
         */
        val COLUMN_OFFSET_Y = "offsetY"
        /**
         * The width of the floor.
         */
        val COLUMN_WIDTH = "width"
        /**
         * The height of the floor.
         */
        val COLUMN_HEIGHT = "height"
        @Suppress("MemberVisibilityCanBePrivate")
        /**
         * The original map URL of the floor.
         */
        val COLUMN_URL = "originalMapUrl"
    }

    internal val TABLE_NAME = "floor"
    /**
     * Floors come back ordered by level, lowest first, and not by name or id.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val DEFAULT_SORT = "${FloorContract.FloorEntry.COLUMN_LEVEL} asc"

    /**
     * buildingId points at the building table's identifier column, not its _id row key. That
     * column is UNIQUE, which SQLite requires of a foreign-key target, and SQLite enforces the
     * reference only when foreign keys are turned on for the connection. The floor id is UNIQUE as
     * well, so a repeated floor id breaks the constraint unless the insert names a conflict
     * strategy.
     */
    internal val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME(" +
            "${FloorEntry._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
            "${FloorEntry.COLUMN_FLOOR_NAME} TEXT," +
            "${FloorEntry.COLUMN_ID} INTEGER UNIQUE," +
            "${FloorEntry.COLUMN_BUILDING_ID} INTEGER REFERENCES " +
            "${BuildingContract.TABLE_NAME}(${BuildingContract.BuildingEntry.COLUMN_ID})," +
            "${FloorEntry.COLUMN_EXTERNAL_ID} INTEGER," +
            "${FloorEntry.COLUMN_LEVEL} INTEGER," +
            "${FloorEntry.COLUMN_MAX_ZOOM} INTEGER," +
            "${FloorEntry.COLUMN_OFFSET_X} INTEGER," +
            "${FloorEntry.COLUMN_OFFSET_Y} INTEGER," +
            "${FloorEntry.COLUMN_WIDTH} REAL," +
            "${FloorEntry.COLUMN_HEIGHT} REAL," +
            "${FloorEntry.COLUMN_URL} TEXT);"

    /**
     * IF EXISTS lets this run whether or not the table was ever created.
     */
    internal val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME;"

    /**
     * Takes a [Cursor] from the db table and creates a [FloorOptions] object.
     *
     *
     * This method assumes the cursor is at the correct position.
     *
     * @param cursor [Cursor] that contains access the necessary columns
     * @return [FloorOptions] based on cursor data
     */
    fun fromCursor(cursor: Cursor): FloorOptions {
        // The cursor must carry every column read below, because getColumnIndex returns -1 for a
        // column it lacks.
        val floorOptions = FloorOptions()
        floorOptions.name(cursor.getString(cursor.getColumnIndex(FloorEntry.COLUMN_FLOOR_NAME)))
        floorOptions.id(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_ID)))
        floorOptions.buildingId(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_BUILDING_ID)))
        floorOptions.externalId(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_EXTERNAL_ID)))
        // Level, max zoom and both offsets are stored as INTEGER and read back as Long.
        floorOptions.level(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_LEVEL)))
        floorOptions.maxZoomLevel(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_MAX_ZOOM)))
        floorOptions.offsetX(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_OFFSET_X)))
        floorOptions.offsetY(cursor.getLong(cursor.getColumnIndex(FloorEntry.COLUMN_OFFSET_Y)))
        // Width and height are stored as REAL and read back as Double.
        floorOptions.width(cursor.getDouble(cursor.getColumnIndex(FloorEntry.COLUMN_WIDTH)))
        floorOptions.height(cursor.getDouble(cursor.getColumnIndex(FloorEntry.COLUMN_HEIGHT)))
        floorOptions.originalMapUrl(cursor.getString(cursor.getColumnIndex(FloorEntry.COLUMN_URL)))

        return floorOptions
    }

    /**
     * Takes a [FloorOptions] and converts it to a [ContentValues].
     *
     * @param floorOptions [FloorOptions] for the [Floor] object
     * @return [ContentValues] object
     */
    fun toContentValues(floorOptions: FloorOptions): ContentValues {
        // _ID is left out so the database assigns the row key. Each key matches a column that
        // fromCursor reads.
        val cv = ContentValues()
        cv.put(FloorEntry.COLUMN_FLOOR_NAME, floorOptions.name)
        cv.put(FloorEntry.COLUMN_ID, floorOptions.id)
        // For the reference to resolve, this value must already exist in the id column of the
        // building table.
        cv.put(FloorEntry.COLUMN_BUILDING_ID, floorOptions.buildingId)
        cv.put(FloorEntry.COLUMN_EXTERNAL_ID, floorOptions.externalId)
        cv.put(FloorEntry.COLUMN_LEVEL, floorOptions.level)
        cv.put(FloorEntry.COLUMN_MAX_ZOOM, floorOptions.maxZoomLevel)
        cv.put(FloorEntry.COLUMN_OFFSET_X, floorOptions.offsetX)
        cv.put(FloorEntry.COLUMN_OFFSET_Y, floorOptions.offsetY)
        cv.put(FloorEntry.COLUMN_WIDTH, floorOptions.width)
        cv.put(FloorEntry.COLUMN_HEIGHT, floorOptions.height)
        cv.put(FloorEntry.COLUMN_URL, floorOptions.originalMapUrl)
        return cv
    }
}
